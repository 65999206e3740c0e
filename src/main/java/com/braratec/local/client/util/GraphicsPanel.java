/*
 * Plots a time series of readings (times as Long milliseconds, raw values as Float) inside a plot
 * area bounded by X_LEFT..X_RIGHT and Y_TOP..Y_BASE, with summary statistics, limit lines and an
 * optional moving-average line. Samples arrive one at a time through addNewPoint, or all at once
 * through setXYValues, and are held in the index-aligned vectors xValue, yValue and bars.
 * paintComponent and print both render through drawOzoneGraph, while the mouse handlers turn a
 * dragged rectangle into a new view range and open a popup for reconfigure, reset, JPEG save and
 * print. Drawing and addNewPoint read configure, so setDefaultConfig or setConfigure must run
 * before the panel is painted or fed points.
 */
package com.braratec.local.client.util;

import com.braratec.local.client.AeroQualMainFrame;
import com.braratec.local.client.WarningDialog;
import com.braratec.util.SensorProperties;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Also acts as its own Printable and mouse listener, so zooming, tooltips and printing all work on
 * the fields below.
 */
public class GraphicsPanel extends JPanel implements Printable, MouseListener, MouseMotionListener {

  /**
   * Built once in buildPopupMenu and shown by doMouseRightClick at a position chosen by
   * getPopLocation.
   */
  protected JPopupMenu popup;

  /**
   * Created by initResources and later narrowed by setFractionDigits or setDisplayType; it formats
   * axis labels, summary strings and tooltips.
   */
  protected NumberFormat yNumberFormat = null;
  /**
   * Uses the "HH:mm" pattern, so tick labels and tooltips show clock time only and drop the date.
   */
  protected SimpleDateFormat xNumberFormat = null;

  /**
   * Pen colour for both the data line and the point squares.
   */
  protected Color color = Color.blue;
  protected Color defaultColor = Color.blue;
  protected Color limitColor = Color.red;
  protected Color defaultLimitColor = Color.red;
  /**
   * Replaced from the preference object in setDefaultConfig and setConfigure, which also pass it
   * to setBackground.
   */
  protected Color backColor = new Color (204, 204, 204);
  protected Color defaultBackColor = new Color(204, 204, 204);

  /**
   * The defaults are the reset baseline: doReset copies defaultMinX/defaultMaxX back into
   * minX/maxX after a zoom has changed them.
   */
  protected float defaultMinY;
  protected float defaultMaxY;
  protected long defaultMinX;
  protected long defaultMaxX;
  protected long maxX;
  protected long minX;
  /**
   * Milliseconds between x ticks; findXLabelName also uses it to choose the x axis caption.
   */
  protected long xUnit;
  protected float maxY;
  protected float minY;
  /**
   * A limit line is drawn only when its value lies strictly between minY and maxY.
   */
  protected float upLimited;
  protected float loLimited;
  protected float yUnit;
  protected float defaultYUnit;
  protected Point point[];
  /**
   * They start at opposite extremes, so the first addNewPoint replaces both of them.
   */
  protected float maximumValue = -Float.MAX_VALUE;
  protected float minimumValue = Float.MAX_VALUE;
  /**
   * Applied by convertByUnitName only when the unit name is exactly "mg/m3".
   */
  protected float convertFactor = 2;
  /**
   * Running sum of raw values behind the average label and getAverageValue; clearGraphData and
   * resetGraph reset it.
   */
  protected double totolSum = 0;

  /**
   * With these defaults the plot area is 460 px wide (510 - 50) and 290 px tall (340 - 50).
   */
  protected int MAX_HEIGHT = 400;
  protected int MAX_WIDTH = 550;
  protected final int POINT_SIZE = 4;
  protected int Y_TOP = 50;
  protected int Y_BASE = 340;
  protected int X_LEFT = 50;
  protected int X_RIGHT = 510;
  protected final int UNIT_L = 5;
  protected String graphName = "Concentration";
  protected String xLabelName = "";
  protected String yLabelName = "";

  /**
   * One Rectangle per sample, at the same index as xValue/yValue; drawPoints sets the bounds and
   * getToolTipText hit-tests them.
   */
  protected Vector bars = new Vector();
  protected boolean isLineGraph = true;
  protected boolean enableAlarm = false;

  /**
   * Parallel vectors in which index i of xValue (Long time) and yValue (Float value) form one
   * sample.
   */
  private Vector xValue;
  private Vector yValue;

  /**
   * Summary texts drawn by drawAnalysis, rebuilt by addNewPoint, findMinMaxData and
   * findMinMaxDataInViewRang.
   */
  String minTemp = "Min: 0";
  String maxTemp = "Max: 0";
  String averTemp = "Average: 0";
  /**
   * configure is the live settings object; defaultConfig is the baseline that doReset reapplies.
   */
  protected PreferenceData configure;
  protected PreferenceData defaultConfig;
  protected JFrame owner;
  protected ResourceBundle resources;

  /**
   * Value 2 selects two decimals for rounding and formatting; every other value selects three.
   */
  protected byte displayType = 1;

  /**
   * The owner must be an AeroQualMainFrame, because its resource bundle supplies every label, and
   * a different JFrame fails the cast with a ClassCastException.
   */
  public GraphicsPanel (JFrame owner, long maxX, long minX, long xUnit,
    float maxY, float minY, float yUnit, float upLimited, float loLimited) {

    super ();
    this.owner = owner;
    resources = ( (AeroQualMainFrame) this.owner).getResourceBundle();
    minTemp = resources.getString("label.min") + ": 0";
    maxTemp = resources.getString("label.max") + ": 0";
    averTemp = resources.getString("label.average") + ": 0";
    this.defaultMaxX = maxX;
    this.maxX = maxX;
    this.defaultMinX = minX;
    this.minX = minX;
    this.xUnit = xUnit;
    this.defaultMaxY = maxY;
    this.maxY = maxY;
    this.defaultMinY = minY;
    this.minY = minY;
    this.defaultYUnit = yUnit;
    this.yUnit = yUnit;

    this.upLimited = upLimited;
    this.loLimited = loLimited;

    xValue = new Vector();
    yValue = new Vector();

    // resources is already set at this point, which buildPopupMenu needs for the menu item texts.
    initProperty();
    buildPopupMenu();
    addMouseListener(this);
    addMouseMotionListener(this);
  }

