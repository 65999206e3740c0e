/*
 * Shows the logged ozone readings of one sensor in a table, filtered by a from/to date-time range,
 * and lets the user delete that range, export it to a text file, or print it. The frame builds
 * itself through the DataLoggingFrame hooks: run() calls initComponent(), and buildTablePanel()
 * creates the table model and starts the first fetchData(). fetchData() hands the range to a
 * SelectDataThread, and setSelectedData() installs the rows it receives. The dataList field is
 * shared by the table model, exportFile() and the print path, so export and print always use the
 * rows most recently installed.
 */
package com.braratec.local.client;

import com.braratec.local.client.util.TablePrintThread;
import com.braratec.util.OzoneData;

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
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Also acts as its own Printable, so print() is called once per page index until it returns
 * NO_SUCH_PAGE, and as a Runnable whose run() builds and shows the window.
 */
public class ExportFileFrame extends DataLoggingFrame implements Printable, Runnable{
    private JTable dataTable;
    /**
     * Holds OzoneData rows in timestamp-range order as delivered. It starts as an empty Vector and
     * is replaced wholesale by setSelectedData().
     */
    private Vector dataList;
    private AeroQualTableModel model;
    private SimpleDateFormat dateF = new SimpleDateFormat("dd MMM yyyy");
    private SimpleDateFormat timeF = new SimpleDateFormat("HH:mm:ss");
    private OzoneSensor sensor;
    /**
     * Fixed prefix of the printed heading; subTitle is appended to it and is set by the print
     * dialog in doPrint().
     */
    private String tableName = "Logged data for ";
    private String subTitle = "";

    public ExportFileFrame(AeroQualMainFrame parent,OzoneSensor sensor){
        super(parent);
        this.sensor=sensor;
    }
    /**
     * Both the success path and the exception path close the parent's export progress indicator,
     * so the indicator never stays open when building the frame fails.
     */
    public void run(){
        try{
            initComponent();
            this.setTitle(resources.getString("history.table.frame.title")+" - "+sensor);
            menuItem.setText(resources.getString("history.table.frame.title")+" - "+sensor);
            this.setSize(450,450);
            this.show();
            parent.closeExportProgress();
        }catch(Exception e){
            e.printStackTrace();
            parent.closeExportProgress();
            JOptionPane.showMessageDialog(parent,e.getMessage());
        }
    }

    @Override
    protected JPanel buildTopPanel() {
        JPanel returnPanel = new JPanel();
        returnPanel.setBorder(new TitledBorder(resources.getString("history.frame.view.range.title")));
        returnPanel.setLayout(new GridBagLayout());

        returnPanel.add(buildFromPanel(),new GridBagConstraints(0,0,1,1,1.0,1.0,GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL,new Insets(5,5,5,5),0,0));

        returnPanel.add(buildToPanel(),new GridBagConstraints(1,0,1,1,1.0,1.0,GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL,new Insets(5,5,5,5),0,0));

        return returnPanel;
    }

    @Override
    protected JPanel buildTablePanel() throws Exception {
        JPanel returnPanel = new JPanel();
        returnPanel.setBorder(new TitledBorder(resources.getString("main.frame.menu.view.log")));
        returnPanel.setLayout(new BorderLayout());

        dataTable = new JTable();
        dataList = new Vector();
        // Automatic column creation is turned off because the loop below adds the columns by hand
        // with custom widths and renderers.
        dataTable.setAutoCreateColumnsFromModel(false);
	model = new AeroQualTableModel(dataList,sensor,resources);
	dataTable.setModel(model);

        returnPanel.add(new JScrollPane(dataTable), BorderLayout.CENTER);
        dataTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        for(int k=0; k<model.getColumnCount();k++){
            DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
            int width=100;
            // Columns 0 and 1 are 100 pixels wide with default alignment; every column from index
            // 2 on is 120 pixels and right-aligned as a number.
            if(k>=2){
                //rendering as number right align
                width=120;
                renderer.setHorizontalAlignment(SwingConstants.RIGHT);
            }

	    // The model index k binds each view column to the model column of the same position;
	    // passing a null editor leaves the default editor.
	    TableColumn column = new TableColumn(k,width,renderer,null);
	    dataTable.addColumn(column);
        }

        // fetchData() is run here because the model was just created; any earlier call returns
        // early while model is still null.
        dataTable.getTableHeader().setUpdateTableInRealTime(false);

        //fetching data
        fetchData();

        return returnPanel;
    }

