/*
 * Serializable per-sensor settings that group alarm limits, control thresholds, a user-defined
 * value and display options such as unit, sample rate and graph colour. Each field has a default,
 * so an object built from only a sensor id already holds complete values. The seven-argument
 * constructor sets only some fields and leaves the rest at their defaults, which is why myClone
 * copies the remaining ones separately.
 */
package com.braratec.util;

import java.io.Serializable;

public class SensorProperties implements Serializable
{
    private int sensorId = 1;

    /**
     * The defaults put the upper limit 0.5 above the bottom limit 0.1; the setters do no checks,
     * so nothing keeps that order.
     */
    private float upLimited = 0.5f;
    private float bottomLimited = 0.1f;
    /**
     * Control high 0.3 and low 0.1 fall within the default limit range of 0.1 to 0.5.
     */
    private float controlHi = 0.3f;  // default values
    private float controlLo = 0.1f;
    private boolean a2TrigerHigh = true;
    /**
     * isDefined and definedValue are set independently; changing one never changes the other.
     */
    private boolean isDefined = false;
    private float definedValue = 0.5f;

    private int color = 0; // graph color
    private String unitName = "ppm";
    /**
     * Defaults to 10 here, while LoggingSettingData starts its rate at 1.
     */
    private int rate = 10;
    private boolean alarmOn = true;  // default is on

    public SensorProperties()
    {
    }

    public SensorProperties(int sensorId)
    {
        this.sensorId = sensorId;
    }

    /**
     * Leaves controlHi, controlLo, a2TrigerHigh, isDefined and definedValue at their field
     * defaults.
     */
    public SensorProperties(int sensorId, float upper, float bottom, String unit, int rate, boolean on, int graphColor)
    {
        this.sensorId = sensorId;
        this.upLimited = upper;
        this.bottomLimited = bottom;
        this.unitName = unit;
        this.rate = rate;
        this.alarmOn = on;
        this.color = graphColor;
    }

    public void setSensorId(int id)
    {
        this.sensorId = id;
    }

    public int getSensorId()
    {
        return sensorId;
    }

    public float getUpLimited()
    {
        return upLimited;
    }

    public void setUpLimited(float upLimited)
    {
        this.upLimited = upLimited;
    }

    public float getBottomLimited()
    {
        return bottomLimited;
    }

    public void setBottomLimited(float bottomLimited)
    {
        this.bottomLimited = bottomLimited;
    }

    public void setControlHigh(float d)
    {
        this.controlHi = d;
    }

    public float getControlHigh()
    {
        return controlHi;
    }

    public void setControlLow(float d)
    {
        this.controlLo = d;
    }

    public float getControlLow()
    {
        return controlLo;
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

    public void setAlarmOn(boolean on)
    {
        this.alarmOn = on;
    }

    public boolean getAlarmOn()
    {
        return alarmOn;
    }

    public void setGraphColor(int c)
    {
        this.color = c;
    }

    public int getGraphColor()
    {
        return color;
    }

    public boolean getA2TrigerHigh()
    {
        return a2TrigerHigh;
    }

    public void setA2TrigerHigh(boolean trigerHigh)
    {
        this.a2TrigerHigh = trigerHigh;
    }
    
    public void setUserDefined(boolean user)
    {
        this.isDefined = user;
    }

    public boolean isUserDefined()
    {
        return isDefined;
    }


    public void setDefinedValue(float d)
    {
        definedValue = d;
    }

    public float getDefinedValue()
    {
        return definedValue;
    }

    /**
     * The constructor covers seven fields and the five assignments after it cover the rest, so all
     * twelve are copied; a new field must be copied here too, or the copy keeps its default.
     */
    public SensorProperties myClone()
    {
        SensorProperties copy = new SensorProperties(sensorId, upLimited, bottomLimited, unitName,
                                    rate, alarmOn, color);
        copy.controlHi = controlHi;
        copy.controlLo = controlLo;
        copy.a2TrigerHigh = a2TrigerHigh;
        copy.isDefined = isDefined;
        copy.definedValue = definedValue;
        return copy;
    }
}