  private void initProperty(){
    // Preferred, maximum and minimum sizes all equal the fixed graph size, so layout managers keep
    // the panel at MAX_WIDTH x MAX_HEIGHT.
    setPreferredSize(new Dimension(MAX_WIDTH, MAX_HEIGHT));
    setMaximumSize(new Dimension( MAX_WIDTH, MAX_HEIGHT));
    setMinimumSize(new Dimension(MAX_WIDTH, MAX_HEIGHT));
    initResources();
  }

  /**
   * Linear scan for the largest Float; an empty vector throws ArrayIndexOutOfBoundsException at
   * elementAt(0).
   */
  private float getMaxValue(Vector bars){
    float max = ( (Float) bars.elementAt(0)).floatValue();
    for(int i = 1; i<bars.size(); i++){
      float temp = ((Float)bars.elementAt(i)).floatValue();
      if (max < temp){
        max = temp;
      }
    }
    return max;
  }


  private void initResources(){
    Locale locale = Locale.getDefault();
    xNumberFormat = new SimpleDateFormat("HH:mm");

    // Uses the default locale's separators with exactly three decimals, so 1.5 prints as "1.500"
    // in an English locale.
    yNumberFormat = NumberFormat.getInstance (locale);
    yNumberFormat.setMaximumFractionDigits(3);
    yNumberFormat.setMinimumFractionDigits(3);
  }

  /**
   * Maps 2 to two decimals, 3 to one decimal and anything else to three; unlike setDisplayType, it
   * leaves displayType and so the rounding in roundVlaue unchanged.
   */
  public void setFractionDigits(byte displayType){
    int digit = 3;
    switch(displayType){
        case 2:
          digit = 2;
          break;
        case 3:
          digit = 1;
          break;
    }
    yNumberFormat.setMaximumFractionDigits(digit);
    yNumberFormat.setMinimumFractionDigits(digit);
  }

  /**
   * Returns the first sample whose square contains the cursor, or null when there is none; hidden
   * points carry empty 0x0 rectangles, which contain nothing.
   */
  public String getToolTipText(MouseEvent e) {
    for (int i = 0; i < bars.size(); i++) {
      if ( ( (Rectangle) bars.elementAt(i)).contains(e.getX(), e.getY())) {
        String time = xNumberFormat.format( new Date( ( (Long) xValue.elementAt(i)).longValue()));
        // Converts the value the same way it is plotted, so the tooltip matches the graph.
        String value = yNumberFormat.format(convertByUnitName( ( (Float) yValue.elementAt(i)).floatValue()));
        return "(" + time + ", " + value + ")";
      }
    }
    return null;
  }

  protected void paintComponent(Graphics g){
    super.paintComponent(g);
    drawOzoneGraph((Graphics2D)g, false);
  }
  /**
   * The order matters: the selection fill goes first so everything else draws over it, and
   * drawLabels runs after the data so that, on screen, its margin fills cover line segments that
   * overshoot the plot area.
   */
  protected void drawOzoneGraph(Graphics2D g2d, boolean clearForPrint) {

    drawSelectArea(g2d);
    drawAxis(g2d, 0, 0);
    drawAlarmSetpointsLine(g2d);

    // Line-and-point mode draws both layers; otherwise isLineGraph chooses one of them.
    if (configure.isLineAndPointGraph()) {
      drawPoints(g2d, 0, 0);
      drawLines(g2d, 0, 0);
    }
    else {
      if (isLineGraph) {
        drawLines(g2d, 0, 0);
      }
      else {
        drawPoints(g2d, 0, 0);
      }
    }
    if (configure.getShowAverage()) {
      drawAverageLine(g2d);
    }
    drawLabels(g2d, 0, 0, clearForPrint);
    drawAnalysis(g2d, 0, 0);
  }

  /**
   * When the drag went left or up, the width or height is negative and fillRect draws nothing.
   */
  protected void drawSelectArea(Graphics2D g2d){
    if (!drawSelectedArea)
      return;
    g2d.setColor(Color.yellow);
    g2d.fillRect(leftTop.x, leftTop.y,
          rightBottom.x - leftTop.x, rightBottom.y - leftTop.y);
  }

  protected void drawAxis(Graphics2D g2d, int dx, int dy) {
    g2d.translate(dx, dy);
    ////////////////////////////////////////
    // draw the y axis

    int numTicks = (int) ( (maxY - minY) / yUnit );

    int tickStep = (int) ( (float) (Y_BASE - Y_TOP) / numTicks + 0.5);

    g2d.setColor(Color.black);

    for (int i = 1; i <= numTicks; i++) {
      // (Y_BASE - Y_TOP) / (maxY - minY) --> Pixel per unit
      int  tickY = Y_BASE - (int) ( (Y_BASE - Y_TOP) / (maxY - minY) * (i * yUnit));
      g2d.drawLine(X_LEFT, tickY, X_LEFT + UNIT_L, tickY);
    }

    ////////////////////////////////////////
    // draw the x axis
    numTicks = (int) ( (maxX - minX) / xUnit);
    for (int i = 1; i <= numTicks; i++) {
      // For an 8 h range with 1 h ticks: 460 / 28,800,000 * 3,600,000 = 57.5, truncated to 57, so
      // the first tick is at x = 107.
      int  tickX = X_LEFT + (int) ( (double) (X_RIGHT - X_LEFT) / (maxX - minX) * (i * xUnit));
      g2d.drawLine(tickX, Y_BASE, tickX, Y_BASE - UNIT_L);
    }

    /////////////////////////////////////////////////
    // draw the bottom y  x axis base line
    g2d.drawLine(X_LEFT, Y_BASE, X_RIGHT + 2, Y_BASE);

    g2d.drawLine(X_LEFT, Y_TOP - 2, X_LEFT, Y_BASE);

    // Undoes the translation so the caller's transform is unchanged.
    g2d.translate(-dx, -dy);
  }

  protected void drawAlarmSetpointsLine(Graphics2D g2d) {


    //paint the limit lines
    g2d.setColor(limitColor);
    float ll;
    if (upLimited < maxY && upLimited > minY) {
      // Example with 0..100 and upLimited 80: 340 - (int)(0.8 * 290 + 0.5) = 340 - 232 = 108.
      ll = Y_BASE - (int) ( (upLimited - minY) / (maxY - minY) * (Y_BASE - Y_TOP) + 0.5);

      g2d.drawLine(X_LEFT, (int) ll, X_RIGHT, (int) ll);
    }
    if (loLimited > minY && loLimited < maxY) {
      ll = Y_BASE - (int) ( (loLimited - minY) / (maxY - minY) * (Y_BASE - Y_TOP) + 0.5);
      g2d.drawLine(X_LEFT, (int) ll, X_RIGHT, (int) ll);
    }
  }