    @Override
    protected void doDelete() {
        //prompt confirm yes/no
        int result = JOptionPane.showConfirmDialog(this,
                resources.getString("history.table.frame.delete.option.message")+
                this.fromDateField.getText()+" "+this.fromTimeField.getText()+"\n"+
                resources.getString("history.frame.view.range.to")+" "+this.toDateField.getText()+
                " "+this.toTimeField.getText()+"?",
                resources.getString("history.table.frame.delete.option.title"),JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE);
        // Only an explicit YES continues; NO or closing the dialog aborts before any date is read.
        if(result==JOptionPane.NO_OPTION || result==JOptionPane.CLOSED_OPTION){
            return;
        }

        Date fromD = getDateRange(this.fromDateField,this.fromTimeField);
        Date toD = getDateRange(this.toDateField,this.toTimeField);

        long dateFrom = fromD.getTime();
        long dateTo = toD.getTime();
        try{
            // The range sent to the server is one second wider at each end than the displayed one.
            // For example, 10:00:00 to 11:00:00 is sent as 09:59:59 to 11:00:01. The table is then
            // reloaded from the server.
            localServer.removeOzoneByDateID(dateFrom-1000,dateTo+1000,sensor.getSensorId());
            this.fetchData();
        }catch(Exception e){
            e.printStackTrace();
            JOptionPane.showMessageDialog(this,e.getMessage());
        }
    }

    @Override
    protected void doExport() {
        try{
            int result = chooser.showSaveDialog(this);
            if(result == JFileChooser.APPROVE_OPTION){
                File file = chooser.getSelectedFile();
                FileFilter filter = chooser.getFileFilter();
                // New file names are built in the chooser's current directory, not in the selected
                // file's parent.
                String path = chooser.getCurrentDirectory().getPath();

                // The extension is added only when it is missing and matches the active filter.
                // For example, "log" with the Excel filter becomes "log.xls". Either way,
                // exportFile() writes the same tab-separated text.
                if(filter instanceof ExcelFileFilter &&
                        !file.getName().endsWith(".xls")){
                    file = new File(path, file.getName()+".xls");
                }else if(filter instanceof TextFileFilter &&
                        !file.getName().endsWith(".txt")){
                    file = new File(path, file.getName()+".txt");
                }

                // Overwriting needs a YES; NO or closing the dialog returns without writing.
                if(file.exists()){
                    String msg = "Warning for overwriting existing file.";
                    msg += "\nWould you like overwrite the file?";
                    result = JOptionPane.showConfirmDialog(this, msg, "Warning", JOptionPane.YES_NO_OPTION,
                            JOptionPane.WARNING_MESSAGE);
                    if(result==JOptionPane.NO_OPTION || result==JOptionPane.CLOSED_OPTION){
                        return;
                    }
                }

                exportFile(file.getPath());

            }
        }catch(Exception ex){
            ex.printStackTrace();
            JOptionPane.showMessageDialog(this,ex.getMessage());
        }
    }

    /**
     * Writes a title line, a tab-separated column header, then one line per row of dataList. IO
     * errors are shown in a dialog, and the finally block closes the writer even when a write
     * fails.
     */
    private void exportFile(String fileName){
        BufferedWriter writer = null;
        try{

            String title = sensor.toString() + " - Data Logging:\n\n";
            String unit = parent.getPreferenceData().getUnitName();
            String colHeader = resources.getString("label.date") + "\t" +
                    resources.getString("label.time") + "\t" + resources.getString("label.ozone") + "(" +
                    unit + ")";
            // Sensors that are not S900-based get two extra columns, temperature and RH, both in
            // the header and in every data line.
            if (!sensor.isS900Base()) {
                colHeader += "\tTemp(C)\tRH(%)\n";
            }
            else colHeader +="\n";

            writer = new BufferedWriter(new FileWriter(fileName));

            writer.write(title);
            writer.flush();
            writer.write(colHeader);
            writer.flush();

            NumberFormat format = NumberFormat.getInstance();
            format.setMaximumFractionDigits(3);
            format.setMinimumFractionDigits(3);
            // Each ozone value is multiplied by this integer factor and formatted with exactly
            // three decimals. With a factor of 1, a reading of 0.05 is written as "0.050", using
            // the default locale's decimal symbol.
            int factor = unitFactor();

            for(int i=0;i<dataList.size();i++){
                OzoneData data = (OzoneData)dataList.elementAt(i);

                String aLine = dateF.format(new Date(data.getTimeStamp())) + "\t" +
                    timeF.format(new Date(data.getTimeStamp())) + "\t" +
                    format.format(data.getOzone()*factor);
                if (!sensor.isS900Base()) {
                    // Temperature and RH are divided by 10 as floats, so a stored 235 is written
                    // as 23.5.
                    aLine += "\t" + data.getTemp()/(float)10 + "\t" +  data.getRH()/(float)10 + "\n";
                }
                else aLine +="\n";

                writer.write(aLine);
                writer.flush();
            }

            writer.close();
        }catch(IOException ex){
            ex.printStackTrace();
            JOptionPane.showMessageDialog(this,ex.getMessage());
        }finally{
            try{
                if(writer!=null) writer.close();
            }catch(IOException ex){}
        }
    }



