/*
 * Reads fixed 15-byte sensor packets from a serial port on its own thread and turns them into
 * readings for the main frame. run polls once a second while the port is open, but calls readData
 * only after setActivity(true). readData hunts for the sensor start byte and collects the rest of
 * the packet, then processingData checks it and dispatches on the command code in byte 1. Ozone
 * reports carry status bytes 11 to 13, which findSensorState decodes into a SensorStateData. That
 * state either goes straight to the frame (failure or standby) or travels inside an OzoneData
 * point added to the graph. Temperature and humidity live in fields shared by the temperature
 * report and ozone handlers.
 */
package com.braratec.local.client.rs232;

import com.braratec.local.client.AeroQualMainFrame;
import com.braratec.local.client.util.Command;
import com.braratec.local.client.util.SensorCommand;
import com.braratec.util.OzoneData;
import com.braratec.util.SensorStateData;

import java.io.BufferedWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.ResourceBundle;

public class RS232Receiver implements Runnable{

  /**
   * Static, so constructing a receiver replaces the port seen by every instance, including run
   * loops already started.
   */
  private static CommPortCreator commPort;
  private AeroQualMainFrame parent;
  /**
   * Whole packet size including the start byte; once a start byte is seen, readData blocks until
   * this many bytes have arrived.
   */
  private int dataLength = 15;
  private ResourceBundle resources;
  /**
   * Last temperature and humidity, in tenths when set by handleTempRhData; handleOzoneData
   * overwrites both for each report it accepts.
   */
  private int temperature = 0;
  private int humidity = 0;
  BufferedWriter cvWriter;
  SimpleDateFormat dateF = new SimpleDateFormat("dd MMM HH:mm");
  SimpleDateFormat timeF = new SimpleDateFormat("HH-mm");
  
  /**
   * Gate for run; it is set only through setActivity, which also drops bytes already waiting.
   */
  private boolean activity = false;

  public RS232Receiver(AeroQualMainFrame parent, CommPortCreator commPort) {
    this.commPort = commPort;
    this.parent = parent;
    resources = parent.getResourceBundle();
  }

  public void run(){
    // Exceptions from one read are logged so the loop keeps polling; it ends only when the port
    // reports itself closed.
    while(commPort.isPortOpenned()){
      try{
        if (activity) readData();         
      }catch(Exception er){
        parent.logger.error(er.toString());
      }
      try{
        // wait needs this object's monitor; a notify on the receiver wakes it before the
        // one-second timeout.
        synchronized(this){
          this.wait(1000);
        }
      }catch(InterruptedException err){}
    }
  }

  public void readData(){
   
    byte[] packet = new byte[dataLength];
    byte[] firstByte = new byte[1];
    int count = 0;    

    try{
            
      while(commPort.getInputStream().available() > 0){
        // Reads one byte at a time; any byte other than the start byte is logged and discarded, so
        // a partial packet is skipped byte by byte until the next start byte.
        count = commPort.getInputStream().read(firstByte);
        if (firstByte[0] == Command.SENSOR){
          packet[0] = firstByte[0];          
          // count is 1 here, from the single-byte read, so the loop fills indexes 1 to 14 and
          // blocks until each chunk arrives.
          while(count < packet.length){                 
            count = count + commPort.getInputStream().read(packet,count,dataLength - count);     
          }
            System.out.println("The data received: " 
                + SensorCommand.convertToHexString(packet,count) 
                + " The data length got:" + count + " bytes");
            if (count == packet.length){
                processingData(packet);              
            }          
        }else{
          parent.logger.info("Communication not synchronised...");
        }
      }  
    }catch(IOException er){
      parent.logger.error(er.toString());
    }catch(Exception err){
      parent.logger.error(err.toString());
    }
  }

  private void processingData(byte[] data) throws Exception{         
    // Packets failing the start-byte or checksum check are logged and dropped; command codes not
    // listed in the switch are ignored silently.
    if (isCorrectData(data)){
      switch(data[1]){
          case Command.DATA_REPORT:
              handleOzoneData(data);
            break;
          case Command.BASE_OZONE_R_REPORT:
              handleSensorR(data);
            break;
          case Command.VERSION_NUMBER:
              handleVersionInfo(data);
            break;
            // Heater voltage and current report.
          case Command.HEATER_VOLT_CURRENT:
              handleCurVoltData(data);
            break;
          case Command.TEMP_RH_DATA:
              handleTempRhData(data);
            break;
      }
    }else{
      parent.logger.error("Communication data wrong...");
    }
  }

  private void handleTempRhData(byte[] data){
      // Scaled by 10 and truncated, e.g. a value of 23.47 becomes 234 and prints as 23.4.
      humidity = ((int)(SensorCommand.convertToValue(data, 6,10) * 10));
      temperature = ((int)(SensorCommand.convertToValue(data, 2,6)* 10));
      System.out.println("Temperature: " 
              + (((float)temperature)/10) + "C  "
              + "RH: " +(((float)humidity)/10) + "%");
  }

  private void handleVersionInfo(byte[] data){
      System.out.println("Version number is: " + data[3]);
  }

  private void handleCurVoltData(byte[] data){
    float volt = 0;
    float current = 0; 
    // Bit 7 of byte 12 marks the reading invalid, and the report is then skipped.
    if (!isValidData(data[12])){
        return;
    }
    int sensorId = (data[2]) & 0xff;
    volt = SensorCommand.convertToValue(data, 6,10);
    current = SensorCommand.convertToValue(data, 2,6);  
  }

private void handleSensorR(byte[] data){    
    float volt = 0;
    float current = 0; 
    int sensorId = (data[2]) & 0xff;
    volt = SensorCommand.convertToValue(data, 6,10);
    current = SensorCommand.convertToValue(data, 2,6);
}

