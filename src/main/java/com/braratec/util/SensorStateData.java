/*
 * Serializable status snapshot for a sensor whose fields are public and read or written directly,
 * with no accessors. It holds a status code, a report value, and flags for failure, standby, PWM
 * adjustment and the 0 ppb and 100 ppb calibration and verification steps.
 */
package com.braratec.util;

import java.io.Serializable;

public class SensorStateData implements Serializable
{
    public int sensorId = 1;
    public int statusCode;
    public int sensorReport;
    public boolean isSensorFailed = false;
    public boolean standingBy = false;
    public boolean pwmAdjusting = false;
    public boolean calibrating0ppb = false;
    public boolean calibrating100ppb = false;
    public boolean verifying100ppb = false;

    public SensorStateData()
    {
    }

    /**
     * Sets only the id and the two codes, so every flag starts false.
     */
    public SensorStateData(int sensorId, int statusCode, int sensorReport)
    {
        this.sensorId = sensorId;
        this.statusCode = statusCode;
        this.sensorReport = sensorReport;
    }

}
