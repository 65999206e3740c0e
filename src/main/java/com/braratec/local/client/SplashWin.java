package com.braratec.local.client;

import com.braratec.local.client.util.ComponentHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.border.Border;

public class SplashWin extends JWindow{
    
    public SplashWin() {
        
        Border blackLineBorder = BorderFactory.createLineBorder(Color.black, 1);
        setSize(550,360);
        JPanel panel = new JPanel();
        panel.setBorder(blackLineBorder);
        panel.setLayout(new GridBagLayout());
        
        ImageIcon icon = new ImageIcon(getClass().getResource("/resources/networksplash-3.gif"));
        JLabel splashLabel = new JLabel("",icon,JLabel.CENTER);
       
       
        String version = "Acme Ozone Monitoring System Version 2.0.0 Beta";
        String copyright = "Copyright 2002 Acme Limited";
        
        try
        {
	        ResourceBundle resources = ComponentHelper.loadResourceBundle(Locale.getDefault());
	        version = resources.getString("version");
	        copyright = resources.getString("copyright");
        }
        catch( Exception e )
        {}
        
        JLabel copyrightLabel = new JLabel(copyright);
        JLabel versionLabel = new JLabel(version);
        copyrightLabel.setHorizontalAlignment(JLabel.RIGHT);
        versionLabel.setHorizontalAlignment(JLabel.RIGHT);
        
        // Only the image row has a vertical weight of 1, so it takes all extra height. The two
        // text rows are right-aligned with a 15-pixel right margin.
        panel.add(splashLabel, new GridBagConstraints(0,0,1,1,1,1
                ,GridBagConstraints.WEST,GridBagConstraints.BOTH, new Insets(10,5,5,5),0,0));
        panel.add(versionLabel, new GridBagConstraints(0,1,1,1,1,0
                ,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, new Insets(5,5,0,15),0,0));
         panel.add(copyrightLabel, new GridBagConstraints(0,2,1,1,1,0
                ,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, new Insets(5,5,10,15),0,0));
        
        this.getContentPane().setLayout(new BorderLayout());
        
        this.getContentPane().add(panel, BorderLayout.CENTER);
        // Must follow setSize, because centering uses getSize. For example, on a 1920 by 1080
        // screen, x = (1920-550)/2 = 685 and y = (1080-360)/2 = 360.
        centerWindow();
    }

    private void centerWindow() {
        // Get the current screen size
        Dimension screenDimension = Toolkit.getDefaultToolkit().getScreenSize();
        
        // Calculate the frame location
        Dimension thisDimension = getSize();
        int x = (screenDimension.width - thisDimension.width) / 2;
        int y = (screenDimension.height - thisDimension.height) / 2;
        setLocation(x, y);
    }
}