    /**
     * Combines the calendar day from the date field with the hour, minute and second from the time
     * field, and sets milliseconds to zero. For example, a date of 3 Mar and a time of 14:05:30
     * give 3 Mar 14:05:30.000. Both field values must be non-null Dates.
     */
    private Date getDateRange(JFormattedTextField dField,JFormattedTextField tField){
        Date date = (Date)dField.getValue();
        Date time = (Date)tField.getValue();

        Calendar currentDateCal = Calendar.getInstance();
        Calendar currentTimeCal = Calendar.getInstance();
        currentDateCal.setTime(date);
        currentTimeCal.setTime(time);

        currentDateCal.set(Calendar.HOUR_OF_DAY,currentTimeCal.get(Calendar.HOUR_OF_DAY));
        currentDateCal.set(Calendar.MINUTE,currentTimeCal.get(Calendar.MINUTE));
        currentDateCal.set(Calendar.SECOND,currentTimeCal.get(Calendar.SECOND));
        currentDateCal.set(Calendar.MILLISECOND,0);

        return currentDateCal.getTime();
    }

    protected void fetchData(){

        Date fromDate = getDateRange(this.fromDateField,this.fromTimeField);
        Date toDate = getDateRange(this.toDateField,this.toTimeField);

        long fromTime = fromDate.getTime();
        long toTime = toDate.getTime();

        int sensorID=sensor.getSensorId();
        // The range is computed before this check, so the date fields must already hold values
        // even when the model is not built yet.
        if(model==null){
            return;
        }

        // Only the upper bound is widened by one second. The query runs on its own thread, and the
        // result comes back through setSelectedData().
        new SelectDataThread(this,this.localServer,fromTime,toTime+(1000),sensorID).start();
    }

