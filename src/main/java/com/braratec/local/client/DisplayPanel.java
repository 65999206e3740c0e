/*
 * Panel that paints the latest ozone reading in large bold text, with temperature and relative
 * humidity below it for sensors that are not S900-based. setDisplayValue converts and stores a
 * reading, and setDiaplayUnitName stores the unit label; both trigger a repaint, and
 * paintComponent then draws from those fields. The number of decimal places is fixed once in the
 * constructor from the sensor's display type.
 */
package com.braratec.local.client;

import com.braratec.util.OzoneData;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.text.NumberFormat;

import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

class DisplayPanel extends JPanel {

    private int WIDTH = 200;
    private int HIEGHT = 100;
    private float value = 0.0f;
    /** Temperature value in deci degree celcius */
    private int temp = 0;
    /** Relative Humidity % with a scale of 10. */
    private int rh = 0;
    private String unit = "ppm";
    private NumberFormat formater = NumberFormat.getInstance();
    private OzoneSensor sensor;

    /**
     * Width is fixed at 200. Display type 1 shows three decimals (0.05 becomes "0.050"), type 2
     * shows two, and any other type keeps NumberFormat's default digits.
     */
    public DisplayPanel(OzoneSensor sensor) {
        super();
        this.sensor = sensor;
        setPreferredSize(new Dimension(WIDTH, 2));
        setMaximumSize(new Dimension(WIDTH, 2));
        setMinimumSize(new Dimension(WIDTH, 2));
        setBorder(new BevelBorder(BevelBorder.LOWERED));

        if (sensor.getDisplayType() == 1) {
            formater.setMaximumFractionDigits(3);
            formater.setMinimumFractionDigits(3);
        } else if (sensor.getDisplayType() == 2) {
            formater.setMaximumFractionDigits(2);
            formater.setMinimumFractionDigits(2);
        }
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        drawDisplay(g);
    }

    /**
     * Clears to the background, then centres each line using the 32-point font's measured width.
     */
    private void drawDisplay(Graphics g) {
        Font font = new Font("Dialog", Font.BOLD, 32);
        int w;
        FontMetrics fm = getFontMetrics(font);
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(Color.black);
        g.setFont(font);
        String displayStr = formater.format(value) + " " + unit;
        w = fm.stringWidth(displayStr);
        if (sensor.isS900Base()) {
            // Centred horizontally: in a 200 px panel, text 120 px wide starts at x = 100 - 60 =
            // 40.
            g.drawString(displayStr, getWidth() / 2 - w / 2, (getHeight() / 2) + 10);
        } else {
            g.drawString(displayStr, getWidth() / 2 - w / 2, (getHeight() / 3) + 5);

            // Temperature is held in tenths, so 235 becomes "23.5 C"; the string is drawn so that
            // it ends 10 px left of centre.
            displayStr = temp / 10.0 + " C";
            w = fm.stringWidth(displayStr);

            // display temperature
            g.drawString(displayStr, getWidth() / 2 - w - 10, (2 * getHeight() / 3) + 15);

            // display RH
            displayStr = rh / 10.0 + "%";
            // Humidity is also held in tenths (456 becomes "45.6%") and starts 15 px right of
            // centre.
            w = fm.stringWidth(displayStr);
            g.drawString(displayStr, getWidth() / 2 + 15, (2 * getHeight() / 3) + 15);

            // display degree mark for temperature
            String unitName = " C";
            // The temperature text ends at width/2 - 10, so starting the small "o" at width/2 -
            // width(" C") - 10 places it in the gap before "C", 15 px above the text baseline.
            int smallW = fm.stringWidth(unitName);
            g.setFont(new Font("Dialog", Font.BOLD, 16));
            g.drawString("o", (getWidth() / 2) - smallW - 10, (2 * getHeight() / 3));
        }
    }

    /**
     * Only "ppm" passes the ozone value through unchanged; any other unit doubles it, so 0.040
     * becomes 0.080. Temperature and humidity are stored raw in tenths.
     */
    public void setDisplayValue(OzoneData dt) {
        if (unit.equals("ppm")) {
            value = dt.getOzone();
        } else {
            value = 2.0f * dt.getOzone();
        }
        temp = dt.getTemp();
        rh = dt.getRH();
        repaint();
    }

    /**
     * Changes only the label; the stored value keeps the factor applied when it was set until the
     * next setDisplayValue.
     */
    public void setDiaplayUnitName(String name) {
        unit = name;
        repaint();
    }
}
