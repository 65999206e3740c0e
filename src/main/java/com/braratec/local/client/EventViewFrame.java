/*
 * Shows logged events for a chosen date range and sensor in a sortable table, and lets the user
 * delete, export or print them. The constructor calls run(), which builds the components through
 * initComponent. buildTopPanel adds the from-panel before the to-panel, so the to-date can be
 * derived from the from-date. fetchData reads both date fields and the sensor combo, queries
 * localServer and hands the returned vector to the table model. That vector, dataList, is the
 * state that export and printing read later.
 */
package com.braratec.local.client;

import com.braratec.local.client.util.TablePrintThread;
import com.braratec.local.client.util.TableSorter;
import com.braratec.util.EventData;
import com.braratec.util.SensorData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Also a Printable, so a print job can call print() on this frame page by page.
 */
public class EventViewFrame extends DataLoggingFrame implements Printable {

	private JTable dataTable;
	private Vector<EventData> dataList;
	private EventTableModel model;
	/**
	 * The "ppm" default is overwritten by the constructor and handed to the table model in
	 * buildTablePanel.
	 */
	private String ozoneUnitName = "ppm";
	/**
	 * Minute-precision format used only for the exported date column.
	 */
	private SimpleDateFormat dateF = new SimpleDateFormat("dd MMM yyyy HH:mm");
	private SimpleDateFormat timeF = new SimpleDateFormat("HH:mm");
	/**
	 * Prefix of the printed title; subTitle is appended to it.
	 */
	private String tableName = "Logged Event for ";
	/**
	 * Print table name
	 */
	private String subTitle = "";

	/**
	 * Event view frame
	 */
	public EventViewFrame(AeroQualMainFrame mf, String unit) {
		super(mf);
		// Assigned before run() so the table model built during initialisation receives the
		// caller's unit.
		ozoneUnitName = unit;
		run();
	}