  /**
   * clearDisplay is true when printing; the margin fills are then skipped so the page background
   * shows through.
   */
  protected void drawLabels(Graphics2D g2d, int dx, int dy, boolean clearDisplay) {
    g2d.translate(dx, dy);
    g2d.setColor(configure.getBackColor());
    if (!clearDisplay){
      // Fills the strip below the x axis, the strip left of the y axis and the strip above the
      // plot, but nothing to the right of X_RIGHT.
      g2d.fillRect(0, Y_BASE + 2, X_RIGHT, MAX_HEIGHT - Y_BASE);
      g2d.fillRect(0, Y_TOP, X_LEFT - 2, Y_BASE - Y_TOP);
      g2d.fillRect(0, 0, X_RIGHT, Y_TOP);
    }

    Font f = new Font("SansSerif", Font.BOLD, 16);

    FontMetrics fm = getFontMetrics(f);
    int titleWidth = fm.stringWidth(graphName);

    g2d.setColor(Color.black);

    g2d.setFont(f);
    // Title is centred across the full graph width on baseline 20.
    g2d.drawString(graphName, (MAX_WIDTH - titleWidth) / 2 , 20);
    // With the alarm enabled the header shows today's date; otherwise it shows the text set
    // through setDateRange.
    if (enableAlarm){
      drawDateLabel(g2d);
    }
    else{
      drawDateRangeLabel(g2d);
    }
    /////////////////////////////////////////////////////////
    // write the x label
    Font f2 = new Font("Dialog", Font.PLAIN, 10);
    FontMetrics fm2 = getFontMetrics(f2);
    g2d.setFont(f2);
    // Ticks run from minX in xUnit steps; i = 0 labels the left edge at X_LEFT.
    int numTicks = (int) ( (maxX - minX) / xUnit);
    if (numTicks == 0) { //only the start time
      g2d.drawString(xNumberFormat.format(new Date(minX)), X_LEFT, Y_BASE + 15);
    }
    for (int i = 0; i <= numTicks; i++) {
      int  tickX = X_LEFT + (int) ( (double) (X_RIGHT - X_LEFT) / (maxX - minX) * (i * xUnit));
      g2d.drawString(xNumberFormat.format(new Date(minX + xUnit * i)), tickX, Y_BASE + 15);
    }
    // If more than 22 px remain after the last tick, maxX gets its own tick and label at X_RIGHT;
    // for 8 h with 3 h ticks, lastTickX = 50 + 345 = 395, leaving 115 px.
    int lastTickX = X_LEFT + (int) ( (double) (X_RIGHT - X_LEFT) / (maxX - minX) * (numTicks
                      * xUnit));
    if ( (X_RIGHT - lastTickX) > 22) {
      g2d.drawLine(X_RIGHT, Y_BASE, X_RIGHT, Y_BASE - UNIT_L);
      g2d.drawString(xNumberFormat.format(new Date(maxX)), X_RIGHT, Y_BASE + 15);
    }

    g2d.setFont(new Font("Dialog", Font.BOLD, 10));
    int namewidth = getFontMetrics(new Font("Dialog", Font.BOLD, 10)).stringWidth(xLabelName);
    // Centres the x caption under the plot, 30 px below the axis.
    g2d.drawString(xLabelName, (X_RIGHT - X_LEFT) / 2 - namewidth / 2 + X_LEFT, Y_BASE + 30);


    ////////////////////////////////////////////////
    // write the y label
    FontMetrics fm3 = getFontMetrics(f2);
    g2d.setFont(f2);

    // Labels run from minY in yUnit steps, right-aligned 2 px left of the axis with their baseline
    // on the tick.
    numTicks = (int) ( (maxY - minY) / yUnit);

    int tickStep = (int) ( (float) (Y_BASE - Y_TOP) / numTicks + 0.5);
    if (numTicks == 0){
      g2d.drawString("" + yNumberFormat.format(minY), X_LEFT - fm3.stringWidth(yNumberFormat.format(minY))-2, Y_BASE);
    }

    for (int i = 0; i <= numTicks; i++) {
      String yLabel = yNumberFormat.format(minY + i * yUnit);

      int  tickY = Y_BASE - (int) ( (Y_BASE - Y_TOP) / (maxY - minY) * (i * yUnit));

      // display next to each tick
      int labelWidth = fm3.stringWidth(yLabel);

      // right adjusted
      g2d.drawString(yLabel, X_LEFT - labelWidth - 2, tickY);
    }
    // display the maximum value, if it has not been displayed in the loop above
    // note: we need + 0.01 to fix the float calculations!
    if ( (maxY - minY - numTicks * yUnit) > 0.01) {
      // Example: for 0..100 with yUnit 30 the leftover is 10, so "100.000" is written at Y_TOP.
      g2d.drawString( "" + yNumberFormat.format(maxY),
        X_LEFT - fm3.stringWidth(yNumberFormat.format(maxY)) - 2, Y_TOP);
    }
    // Vertical unit caption near the left edge at mid-height.
    drawUnitLabel(g2d, 13, MAX_HEIGHT/2, true);
    g2d.translate( -dx, -dy);
  }

  /**
   * Shows the current date at paint time, not a date taken from the samples, centred on baseline
   * 35.
   */
  protected void drawDateLabel(Graphics2D g2d){
    ///////////////////////////////////////////////
    //We have to display the date on the top of the gragh
    g2d.setColor(Color.black);
    Font f = new Font("SansSerif", Font.PLAIN, 12);
    FontMetrics fm = getFontMetrics(f);

    SimpleDateFormat df = new SimpleDateFormat("EEE dd MMM yyyy");
    String dateString = df.format(Calendar.getInstance().getTime());
    int dateWidth = fm.stringWidth(dateString);
    int startX = (MAX_WIDTH -dateWidth)/2;
    g2d.setFont(f);
    g2d.drawString(dateString, startX, 35);
  }
  /**
   * Header text written by setDateRange, which doReset and mouseReleased call after changing the x
   * range.
   */
  private String dateRangeString = "";
  private WarningDialog warningDialog;
/**
 * Stores the text only; it appears on the next repaint.
 */
public void setDateRange(String drs){
  dateRangeString = drs;
}
  protected void drawDateRangeLabel(Graphics2D g2d){
    ///////////////////////////////////////////////
    //We have to display the range of date on the top of the gragh
    g2d.setColor(Color.black);
    Font f = new Font("Dialog", Font.PLAIN, 12);
    FontMetrics fm = getFontMetrics(f);
    int dateWidth = fm.stringWidth(dateRangeString);

    int startX = (MAX_WIDTH -dateWidth)/2;
    g2d.setFont(f);
    g2d.drawString(dateRangeString, startX, 35);
  }

