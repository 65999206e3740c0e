/*
 * Serializable daily summary for one sensor that keeps minimum, maximum and average arrays indexed
 * by reading kind: as the getters read them, index 0 is ozone, 1 temperature and 2 relative
 * humidity. The arrays are stored as passed in, so each needs at least three elements before the
 * temperature or humidity getters run, or they throw ArrayIndexOutOfBoundsException.
 */
package com.braratec.util;

import java.io.Serializable;

public class OzoneDailyData implements Serializable
{
    private int sensorId = 1;
    private long date;
    private float[] min;
    private float[] max;
    private float[] ave;
    /**
     * Neither constructor sets this; it stays "OZONE" until setSensorName is called.
     */
    private String sensorName = "OZONE";

    public OzoneDailyData( long date, float[] min, float[] max, float[] ave )
    {
        // The four-argument form always uses sensor id 1.
        this( 1, date, min, max, ave );
    }

    public OzoneDailyData(int sensorId, long date, float[] min, float[] max, float[] ave)
    {
        this.sensorId = sensorId;
        this.date = date;
        this.min = min;
        this.max = max;
        this.ave = ave;
    }

    public int getSensorId()
    {
        return sensorId;
    }

    public long getTimestamp()
    {
        return date;
    }

    public float getMinOzone()
    {
        // Reads index 0, so an empty array throws here.
        return min[0];
    }

    public float getMaxOzone()
    {
        return max[0];
    }

    public float getAverageOzone()
    {
        return ave[0];
    }

    public String getSensorName()
    {
        return sensorName;
    }

    public void setSensorName(String name)
    {
        sensorName = name;
    }

    public float getMinTemp()
    {
        return min[1];
    }

    public float getMaxTemp()
    {
        return max[1];
    }

    public float getAveTemp()
    {
        return ave[1];
    }

    public float getMinRH()
    {
        return min[2];
    }

    public float getMaxRH()
    {
        return max[2];
    }

    public float getAveRH()
    {
        return ave[2];
    }
}
