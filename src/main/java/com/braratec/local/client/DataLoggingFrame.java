/*
 * Base for internal frames that browse logged readings over a time window. initComponent builds
 * the window from panels that subclasses supply and adds the frame to the parent's window menu.
 * The shared from/to fields and the port combo box each call fetchData when the user acts on them,
 * so subclasses supply only the top and table panels and the fetch, print, export and delete
 * actions. By default the window spans the eight hours before the newest stored reading, or before
 * the current hour when there is none. Closing by button or by the frame's close control removes
 * the menu entry through performClose.
 */
package com.braratec.local.client;

import com.braratec.local.RMILocalServer;
import com.braratec.util.OzoneData;
import com.braratec.util.SensorData;

import java.awt.BorderLayout;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * The super class of data logging frame
 */
public abstract class DataLoggingFrame extends JInternalFrame {

    /**
     * Owner that supplies the resource bundle, the RMI server, the unit preference and the window
     * menu.
     */
    protected AeroQualMainFrame parent;
    protected ResourceBundle resources;
    protected RMILocalServer localServer;
    protected JFileChooser chooser;
    protected JFormattedTextField fromDateField;
    protected JFormattedTextField fromTimeField;
    protected JFormattedTextField toDateField;
    protected JFormattedTextField toTimeField;
    protected JComboBox sensorComboBox;
    protected JMenuItem menuItem;
    /**
     * Sensors from the server, filled by buildSensorIdPanel; the element at list index i appears
     * at combo index i+1 because "All Ports" takes index 0.
     */
    protected Vector sensorListAll;
    /**
     * Shared by both from and to fields; both formatters are created in initComponent.
     */
    protected SimpleDateFormat dateFormater;
    protected SimpleDateFormat timeFormater;

    /**
     * Only stores collaborators and builds no UI; initComponent does that, so a subclass has to
     * call it.
     */
    public DataLoggingFrame(AeroQualMainFrame parent) {
        super("", true, true, true, true);
        this.parent = parent;
        resources = parent.getResourceBundle();
        localServer = parent.getRMILocalServer();
    }

    // readings are stored in ppm: the factor to the chosen ozone unit, 2 for mg/m3
    protected int unitFactor() {
        // The unit name is trimmed before comparing, so surrounding spaces still give 2; any other
        // name, including "ppm", gives 1.
        return parent.getPreferenceData().getUnitName().trim().equals("mg/m3") ? 2 : 1;
    }

