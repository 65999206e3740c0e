/*
 * Creating the window is enough to display it. The constructor puts one centred, raised-bevel
 * label with the given message inside a black-bordered light-gray panel, fixes the size at 280 by
 * 80, centres it and shows it. If setup throws, the error is only printed.
 */
package com.braratec.local.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.LineBorder;

/**
 * Undecorated, centred window showing a progress message.
 *
 */
public class ProgressWindow extends JWindow {

    private ResourceBundle resources;
    private AeroQualMainFrame parent;
    private String imagePath;
    private String message;

    public ProgressWindow(AeroQualMainFrame parent, String mess) {
		super(parent);
		this.parent = parent;
		this.message = mess;
		try {
			initComp();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    private void initComp() throws Exception {
		JPanel contentPanel = new JPanel();
		contentPanel.setBackground(Color.lightGray);
		contentPanel.setBorder(new LineBorder( Color.black) );
		contentPanel.setLayout(new GridBagLayout());
		
		getContentPane().setLayout(new BorderLayout());
		
		JLabel appLabel = new JLabel();
		appLabel.setText( message );
		appLabel.setHorizontalAlignment(SwingConstants.CENTER);
		appLabel.setBackground(Color.green);
		appLabel.setBorder(new BevelBorder(BevelBorder.RAISED));
		
		contentPanel.add(appLabel, new GridBagConstraints(
		        0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
		        new Insets(10,10,10,10), 0, 0));
		
		this.getContentPane().add(contentPanel, BorderLayout.CENTER);
		this.setVisible(false);
		// The size must be set before centerWindow, which reads it.
		this.setSize(280, 80);
		this.centerWindow();
		this.setVisible(true);

    }

    private void centerWindow() {
		Dimension sz = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension sw = getSize();
		// Offsets by half the leftover space. On a 1920 by 1080 screen the 280 by 80 window lands
		// at (820, 500).
		setLocation((sz.width-sw.width) / 2, (sz.height-sw.height) / 2);
    }
}