  /**
   * The start point is the first sample, clamped to X_LEFT, so the first loop pass draws a
   * zero-length segment; a segment is drawn only when its end x lies inside the plot, but
   * lastX/lastY always advance.
   */
  protected void drawLines(Graphics2D g2d, int dx, int dy) {
    g2d.translate(dx, dy);
    int lastX;
    int lastY;
    if (xValue.size() == 0) {
      lastX = X_LEFT;
      lastY = Y_BASE;
    }
    else {

      float temp = convertByUnitName( ( (Float) yValue.elementAt(0)).floatValue());

      lastY = Y_BASE - (int) ( (temp - minY) / (maxY - minY) * (Y_BASE - Y_TOP) + 0.5);

      // A float division of the offset by the span; a sample 4 h into an 8 h window gives
      // (int)(0.5 * 460 + 0.5) + 50 = 280.
      lastX = (int) ( (float) (( ( (Long) xValue.elementAt(0)).longValue() - minX)) / (maxX - minX)
                     * (X_RIGHT - X_LEFT) + 0.5) + X_LEFT;
      if (lastX < X_LEFT) {
        lastX = X_LEFT;
      }
    }
    g2d.setColor(color);
    for (int i = 0; i < xValue.size(); i++) {
      long time = ( (Long) xValue.elementAt(i)).longValue();
      float value = convertByUnitName(( (Float) yValue.elementAt(i)).floatValue());
      int newX = (int) ( (float) (time - minX) / (maxX - minX) * (X_RIGHT - X_LEFT) + 0.5)
                 + X_LEFT;

      int newY = Y_BASE - (int) ( (value - minY) / (maxY - minY) * (Y_BASE - Y_TOP) + 0.5);

      if ( (newX >= X_LEFT) && (newX <= X_RIGHT)) {

        g2d.drawLine(lastX, lastY, newX, newY);
      }

      lastX = newX;
      lastY = newY;
    }
    g2d.translate( -dx, -dy);
  }

  /**
   * Every sample must already have a bars entry; addNewPoint, setXYValues, resetGraph and
   * clearGraphData keep the sizes equal. Points outside the plot get empty bounds so tooltips
   * ignore them.
   */
  private void drawPoints(Graphics2D g2d, int dx, int dy){
    g2d.translate(dx, dy);

    g2d.setColor(color);
    for (int i = 0; i < xValue.size(); i++) {

      long time = ( (Long) xValue.elementAt(i)).longValue();
      float value = convertByUnitName(( (Float) yValue.elementAt(i)).floatValue());

      int x = X_LEFT + (int) ( (double) (X_RIGHT - X_LEFT) / (maxX - minX) *
            ( (time - minX)) + 0.5);

      int y = Y_BASE - (int) ( (double) (Y_BASE - Y_TOP) / (maxY - minY) *
            ( (value - minY)) + 0.5);

      // Unlike drawLines, this also tests y, so out-of-range values draw no square.
      if ( (x >= X_LEFT) && (x <= X_RIGHT) && (y >= Y_TOP) && (y <= Y_BASE)) {
        ( (Rectangle) bars.elementAt(i)).setBounds(x -
            POINT_SIZE / 2, y - POINT_SIZE / 2,
            POINT_SIZE, POINT_SIZE);

        g2d.fillRect(x - POINT_SIZE / 2, y - POINT_SIZE / 2,
                     POINT_SIZE, POINT_SIZE);
      }
      else {
        ( (Rectangle) bars.elementAt(i)).setBounds(0, 0, 0, 0);
      }
    }
    g2d.translate( -dx, -dy);
  }

  /**
   * Unlike drawLines, lastX/lastY advance only on visible points, so the line bridges straight
   * from the last visible point to the next visible one.
   */
  protected void drawAverageLine(Graphics2D g2d){
    int lastX;
    int lastY;
    if (avLineX.size() == 0) {
      lastX = X_LEFT;
      lastY = Y_BASE;
    }
    else {
      float temp = convertByUnitName(( (Float) avLineY.elementAt(0)).floatValue());
      lastY = Y_BASE - (int) ( (temp - minY) / (maxY - minY) * (Y_BASE - Y_TOP) + 0.5);
      lastX = (int) ( (float) (( ( (Long) avLineX.elementAt(0)).longValue() - minX)) / (maxX - minX)
                     * (X_RIGHT - X_LEFT) + 0.5) + X_LEFT;
      if (lastX < X_LEFT)
        lastX = X_LEFT;
    }
    // The colour comes from the live configuration, not from a field of this panel.
    g2d.setColor(configure.getAverageLineColor());
    for (int i = 0; i < avLineX.size(); i++) {
      long time = ( (Long) avLineX.elementAt(i)).longValue();
      float value = convertByUnitName(( (Float) avLineY.elementAt(i)).floatValue());
      int newX = X_LEFT + (int) ( (double) (X_RIGHT - X_LEFT) / (maxX - minX) *
            ( (time - minX)) + 0.5);
      int newY = Y_BASE - (int) ( (double) (Y_BASE - Y_TOP) / (maxY - minY) *
            ( (value - minY)) + 0.5);

      if ( (newX >= X_LEFT) && (newX <= X_RIGHT)) {
        g2d.drawLine(lastX, lastY, newX, newY);
        lastX = newX;
        lastY = newY;
      }
    }
  }

  /**
   * Stored values stay raw; conversion happens only for display, so with the default factor 2 and
   * unit "mg/m3", 0.05 is shown and plotted as 0.1.
   */
  protected float convertByUnitName(float value){
    float ret = value;
    if (yLabelName.equals("mg/m3")){
      ret = ret * convertFactor;
    }
    return ret;
  }