    /**
     * Replaces the shared list, pushes it into the model and fires a full data-changed event, so
     * the row count and all cells refresh. Exceptions are only printed.
     */
    public void setSelectedData(Vector data){
        try{
            dataList = data;
            model.setRenderData(dataList);
            model.fireTableDataChanged();
            dataTable.validate();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void performClose() {
        parent.removeWindowMenuItem(menuItem);
        sensor.setTableViewOpened(false);
    }

    @Override
    protected void doPrint() {
        subTitle = (String)JOptionPane.showInputDialog(this,
                "Please input a title for the data table:\n" + tableName + "...",
                "Print Table Title", javax.swing.JOptionPane.INFORMATION_MESSAGE,
                null,null, sensor.toString());
        // A null subTitle means the dialog was cancelled, so nothing is printed. Otherwise the
        // entered text becomes part of the page heading.
        if(subTitle==null) return;

        new TablePrintThread(this).start();
    }

    /**
     * Page count is derived from the imageable height. With a height of 700 and a gap of 15,
     * maxNum is (700-80)/15 = 41, and a page holds maxNum-1 = 40 rows. Then 95 rows give 2.375,
     * which rounds up to 3 pages, and pageIndex 3 returns NO_SUCH_PAGE. Every page is stamped with
     * the current time taken at each call.
     */
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
        throws PrinterException{

        int height = (int) pageFormat.getImageableHeight();
        Date date = Calendar.getInstance().getTime();
        int maxNum = (height - 80) / gap;
        double temp = (double) dataList.size() / (maxNum - 1);
        int totalPages = (int) temp;
        // Rounds the page count up whenever the row count is not an exact multiple of rows per
        // page. An empty list gives 0 pages, so even page 0 returns NO_SUCH_PAGE.
        if (temp > totalPages) totalPages += 1;
        if (pageIndex >= totalPages) {
            return Printable.NO_SUCH_PAGE;
        }
        else {
            Graphics2D g2 = (Graphics2D)graphics;
            g2.translate(pageFormat.getImageableX(),
                pageFormat.getImageableY());
            drawOzoneTable(g2, pageFormat, date, pageIndex+1);
            return Printable.PAGE_EXISTS;
        }
    }

    private SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy");
    private SimpleDateFormat tf = new SimpleDateFormat("HH:mm:ss");
    private NumberFormat numberFormat = NumberFormat.getInstance();
    private int gap = 15;

    /**
     * Draws one page: a centered bold heading at y=20, the port and print time at y=50, and a grid
     * starting at y=60. The grid is maxNum*gap high, with one rule per row spaced gap apart, and
     * rows are taken from dataList by page offset.
     */
    private void drawOzoneTable(Graphics2D g2, PageFormat pf, Date date, int pageNum){
        g2.setColor(Color.black);

        Font boldFont = new Font("SansSerif", Font.BOLD, 16);
        FontMetrics fontMetrics = getFontMetrics(boldFont);
        int strW = fontMetrics.stringWidth(tableName + subTitle);
        int width = (int) pf.getImageableWidth();
        int height = (int) pf.getImageableHeight();
        int maxNum = (height - 80) / gap;

        g2.setFont(boldFont);
        g2.drawString(tableName + subTitle, (width - strW) / 2, 20);

        Font plainFont = new Font("SansSerif", Font.PLAIN, 12);
        fontMetrics = getFontMetrics(plainFont);
        g2.setFont(plainFont);
        g2.drawString("Port: " + sensor.toString(), 5, 50);
        String dateStr = date.toString();
        g2.drawString(dateStr, width - 10 - fontMetrics.stringWidth(dateStr), 50);
        // The box starts at x=5 and spans the imageable width minus 10, leaving a 5-pixel margin
        // on each side.
        g2.drawRect(5, 60, width - 10, maxNum * gap);
        int splitWidth = (width - 10) / 3;

        // Column width is the box width split into 3 columns, or into 5 when temperature and RH
        // are shown. For example, a width of 500 gives (500-10)/5 = 98 pixels per column.
        if (!sensor.isS900Base())  splitWidth = (width - 10) / 5;


        if (!sensor.isS900Base()) {
            g2.drawLine(5 + 3 * splitWidth, 60, 5 + 3 * splitWidth, maxNum * gap + 60);
            g2.drawLine(5 + 4 * splitWidth, 60, 5 + 4 * splitWidth, maxNum * gap + 60);
        }

        g2.drawLine(5 + splitWidth, 60, 5 + splitWidth, maxNum * gap + 60);
        g2.drawLine(5 + 2 * splitWidth, 60, 5 + 2 * splitWidth, maxNum * gap + 60);

        int sy = 72, sx = 5;
        String s = "Date";


        // Header text is centered within its column. The Time header reuses the Date offset rather
        // than being centered on its own width.
        int start = 5 + (splitWidth - fontMetrics.stringWidth(s)) / 2;
        g2.drawString(s, start, sy);
        s = "Time";
        g2.drawString(s, start + splitWidth, sy);
        s = "Conc." + "(" +
            parent.getPreferenceData().getUnitName() + ")";
        g2.drawString(s, 5 + 2 * splitWidth + (splitWidth - fontMetrics.stringWidth(s)) / 2, sy);
        // temp and RH titles
        if (!sensor.isS900Base()) {
            s = "Temp(C)";
            g2.drawString(s, 5 + 3 * splitWidth + (splitWidth - fontMetrics.stringWidth(s)) / 2, sy);
            s = "RH(%)";
            g2.drawString(s, 5 + 4*splitWidth + (splitWidth - fontMetrics.stringWidth(s)) / 2, sy);
        }

        numberFormat.setMaximumFractionDigits(3);
        numberFormat.setMinimumFractionDigits(3);

        sy = sy + gap;
        sx = sx + 2;
        String aLine = null;
        int factor = unitFactor();
        // Horizontal rules sit at 75+gap*i, and text baselines start at 87 (72+gap), so each row's
        // text sits just below its rule. Slots past the end of dataList are drawn as empty ruled
        // rows.
        for(int i = 0; i < maxNum - 1; i++){
             g2.drawLine(5,75+gap*i,width-5,75+gap*i);
            // Page N starts at row (N-1)*(maxNum-1). With 40 rows per page, page 2 starts at index
            // 40.
            int index = (pageNum - 1) * (maxNum - 1) + i;
            if(index < dataList.size()){
                OzoneData data = (OzoneData)dataList.elementAt(index);
                String dat = df.format(new Date(data.getTimeStamp()));
                String time = tf.format(new Date(data.getTimeStamp()));

                float ozone = data.getOzone() * factor;
                String ozoneStr = numberFormat.format(ozone);

                int fwidth = fontMetrics.stringWidth(ozoneStr);
                g2.drawString(dat, sx, sy + gap * i);
                g2.drawString(time, sx + splitWidth, sy + gap * i);
                // Numbers are right-aligned to end at 3*splitWidth, which is 5 pixels left of the
                // third column's right border at 5+3*splitWidth.
                g2.drawString(ozoneStr, 3 * splitWidth-fwidth, sy + gap * i);
                if (!sensor.isS900Base()) {
                    int fwidthTemp = fontMetrics.stringWidth(""+data.getTemp()/(float)10);
                    g2.drawString(""+data.getTemp()/(float)10, 4 * splitWidth-fwidthTemp, sy + gap * i);
                    g2.drawString(""+data.getRH()/(float)10, 5 * splitWidth-fwidthTemp, sy + gap * i);
                }
            }
        }

        aLine = "Page " + pageNum;
       int strWidth = fontMetrics.stringWidth(aLine);
        // The page number is centered 5 pixels above the bottom of the imageable area, using the
        // plain font's metrics.
        g2.drawString(aLine, (width - strWidth) / 2, height - 5);
    }
}