	public void run() {
		// Any failure while building is only printed, so the frame can be left partly constructed.
		try {
			initComponent();
			setTitle(resources.getString("event.frame.title"));
			menuItem.setText(resources.getString("event.frame.title"));
			this.setSize(550, 450);
			this.show();
			this.setSelected(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// top panel ========================================================
	protected JPanel buildTopPanel() {
		// Three equally weighted cells in one row: from, to, then sensor; the to-panel reads
		// fromDateField, so the from-panel must be built first.
		JPanel panel = new JPanel();
		panel
				.setBorder(new TitledBorder(resources
						.getString("history.frame.view.range.title")));
		panel.setLayout(new GridBagLayout());

		panel.add(buildFromPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0,
				1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0));

		panel.add(buildToPanel(), new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0));

		// make sensor panel ===========
		panel.add(buildSensorIdPanel(), new GridBagConstraints(2, 0, 1, 1, 1.0,
				1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0));

		return panel;
	}

	protected JPanel buildFromPanel() {
		JPanel panel = new JPanel();
		panel
				.setBorder(new TitledBorder(resources
						.getString("history.frame.view.range.from")));
		panel.setLayout(new GridBagLayout());

		fromDateField = new JFormattedTextField(dateFormater);
		fromDateField.setToolTipText(resources
				.getString("history.frame.date.tooltip"));
		// Pressing Enter in the field reloads the table with the new range.
		fromDateField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fetchData();
			}
		});
		fromDateField.setColumns(10);
		// Stays 0 both when no event date is found and when the lookup throws, and both cases use
		// the fallback below.
		long lastDataTime = 0;
		try {
			lastDataTime = localServer.findLatestEventDate();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Date now = Calendar.getInstance().getTime();
		Date nowMinus24H = null;
		// With no latest event, the start is the current hour one day back; at 14:37:22 the field
		// becomes yesterday 14:00:00.
		if (lastDataTime == 0) {
			Calendar cd = Calendar.getInstance();
			cd.set(Calendar.MINUTE, 0);
			cd.set(Calendar.SECOND, 0);
			nowMinus24H = cd.getTime();
			nowMinus24H.setTime(nowMinus24H.getTime() - 24 * 3600 * 1000L);
		} else {
			// Otherwise the window starts 24 hours before the latest event, so the default range
			// ends at that event.
			nowMinus24H = new Date(lastDataTime - 24 * 3600 * 1000L);
		}
		fromDateField.setValue(nowMinus24H);
		panel.add(fromDateField, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));

		return panel;
	}

	protected JPanel buildToPanel() {
		JPanel panel = new JPanel();
		panel
				.setBorder(new TitledBorder(resources
						.getString("history.frame.view.range.to")));
		panel.setLayout(new GridBagLayout());

		// Requires fromDateField to be built already and to hold a Date value.
		Date fromDate = (Date) fromDateField.getValue();
		// The default end is exactly one day after the start.
		Date toDate = new Date(fromDate.getTime() + 24 * 3600 * 1000L);

		toDateField = new JFormattedTextField(dateFormater);
		toDateField.setToolTipText(resources
				.getString("history.frame.date.tooltip"));
		toDateField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fetchData();
			}
		});
		toDateField.setValue(toDate);
		toDateField.setColumns(10);

		panel.add(toDateField, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));

		return panel;
	}

	// table panel ========================================================
	protected JPanel buildTablePanel() throws Exception {
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(resources
				.getString("event.frame.talbe.title")));
		panel.setLayout(new BorderLayout());
		dataTable = new JTable();
		dataList = new Vector<EventData>();
		// Columns are added by hand below; without this the model change would regenerate them and
		// drop the chosen widths.
		dataTable.setAutoCreateColumnsFromModel(false);
		model = new EventTableModel(this, dataList, ozoneUnitName, resources);
		// The sorter wraps the model so that clicking a header reorders the view; dataList itself
		// keeps fetch order.
		TableSorter sorter = new TableSorter(model);

		sorter.addMouseListenerToHeaderInTable(dataTable);
		dataTable.setModel(sorter);
		dataTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
			}
		});
		JScrollPane scroller = new JScrollPane(dataTable);
		panel.add(scroller, BorderLayout.CENTER);

		dataTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		DefaultTableCellRenderer renderer;
		TableColumn column;
		int width;
		// The first model column gets width 80 and every other column 120; TableColumn(i, ...)
		// binds view column i to model column i.
		for (int i = 0; i < model.getColumnCount(); i++) {
			renderer = new DefaultTableCellRenderer();

			if (i == 0)
				width = 80;
			else
				width = 120;
			column = new TableColumn(i, width, renderer, null);
			dataTable.addColumn(column);
		}
		dataTable.getTableHeader().setUpdateTableInRealTime(false);
		// model is now set, so this first call loads data instead of returning early.
		fetchData();

		return panel;
	}

	private void showAlarmLog(MouseEvent evt) {
		if (evt.getClickCount() == 2) {
			if (dataTable.getSelectedColumn() == 4)
				System.out.println("Selected cell: " + dataTable.getSelectedRow() + ", "
						+ dataTable.getSelectedColumn());
		}
	}

	/**
	 * Scans sensorListAll in order and returns the first sensor whose id matches, or an empty
	 * string when none does.
	 */
	public String getSensorName(int id) {
		for (int i = 0; i < sensorListAll.size(); i++) {
			SensorData sensor = (SensorData) sensorListAll.elementAt(i);
			if (sensor.getSensorId() == id)
				return sensor.toString();
		}
		return "";
	}

	protected void doDelete() {
		// The message repeats the visible field texts, while the delete itself uses the whole days
		// computed below.
		int reply = JOptionPane.showConfirmDialog(this, resources
				.getString("event.frame.delete.warning.message")
				+ "\n"
				+ resources.getString("history.frame.view.range.from")
				+ " "
				+ fromDateField.getText()
				+ resources.getString("history.frame.view.range.to")
				+ " "
				+ toDateField.getText() + "?", resources
				.getString("history.table.frame.delete.option.title"),
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		// Any other reply, including YES, goes on to delete.
		if (reply == JOptionPane.NO_OPTION || reply == JOptionPane.CLOSED_OPTION)
			return;
		Date fromDate = getDateRange(fromDateField);
		Date toDate = getDateRange(toDateField);
		long startTime = fromDate.getTime();
		// last second of the end day
		long endTime = toDate.getTime() + 24 * 3600 * 1000L - 1000L;
		int sensorId = 0;
		// The first combo entry is not cast to SensorData; id 0 is passed for it instead.
		if (sensorComboBox.getSelectedIndex() != 0) {
			sensorId = ((SensorData) sensorComboBox.getSelectedItem()).getSensorId();
		}
		try {
			localServer.removeEventDataByDate(startTime, endTime, sensorId);
			// Reloads so the table no longer shows the removed events.
			fetchData();
		} catch (Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(EventViewFrame.this, ex.getMessage());
		}
	}

	protected void doExport() {
		try {
			int returnVal = chooser.showSaveDialog(EventViewFrame.this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				// get the file
				File file = chooser.getSelectedFile();
				FileFilter filter = chooser.getFileFilter();

				// Appends the extension of the chosen filter when the name lacks it; with any
				// other filter the name is kept as typed.
				if (filter instanceof ExcelFileFilter
						&& !file.getName().endsWith(".xls")) {
					file = new File(file.getPath() + ".xls");
				} else if (filter instanceof TextFileFilter
						&& !file.getName().endsWith(".txt")) {
					file = new File(file.getPath() + ".txt");
				}
				// The check runs on the name after the extension is appended, so "log" with the
				// text filter checks "log.txt".
				if (file.exists()) {
					int yesNo = JOptionPane
							.showConfirmDialog(
									this,
									"Warning for overwriting existing file.\n"
											+ "Would you like overwrite the file?",
									"Warning", JOptionPane.YES_NO_OPTION,
									JOptionPane.WARNING_MESSAGE);
					if (yesNo == JOptionPane.NO_OPTION
							|| yesNo == JOptionPane.CLOSED_OPTION)
						return;
				}
				exportFile(file.getPath());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(EventViewFrame.this, ex.getMessage());
		}
	}

	/**
	 * Writes tab-separated text, with one header line and then one line per event in dataList
	 * order, whatever the table's sort order. The same text format is used for ".xls" names.
	 */
	private void exportFile(String fullPath) {
		BufferedWriter bw = null;
		try {
			NumberFormat nf = NumberFormat.getInstance();
			nf.setMaximumFractionDigits(3);
			nf.setMinimumFractionDigits(3);

			String header = "Port" + "\t" + resources.getString("label.date")
					+ "\t" + resources.getString("label.staff") + "\t"
					+ resources.getString("label.comments") + "\t"
					+ "Refer log file" + "\n";
			bw = new BufferedWriter(new FileWriter(fullPath));
			bw.write(header);
			bw.flush();

			for (int i = 0; i < dataList.size(); i++) {
				EventData d = dataList.elementAt(i);
				// The reference name is the timestamp in whole seconds: 1079569290123 ms gives
				// Alarm-1079569290.log.
				String line = "Port " + d.getSensorId() + "\t"
						+ dateF.format(new Date(d.getTimeStamp())) + "\t" + d.getStaff()
						+ "\t" + d.getComments() + "\t" + "Alarm-"
						+ d.getTimeStamp()/1000 + ".log" + "\n";
				bw.write(line);
				bw.flush();
			}

			bw.close();
		} catch (IOException ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(EventViewFrame.this, ex.getMessage());
		} finally {
			// Closes again in case a write threw before the close above; closing an already closed
			// BufferedWriter has no effect.
			try {
				if (bw != null)
					bw.close();
			} catch (IOException ex) {
			}
		}
	}

	/**
	 * Moves the field's date to local midnight of the same day. The value must be a non-null Date.
	 */
	private Date getDateRange(JFormattedTextField field) {
		Date date = (Date) field.getValue();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		return cal.getTime();
	}

	protected void fetchData() {
		// Date-field actions can fire before buildTablePanel creates the model, and they do
		// nothing until then.
		if (model == null)
			return;
		Date fromDate = getDateRange(fromDateField);
		Date toDate = getDateRange(toDateField);
		long startTime = fromDate.getTime();
		// last second of the end day
		long endTime = toDate.getTime() + 24 * 3600 * 1000L - 1000L;
		int sensorId = 0;
		if (sensorComboBox.getSelectedIndex() != 0) {
			sensorId = ((SensorData) sensorComboBox.getSelectedItem()).getSensorId();
		}
		try {
			// Replaces dataList with the returned vector, so later exports and prints see the new
			// rows.
			dataList = localServer.findEventDataByDate(startTime, endTime, sensorId);
			model.setRenderData(dataList);
			model.fireTableDataChanged();
			dataTable.validate();
		} catch (Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(EventViewFrame.this, ex.getMessage());
		}
	}

	protected void doPrint() {
		// ask for the title of the printed table
		subTitle = (String) JOptionPane.showInputDialog(this,
				"Please input a title for the data table:\n" + tableName
						+ "...", "Print Table Title",
				JOptionPane.INFORMATION_MESSAGE, null, null, sensorComboBox
						.getSelectedItem().toString());
		if (subTitle == null)
			return;

		System.out.println("New table name: " + tableName + subTitle);
		new TablePrintThread(this, 1).start();
	}

	/**
	 * Pages are counted from the same layout drawOzoneTable uses, so the page count and drawn rows
	 * agree.
	 */
	public int print(Graphics g, PageFormat pf, int pageIndex)
			throws PrinterException {
		int tableHeight = (int) pf.getImageableHeight();
		Date currentT = Calendar.getInstance().getTime();

		// rows per page, the first one holds the table head
		int rows = (tableHeight - 80) / gap;
		// Rounds up to whole pages: 100 events over 36 rows is 2.78, so 3 pages. An empty list
		// gives 0 pages, so nothing prints.
		double pages = (double) dataList.size() / (rows - 1);
		int nPages = (int) pages;
		if (pages > nPages) {
			nPages++;
		}
		if (pageIndex >= nPages) {
			return Printable.NO_SUCH_PAGE;
		}

		Graphics2D g2d = (Graphics2D) g;
		// Moves the origin to the imageable corner, so all drawing below uses page-relative
		// coordinates.
		g2d.translate(pf.getImageableX(), pf.getImageableY());

		// draw data table
		drawOzoneTable(g2d, pf, currentT, pageIndex + 1);
		return Printable.PAGE_EXISTS;
	}

	private SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy");
	private SimpleDateFormat tf = new SimpleDateFormat("HH:mm:ss");
	private NumberFormat numberFormat = NumberFormat.getInstance();
	/**
	 * Row height in points, shared by print and drawOzoneTable.
	 */
	private int gap = 15;

	private void drawOzoneTable(Graphics2D g2d, PageFormat pf, Date currentT,
			int thePageNumber) {
		g2d.setColor(Color.black);

		// draw title
		Font f = new Font("SansSerif", Font.BOLD, 16);
		int titleWidth = getFontMetrics(f).stringWidth(tableName + subTitle);
		int frameWidth = (int) pf.getImageableWidth();
		int frameHeight = (int) pf.getImageableHeight();
		int rows = (frameHeight - 80) / gap;
		g2d.setFont(f);
		// Centres the title horizontally on baseline 20.
		g2d.drawString(tableName + subTitle, (frameWidth - titleWidth) / 2, 20);
		// draw current time
		Font bodyFont = new Font("SansSerif", Font.PLAIN, 12);
		FontMetrics fm = getFontMetrics(bodyFont);
		g2d.setFont(bodyFont);
		// Right-aligns the print time 10 points from the right edge.
		g2d.drawString(currentT.toString(), frameWidth
				- 10 - fm.stringWidth(currentT.toString()), 50);
		// draw frame
		g2d.drawRect(5, 60, frameWidth - 10, rows * gap);

		// The last column is sized from a sample file name plus 5 points. The remaining width is
		// split into four units of tableColW, and the Port column takes half a unit plus 10. With
		// frameWidth 468 and refWidth 120, tableColW is 84 and offsetX is 52.
		int refWidth = fm.stringWidth("Alarm-1079569290.log") + 5;
		int x = 0;
		int tableColW = (frameWidth - 10 - refWidth) / 4;
		int offsetX = tableColW / 2 + 10;

		// draw lines of table
		g2d.drawLine(offsetX, 60, offsetX, rows * gap + 60);
		g2d.drawLine(offsetX + tableColW, 60, offsetX + tableColW, rows * gap + 60);
		g2d.drawLine(offsetX + tableColW * 2, 60, offsetX + tableColW * 2, rows * gap + 60);
		// The last divider sits at four units, where the log-file column begins.
		g2d.drawLine(tableColW * 4, 60, tableColW * 4, rows * gap + 60);

		int y = 0;
		int row = 0;
		// draw table head labels
		g2d.drawString("Port", (offsetX - fm.stringWidth("Port")) / 2, 72);
		g2d.drawString("Date", (tableColW - fm.stringWidth("Date")) / 2 + offsetX, 72);
		String staffLabel = "Staff";
		g2d.drawString(staffLabel, (tableColW - fm.stringWidth(staffLabel)) / 2
				+ offsetX + tableColW, 72);
		String comLabel = "Comments";
		// The Comments column runs from offsetX plus two units to four units, so its width is
		// 2*tableColW - offsetX, and the label is centred in that span.
		g2d.drawString(comLabel, (tableColW * 2 - offsetX - fm.stringWidth(comLabel)) / 2
				+ offsetX + tableColW * 2, 72);
		String note = "Refer log file";
		g2d.drawString(note, (refWidth - fm.stringWidth(note)) / 2 + tableColW * 4, 72);

		// draw table
		numberFormat.setMaximumFractionDigits(3);
		numberFormat.setMinimumFractionDigits(3);
		Object o = null;
		// Draws rows - 1 separator lines starting at y 75, with text baselines 12 points below
		// each. j maps the slot to the data index: with 36 slots, page 2 starts at index 36.
		for (int i = 0; i < rows - 1; i++) {
			g2d.drawLine(5, 75 + i * gap, frameWidth - 5, 75 + i * gap);
			int j = (thePageNumber - 1) * (rows - 1) + i;
			// Slots past the end of the list keep their separator line but get no text.
			if (j < dataList.size()) {
				EventData d = dataList.elementAt(j);
				String dateString = df
						.format(new Date(d.getTimeStamp()));
				g2d.drawString("Port " + d.getSensorId(), 6, 87 + i * gap);
				g2d.drawString(dateString, offsetX + 2, 87 + i * gap);
				g2d.drawString(d.getStaff(), offsetX + tableColW + 2, 87 + i * gap);
				g2d.drawString(d.getComments(), offsetX + tableColW * 2 + 1, 87 + i * gap);
				g2d.drawString("Alarm-" + d.getTimeStamp() / 1000 + ".log",
						tableColW * 4 + 2, 87 + i * gap);
			}
		}

		// draw page number
		int pageWidth = fm.stringWidth("Page " + thePageNumber);
		g2d.drawString("Page " + thePageNumber,
				(frameWidth - pageWidth) / 2,
				frameHeight - 5);
	}

}
