package com.braratec.local.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Shows the latest readings and the status of all ports of the network in one table.
 */
public class RealTimeViewForAll extends JInternalFrame {

	private AeroQualMainFrame parent;
	private ResourceBundle resources;
	private JMenuItem menuItem;
	private JTable table;
	private AllSensorTableModel model;
	private Vector sensors;

	/**
	 * Creates the network real time view.
	 * @param parent main frame
	 * @param sensors all ports of the network
	 */
	public RealTimeViewForAll(AeroQualMainFrame parent, Vector sensors) {
		super("", true, true, true, true);
		try {
			this.parent = parent;
			this.sensors = sensors;
			resources = parent.getResourceBundle();
			initComponents();
			setSize(500, 300);
			show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initComponents() {
		setTitle(resources.getString("network.real.frame.title"));
		setFrameIcon(new ImageIcon(getClass().getResource("/resources/sensorhead.gif")));
		menuItem = new JMenuItem(resources.getString("network.real.frame.title"));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setFrameSelected(true);
			}
		});
		parent.addWindowMenuItem(menuItem);

		addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameClosed(InternalFrameEvent e) {
				performClose();
			}

			public void internalFrameActivated(InternalFrameEvent e) {
				setFrameSelected(true);
			}
		});

		getContentPane().setLayout(new GridBagLayout());

		model = new AllSensorTableModel(sensors, getUnitName(), resources);
		table = new JTable(model);

		getContentPane().add(new JScrollPane(table),
			new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(5, 5, 5, 5), 0, 0));
	}

	/**
	 * Returns the ozone unit name of the preferences.
	 */
	private String getUnitName() {
		try {
			return PreferenceDialog.loadPreference().getUnitName();
		} catch (Exception e) {
			return "ppm";
		}
	}

	/**
	 * Shows the new readings of the ports.
	 */
	public void refreshOzoneInfo() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				model.fireTableDataChanged();
			}
		});
	}

	/**
	 * Rebuilds the table for the ports of the network.
	 */
	public void refreshTable() {
		model = new AllSensorTableModel(sensors, getUnitName(), resources);
		table.setModel(model);
	}

	private void performClose() {
		parent.removeWindowMenuItem(menuItem);
	}

	public void setFrameSelected(boolean b) {
		try {
			setSelected(b);
		} catch (Exception e) {
		}
	}
}