  public void setConvertFactor(float factor){
    convertFactor = factor;
  }
  /**
   * Lays out min, max and average, each followed by its unit, in one row 52 px below the axis,
   * with equal gaps at the left edge and between groups.
   */
  private void drawAnalysis(Graphics2D g2d, int dx, int dy) {
    g2d.translate(dx, dy);
    g2d.setColor(Color.black);
    Font f = new Font("Dialog", Font.BOLD, 12);
    FontMetrics fm = getFontMetrics(f);

    int minTempWidth = fm.stringWidth(minTemp);
    int maxTempWidth = fm.stringWidth(maxTemp);
    int averTempWidth = fm.stringWidth(averTemp);
    int unitWidth = getUnitLabelWidth();

    // Example: text widths 60, 60 and 100 with unit width 30 give 550 - 220 - 90 - 6 = 234, so
    // step = 58 and the max text starts at 58 + 60 + 58 + 30 = 206.
    int totalGap = MAX_WIDTH - minTempWidth - maxTempWidth - averTempWidth - 3 * unitWidth -
                   6;
    // units between 3 parts and 2 sides
    int step = totalGap / 4;
    int startY = Y_BASE + 52;
    // The strings must be drawn in the same font that produced the widths above; the previous font
    // could be any one left by drawLabels.
    g2d.setFont(f); //this is important!!
    g2d.drawString(minTemp, step, startY);

    int minUnitX = step + minTempWidth;
    drawUnitLabel(g2d, minUnitX, startY, false);
    int maxX = minUnitX + step + unitWidth;
    g2d.drawString(maxTemp, maxX, startY);

    int maxUnitX = maxX + maxTempWidth;
    drawUnitLabel(g2d, maxUnitX, startY, false);
    int averX = maxUnitX + step + unitWidth;
    g2d.drawString(averTemp, averX, startY);

    drawUnitLabel(g2d, averX + averTempWidth, startY, false);
    g2d.translate( -dx, -dy);
  }

  /**
   * The vertical case rotates -90 degrees about (startX + 2, startY) and rotates back at the end,
   * so later drawing is not rotated.
   */
  protected void drawUnitLabel(Graphics2D g2d, int startX, int startY, boolean isVertical){
    Font sup = new Font("Dialog", Font.BOLD, 12);
    FontMetrics fm = getFontMetrics(sup);
    if (isVertical){
      g2d.rotate(-Math.PI/2, startX+2, startY);
    }
    if (yLabelName.equals("C")){// degree sign drawn as a small raised "o"
      g2d.setFont(new Font("Dialog", Font.PLAIN, 8));
      g2d.drawString("o", startX+2, startY -5);
      g2d.setFont(sup);
      g2d.drawString(yLabelName, startX +8, startY);
    }
    else{
      g2d.setFont(sup);
      g2d.drawString(yLabelName, startX + 2, startY);
    }
    if (isVertical){
      g2d.rotate(Math.PI/2, startX+2, startY);
    }
  }

  /**
   * Adds the same 2 px offset that drawUnitLabel applies before the text.
   */
  private int getUnitLabelWidth(){
    Font sup = new Font("Dialog", Font.BOLD, 12);
    FontMetrics fm = getFontMetrics(sup);
    return fm.stringWidth(yLabelName) + 2;
  }

  /* Clear old graph data*/
  public void clearGraphData() {
    xValue.clear();
    yValue.clear();
    bars.clear();
    avLineX.clear();
    avLineY.clear();
    totolSum = 0;
    maximumValue = -Float.MAX_VALUE;
    minimumValue = Float.MAX_VALUE;
  }
  private long firstAlarmTime = 0;
  private long alarmTimeDiff = 0;
  /**
   * Updates the running extremes with the raw value before storing it, so the min/max texts cover
   * every value since the last clearGraphData, including samples that resetGraph dropped.
   */
  public void addNewPoint(long time, float value) {
    if (value > maximumValue) {
      maximumValue = value;
    }
    if (value < minimumValue) {
      minimumValue = value;
    }
    minTemp = resources.getString("label.min") + ": " + yNumberFormat.format(convertByUnitName(minimumValue));
    maxTemp = resources.getString("label.max") + ": " + yNumberFormat.format(convertByUnitName(maximumValue));

    //Reset xValue and yValue when out of max range(8 hours)
    if (time > defaultMaxX)
      this.resetGraph(time, value);

    // The sum takes the unrounded value while yValue keeps the rounded one, so the average text is
    // based on raw input.
    totolSum += value;

    xValue.addElement(new Long(time));
    yValue.addElement(new Float(roundVlaue(value)));

    // Keeps bars the same length as the data vectors for drawPoints and the tooltip.
    bars.addElement(new Rectangle());
    averTemp = resources.getString("label.average") + ": " + yNumberFormat.format(convertByUnitName(
        (float) (totolSum / yValue.size())));
    // The moving-average vectors grow only while the average line is enabled.
    if (configure.getShowAverage()) {
      calculateAvLine(xValue, yValue);

    }
    repaint();

  }
  private Vector avLineX = new Vector();
  private Vector avLineY = new Vector();

  /**
   * Keeps references to the caller's vectors, so later clearGraphData or addNewPoint calls change
   * those same Vector objects.
   */
  public void setXYValues(Vector xValue, Vector yValue) {
    this.xValue = xValue;
    this.yValue = yValue;
    bars.clear();
    for (int i = 0; i < xValue.size(); i++) {
      bars.addElement(new Rectangle());
    }
    findMinMaxData();
    // The centred average is computed for every sample whether or not the average line is enabled.
    calculateAvLineForAll(xValue, yValue);
  }

  /**
   * Centred five-sample window from i - 2 to i + 2, cut at both ends; with 6 samples, i = 0
   * averages indices 0..2 (count 3) and i = 3 averages 1..5.
   */
  protected void calculateAvLineForAll(Vector xValue, Vector yValue) {
    avLineX.clear();
    avLineY.clear();
    for (int i = 0; i < xValue.size(); i++) {
      avLineX.addElement(xValue.elementAt(i)); //X has no change, only Y change.
      float sum = 0;
      int count = 0;
      for (int k = i - 2; k < i + 3; k++) {
        if (k >= 0 && k < xValue.size()) { //be careful the head and tail!!
          count++;
          sum += ( (Float) yValue.elementAt(k)).floatValue();
        }
      }
      avLineY.addElement(new Float(sum / (float)count));
    }
  }
  /**
   * Window length for the trailing average and the number of samples resetGraph keeps.
   */
  int averageLength = 5;
  /**
   * Averages the newest sample with up to four before it; with 7 samples the loop visits indices 6
   * down to 2, and with 3 samples it uses all 3.
   */
  private void calculateAvLine(Vector xValue, Vector yValue) {
    avLineX.addElement(xValue.elementAt(xValue.size() - 1));
    float sum = 0;
    int count = 0;
    for (int i = yValue.size() - 1; i > xValue.size() - 1 - averageLength; i--) { //be careful the head and tail!!
      if (i >= 0) {
        count++;
        sum += ( (Float) yValue.elementAt(i)).floatValue();
      }
    }
    avLineY.addElement(new Float(sum / count));
  }

