/*
 * Reusable panel with from and to date/time field pairs side by side; setDateRange fills them and
 * getFromDate/getToDate read each pair back as a single instant. Each instant joins the day from a
 * date field with the clock time from its paired time field. The panel registers itself as a focus
 * listener on all four fields, but both handlers are empty.
 */
package com.braratec.local.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class DateRangePanel extends JPanel implements FocusListener {

    private JFormattedTextField fromDateField;
    private JFormattedTextField fromTimeField;
    private JFormattedTextField toDateField;
    private JFormattedTextField toTimeField;

    /**
     * Shared by the from and to fields; "dd/MM/yy" is numeric day/month, unlike the "dd MMM yy"
     * used by DataLoggingFrame.
     */
    private SimpleDateFormat dateFormater;
    private SimpleDateFormat timeFormater;

    public DateRangePanel() {
        super();
        initComponent();
    }

    private void initComponent() {
        dateFormater = new SimpleDateFormat("dd/MM/yy");
        timeFormater = new SimpleDateFormat("HH:mm:ss");
        setBorder(new TitledBorder("Date Range"));
        setLayout(new GridBagLayout());

        add(buildFromPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        add(buildToPanel(), new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    }

    private JPanel buildFromPanel() {
        JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder("From:"));
        panel.setLayout(new GridBagLayout());

        fromDateField = new JFormattedTextField(dateFormater);
        fromDateField.setToolTipText("The data format - dd/mm/yy");
        fromDateField.addFocusListener(this);
        fromDateField.setColumns(10);

        fromTimeField = new JFormattedTextField(timeFormater);
        fromTimeField.setToolTipText("The time format - hh:mm:ss");
        fromTimeField.addFocusListener(this);

        panel.add(fromDateField, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(fromTimeField, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        return panel;
    }

    private JPanel buildToPanel() {
        JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder("To:"));
        panel.setLayout(new GridBagLayout());

        toDateField = new JFormattedTextField(dateFormater);
        toDateField.setToolTipText("The data format - dd/mm/yy");
        toDateField.addFocusListener(this);
        toDateField.setColumns(10);

        toTimeField = new JFormattedTextField(timeFormater);
        toTimeField.setToolTipText("The time format - hh:mm:ss");
        toTimeField.addFocusListener(this);

        panel.add(toDateField, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(toTimeField, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        return panel;
    }
    /**
     * The same instant goes into both fields of a pair; each formatter displays only its own part.
     */
    public void setDateRange(Date from, Date to) {
        fromDateField.setValue(from);
        fromTimeField.setValue(from);
        toDateField.setValue(to);
        toTimeField.setValue(to);

    }

    /**
     * Reads committed values only; with JFormattedTextField's default focus-lost policy, typed
     * text commits on focus loss and invalid text reverts.
     */
    public Date getFromDate() {
        return getDate(fromDateField, fromTimeField);
    }

    public Date getToDate() {
        return getDate(toDateField, toTimeField);
    }

    // the date of the date field at the time of the time field
    private Date getDate(JFormattedTextField dateField, JFormattedTextField timeField) {
        // Example: a date field holding some day at midnight and a time field holding 13:45:10
        // give that day at 13:45:10.000. Both fields need a value, so setDateRange must run first;
        // a field with no value yields null, which Calendar.setTime cannot accept.
        Calendar dateCal = Calendar.getInstance();
        Calendar timeCal = Calendar.getInstance();
        dateCal.setTime((Date) dateField.getValue());
        timeCal.setTime((Date) timeField.getValue());
        dateCal.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
        dateCal.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
        dateCal.set(Calendar.SECOND, timeCal.get(Calendar.SECOND));
        // Zeroed because the date field's value can carry milliseconds and the time format has
        // only second resolution.
        dateCal.set(Calendar.MILLISECOND, 0);
        return dateCal.getTime();
    }

    /**
     * Both handlers do nothing, so focus changes have no effect beyond the field's own commit
     * behaviour.
     */
    public void focusGained(FocusEvent event) {
    }

    public void focusLost(FocusEvent event) {
    }
}
