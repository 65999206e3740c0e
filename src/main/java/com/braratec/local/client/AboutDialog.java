package com.braratec.local.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

/**
 * Shows the program title, version and copyright.
 */
public class AboutDialog extends JDialog {

	private ResourceBundle resources;

	/**
	 * Creates the about dialog; the caller shows it.
	 * @param parent main frame
	 * @param modal true for a modal dialog
	 */
	public AboutDialog(AeroQualMainFrame parent, boolean modal) {
		super(parent, modal);
		// This must run before initComponents, which reads every text from this bundle. A missing
		// key makes getString throw, and the catch below only prints it, leaving the dialog partly
		// built.
		this.resources = parent.getResourceBundle();
		try {
			initComponents();
			pack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initComponents() {
		setTitle(resources.getString("about.dialog.title"));
		setResizable(false);
		getContentPane().setLayout(new GridBagLayout());

		JPanel infoPanel = new JPanel();
		infoPanel.setLayout(new GridBagLayout());
		infoPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));

		JLabel titleLabel = new JLabel(resources.getString("main.frame.title"));
		titleLabel.setHorizontalAlignment(JLabel.CENTER);
		infoPanel.add(titleLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(10, 15, 5, 15), 0, 0));

		JLabel versionLabel = new JLabel(resources.getString("version"));
		versionLabel.setHorizontalAlignment(JLabel.CENTER);
		infoPanel.add(versionLabel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 15, 5, 15), 0, 0));

		JLabel copyrightLabel = new JLabel(resources.getString("copyright"));
		copyrightLabel.setHorizontalAlignment(JLabel.CENTER);
		infoPanel.add(copyrightLabel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 15, 10, 15), 0, 0));

		getContentPane().add(infoPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0));

		JButton closeButton = new JButton(resources.getString("button.close"));
		closeButton.setMnemonic('C');
		closeButton.setToolTipText(resources.getString("button.close.tooltip"));
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		// Row 1 with no weight and NONE fill keeps the button at its preferred size, centred under
		// the panel, which takes all the spare space.
		getContentPane().add(closeButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));

		// Pressing Enter in the dialog presses the close button.
		getRootPane().setDefaultButton(closeButton);
	}
}
