/*
 * Shows the daily minimum, maximum and average readings of each port over a chosen date range, in
 * three tabbed tables fed from one row Vector. The constructor loads the port list, builds the
 * panels, then runs a first fetch. fetchData asks the local server for the range and selected port
 * and hands the same Vector to all three table models. Create starts a DailyViewCreator thread
 * behind a progress window, and that thread calls closeDailyProgress to close it and fetch again.
 * Delete removes the range on the server and then fetches again. The frame adds an entry to the
 * parent's Window menu and removes it when the frame closes.
 */
package com.braratec.local.client;

import com.braratec.local.RMILocalServer;
import com.braratec.local.client.util.SensorComboBoxPanel;
import com.braratec.local.client.util.TableSorter;
import com.braratec.util.OzoneDailyData;
import com.braratec.util.SensorData;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.table.AbstractTableModel;

/**
 * Daily analysis view: minimum, maximum and average ozone, temperature
 * and RH of each port and day in the selected date range.
 */
public class DailyViewFrame extends JInternalFrame {

	private AeroQualMainFrame parent;
	private ResourceBundle resources;
	private RMILocalServer localServer;
	private JMenuItem menuItem;
	private DateRangePanel dateRangePanel;
	private SensorComboBoxPanel sensorPanel;
	private ProgressWindow dailyProgress;
	/**
	 * Loaded once in the constructor and used only to turn port ids into names, so ports added
	 * later show an empty name until the frame is reopened.
	 */
	private Vector sensorListAll;
	/**
	 * Starts empty so the models built in buildTablePanel have rows to count before the first
	 * fetch replaces it.
	 */
	private Vector dataList = new Vector();
	private DailyOzoneTableModel ozoneModel;
	private DailyTempTableModel tempModel;
	private DailyRHTableModel rhModel;
	private String ozoneUnitName;
	private SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");

	/**
	 * Daily view frame
	 */
	public DailyViewFrame(AeroQualMainFrame parent, String unit) {
		super("", true, true, true, true);
		this.parent = parent;
		ozoneUnitName = unit;
		resources = parent.getResourceBundle();
		localServer = parent.getRMILocalServer();
		try {
			// Must run before initComponent, because the fetch at its end fills tables whose port
			// column reads this list; if this or any build step throws, the frame is never shown
			// and only the message appears.
			sensorListAll = localServer.findAllSensor();
			initComponent();
			setSize(600, 450);
			show();
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(parent, e.getMessage());
		}
	}