  /**
   * Covers all samples regardless of the view; an empty series reports 0 for min, max and average.
   */
  private void findMinMaxData() {
    float min = Float.MAX_VALUE;
    float max = -Float.MAX_VALUE;
    float total = 0;
    for (int i = 0; i < yValue.size(); i++) {
      float temp = ( (Float) yValue.elementAt(i)).floatValue();
      total += temp;
      if (temp > max){
        max = temp;
      }
      if (temp < min){
        min = temp;
      }
    }
    if (yValue.size() == 0){
      min = 0;
      max = 0;
    }
    float average = 0;
    if (yValue.size() != 0){
      average = total/yValue.size();
    }
    min = convertByUnitName(min);
    max = convertByUnitName(max);
    average = convertByUnitName(average);
    maxTemp = resources.getString("label.max") + ": " + yNumberFormat.format(max);
    minTemp = resources.getString("label.min") + ": " + yNumberFormat.format(min);
    averTemp = resources.getString("label.average") + ": " + yNumberFormat.format(average);

  }
  /**
   * Counts only samples with minX <= time <= maxX, so the summary follows the zoomed time window
   * but not the y range; the first match seeds both extremes.
   */
  private void findMinMaxDataInViewRang(){
    float min = Float.MAX_VALUE;
    float max = Float.MIN_VALUE;
    float total = 0;
    int count = 0;
    for (int i = 0; i < yValue.size(); i++) {
      long time = ((Long)xValue.elementAt(i)).longValue();
      if ((time >=minX)&&(time <=maxX)){
        float temp = ( (Float) yValue.elementAt(i)).floatValue();
        total += temp;
        count++;
        if (count ==1){
          min = temp;
          max = temp;
        }
        // The else-if is enough because min and max both start at the first matching value.
        if (temp > max){
          max = temp;
        }
        else if (temp < min){
          min = temp;
        }
      }
    }
    // With no sample in the window, min and the average become 0.
    if (count ==0){
      min = 0;
    }
    float average = 0;
    if (count != 0){
      average = total/count;
    }
    min = convertByUnitName(min);
    max = convertByUnitName(max);
    average = convertByUnitName(average);
    maxTemp = resources.getString("label.max") + ": " + yNumberFormat.format(max);
    minTemp = resources.getString("label.min") + ": " + yNumberFormat.format(min);
    averTemp = resources.getString("label.average") + ": " + yNumberFormat.format(average);
  }

  private Thread warningThread = null;
  private int warnAgainTime = -1;
  /**
   * Drag corners in panel pixels; mousePressed clamps leftTop to the plot area and mouseDragged
   * clamps rightBottom to its bottom and right edges.
   */
  private Point leftTop;
  private Point rightBottom;

  public void setWarningTime(int warnAgainTime) {
    this.warnAgainTime = warnAgainTime;
  }
  /**
   * Interrupts the thread if there is one and drops the reference, so a second call does nothing.
   */
  public void killThread() {
    if (this.warningThread != null) {
      this.warningThread.interrupt();
    }
    this.warningThread = null;
  }

  /*
    Reset X, Y value vector when out of max range
    and saved only the last averageLength records
  */
  protected void resetGraph(long startX, float newValue) {

    Vector tempXValue = new Vector();
    Vector tempYValue = new Vector();
    for (int i = xValue.size() - 1; i >= 0; i--) {
      // Example: with 12 samples the test is i > 6, so indices 11 down to 7 are kept.
      if (i > xValue.size() - 1 - averageLength) {
        tempXValue.addElement(xValue.elementAt(i));
        tempYValue.addElement(yValue.elementAt(i));
      }
      else {
        break;
      }
    }

    xValue.clear();
    yValue.clear();
    bars.clear();
    totolSum = 0;

    for (int i = tempXValue.size() - 1; i >= 0; i--) {
      xValue.addElement(tempXValue.elementAt(i));
      yValue.addElement(tempYValue.elementAt(i));
      bars.addElement(new Rectangle());
      totolSum += ( (Float) tempYValue.elementAt(i)).floatValue();
    }
    this.defaultMinX = startX;
    minX = startX;
    // 8 * 60 * 60 * 1000 = 28,800,000 ms; the kept samples are older than startX, so drawPoints
    // hides them.
    defaultMaxX = minX + 8 * 60 * 60 * 1000; //8 hours default
    maxX = defaultMaxX;
  }

  public float getMaximumValue() {
    return maximumValue;
  }

  public float getMinimumValue() {
    return minimumValue;
  }

  /**
   * Returns 0 for an empty series instead of dividing by zero.
   */
  public float getAverageValue() {
    if (yValue.size() == 0)
      return 0.0f;
    return (float) (totolSum / yValue.size());
  }

  /**
   * Rounds half up by adding half a unit of the last digit, then truncating with an int cast;
   * 1.2346 with three digits gives (int)1235.1 = 1235, so 1.235. Truncation goes toward zero, so
   * -1.2346 becomes -1.234, and the int cast saturates for values above about 2,147,483.
   */
  public float roundVlaue(float value){
    int total = 0;
    float result = 0.0f;
    int digit = 3;
    float base = 0.0005f;
    if (displayType == 2){
      digit = 2;
      base = 0.005f;
    }
    return (float) ((int)( ( (value + base) * Math.pow(10, digit))) / Math.pow(10, digit));
  }

  /**
   * Affects the rounding of later points and the formatter; samples already stored are not rounded
   * again. Unlike setFractionDigits, type 3 here still means three decimals.
   */
  public void setDisplayType(byte type){
    displayType = type;
    int digit = 3;
    if (type == 2){
      digit = 2;
    }
    yNumberFormat.setMaximumFractionDigits(digit);
    yNumberFormat.setMinimumFractionDigits(digit);
  }

  public void setColor (Color newColor) {
    color = newColor;
  }
  /**
   * Setting the x bounds also moves the reset baseline, so doReset returns to these values.
   */
  public void setMaxX(long max){
    this.defaultMaxX = max;
    this.maxX = max;
  }
  public void setMinX(long min){
    this.defaultMinX = min;
    this.minX = min;
  }
  /**
   * Changes only the current y bounds and does not repaint.
   */
  public void setMaxY(float max){
    this.maxY = max;
  }
  public void setMinY(float min){
    this.minY = min;
  }
  public void setXUnit(long unit){
    this.xUnit = unit;
  }
  public void setYUnit(float unit){
    this.yUnit = unit;
  }
  /**
   * The result of myClone is kept as the reset baseline while the passed object becomes the live
   * configure; applies its scale, colours, units and graph style, then repaints.
   */
  public void setDefaultConfig(PreferenceData defaultConfig){
    this.defaultConfig = defaultConfig.myClone();
    this.configure = defaultConfig;
    limitColor = this.defaultConfig.getLimitColor();
    this.maxY = this.defaultConfig.getScaleMax();
    this.minY = this.defaultConfig.getScaleMin();
    backColor = this.defaultConfig.getBackColor();
    setBackground(backColor);
    this.isLineGraph = this.defaultConfig.getGraphInLine();
    this.yUnit = this.defaultConfig.getUnit();
    this.yLabelName = this.defaultConfig.getUnitName();
    this.xUnit = this.defaultConfig.getTimeUnit();
    findXLabelName();
    repaint();
  }

