/*
 * Serializable value object for one recorded sensor event: the ozone value at that time, high and
 * low alarm values, and a staff name and free-text comments. Everything is set through the full
 * constructor, and afterwards only the event and sensor ids have setters.
 */
package com.braratec.util;

import java.io.Serializable;

public class EventData implements Serializable
{
    private long eventId;
    private int sensorId;
    private long timeStamp;
    private float currentOzone;
    private float alarmHigh;
    private float alarmLow;
    private String staff;
    private String comments;

    /**
     * Leaves every numeric field at zero and both strings null.
     */
    public EventData()
    {
    }

    public EventData(long eventId, int sensorId, long stamp, float currentOzone, float high, float low,
                     String staff, String comments)
    {
        this.eventId = eventId;
        this.sensorId = sensorId;
        // The stamp argument is stored as timeStamp as given, with no conversion or unit check.
        this.timeStamp = stamp;
        this.currentOzone = currentOzone;
        this.alarmHigh = high;
        this.alarmLow = low;
        this.staff = staff;
        this.comments = comments;
    }

    public long getEventId()
    {
        return eventId;
    }

    public void setEventId(long eventId)
    {
        this.eventId = eventId;
    }

    public int getSensorId()
    {
        return sensorId;
    }

    public void setSensorId(int sensorId)
    {
        this.sensorId = sensorId;
    }

    public long getTimeStamp()
    {
        return timeStamp;
    }

    public float getCurrentOzone()
    {
        return currentOzone;
    }

    public float getAlarmHigh()
    {
        return alarmHigh;
    }

    public float getAlarmLow()
    {
        return alarmLow;
    }

    public String getStaff()
    {
        return staff;
    }

    public String getComments()
    {
        return comments;
    }
}
