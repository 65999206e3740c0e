/*
 * Byte codes for the sensor serial protocol: start bytes addressing the sensor or the base,
 * command codes the receiver matches against byte 1 of a packet, indexes of the six timestamp
 * bytes, codes for the S900 sensor, and a command length. As interface fields they are implicitly
 * public, static and final, so they can serve as switch case labels.
 */
package com.braratec.local.client.util;

public interface Command {

  /**
   * Communication targets
   */
  public byte SENSOR = Integer.valueOf("AA", 16).byteValue();
  /**
   * SENSOR parses to 0xAA, the start byte RS232Receiver.readData waits for before collecting a
   * packet.
   */
  public byte BASE = 0x55;

//*************************************************************************
//  Command CODE from Base to sensor
//************************************************************************* 

  public byte START_DATA_LOGGING = 0x1B;
  public byte UPDATE_OUTPUT_SCALE = 0x1C;

  public byte DATA_REPORT = 0x10;
  public byte DATA_DOWNLOAD = 0x11;
  public byte PARAMETERS_DOWNLOAD = 0x18;
  public byte PARAMETERS_STRING = 0x30;

  public byte PARAMETERS_UPLOAD = 0x19;
  public byte DATA_RECEIVE_ACK = 0x0D;
  public byte DOWNLOAD_DATA_RECEIVE_ACK = 0x21;

  public byte UPDATE_TIMESTAMP = 0x20;
  public byte BASE_R_REPORT = 0x0E;
  public byte OZONE_R_REPORT = 0x0F;
  public byte HEATER_VOLT_CURRENT = 0x1A; 
  /**
   * Shares 0x0D with DATA_RECEIVE_ACK, and TEMP_RH_DATA shares 0x20 with UPDATE_TIMESTAMP, so a
   * switch over these codes can hold only one name per value.
   */
  public byte BASE_OZONE_R_REPORT = 0x0D;
  public byte VERSION_NUMBER = (byte)0xFB;
  public byte PWM_CALIBRATION = (byte)0xFA;
  public byte CALIBRATION_IN_0PPB = 0x12;
  public byte CALIBRATION_IN_100PPB = 0x13;
  public byte POWER_ON = 0x07;
  
  // Read temperature and humidity 0.1C/0.1%RH 
  public byte TEMP_RH_DATA = 0x20; 


//*************************************************************************
//  Positions of the timestamp bytes
//************************************************************************* 
  public int YEAR = 5;
  /**
   * Index 0 holds seconds and index 5 the year, smallest unit first.
   */
  public int MONTH = 4;
  public int DAY = 3;
  public int HOURS = 2;
  public int MINUTES = 1;
  public int SECONDS = 0;

//*************************************************************************
//  Commands for S900 sensor
//************************************************************************* 
  public byte SLEEP_MODE = Integer.valueOf("FC", 16).byteValue(); 
  public byte IDLE = Integer.valueOf("FD", 16).byteValue();
  public byte SET_NETWORK_ID = Integer.valueOf("F8", 16).byteValue();
  public byte S900_VERSION = Integer.valueOf("F9", 16).byteValue();
  public byte SINGLE_MODE = Integer.valueOf("FF", 16).byteValue();
  public byte NETWORK_MODE = Integer.valueOf("00",16).byteValue();
  public byte SENSOR_FACTOR_REQUEST = Integer.valueOf("2A", 16).byteValue();
  
  public int CMD_LENGTH = 5;
  
}
