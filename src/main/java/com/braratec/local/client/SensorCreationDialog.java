package com.braratec.local.client;

import com.braratec.local.RMILocalServer;
import com.braratec.local.client.util.SensorPropertiesPanel;
import com.braratec.util.SensorData;
import com.braratec.util.SensorProperties;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Dialog to add a new port to the network: its general settings and
 * its configuration are stored in the database and the port is added
 * to the network tree.
 */
public class SensorCreationDialog extends JDialog
{
	private AeroQualMainFrame parent;
	private SensorNetworkPanel networkPanel;
	private ResourceBundle resources;

	private Vector allGroupList;
	private int groupId;

	private JButton okButton,cancelButton;

	private SensorGeneralPanel generalPanel;
	private SensorPropertiesPanel propertiesPanel;

	/**
	 * Creates the dialog; the caller shows it.
	 * @param parent main frame
	 * @param sensorId not used, the general panel proposes the next free port ID
	 * @param allGroupList groups of the network to choose from
	 * @param groupId group selected at first
	 * @param networkPanel network panel the new port is added to
	 */
	public SensorCreationDialog(AeroQualMainFrame parent, String sensorId, Vector allGroupList, int groupId, SensorNetworkPanel networkPanel)
	{
		// Not modal; the caller shows it.
		super(parent,false);
		this.parent = parent;
		this.allGroupList = allGroupList;
		this.groupId = groupId;
		this.networkPanel = networkPanel;
		this.resources = parent.getResourceBundle();

		initComp();
	}

	private void initComp()
	{
		setTitle(resources.getString("sensor.creation.dialog.title"));
		getContentPane().setLayout(new BorderLayout());

		JTabbedPane  tabbedPane = new JTabbedPane();

		generalPanel = new SensorGeneralPanel(parent, allGroupList, groupId, resources, true);
		tabbedPane.add(generalPanel,"General");

		propertiesPanel = new SensorPropertiesPanel(resources, null);
		tabbedPane.add(propertiesPanel,"Configuration");

		getContentPane().add(tabbedPane, BorderLayout.CENTER);

		getContentPane().add(makeButtonPanel(), BorderLayout.SOUTH);

		pack();
	}

	private JPanel makeButtonPanel()
	{
		JPanel panel = new JPanel();
		okButton = new JButton(resources.getString("button.ok"));
		okButton.setMnemonic('O');
		okButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				okButtonActionPerformed(evt);
			}
		});
		panel.add(okButton);

		cancelButton = new JButton(resources.getString("button.cancel"));
		cancelButton.setMnemonic('C');
		cancelButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				dispose();
			}
		});
		panel.add(cancelButton);
		return panel;
	}

	private void okButtonActionPerformed(ActionEvent evt)
	{
		SensorData sensorInfo = generalPanel.getSensorData();
		// Null keeps the dialog open without storing anything.
		if( sensorInfo == null )
			return;

		SensorProperties prop = propertiesPanel.getSensorProperties();
		// The port's id and sample rate come from the general panel and override those of the
		// configuration tab.
		prop.setSensorId(sensorInfo.getSensorId());
		prop.setSampleRate(sensorInfo.getSensorProperties().getSampleRate());
		sensorInfo.setSensorProperties(prop);

		// Store the new sensor with its properties through the local server
		RMILocalServer localServer = parent.getRMILocalServer();
		try
		{
			// The port is added to the tree only after the server stored it; on failure the dialog
			// stays open and the tree is unchanged.
			localServer.createSensor(sensorInfo);
			dispose();
			networkPanel.addSensorToNetwork(sensorInfo);
		} catch (Exception e1) {
			e1.printStackTrace();
			JOptionPane.showMessageDialog(this, e1.getMessage(), resources.getString("title.warning"),
					JOptionPane.ERROR_MESSAGE);
		}
	}
}
