/*
 * Serializable description of one attached sensor. It combines identity and placement strings with
 * display settings and a SensorProperties record of limits and logging options. Only the
 * five-argument constructor creates that properties record, giving it the same sensor id; the
 * no-argument constructor leaves it null until setSensorProperties is called. toString builds a
 * label from the port name, the base model flag and the sensor name.
 */
package com.braratec.util;

import java.io.Serializable;

public class SensorData implements Serializable
{
    /**
     * Codes stored in displayType; LOW_OZONE is the default.
     */
    public static final byte LOW_OZONE = 1, HIGH_OZONE = 2, VOC = 3;

    protected int sensorId;
    protected int groupId;
    protected String serialNo;
    protected String portName;
    protected String location;
    protected String desc;
    /**
     * toString calls equals on this value, so a null passed to setSensorName would make toString
     * throw NullPointerException.
     */
    protected String sensorName = ""; // must has initial value
    protected byte sensorVersion;
    protected byte displayType = LOW_OZONE;
    /**
     * Only stored and returned by getConvertFactor; nothing in this class applies it to a reading.
     */
    protected float ppmFactor = 2.0f;
    /**
     * true selects the " S900" suffix in toString, false selects " S905".
     */
    protected boolean s900Base = true;
    protected SensorProperties properties;

    public SensorData()
    {
    }

    public SensorData( int sensorId, String portName, String location, String desc, String serialNo )
    {
        this.sensorId = sensorId;
        this.portName = portName;
        this.location = location;
        this.desc = desc;
        this.serialNo = serialNo;
        properties = new SensorProperties();
        properties.setSensorId(sensorId);
    }

    public int getSensorId()
    {
        return sensorId;
    }

    public int getGroupId()
    {
        return groupId;
    }

    public void setGroupId( int id )
    {
        groupId = id;
    }

    public String getPortName()
    {
        return portName;
    }

    public void setPortName( String name )
    {
        portName = name;
    }

    public String getSensorLocation()
    {
        return location;
    }

    public void setSensorLocation( String loc )
    {
        location = loc;
    }

    public String getSensorDescription()
    {
        return desc;
    }

    public void setSensorDescription( String d )
    {
        desc = d;
    }

    public String getSerialNo()
    {
        return serialNo;
    }

    public String getSensorName()
    {
        return sensorName;
    }

    public void setSensorName( String s )
    {
        sensorName = s;
    }

    public void setSensorVersion(byte version)
    {
        sensorVersion = version;
    }

    public byte getSensorVersion()
    {
        return sensorVersion;
    }

    public void setDisplayType(byte type)
    {
        displayType = type;
    }

    public byte getDisplayType()
    {
        return displayType;
    }

    public void setConvertFactor(float factor)
    {
        ppmFactor = factor;
    }

    public float getConvertFactor()
    {
        return ppmFactor;
    }

    public boolean isS900Base()
    {
        return s900Base;
    }

    public void setBaseType(boolean base)
    {
        s900Base = base;
    }

    public void setSensorProperties( SensorProperties prop )
    {
        properties = prop;
    }

    public SensorProperties getSensorProperties()
    {
        return properties;
    }

    public String toString()
    {
        String str = getPortName();
        // Ids 0 and 256 give the bare port name with no suffix.
        if( getSensorId() == 0 || getSensorId() == 256 )
            return str;

        if (s900Base)
            str += " S900";
        else
            str += " S905";

        // Example: port "COM3" with s900Base true and name "" gives "COM3 S900-No sensor info";
        // with name "A1" it gives "COM3 S900-A1".
        if( getSensorName().equals("") )
            str += "-No sensor info";
        else
            str += "-" + getSensorName();

        return str;
    }
}
