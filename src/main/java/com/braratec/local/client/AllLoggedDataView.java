/*
 * Shows logged ozone readings for a chosen time range and sensor in a sortable table, and lets the
 * user delete, export or print that range. getDateRange turns the inherited date, time and sensor
 * controls into millisecond bounds. fetchData passes those bounds to a background
 * SelectLoggedDataThread, and setSelectedData installs a result vector as dataList and refreshes
 * the model. dataList is the shared state that exportFile, print and drawOzoneTable read, so
 * exports and printouts reflect whatever was last installed there. doPrint sets subTitle before it
 * starts a TablePrintThread, and the Printable methods draw each page from dataList.
 */
package com.braratec.local.client;

import com.braratec.local.client.util.TablePrintThread;
import com.braratec.local.client.util.TableSorter;
import com.braratec.util.OzoneData;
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
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/** Shows the data in the selected range. */

public class AllLoggedDataView extends DataLoggingFrame implements Runnable, Printable
{	//Components
	private JTable dataTable;

	/**
	 * Rows currently shown. setSelectedData replaces it wholesale, and export and print iterate it
	 * directly, so they follow its fetched order rather than any sort applied in the table view.
	 */
	private Vector dataList;
	private LoggedDataTableModel model;

	private SimpleDateFormat dateF = new SimpleDateFormat("dd MMM yyyy");
	private SimpleDateFormat timeF = new SimpleDateFormat("HH:mm:ss");
	private String tableName = "Logged Data for ";
	
	/**
	 * Text the user typed in doPrint; it is appended to tableName to form the printed title.
	 */
	private String subTitle = "";

	public AllLoggedDataView(AeroQualMainFrame parent)
	{
		super(parent);
	}



	/**
	 * Builds and shows the frame on whatever thread runs it. The parent's export progress
	 * indicator is closed whether setup succeeds or fails, so it is not left open, and a failure
	 * is also reported in a message dialog.
	 */
	public void run()
	{
		try
		{
			initComponent();
			setTitle(resources.getString("history.table.frame.title"));
			menuItem.setText(resources.getString("history.table.frame.title"));
			setSize(520,450);
			this.show();
			
			parent.closeExportProgress();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			parent.closeExportProgress();
			JOptionPane.showMessageDialog(parent, ex.getMessage());
		}
		
	}

