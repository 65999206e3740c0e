package com.braratec.util;

import java.io.Serializable;

public class SensorStateData implements Serializable
{
    public int sensorId = 1;
    public int pwm;
    public int num;
    public boolean isSensorFailed = false;
    public boolean standingBy = false;
    public boolean pwmAdjusting = false;
    public boolean calibrating0ppb = false;
    public boolean calibrating100ppb = false;
    public boolean verifying100ppb = false;

    public SensorStateData()
    {
    }

    public SensorStateData(int sensorId, int pwm, int num)
    {
        this.sensorId = sensorId;
        this.pwm = pwm;
        this.num = num;
    }

}
