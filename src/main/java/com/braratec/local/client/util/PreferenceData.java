/*
 * Holds one chart's display and alarm settings: limit lines, an external alarm band, axis scale,
 * units, sample rate, graph style and colours. The constructor sets the limits, the scale and the
 * limit colour. Every other field starts from its initializer or Java's zero default and changes
 * only through setters, none of which check ranges or ordering. myClone builds a separate holder
 * with the same values, so edits made through the copy's setters leave this one unchanged.
 */
package com.braratec.local.client.util;

import java.awt.Color;

public class PreferenceData {

    /**
     * Alarm limits. Nothing here keeps upLimited above bottomLimited.
     */
    private float upLimited;
    private float bottomLimited;
    /**
     * External alarm band, zero until its setters are called. Its colour starts as orange.
     */
    private float extAlarmHi;
    private float extAlarmLo;
    /**
     * Axis range. setScaleMin and setScaleMax accept any value, so min may end up above max.
     */
    private float scaleMax;
    private float scaleMin;
    private Color limitColor;
    private Color extAlarmColor = Color.orange;
    private String tempUnitName = "C";
    private String unitName = "ppm";
    /**
     * Float set through setUnit and kept apart from the unitName text. It is zero until set.
     */
    private float unit;
    /**
     * Both are zero until set. The rate field is reached through setSampleRate and getSampleRate.
     */
    private int timeUnit;
    private int rate;
    /**
     * line and lineAndPoints are separate flags. Setting one does not clear the other, so both can
     * be true.
     */
    private boolean line =true;
    private boolean lineAndPoints = false;
    private boolean showAverage = true;
    private Color avLineColor = Color.green;
    private Color lineColor = Color.blue;
    private Color backColor = Color.lightGray;
    private boolean showAlarm = true;
    private boolean alarmOn = true;

    /**
     * color becomes limitColor. Every field not passed here keeps its initializer or default.
     */
    public PreferenceData(float upLimited, float bottomLimited, float scaleMax,
            float scaleMin, Color color) {
        this.upLimited = upLimited;
        this.bottomLimited = bottomLimited;
        this.scaleMax = scaleMax;
        this.scaleMin = scaleMin;
        this.limitColor = color;
    }

    public float getUpLimited() {
        return upLimited;
    }

    public void setUpLimited(float upLimited) {
        this.upLimited = upLimited;
    }

    public float getBottomLimited() {
        return bottomLimited;
    }

    public void setBottomLimited(float bottomLimited) {
        this.bottomLimited = bottomLimited;
    }

    public void setScaleMin(float min) {
        this.scaleMin = min;
    }

    public float getScaleMin() {
        return this.scaleMin;
    }

    public float getScaleMax() {
        return scaleMax;
    }

    public void setScaleMax(float scaleMax) {
        this.scaleMax = scaleMax;
    }

    public Color getLimitColor() {
        return limitColor;
    }

    public void setLimitColor(Color color) {
        this.limitColor = color;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getUnitName() {
        return unitName;
    }
    public void setTempUnit(String unitName) {
        this.tempUnitName = unitName;
    }
    public String getTempUnit() {
        return tempUnitName;
    }

    public void setGraphInLine(boolean b) {
        line = b;
    }

    public boolean getGraphInLine() {
        return line;
    }

    public void setLineAndPointGraph(boolean b) {
        lineAndPoints = b;
    }

    public boolean isLineAndPointGraph() {
        return lineAndPoints;
    }

    public void setShowAverage(boolean b) {
        showAverage = b;
    }

    public boolean getShowAverage() {
        return showAverage;
    }

    public void setAverageLineColor(Color c) {
        avLineColor = c;
    }

    public Color getAverageLineColor() {
        return avLineColor;
    }

    public void setBackColor(Color c) {
        backColor = c;
    }

    public Color getBackColor() {
        return backColor;
    }

    public void setUnit(float u) {
        unit = u;
    }

    public float getUnit() {
        return unit;
    }

    public void setTimeUnit(int i) {
        timeUnit = i;
    }

    public int getTimeUnit() {
        return timeUnit;
    }

    public void setSampleRate(int i) {
        rate = i;
    }

    public int getSampleRate() {
        return rate;
    }

    public void setShowAlarm(boolean b) {
        showAlarm = b;
    }

    public boolean getShowAlarm() {
        return showAlarm;
    }

    public void setAlarmOn(boolean b) {
        alarmOn = b;
    }

    public boolean getAlarmOn() {
        return alarmOn;
    }

    public void setExtAlarmHi(float ext) {
        extAlarmHi = ext;
    }

    public float getExtAlarmHi() {
        return extAlarmHi;
    }

    public void setExtAlarmLo(float ext) {
        extAlarmLo = ext;
    }

    public float getExtAlarmLo() {
        return extAlarmLo;
    }

    public void setExtAlarmColor(Color ext) {
        extAlarmColor = ext;
    }

    public Color getExtAlarmColor() {
        return extAlarmColor;
    }

    /**
     * Copies each field through the constructor and setters. Color and String values are shared by
     * reference, but since setters replace references rather than change objects, altering the
     * copy never alters this object.
     */
    public PreferenceData myClone() {
        PreferenceData p = new PreferenceData(upLimited, bottomLimited, scaleMax, scaleMin, limitColor);
        p.setAverageLineColor(avLineColor);
        p.setSampleRate(rate);
        p.setShowAverage(showAverage);
        p.setBackColor(backColor);
        p.setLineAndPointGraph(lineAndPoints);
        p.setGraphInLine(line);
        p.setTimeUnit(timeUnit);
        p.setUnit(unit);
        p.setUnitName(unitName);
        p.setExtAlarmHi(extAlarmHi);
        p.setExtAlarmLo(extAlarmLo);
        p.setExtAlarmColor(extAlarmColor);
        p.setTempUnit(tempUnitName);
        p.setShowAlarm(showAlarm);
        p.setAlarmOn(alarmOn);
        return p;
    }
}