	/**
	 * Lays out the from, to and sensor selectors side by side in one row; only the sensor panel
	 * stretches vertically as well as horizontally.
	 */
	protected JPanel buildTopPanel()
	{
		JPanel datePanel = new JPanel();
		datePanel.setBorder(new TitledBorder(resources.getString("history.frame.view.range.title")));
		datePanel.setLayout(new GridBagLayout());

		datePanel.add(buildFromPanel(), new GridBagConstraints(0,0,1,1,1.0,0.0,GridBagConstraints.CENTER,
								GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5),0,0));
		datePanel.add(buildToPanel(), new GridBagConstraints(1,0,1,1,1.0,0.0,GridBagConstraints.CENTER,
								GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5),0,0));
		datePanel.add(buildSensorIdPanel(), new GridBagConstraints(2,0,1,1,1.0,1.0,GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(5,5,5,5),0,0));

		return datePanel;
	}

	/**
	 * Columns are created by hand rather than from the model, so column i maps to model index i,
	 * with a width of 120 for column 0 and 100 for the rest, and columns from index 3 on are
	 * right-aligned. The model must exist before fetchData runs at the end, because fetchData
	 * skips the query while model is null.
	 */
	protected JPanel buildTablePanel()throws Exception
	{
		JPanel tablePanel = new JPanel();
		tablePanel.setBorder(new TitledBorder(resources.getString("main.frame.menu.view.log")));
		tablePanel.setLayout(new BorderLayout());

		dataTable = new JTable();
		dataList = new Vector();

		dataTable.setAutoCreateColumnsFromModel(false);

		model = new LoggedDataTableModel(this, dataList, parent.getPreferenceData().getUnitName(), resources);

		TableSorter sorter = new TableSorter(model);

		// Header clicks sort through the TableSorter that wraps the model; dataList itself keeps
		// its fetched order.
		sorter.addMouseListenerToHeaderInTable(dataTable);
		dataTable.setModel(sorter);
		tablePanel.add(new JScrollPane(dataTable), BorderLayout.CENTER);
		dataTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);

		for(int i = 0; i < model.getColumnCount(); i++)
		{
			DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
			int width = 100;
			if(i == 0)
			{
				width = 120;
			}

			if(i >= 3)
			{
				renderer.setHorizontalAlignment(SwingConstants.RIGHT);
			}

			TableColumn column = new TableColumn(i,width,renderer,null);
			dataTable.addColumn(column);
		}

		dataTable.getTableHeader().setUpdateTableInRealTime(false);

		fetchData();
		return tablePanel;
	}

	/**
	 * Asks for confirmation, then deletes the selected range and refetches so the table reflects
	 * the deletion. Answering No or closing the dialog leaves the data untouched. When the first
	 * sensor combo entry is selected, sensor id 0 is passed instead of a SensorData id.
	 */
	protected void doDelete()
	{
		int ret = JOptionPane.showConfirmDialog(
			this,
			resources.getString("history.table.frame.delete.option.message")
				+ fromDateField.getText() + " " + fromTimeField.getText() + "\n"
				+ resources.getString("history.frame.view.range.to") + " " + toDateField.getText() + " " + toTimeField.getText() + "?",
			resources.getString("history.table.frame.delete.option.title"),
			JOptionPane.YES_NO_OPTION,
			JOptionPane.WARNING_MESSAGE);
				
		if((ret == JOptionPane.NO_OPTION) || (ret == JOptionPane.CLOSED_OPTION))
		{
			return;
		}

		Date startDate = getDateRange(fromDateField, fromTimeField);
		Date endDate = getDateRange(toDateField, toTimeField);

		long start = startDate.getTime();
		long end = endDate.getTime();

		int sensorId = 0;
		if(sensorComboBox.getSelectedIndex() != 0)
		{
			sensorId = ((SensorData)sensorComboBox.getSelectedItem()).getSensorId();
		}

		try
		{
			// The bounds are widened by one second on each side because getDateRange drops
			// milliseconds. A range shown as 10:00:00 to 10:05:00 therefore deletes from
			// 09:59:59.000 to 10:05:01.000.
			localServer.removeOzoneByDateID(start - 1000,end + 1000, sensorId);
			fetchData();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this, ex.getMessage());
			return;
		}
	}

	/**
	 * When the Excel or text filter is chosen and the name lacks the matching suffix, .xls or .txt
	 * is appended. The user is asked before an existing file is overwritten, and cancelling the
	 * chooser does nothing. Both suffixes receive the same tab-separated text from exportFile.
	 */
	protected void doExport()
	{
		try
		{
			File file = null;

			int ret = chooser.showSaveDialog(this);

			if(ret == JFileChooser.APPROVE_OPTION)
			{
				file = chooser.getSelectedFile();
				FileFilter ff = chooser.getFileFilter();
				String currentPath = chooser.getCurrentDirectory().getPath();

				// The renamed file is placed in the chooser's current directory.
				if((ff instanceof ExcelFileFilter) && !file.getName().endsWith(".xls"))
				{
					file = new File(currentPath, file.getName() + ".xls");
				}
				else
				if((ff instanceof TextFileFilter) && !file.getName().endsWith(".txt"))
				{
					file =new File(currentPath, file.getName() + ".txt");
				}

				if(file.exists())
				{
					ret = JOptionPane.showConfirmDialog(
						this,
						"Warning for overwriting existing file.\nWould you like overwrite the file?",
						"Warning",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE);
			
					if((ret == JOptionPane.NO_OPTION) || (ret == JOptionPane.CLOSED_OPTION))
					{
						return;
					}
				}

				exportFile(file.getPath());
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}

	/**
	 * Writes dataList as tab-separated text: a header line, then one line per reading with port
	 * name, date, time, concentration, temperature and humidity. IO failures are shown in a
	 * dialog, and the finally block closes the writer on every path.
	 */
	private void exportFile(String filename)
	{
		BufferedWriter writer = null;
		try
		{
			NumberFormat numberFormat = NumberFormat.getInstance();
			numberFormat.setMaximumFractionDigits(3);
			numberFormat.setMinimumFractionDigits(3);

			String units = parent.getPreferenceData().getUnitName();
			// The header's column order must match the order of the fields in each row built
			// below.
			String s = "Port\t" + resources.getString("label.date")
					+ "\t" + resources.getString("label.time")
					+ "\t" + resources.getString("label.ozone") + "("+units+")\t"
					+ "Temp(C)\tRH(%)\n";

			writer = new BufferedWriter(new FileWriter(filename));

			writer.write(s);
			writer.flush();
			int factor = unitFactor();

			for(int i = 0; i < dataList.size(); i++)
			{
				OzoneData data = (OzoneData)dataList.elementAt(i);
				SensorData sensorData = getSensor(data.getSensorId());

				// A reading whose sensor id is not in sensorListAll gets an empty port field
				// rather than being skipped. The concentration is multiplied by unitFactor() and
				// always shows three decimals in the default locale's format, so a factor of 1 and
				// a value of 0.05 become 0.050.
				s = (sensorData == null ? "" : sensorData.toString()) + "\t"
					+ dateF.format(new Date(data.getTimeStamp())) + "\t"
					+ timeF.format(new Date(data.getTimeStamp())) + "\t"
					+ numberFormat.format(factor * data.getOzone()) + "\t";

				if((sensorData != null) && sensorData.isS900Base())
				{
					s += "NA" + "\tNA\n";
				}
				else
				{
					// Temperature and humidity are stored in tenths, so a raw 235 is written as
					// 23.5; sensors where isS900Base() is true get NA in both columns instead.
					s += "" + (data.getTemp() / 10.0f) + "\t" + (data.getRH() / 10.0f) + "\n";
				}

				writer.write(s);
				writer.flush();
			}

			writer.close();
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
		finally
		{
			try
			{
				if(writer != null)
				{
					writer.close();
				}
			}
			catch(IOException ex)
			{
			}
		}
	}


	/**
	 * Combines the calendar day from dateField with the hour, minute and second from timeField and
	 * zeroes the milliseconds. A time field of 14:30:15 gives the chosen day at 14:30:15.000. Both
	 * fields must hold non-null Date values, or the cast or setTime fails.
	 */
	private Date getDateRange(JFormattedTextField dateField, JFormattedTextField timeField)
	{
		Date date = (Date)dateField.getValue();
		Date time = (Date)timeField.getValue();

		Calendar currentCal = Calendar.getInstance();
		Calendar timeCal = Calendar.getInstance();

		currentCal.setTime(date);
		timeCal.setTime(time);

		currentCal.set(Calendar.HOUR_OF_DAY,timeCal.get(Calendar.HOUR_OF_DAY));
		currentCal.set(Calendar.MINUTE,timeCal.get(Calendar.MINUTE));
		currentCal.set(Calendar.SECOND,timeCal.get(Calendar.SECOND));
		currentCal.set(Calendar.MILLISECOND, 0);

		return currentCal.getTime();
	}

	/**
	 * Starts an asynchronous query for the selected range and sensor and returns immediately; the
	 * table is updated when a result vector reaches setSelectedData. The end bound is pushed one
	 * second later so that readings stamped within the final second are included, since
	 * milliseconds were dropped from the bound.
	 */
	protected void fetchData()
	{
		Date startDate = getDateRange(fromDateField, fromTimeField);
		Date endDate = getDateRange(toDateField, toTimeField);

		long start = startDate.getTime();
		long end = endDate.getTime();

		int sensorId = 0;
		if(sensorComboBox.getSelectedIndex() != 0)
		{
			sensorId = ((SensorData)sensorComboBox.getSelectedItem()).getSensorId();
		}

		// The date fields and sensor combo are read before this check; if fetchData is called
		// before buildTablePanel has created the model, nothing is queried.
		if(model == null)
		{
			return;
		}
		
		new SelectLoggedDataThread(this, localServer, start, end + 1000, sensorId).start();
	}

	/**
	 * Swaps in a new result vector and gives the model the same vector, so dataList and the model
	 * work on one list. Exceptions are printed and otherwise ignored.
	 */
	public void setSelectedData(Vector v)
	{
		try
		{
			dataList = v;
			model.setRenderData(dataList);
			model.fireTableDataChanged();
			dataTable.validate();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Searches sensorListAll linearly by id and returns the first match, or null when no sensor
	 * has that id. Export and printing rely on the null result to blank the port or skip the row.
	 */
	public SensorData getSensor(int id)
	{
		SensorData sensor;

		for(int i = 0; i < sensorListAll.size(); i++)
		{
			sensor = (SensorData)sensorListAll.elementAt(i);

			if(sensor.getSensorId() == id)
			{
				return sensor;
			}
		}

		return null;
	}
	
	/**
	 * Asks for a print subtitle, defaulting to the selected combo entry's text. Cancelling the
	 * dialog yields null and stops before any printing thread starts.
	 */
	protected void doPrint()
	{
		subTitle = (String)JOptionPane.showInputDialog(
			this,
			"Please input a title for the data table:\n" + tableName + "...",
			"Print Table Title",
			JOptionPane.INFORMATION_MESSAGE,
			null,
			null,
			sensorComboBox.getSelectedItem().toString());

		if(subTitle == null)
		{
			return;
		}
		
		System.out.println("New table name: " + tableName + subTitle);
		
		new TablePrintThread(this).start();
	}

	/**
	 * Renders one page by translating to the imageable origin and handing drawOzoneTable a 1-based
	 * page number, after first checking the index against the page count.
	 */
	public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException
	{
		int height = (int)pageFormat.getImageableHeight();

		Date currentDate = Calendar.getInstance().getTime();
		// Each page holds n grid rows and the first is the column header, so n - 1 readings fit
		// per page and the page count is the ceiling of the list size divided by n - 1. With a
		// height of 700 and a gap of 15, n = 620 / 15 = 41, giving 40 readings per page. 85
		// readings give 2.125, which rounds up to 3 pages.
		int n = (height-80) / gap;
		double N = dataList.size() / (double)(n - 1);
		int pages = (int)N;
		if(N > (double)pages)
		{
			pages++;
		}

		// An empty dataList yields zero pages, so even page 0 reports NO_SUCH_PAGE and nothing
		// prints.
		if(pageIndex >= pages)
		{
			return NO_SUCH_PAGE;
		}

		Graphics2D g2 = (Graphics2D)g;
		g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

		drawOzoneTable(g2, pageFormat, currentDate, pageIndex + 1);

		return PAGE_EXISTS;
	}

	private SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy");
	private SimpleDateFormat tf = new SimpleDateFormat("HH:mm:ss");
	private NumberFormat numberFormat = NumberFormat.getInstance();
	/**
	 * Row height in points, shared by print and drawOzoneTable; changing it alters the rows per
	 * page in both at once.
	 */
	private int gap = 15;
	/**
	 * Draws one page: a centred bold title at y 20, the sensor name (single-sensor mode only) and
	 * the current date and time at y 50, a bordered grid from y 60, a header row, and up to n - 1
	 * readings. With a sensor selected there are five equal columns. With the first combo entry
	 * selected, a Port column sized to the widest sensor name comes first, and the other five
	 * share the remaining width.
	 */
	private void drawOzoneTable(Graphics2D g2, PageFormat pageFormat, Date currentDate, int page)
	{
		g2.setColor(Color.BLACK);

		int sensorIndex = sensorComboBox.getSelectedIndex();

		Font font = new Font("SansSerif", Font.BOLD, 16);
		FontMetrics metr = this.getFontMetrics(font);
		int titleWidth = metr.stringWidth(tableName + subTitle);

		int width = (int)pageFormat.getImageableWidth();
		int height = (int)pageFormat.getImageableHeight();
		
		int n = (height-80) / gap;

		g2.setFont(font);

		g2.drawString(tableName + subTitle, (width - titleWidth) / 2, 20);

		font = new Font("SansSerif", Font.PLAIN, 12);
		metr = this.getFontMetrics(font);

		g2.setFont(font);

		if(sensorIndex != 0)
		{
			g2.drawString(((SensorData)sensorComboBox.getSelectedItem()).toString(), 5, 50);
		}

		g2.drawString(currentDate.toString(), width - 10 - metr.stringWidth(currentDate.toString()), 50);
		
		g2.drawRect(5,60,width - 10, n*gap);
		
		int width1Common = getNameLargestWidth(metr) + 5;
		// Single-sensor column width. An imageable width of 460 gives 450 / 5 + 5 = 95, placing
		// the dividers at x 100, 195, 290 and 385.
		int width1 = (width-10) / 5 + 5;
		
		if(sensorIndex != 0)
		{
			g2.drawLine(width1 + 5, 60, width1 + 5, n*gap + 60);
			g2.drawLine(2 * width1 + 5, 60, 2 * width1 + 5, n*gap + 60);
			g2.drawLine(3 * width1 + 5, 60, 3 * width1 + 5, n*gap + 60);
			g2.drawLine(4 * width1 + 5, 60, 4 * width1 + 5, n*gap + 60);
		}
		else
		{
			// All-sensor mode recomputes width1 from the width left after the Port column, so the
			// port and five columns together span roughly the width minus the 10-point margins.
			width1 = (width-10 - width1Common) / 5;
			g2.drawLine(width1Common + 5, 60, width1Common + 5, n*gap + 60);
			g2.drawLine(width1 + width1Common + 5, 60, width1 + width1Common + 5, n*gap + 60);
			g2.drawLine(2 * width1 + width1Common + 5, 60, 2 * width1 + width1Common + 5, n*gap + 60);
			g2.drawLine(3 * width1 + width1Common + 5, 60, 3 * width1 + width1Common + 5, n*gap + 60);
			g2.drawLine(4 * width1 + width1Common + 5, 60, 4 * width1 + width1Common + 5, n*gap + 60);
		}
		
		String s;
		int swidth, wdth;
		
		if(sensorIndex != 0)
		{		
			s = "Date";
			// Each header label is centred by taking half its column's leftover width and adding
			// the 5-point left margin.
			wdth = (width1 - metr.stringWidth(s)) / 2 + 5;
			g2.drawString(s, 5 + wdth, 72);

			// "Time" reuses the offset computed for "Date"
			s = "Time";
			g2.drawString(s, wdth + width1, 72);

			s = "Conc.(" + parent.getPreferenceData().getUnitName() + ")";
			wdth = (width1 - metr.stringWidth(s)) / 2 + 5;
			g2.drawString(s, 2 * width1 + wdth, 72);

			s = "Temp(C)";
			wdth = (width1 - metr.stringWidth(s)) / 2 + 5;
			g2.drawString(s, 3 * width1 + wdth, 72);

			s = "RH(%)";
			wdth = (width1 - metr.stringWidth(s)) / 2;
			g2.drawString(s, 4 * width1 + wdth, 72);
		}
		else
		{
			s = "Port";
			wdth = (width1Common - metr.stringWidth(s)) / 2 + 5;
			g2.drawString(s, wdth, 72);

			s = "Date";
			wdth = (width1 - metr.stringWidth(s)) / 2 + 5;
			g2.drawString(s, wdth + width1Common, 72);

			// "Time" reuses the offset computed for "Date"
			s = "Time";
			g2.drawString(s, wdth + width1 + width1Common, 72);

			s = "Conc.(" + parent.getPreferenceData().getUnitName() + ")";
			wdth = (width1 - metr.stringWidth(s)) / 2 + 5;
			g2.drawString(s, 2 * width1 + wdth + width1Common, 72);

			s = "Temp(C)";
			wdth = (width1 - metr.stringWidth(s)) / 2 + 5;
			g2.drawString(s, 3 * width1 + wdth + width1Common, 72);

			s = "RH(%)";
			wdth = (width1 - metr.stringWidth(s)) / 2 + 5;
			g2.drawString(s, 4 * width1 + wdth + width1Common, 72);
		}
		
		OzoneData data;
		SensorData sensor;
		int start = 0;
		numberFormat.setMaximumFractionDigits(3);
		numberFormat.setMinimumFractionDigits(3);
		int factor = unitFactor();
		// Row i's divider line is at y 75 + i * gap and its text baseline 12 points lower, so the
		// first reading sits just below the header row.
		for(int i = 0; i < n - 1; i++)
		{
			g2.drawLine(5,75+i*gap,width-5,75+i*gap);
			
			// Maps the row on this page to an index into dataList. With 40 rows per page, row 0 of
			// page 2 is reading 40, and rows past the end of dataList stay empty on the last page.
			start = (page - 1) * (n - 1) + i;

			if(start < dataList.size())
			{
				data = (OzoneData)dataList.elementAt(start);
				s = df.format(new Date(data.getTimeStamp()));
				String s2 = tf.format(new Date(data.getTimeStamp()));
				String conc = numberFormat.format(factor * data.getOzone());
				int concs = metr.stringWidth(conc);
				sensor = getSensor(data.getSensorId());
				if(sensorIndex != 0)
				{
					g2.drawString(s,7,87+i*gap);
					g2.drawString(s2,width1 + 7,87+i*gap);
					// The concentration's rendered width is subtracted so it ends 5 points before
					// the divider at 3 * width1 + 5; temperature is right-aligned the same way
					// before the next divider.
					g2.drawString(conc,3 * width1 - concs,87+i*gap);
					
					if((sensor != null) && sensor.isS900Base())
					{
						swidth = metr.stringWidth("NA");
						g2.drawString("NA", 4 * width1 - swidth,87+i*gap);
						g2.drawString("NA", width - 7 - swidth,87+i*gap);
					}
					else
					{
						swidth = metr.stringWidth("" + (data.getTemp() / 10.0f));
						g2.drawString("" + (data.getTemp() / 10.0f), 4 * width1 - swidth,87+i*gap);
						g2.drawString("" + (data.getRH() / 10.0f), width - 7 - swidth,87+i*gap);
					}
				}
				else
				{
					// In all-sensor mode a reading with no matching sensor leaves its grid row
					// blank instead of shifting later readings up.
					if(sensor == null)
					{
						continue;
					}

					g2.drawString(sensor.toString(),6,87+i*gap);
					g2.drawString(s,width1Common + 5,87+i*gap);

					g2.drawString(s2,width1Common + width1 + 5,87+i*gap);
					g2.drawString(conc,width1Common + 3 * width1 - concs,87+i*gap);
					if(sensor.isS900Base())
					{
						swidth = metr.stringWidth("NA");
						g2.drawString("NA", width1Common + 4 * width1 - swidth,87+i*gap);
						g2.drawString("NA", width - 7 - swidth,87+i*gap);
					}
					else
					{
						swidth = metr.stringWidth("" + (data.getTemp() / 10.0f));
						g2.drawString("" + (data.getTemp() / 10.0f), width1Common + 4 * width1 - swidth,87+i*gap);
						g2.drawString("" + (data.getRH() / 10.0f), width - 7 - swidth,87+i*gap);
					}

				}
			}
		}

		String pageNumber = "Page " + page;
		swidth = metr.stringWidth(pageNumber);
		// The page number is centred 5 points above the bottom of the imageable area.
		g2.drawString(pageNumber,(width - swidth) / 2,height - 5);
	}

}