  private void handleOzoneData(byte[] data){
      System.out.println("ozone data report...");
      float curOzone = 0;
      // Masked to 0..255, e.g. byte -2 gives sensor id 254.
      int sensorId = (data[2]) & 0xff;
      SensorStateData state = findSensorState(data);
      // Failure and standby are reported to the frame before the validity bit is checked, so such
      // packets never reach the graph.
      if (state.isSensorFailed 
              || state.standingBy){
        parent.updateNetworkPortState(state);
        return;
      }
      
      if(!isValidData(data[12])) return;
      
      curOzone = SensorCommand.convertToValue(data,2,6);
      // S900 base sensors give no temperature or humidity here, so both are zeroed rather than
      // left over from an earlier packet.
      if (parent.isS900Base(sensorId)){
          temperature = 0;
          humidity = 0;
      }else{
          temperature = SensorCommand.convertToValue(data, 1);
          humidity = SensorCommand.convertToValue(data, 2);
      }      
      
      try{
        // The timestamp is the host clock at receipt, not a time taken from the packet.
        long timestamp = Calendar.getInstance().getTimeInMillis();
        OzoneData ozoneData = new OzoneData(0,
                                            sensorId,
                                            timestamp,
                                            curOzone,
                                            state);         
        ozoneData.setTemp(temperature);
        ozoneData.setRH(humidity);
        parent.addNewPointToGraph(ozoneData);
      }catch(Exception err){
        parent.logger.error(err.toString());
      }      
  } 

  private SensorStateData findSensorState(byte[] data){
    int sensorId = (data[2]) & 0xff;
   
    // Bit 7 of byte 13 is cleared for the report value; the low four bits of the same byte are
    // decoded below as calibration flags.
    int sensorReport = SensorCommand.byteToIntValue((byte)(data[13] & 0x7f));

    int statusCode = SensorCommand.byteToIntValue(data[12]);


    SensorStateData state =
        new SensorStateData(sensorId, statusCode, sensorReport);
    
    state.isSensorFailed = isSensorFailed(data[12]);
    // Standby depends on byte 11 alone, separate from the status flags in bytes 12 and 13.
    state.standingBy = isStandByMode(data[11]);
    
    state.pwmAdjusting = isPWMCalibrating(data[13]);
    state.calibrating0ppb = is0ppbCalibration(data[13]);
    state.calibrating100ppb = is100ppbCalibration(data[13]);
    state.verifying100ppb = is100ppbVerification(data[13]);
        
    return state;    
  }

  // Failed when bit 0 or bit 1 of the status byte is set.
  private boolean isSensorFailed(byte statusCode){
    // e.g. status 0x06 gives 0x06 & 3 = 2, so failed; 0x04 gives 0, so not failed.
    if((statusCode & 3) != 0){
        return true;
    }
    return false;
  }

  private boolean isPWMCalibrating(byte statusCode){    
    // Masking after the shift keeps negative bytes correct: (byte)0x82 is -126, shifting gives
    // -63, and -63 & 1 is 1, matching bit 1 of 0x82.
    byte tmp = (byte)((statusCode >> 1) & 1);
    if(tmp == 1) return true;      
      
    return false;
  }  

  private boolean isStandByMode(byte statusCode){   
 
    if(SensorCommand.byteToIntValue(statusCode) == 255){     
      return true;
    }
    return false;
  }

  private boolean is0ppbCalibration(byte statusCode){
    // Bit 2 of the status byte.
    byte tmp = (byte)((statusCode >> 2) & 1);
    if(tmp == 1) return true;      
      
    return false;
  }

  private boolean is100ppbCalibration(byte statusCode){
    // Bit 3 of the status byte.
    byte tmp = (byte)((statusCode >> 3) & 1);
    if(tmp == 1) return true;          
    return false;
  }

  // Bit 0 of the status byte.
  private boolean is100ppbVerification(byte statusCode){   
    byte tmp = (byte)(statusCode & 0x1);
    
    if(tmp == 1) return true;
    return false;
  }

  /**
   * Copies the four bytes at indexes 2 to 5 into a new array; the input must hold at least six
   * bytes.
   */
  private byte[] getUIDByteArray(byte[] commandData){
    byte[] id = new byte[4];

    for (int m = 0; m < id.length; m++){
      id[m] = commandData[m+2];
    }

    return id;
  }

  /**
   * Needs a non-empty array; the start byte is checked first, so the checksum is only computed for
   * packets that begin with it.
   */
  public static boolean isCorrectData(byte[] data){
    if ((data[0] == Command.SENSOR)
          && SensorCommand.checkSumCorrect(data)){
      return true;
    }
    return false;
  }

  /**
   * Data is invalid when bit 7 is set.
   *
   * @param byteValue byte
   * @return boolean
   */
  private static boolean isValidData(byte byteValue){
    byte tmp;
    // e.g. 0x80 is invalid and 0x7F is valid; masking with 1 keeps the result at 0 or 1 even
    // though the shift sign-extends.
    tmp = (byte) ((byteValue >> 7) & 1);
    if (tmp == 1){
      return false;
    }
    return true;
  }

  public void setActivity(boolean ac){
    try{
      // Bytes already waiting are skipped so reading starts on fresh data; if the skip throws,
      // activity keeps its old value.
      commPort.getInputStream().skip(commPort.getInputStream().available());
      activity = ac;
    }catch(IOException err){
      parent.logger.error(err.toString());
    }
  }
  
}
