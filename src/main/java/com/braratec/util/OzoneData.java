/*
 * Serializable reading from one sensor at a timestamp: an ozone value, optional integer
 * temperature and relative humidity, and a SensorStateData snapshot of the sensor's status. The
 * shorter constructors chain to the longer ones. When no state object is given they supply a fresh
 * default SensorStateData, and when temperature and humidity are left out those fields stay zero.
 */
package com.braratec.util;

import java.io.Serializable;

public class OzoneData implements Serializable
{
    private long timeStamp;
    private long ozoneId;
    private int sensorId;
    private float ozone;
    private int temp;
    private int rh;
    /**
     * This initialiser only matters for the no-argument constructor; the others overwrite the
     * field, so passing null to them leaves the state null.
     */
    private SensorStateData stateData = new SensorStateData();

    public OzoneData()
    {
    }

    public OzoneData(long ozoneId, int sensorId, long stamp, float ozone)
    {
        // Chains to the five-argument form, so temp and rh stay 0.
        this( ozoneId, sensorId, stamp, ozone, new SensorStateData() );
    }

    public OzoneData(long ozoneId, int sensorId, long stamp, float ozone, int temp, int rh)
    {
        this( ozoneId, sensorId, stamp, ozone, temp, rh, new SensorStateData() );
    }

    public OzoneData( long ozoneId, int sensorId, long stamp, float ozone,
                      SensorStateData data )
    {
        this.timeStamp = stamp;
        this.ozoneId = ozoneId;
        this.sensorId = sensorId;
        this.ozone = ozone;
        this.stateData = data;
    }

    public OzoneData( long ozoneId, int sensorId, long stamp, float ozone, int temp, int rh,
                      SensorStateData data )
    {
        this.timeStamp = stamp;
        this.ozoneId = ozoneId;
        this.sensorId = sensorId;
        this.ozone = ozone;
        this.temp = temp;
        this.rh = rh;
        this.stateData = data;
    }

    public int getSensorId()
    {
        return sensorId;
    }

    public long getTimeStamp()
    {
        return timeStamp;
    }

    public long getOzoneId()
    {
        return ozoneId;
    }

    public void setOzone( float o )
    {
        this.ozone = o;
    }

    public float getOzone()
    {
        return ozone;
    }

    public int getTemp()
    {
        return temp;
    }

    public void setTemp( int temp )
    {
        this.temp = temp;
    }

    public int getRH()
    {
        return rh;
    }

    public void setRH( int h )
    {
        this.rh = h;
    }

    /**
     * Scalar fields are copied, but the copy refers to the same stateData object, so changes to
     * its public fields show in both.
     */
    public OzoneData myClone()
    {
        return new OzoneData( ozoneId, sensorId, timeStamp, ozone, temp, rh, stateData );
    }

    public void setSensorStateData(SensorStateData s)
    {
        this.stateData = s;
    }

    public SensorStateData getSensorStateData()
    {
        return stateData;
    }
}
