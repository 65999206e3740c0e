/*
 * Serializable holder for one sensor's logging settings: unit name, sample rate and graph colour.
 * An empty object starts at sensor 1, unit "ppm" and rate 1.
 */
package com.braratec.util;

import java.io.Serializable;

public class LoggingSettingData implements Serializable
{
    /**
     * sensorId and color are public, so they can also be written directly without the setters.
     */
    public int sensorId = 1;
    private String unitName = "ppm";
    private int rate = 1;
    /**
     * Stays 0 when the no-argument constructor is used.
     */
    public int color;

    public LoggingSettingData()
    {
    }

    public LoggingSettingData(int sensorId, String unitName, int rate, int color)
    {
        this.sensorId = sensorId;
        this.unitName = unitName;
        this.rate = rate;
        this.color = color;
    }

    public void setSensorId(int sensorId)
    {
        this.sensorId = sensorId;
    }

    public int getSensorId()
    {
        return sensorId;
    }

    public void setUnitName(String unit)
    {
        this.unitName = unit;
    }

    public String getUnitName()
    {
        return unitName;
    }

    public void setSampleRate(int rate)
    {
        this.rate = rate;
    }

    public int getSampleRate()
    {
        return rate;
    }

    public void setGraphColor(int c)
    {
        this.color = c;
    }

    public int getGraphColor()
    {
        return color;
    }
}