	private void initComponent() {
		setTitle(resources.getString("daily.frame.title"));
		setFrameIcon(new ImageIcon(getClass().getResource("/resources/sensorhead.GIF")));
		menuItem = new JMenuItem(resources.getString("daily.frame.title"));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setFrameSelected(true);
			}
		});
		parent.addWindowMenuItem(menuItem);
		addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameClosed(InternalFrameEvent e) {
				parent.removeWindowMenuItem(menuItem);
			}
		});

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(buildTopPanel(), BorderLayout.NORTH);
		getContentPane().add(buildTablePanel(), BorderLayout.CENTER);
		getContentPane().add(buildButtonPanel(), BorderLayout.SOUTH);
		// Runs last, since it reads the date and port panels and pushes data into the models, all
		// of which the build calls above create.
		fetchData();
	}

	// top panel: date range of the last 7 days and the port list
	private JPanel buildTopPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		Calendar cal = Calendar.getInstance();
		// Default range runs from midnight seven days back to the last second of today, e.g. from
		// 00:00:00 on the 3rd to 23:59:59 on the 10th, eight calendar days in all.
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		Date to = cal.getTime();
		cal.add(Calendar.DATE, -7);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		dateRangePanel = new DateRangePanel();
		dateRangePanel.setDateRange(cal.getTime(), to);
		sensorPanel = new SensorComboBoxPanel(localServer);

		panel.add(dateRangePanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0));
		panel.add(sensorPanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0));
		return panel;
	}

	// tables of ozone, temperature and RH
	private JTabbedPane buildTablePanel() {
		ozoneModel = new DailyOzoneTableModel(dataList, ozoneUnitName, resources);
		tempModel = new DailyTempTableModel(this, dataList, "C", resources);
		rhModel = new DailyRHTableModel(this, dataList, "%", resources);

		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.add("Gas Concentration", buildTable(ozoneModel));
		tabbedPane.add("Temperature", buildTable(tempModel));
		tabbedPane.add("Relative Humidity", buildTable(rhModel));
		return tabbedPane;
	}

	private JScrollPane buildTable(AbstractTableModel model) {
		JTable table = new JTable();
		// The sorter wraps the model so that clicks on a header sort the rows; the models
		// themselves keep the server order.
		TableSorter sorter = new TableSorter(model);
		sorter.addMouseListenerToHeaderInTable(table);
		table.setModel(sorter);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getTableHeader().setUpdateTableInRealTime(false);
		return new JScrollPane(table);
	}

	private JPanel buildButtonPanel() {
		JPanel panel = new JPanel();

		JButton createButton = new JButton(resources.getString("main.frame.menu.tools.create"));
		createButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doCreate();
			}
		});

		JButton applyButton = new JButton(resources.getString("button.apply"));
		applyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fetchData();
			}
		});

		JButton deleteButton = new JButton(resources.getString("button.delete"));
		deleteButton.setMnemonic('R');
		deleteButton.setToolTipText(resources.getString("button.delete.tooltip"));
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doDelete();
			}
		});

		JButton closeButton = new JButton(resources.getString("button.close"));
		closeButton.setMnemonic('C');
		closeButton.setToolTipText(resources.getString("button.close.tooltip"));
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		panel.add(createButton);
		panel.add(applyButton);
		panel.add(deleteButton);
		panel.add(closeButton);
		return panel;
	}

	/**
	 * Create the daily analysis from the logged data, showing a progress window meanwhile.
	 */
	private void doCreate() {
		// The window is created before the thread starts, so closeDailyProgress always finds it
		// set.
		dailyProgress = new ProgressWindow(parent, resources.getString("daily.frame.create.message"));
		new DailyViewCreator(this, localServer).start();
	}

	/**
	 * Called by the DailyViewCreator when the daily analysis is created.
	 */
	public void closeDailyProgress() {
		// Called from the creator thread, so closing the window and refreshing the tables are
		// passed to the Swing event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				dailyProgress.dispose();
				fetchData();
			}
		});
	}

	private void doDelete() {
		int reply = JOptionPane.showConfirmDialog(this,
				resources.getString("daily.frame.delete.option.message")
				+ df.format(dateRangePanel.getFromDate()) + "\n"
				+ resources.getString("history.frame.view.range.to") + " "
				+ df.format(dateRangePanel.getToDate()) + "?",
				resources.getString("history.table.frame.delete.option.title"),
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		// Only YES goes on; closing the dialog counts as NO.
		if (reply == JOptionPane.NO_OPTION || reply == JOptionPane.CLOSED_OPTION)
			return;
		try {
			// Uses the same range and port as the shown tables, so the refetch afterwards shows
			// what is left.
			localServer.removeDailyDataByDate(dateRangePanel.getFromDate().getTime(),
					dateRangePanel.getToDate().getTime(), getSensorId());
			fetchData();
		} catch (Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}

	private void fetchData() {
		try {
			// The field is replaced by the server's Vector, so each model must be given the new
			// reference; setRenderData only swaps it, and the fire calls make the tables redraw.
			dataList = localServer.findDailyDataByDate(dateRangePanel.getFromDate().getTime(),
					dateRangePanel.getToDate().getTime(), getSensorId());
			ozoneModel.setRenderData(dataList);
			ozoneModel.fireTableDataChanged();
			tempModel.setRenderData(dataList);
			tempModel.fireTableDataChanged();
			rhModel.setRenderData(dataList);
			rhModel.fireTableDataChanged();
		} catch (Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}

	// the selected port id, 0 for all ports
	private int getSensorId() {
		SensorData sensor = sensorPanel.getSelectedSensor();
		if (sensor == null)
			return 0;
		return sensor.getSensorId();
	}

	public SensorData getSensor(int id) {
		for (int i = 0; i < sensorListAll.size(); i++) {
			SensorData sensor = (SensorData) sensorListAll.elementAt(i);
			// Linear search over the cached list; null when no port has the id, which
			// getSensorName turns into an empty name.
			if (sensor.getSensorId() == id)
				return sensor;
		}
		return null;
	}

	public String getSensorName(int id) {
		SensorData sensor = getSensor(id);
		if (sensor == null)
			return "";
		return sensor.toString();
	}

	public void setFrameSelected(boolean flag) {
		try {
			// setSelected can be vetoed with an exception; the request is then just ignored.
			setSelected(flag);
		} catch (Exception e) {
		}
	}

	/**
	 * Table model of the daily ozone, in the manner of DailyTempTableModel.
	 */
	private class DailyOzoneTableModel extends AbstractTableModel {

		/**
		 * Column order is port, date, min, max, average; getValueAt uses the same indices.
		 */
		private String[] columnNames = new String[5];
		private Vector rowValue;
		private SimpleDateFormat dateFormater = new SimpleDateFormat("EEE, dd MMM yyyy");
		private NumberFormat numF = NumberFormat.getInstance();

		public DailyOzoneTableModel(Vector rowValue, String unitType, ResourceBundle resources) {
			columnNames[0] = "Port";
			columnNames[1] = resources.getString("label.date");
			columnNames[2] = resources.getString("label.min") + " " + resources.getString("label.ozone") + "(" + unitType + ")";
			columnNames[3] = resources.getString("label.max") + " " + resources.getString("label.ozone") + "(" + unitType + ")";
			columnNames[4] = resources.getString("label.average") + " " + resources.getString("label.ozone") + "(" + unitType + ")";
			this.rowValue = rowValue;
			// Min and max set to 3 fix every value to three decimals, e.g. 0.05 shows as 0.050,
			// with the locale's decimal sign.
			numF.setMaximumFractionDigits(3);
			numF.setMinimumFractionDigits(3);
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public String getColumnName(int column) {
			return columnNames[column];
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			OzoneDailyData od = (OzoneDailyData) rowValue.elementAt(rowIndex);
			switch (columnIndex) {
				case 0:
					return getSensorName(od.getSensorId());
				case 1:
					// The day's timestamp is shown as a date without time, e.g. Mon, 03 Jun 2024.
					return dateFormater.format(new Date(od.getTimestamp()));
				case 2:
					return numF.format(od.getMinOzone());
				case 3:
					return numF.format(od.getMaxOzone());
				case 4:
					return numF.format(od.getAverageOzone());
			}
			// Reached only for a column index outside 0 to 4.
			return "";
		}

		public int getRowCount() {
			return rowValue.size();
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

		/**
		 * Holds the caller's Vector itself, so the caller must fire a change event after it.
		 */
		public void setRenderData(Vector rs) {
			this.rowValue = rs;
		}
	}
}