    // setup I/O components
    protected void initComponent() throws Exception {
        // Both formatters must exist before the build methods run, because the from and to fields
        // are constructed with them.
        dateFormater = new SimpleDateFormat("dd MMM yy");
        timeFormater = new SimpleDateFormat("HH:mm:ss");
        setFrameIcon(new ImageIcon(getClass().getResource("/resources/sensorhead.GIF")));
        menuItem = new JMenuItem("");
        // The menu entry brings this frame forward and focuses fromDateField, so that field must
        // already be built by the top panel.
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                setFrameSelected(true);
                fromDateField.requestFocus();
            }
        });
        // Pairs with the removal in performClose, which both close paths reach.
        parent.addWindowMenuItem(menuItem);
        addInternalFrameListener(new InternalFrameAdapter() {
            public void internalFrameClosing(InternalFrameEvent event) {
                performClose();
            }
        });


        // The top panel is built before the table and button panels, and the file chooser is
        // created after all three; pack then sizes the frame to their preferred sizes.
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(buildTopPanel(), BorderLayout.NORTH);
        getContentPane().add(buildTablePanel(), BorderLayout.CENTER);
        getContentPane().add(buildButtonPanel(), BorderLayout.SOUTH);
        createFileChooser();
        pack();
    }

    /**
     * Builds the "from" date and time fields and seeds them with the default start of the viewing
     * window.
     */
    protected JPanel buildFromPanel() {
        JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder(resources.getString("history.frame.view.range.from")));
        panel.setLayout(new GridBagLayout());

        fromDateField = new JFormattedTextField(dateFormater);
        fromDateField.setToolTipText(resources.getString("history.frame.date.tooltip"));
        // Pressing Enter in the field fires an action, which reloads the data for the new range.
        fromDateField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                fetchData();
            }
        });
        fromDateField.setColumns(10);
        Date dateStarter = null;

        OzoneData datum = null;
        try {
            // A failed query is only printed; datum stays null, and the current-hour branch below
            // is used.
            datum = localServer.findLatestOzoneData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Date current = Calendar.getInstance().getTime();
        if (datum == null) {
            // Example: at 14:37:22.500, minutes, seconds and milliseconds are zeroed to give
            // 14:00:00.000, and the next step moves it to 06:00:00.
            Calendar ca = Calendar.getInstance();
            ca.set(Calendar.MINUTE, 0);
            ca.set(Calendar.SECOND, 0);
            ca.set(Calendar.MILLISECOND, 0);
            dateStarter = ca.getTime();
            // 8 * 3600 * 1000 = 28,800,000 ms, which fits in an int, so the product does not
            // overflow before it is subtracted from the long.
            dateStarter.setTime(dateStarter.getTime() - (8 * 3600 * 1000));
        } else {
            // With a stored reading, the start is exactly 8 hours before its timestamp, with no
            // rounding to the hour.
            dateStarter = new Date(datum.getTimeStamp() - (8 * 3600 * 1000));
        }
        // The same Date goes into both fields; the date formatter shows only "dd MMM yy" and the
        // time formatter only "HH:mm:ss".
        fromDateField.setValue(dateStarter);

        fromTimeField = new JFormattedTextField(timeFormater);
        fromTimeField.setToolTipText(resources.getString("history.frame.time.tooltip"));
        fromTimeField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                fetchData();
            }
        });
        fromTimeField.setValue(dateStarter);

        panel.add(fromDateField, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(fromTimeField, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        return panel;
    }

    /**
     * Must run after buildFromPanel, since it derives its default from fromDateField's value.
     */
    protected JPanel buildToPanel() {
        JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder(resources.getString("history.frame.view.range.to")));
        panel.setLayout(new GridBagLayout());
        Date dateFrom = (Date) fromDateField.getValue();
        // The end is the start plus 8 hours: 06:00:00 gives 14:00:00. With a stored reading, the
        // window therefore ends exactly at that reading's timestamp.
        Date latest = new Date(dateFrom.getTime() + (8 * 3600 * 1000)); // 8 hours

        toDateField = new JFormattedTextField(dateFormater);
        toDateField.setToolTipText(resources.getString("history.frame.date.tooltip"));
        toDateField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                fetchData();
            }
        });
        toDateField.setValue(latest);
        toDateField.setColumns(10);

        toTimeField = new JFormattedTextField(timeFormater);
        toTimeField.setToolTipText(resources.getString("history.frame.time.tooltip"));
        toTimeField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                fetchData();
            }
        });
        toTimeField.setValue(latest);

        panel.add(toDateField, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(toTimeField, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        return panel;
    }

    /**
     * Builds the port selector; choosing an entry reloads the data.
     */
    protected JPanel buildSensorIdPanel() {
        JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder("Port List"));
        panel.setLayout(new GridBagLayout());

        sensorComboBox = new JComboBox();
        sensorComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                fetchData();
            }
        });
        // "All Ports" sits at index 0, ahead of the sensors, which keep the server's order.
        sensorComboBox.addItem("All Ports");
        try {
            // If the server call fails, the combo holds only "All Ports", and sensorListAll keeps
            // whatever value it had before.
            sensorListAll = localServer.findAllSensor();
            for (int i = 0; i < sensorListAll.size(); i++) {
                SensorData data = (SensorData) sensorListAll.elementAt(i);
                sensorComboBox.addItem(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        panel.add(sensorComboBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        return panel;
    }

    /**
     * Places four buttons in one row at grid columns 0 to 3; Delete uses the mnemonic R.
     */
    protected JPanel buildButtonPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        JButton btnPrint = new JButton("Print...");
        btnPrint.setMnemonic('P');
        btnPrint.setToolTipText("Print above data in table format");
        btnPrint.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                doPrint();
            }
        });

        JButton exportButton = new JButton(resources.getString("button.export") + "...");
        exportButton.setMnemonic('E');
        exportButton.setToolTipText(resources.getString("button.export.tooltip"));
        exportButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                doExport();
            }
        });

        JButton deleteButton = new JButton(resources.getString("button.delete"));
        deleteButton.setMnemonic('R');
        deleteButton.setToolTipText(resources.getString("button.delete.tooltip"));
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                doDelete();
            }
        });

        JButton closeButton = new JButton(resources.getString("button.close"));
        closeButton.setMnemonic('C');
        closeButton.setToolTipText(resources.getString("button.close.tooltip"));
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // dispose does not raise the closing event that triggers performClose, so the
                // button removes the menu entry itself first.
                performClose();
                dispose();
            }
        });
        panel.add(btnPrint, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));
        panel.add(exportButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));
        panel.add(deleteButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));
        panel.add(closeButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));

        return panel;
    }

    // create a file chooser
    protected void createFileChooser() {
        // Offers Excel and text filters, with Excel preselected; the dialog title comes from the
        // resource bundle.
        chooser = new JFileChooser();
        chooser.setDialogTitle(resources.getString("history.table.frame.export.dialog.title"));

        ExcelFileFilter xls = new ExcelFileFilter();
        chooser.addChoosableFileFilter(xls);
        chooser.addChoosableFileFilter(new TextFileFilter());
        chooser.setFileFilter(xls);
    }

    protected void performClose() {
        parent.removeWindowMenuItem(menuItem);
    }

    /**
     * setSelected throws PropertyVetoException when a listener vetoes; it is swallowed, so the
     * selection simply stays as it was.
     */
    public void setFrameSelected(boolean flag) {
        try {
            setSelected(flag);
        } catch (Exception e) {
        }
    }

    /**
     * Get the largest sensor name width wrt the font metrics.
     */
    protected int getNameLargestWidth(FontMetrics fontMetrics) {
        // Keeps the widest measured name: widths 40, 72 and 55 give 72, and an empty list gives 0.
        // It reads sensorListAll, so buildSensorIdPanel must have run first.
        int width = 0;
        for (int i = 0; i < sensorListAll.size(); i++) {
            SensorData data = (SensorData) sensorListAll.elementAt(i);
            int temp = fontMetrics.stringWidth(data.toString());
            if (temp > width) {
                width = temp;
            }
        }
        return width;
    }

    protected abstract JPanel buildTopPanel();

    /**
     * Builds the CENTER area; any exception propagates out of initComponent.
     */
    protected abstract JPanel buildTablePanel() throws Exception;

    /**
     * Called on action by each from/to field and by the port combo box.
     */
    protected abstract void fetchData();

    protected abstract void doPrint();

    protected abstract void doExport();

    protected abstract void doDelete();
}