  /**
   * Stores the alarm flag and limits without repainting.
   */
  public void setAlarmProperties(SensorProperties sensorProperties){
    this.enableAlarm = sensorProperties.getAlarmOn();
    this.loLimited = sensorProperties.getBottomLimited();
    this.upLimited = sensorProperties.getUpLimited();
  }

  /**
   * xUnit is assigned before findXLabelName because the caption depends on it.
   */
  public void setConfigure(PreferenceData configure){
    this.configure = configure;
    this.maxY = configure.getScaleMax();
    this.minY = configure.getScaleMin();
    this.backColor = configure.getBackColor();
    this.setBackground(backColor);
    this.yUnit = configure.getUnit();
    this.xUnit = configure.getTimeUnit();
    findXLabelName();
    this.yLabelName = configure.getUnitName();
    this.limitColor = configure.getLimitColor();
    this.isLineGraph = configure.getGraphInLine();
    repaint();
  }

  /**
   * Matches exactly 1 h, 15 min or 1 min in milliseconds; any other unit leaves the previous
   * caption.
   */
  private void findXLabelName(){
    if (xUnit == 60 * 60 * 1000){
      xLabelName = resources.getString("label.hours");
    }
    else if (xUnit == 15 * 60 * 1000){
      xLabelName = resources.getString("label.quarters");
    }
    else if (xUnit == 60 * 1000){
      xLabelName = resources.getString("label.minutes");
    }
  }
  public PreferenceData getConfigure(){
    return configure;
  }

  public void setYNumberFormat(NumberFormat yFormat) {
    this.yNumberFormat = yFormat;
  }

  public void setXNumberFormat(SimpleDateFormat xFormat) {
    this.xNumberFormat = xFormat;
  }

  public void setGraphWidth(int width) {
    this.MAX_WIDTH = width;
  }

  public void setGraphHeight(int height) {
    this.MAX_HEIGHT = height;
  }

  public void setLeftMargin(int margin) {
    this.X_LEFT = margin;
  }

  /**
   * Measured from the current MAX_WIDTH, so setGraphWidth must run first.
   */
  public void setRightMargin(int margin) {
    this.X_RIGHT = MAX_WIDTH - margin;
  }

  public void setUpLimited(float ll) {
    this.upLimited = ll;
    repaint();
  }

  public void setLoLimited(float ll) {
    this.loLimited = ll;
    repaint();
  }

  public void setLimitColor(Color color) {
    this.limitColor = color;
    repaint();
  }

  public void setXLabelName (String name) {
    this.xLabelName = name;
    repaint();
  }

  public void setYLabelName (String name) {
    this.yLabelName = name;
    repaint();
  }

  public void setGraphInLine (boolean isLineGraph){
    this.isLineGraph = isLineGraph;
  }

  public void setAlarmEnabled(boolean enableAlarm){
    this.enableAlarm = enableAlarm;
  }

  public void setGraphName(String name) {
    this.graphName = name;
  }
  /**
   * Renders the panel at its current size into an RGB image and writes it as JPEG; a panel not yet
   * laid out has zero size, and BufferedImage then throws IllegalArgumentException. The stream is
   * closed in the finally block even when encoding fails.
   */
  public void save(String fileName) throws IOException{
    int imageWidth = getWidth();
    int imageHeight = getHeight();

    BufferedImage image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
    Graphics2D graphics = image.createGraphics();
    paint(graphics);
    graphics.dispose();

    OutputStream out = new FileOutputStream(fileName);
    try {
      JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
      encoder.encode(image);

      out.flush();
    }
    finally {
      out.close();
    }
    image.flush();
  }

  /**
   * Order of the menu: reconfigure, reset, separator, save as, print; the print label is fixed
   * text rather than a resource string.
   */
  private void buildPopupMenu(){
    popup = new JPopupMenu(); 			   //弹出式菜单

    JMenuItem menuItem = new JMenuItem();
    menuItem.setText(resources.getString("graph.popup.menuitem.reconfigure"));		 //设置菜单子项的标签
    popup.add(menuItem); 		 //将该子项加入弹出式菜单中
    menuItem.addActionListener(new ActionListener(){ //注册该菜单子项的动作事件监听器，这里Java采用内部类的处理方法
      public void actionPerformed(ActionEvent e){
        doReconfig();
      }
    });
    JMenuItem menuReset = new JMenuItem();
    menuReset.setText(resources.getString("graph.popup.menuitem.reset"));
    menuReset.addActionListener(new ActionListener(){ //注册该菜单子项的动作事件监听器，这里Java采用内部类的处理方法
      public void actionPerformed(ActionEvent e){
        doReset();
      }
    });
    popup.add(menuReset);
    popup.addSeparator(); 		 //加入一条分隔条到弹出式菜单中

    menuItem = new JMenuItem(resources.getString("graph.popup.menuitem.saveas")); 		 //第三个子项“另存为”
    menuItem.addActionListener(new ActionListener(){ //注册动作事件监听器
      public void actionPerformed(ActionEvent e){
        doSaveAs();
      }
    });
    popup.add(menuItem);

    menuItem = new JMenuItem("Print image...");
    menuItem.addActionListener(new ActionListener(){ //注册动作事件监听器
      public void actionPerformed(ActionEvent e){
        doPrintImage();
      }
    });
    popup.add(menuItem);
    popup.setInvoker(this);
  }

  /**
   * start() returns at once, so the menu handler does not wait for printing.
   */
  private void doPrintImage(){
    new GraphPrintThread(this).start();
  }
  /**
   * Prints one page: index 0 is drawn at the imageable origin with clearForPrint set, and any
   * later index reports NO_SUCH_PAGE.
   */
  public int print(Graphics g, PageFormat pageFormat, int pageIndex)
  throws PrinterException {

    if (pageIndex >= 1) {
      return NO_SUCH_PAGE;
    }

    Graphics2D g2d = (Graphics2D) g;
    g2d.translate(pageFormat.getImageableX(),
                  pageFormat.getImageableY());

    drawOzoneGraph(g2d, true);
    /* tell the caller that this page is part of the printed document */
    return PAGE_EXISTS;
  }

