/*
 * Shows a non-modal dialog for editing an existing sensor, with a General tab (SensorGeneralPanel
 * in edit mode) and a Configuration tab. On opening it shows a progress window and starts the
 * sensor version download. The download thread later calls closeProgressWindow and
 * setVersionDownloadOk, which opens a second progress window and has the configuration panel
 * download its parameters. OK merges both tabs into the sensor, sends them to the local server and
 * refreshes the main frame. Cancel interrupts the download and closes the dialog.
 */
package com.braratec.local.client;

import com.braratec.local.RMILocalServer;
import com.braratec.local.client.util.ComponentHelper;
import com.braratec.local.client.util.LoggingSettingPanel;
import com.braratec.local.client.util.SensorPropertiesPanel;
import com.braratec.util.SensorData;
import com.braratec.util.SensorProperties;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;

public class SensorPropertiesDialog extends JDialog
{
	private AeroQualMainFrame parent;
	
	/**
	 * The sensor being edited; saveSettings updates it in place.
	 */
	private OzoneSensor sensor;
	private ResourceBundle resources;
	
	private JComboBox  unitFieldBox;
	private JSpinner       rateField;
	private JSpinner       ozoneMaxField,ozoneMinField,extMaxField,extMinField;
	private JCheckBox alarmEnableBox;
	private JButton         okButton,cancelButton;
	
	private SensorGeneralPanel generalPanel;
	private SensorPropertiesPanel propertiesPanel;
	private LoggingSettingPanel loggingPanel;
	
	/**
	 * Replaced by setVersionDownloadOk, and closeProgressWindow disposes whichever window is
	 * current.
	 */
	private ProgressWindow progressWin;
	
	/**
	 * The order matters here. initComp creates generalPanel, and the progress window must exist
	 * before the download starts, because the thread calls closeProgressWindow on both success and
	 * failure.
	 */
	public SensorPropertiesDialog(AeroQualMainFrame parent, OzoneSensor sensor)
	{
		super(parent,false);
		this.parent = parent;
		this.sensor = sensor;
		this.resources = parent.getResourceBundle();
		
		initComp();
		progressWin = new ProgressWindow(parent,"Downloading sensor information...");
		generalPanel.downloadVersion();
	}
	
	
	private void initComp() 
	{
		// The title uses the sensor's toString value.
		setTitle(sensor +" Settings");
		getContentPane().setLayout(new BorderLayout());
		
		JTabbedPane  tabbedPane = new JTabbedPane();
		
		// create is false, so the group selector is omitted and the ID and connected-sensor fields
		// are read-only.
		generalPanel = new SensorGeneralPanel(parent, this,resources,false);
		generalPanel.setSensorData(sensor);
		
		tabbedPane.add(generalPanel,"General");
		
		propertiesPanel = new SensorPropertiesPanel(this,resources,sensor);
		propertiesPanel.setSensorProperties(sensor.getSensorProperties());
		tabbedPane.add(propertiesPanel,"Configuration");
		
		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		
		getContentPane().add(makeButtonPanel(), BorderLayout.SOUTH);

		pack();
	}
	
	/**
	 * OK and Cancel sit in columns 0 and 1. Cancel has a zero left inset because OK's right inset
	 * already separates them, and both buttons are sized to match.
	 */
	private JPanel makeButtonPanel()
	{
		int i=0;
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		okButton = new JButton();
		okButton.setMnemonic('O');
		okButton.setText(resources.getString("button.ok"));
		okButton.setToolTipText(resources.getString("prefer.dialog.ok.button.tooltip"));
		okButton.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent evt)
					{
						okButtonActionPerformed(evt);
					}
				}
		);
		panel.add(okButton,		new GridBagConstraints(i++, 0, 1, 1, 0, 0
												  ,GridBagConstraints.WEST, GridBagConstraints.NONE
												  ,new Insets(5,5,5,5), 0,0));

		cancelButton = new JButton();
		cancelButton.setMnemonic('C');
		cancelButton.setText(resources.getString("button.cancel"));
		cancelButton.setToolTipText(resources.getString("prefer.dialog.cancel.button.tooltip"));
        cancelButton.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent evt)
					{
						cancelButtonPerformed(evt);
					}
				}
		);

		panel.add(cancelButton, 	new GridBagConstraints(i++, 0, 1, 1, 0, 0
												  ,GridBagConstraints.WEST, GridBagConstraints.NONE
												  ,new Insets(5,0,5,5), 0,0));

		Vector buttonList = new Vector(4);
		buttonList.addElement(okButton);
		buttonList.addElement(cancelButton);
		ComponentHelper.equalizeComponentSizes(buttonList);
		
		return panel;
	}
	public void closeProgressWindow()
	{
		progressWin.dispose();
	}
	/**
	 * Called by the download thread after the version and the conversion factor have both been
	 * read.
	 */
	public void setVersionDownloadOk()
	{
		progressWin = new ProgressWindow(parent,"Downloading S900 configuration...");
		
		propertiesPanel.doDownloadPara();
	}
	
	/**
	 * The dialog closes even if saving reports an error.
	 */
	private void okButtonActionPerformed(ActionEvent evt)
	{
		saveSettings();
		parent.refreshRealViewFunction();
		dispose();
	}
	
	/**
	 * Sends the general tab's data together with the configuration tab's properties. The sample
	 * rate comes from the general tab's spinner and overrides whatever the properties panel holds.
	 */
	public void saveSettings()
	{
		SensorData sensorInfo = generalPanel.getSensorData();
		sensor.setSensorData(sensorInfo);
		

        SensorProperties prop = propertiesPanel.getSensorProperties();
        // Uses the ID that setSensorData has just copied into the sensor.
        prop.setSensorId(sensor.getSensorId());
        
		prop.setSampleRate(sensorInfo.getSensorProperties().getSampleRate());
		
        // Send new sensor information to local server
        RMILocalServer localServer = parent.getRMILocalServer();

        try
        {   
        	// update properties;
        	sensor.setSensorProperties(prop);
        	
        	// send new sensor data with properties to local server
        	sensorInfo.setSensorProperties(prop);
        	localServer.setSensor(sensorInfo);

        	//refresh network panel group tree
        	parent.refreshNetworkPanel();
        	
        } catch (Exception e1) {
            e1.printStackTrace();
            // The server's exception message is shown in an error dialog titled with the localized
            // warning text.
            JOptionPane.showMessageDialog(this, e1.getMessage(), resources.getString("title.warning"),
                    JOptionPane.ERROR_MESSAGE);
        }
	}
	
	/**
	 * Interrupts the download thread before closing, so a download in progress is told to stop.
	 */
	private void cancelButtonPerformed(ActionEvent evt)
	{
		generalPanel.stopVersionThread();
		dispose();
	}
}