  protected void doReconfig(){
    ComponentHelper.setComponentLocation( new GraphConfigureDialog(owner, this));
  }

  private void doSaveAs(){
    try {
      JFileChooser chooser = new JFileChooser();
      chooser.setFileFilter(new JPEGFileFilter());
      chooser.setDialogTitle(resources.getString("graph.filechooser.title"));
      chooser.setApproveButtonText(resources.getString("button.save"));
      // An open dialog with its approve button relabelled as save is used to pick the target file.
      int returnVal = chooser.showOpenDialog(this);
      if (returnVal == JFileChooser.APPROVE_OPTION) {
        File file = chooser.getSelectedFile();
        String path = chooser.getCurrentDirectory().getPath();
        //Check the file name format, we only save JPEG format
        if (file.getName().endsWith(".jpg") || file.getName().endsWith(".jpeg")) {
        }
        else {
          file = new File(file.getName() + ".jpg");
        }
        // The path combines the chooser's current directory and the possibly extended name; any
        // exception is only printed.
        save(path + "/" + file.getName());
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  /**
   * Calling setDefaultConfig with the baseline makes that baseline object the live configure and
   * stores a new myClone as baseline; then the x window, header and summary are restored for the
   * view.
   */
  private void doReset(){
    setDefaultConfig(defaultConfig);
    maxX = defaultMaxX;
    minX = defaultMinX;
    setDateRange(resources.getString("label.from") + df.format(new Date(minX)) + " "
      + resources.getString("label.to") + df.format(new Date(maxX)));
    findMinMaxDataInViewRang();
  }
  private void doMouseRightClick(MouseEvent e){
    Point location = getPopLocation(e.getPoint());
    popup.show(this, location.x, location.y);
  }

  /**
   * Flips the popup left or up when it would extend past MAX_WIDTH or MAX_HEIGHT; a click at x 500
   * with a 120 px menu gives 620 > 550, so x becomes 380.
   */
  private Point getPopLocation(Point currentPoint){
    Point pt = new Point();
    Dimension popDim = popup.getSize();
    if (currentPoint.x + popDim.width > MAX_WIDTH){
      pt.x = currentPoint.x - popDim.width;
    }
    else{
      pt.x = currentPoint.x;
    }
    if (currentPoint.y + popDim.height > MAX_HEIGHT){
      pt.y = currentPoint.y - popDim.height;
    }
    else{
      pt.y = currentPoint.y;
    }
    return pt;
  }


  //MouseListener & MouseMotionListener, for rectangle
  private boolean drawSelectedArea = false;
  /**
   * Formats the from/to header after a zoom or reset.
   */
  private SimpleDateFormat df = new SimpleDateFormat("dd MMM yy HH:mm");
  /**
   * Drags narrower than 10 px or shorter than 20 px, which includes any drag to the left or
   * upward, only clear the selection. Otherwise the rectangle becomes the new view.
   */
  public void mouseReleased(MouseEvent e){
    Point releasePoint = e.getPoint();
    drawSelectedArea = false;
    if ((releasePoint.x - leftTop.x) < 10 || (releasePoint.y - leftTop.y) < 20){
      repaint();
    }
    else{
      // Ends without a repaint when nothing was dragged or the press was clamped to the bottom or
      // right edge, where there is no room to select.
      if (rightBottom == null || leftTop.y == Y_BASE ||leftTop.x == X_RIGHT){
        return;
      }
      long oldMinX = minX;
      float oldMinY = minY;
      // Example with a 0..8 h window: leftTop.x = 165 gives 115 * 28,800,000 / 460 = 7,200,000, so
      // minX moves 2 h right.
      minX = (long)((float)(leftTop.x - X_LEFT) * (maxX - minX) / (X_RIGHT - X_LEFT) + minX);
      if (rightBottom.x == X_RIGHT){
        //leave the maxX as what it is, no change.
      }
      else{
        // Uses oldMinX because minX was already overwritten above.
        maxX = (long)((float)(rightBottom.x - X_LEFT) * (maxX - oldMinX) / (X_RIGHT - X_LEFT) + oldMinX);
      }

      // The bottom edge sets minY and the top edge sets maxY; for 0..100, y 282 gives 58 * 100 /
      // 290 = 20 and y 108 gives 232 * 100 / 290 = 80.
      minY = (float)(Y_BASE - rightBottom.y) * (maxY - minY) / (Y_BASE - Y_TOP) + minY;
      maxY = (float)(Y_BASE - leftTop.y) * (maxY - oldMinY) / (Y_BASE - Y_TOP) + oldMinY;

      // Writes the zoomed y scale into the live configuration; doReset later restores it from the
      // baseline.
      configure.setScaleMin(minY);
      configure.setScaleMax(maxY);
      setDateRange(resources.getString("label.from") + df.format(new Date(minX)) + " "
        + resources.getString("label.to") + df.format(new Date(maxX)));
      findMinMaxDataInViewRang();
      repaint();
    }
  }
  public void mouseEntered(MouseEvent e){

  }
  public void mouseClicked(MouseEvent e){}
  /**
   * Every press, including a right click, records and clamps the start corner to the plot area.
   */
  public void mousePressed(MouseEvent e){
    leftTop = e.getPoint();
    if (leftTop.x < X_LEFT)
      leftTop.x = X_LEFT;
    else if (leftTop.x > X_RIGHT)
      leftTop.x = X_RIGHT;
    if (leftTop.y < Y_TOP)
      leftTop.y = Y_TOP;
    else if (leftTop.y > Y_BASE)
      leftTop.y = Y_BASE;
    // Either the platform popup trigger or a button-3 press opens the menu.
    if (e.isPopupTrigger() || ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0)) {
      doMouseRightClick(e);
    }
  }
  public void mouseExited(MouseEvent e){

  }

  /**
   * Only the bottom and right edges are clamped here; the flag makes the next paint fill the
   * selection.
   */
  public void mouseDragged(MouseEvent e){
    drawSelectedArea = true;
    rightBottom = e.getPoint();
    if (rightBottom.y > Y_BASE)
      rightBottom.y = Y_BASE;
    if (rightBottom.x > X_RIGHT)
      rightBottom.x = X_RIGHT;
    repaint();
  }
  /**
   * Recomputes the tooltip on every move; null when the cursor is over no point.
   */
  public void mouseMoved(MouseEvent e){
    setToolTipText(getToolTipText(e));
  }
}
