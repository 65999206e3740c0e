/*
 * Background thread that, while active and not paused, queues a data-report command for one sensor
 * with CommandDispather and then sleeps one sample period. stopRequest ends the loop, while
 * hangOnRequest and continueRequest pause and resume it. Each of them takes effect only after the
 * current sleep ends.
 */
package com.braratec.local.client.rs232;

import com.braratec.local.client.AeroQualMainFrame;
import com.braratec.local.client.OzoneSensor;
import com.braratec.local.client.util.Command;
import com.braratec.local.client.util.SensorCommand;

public class SensorInfoRequester extends Thread{
  private AeroQualMainFrame parent;
  private OzoneSensor sensor;
  private boolean active = false;
  private boolean pausRequest = false;

  public SensorInfoRequester(AeroQualMainFrame parent, OzoneSensor sensor){
    this.parent = parent;
    this.sensor = sensor;
    active = true;
  }

  public void run(){
    long samplePeriod = 0;
    byte[] id = new byte[4];
    // The sample rate is in minutes, e.g. 5 gives 5*60*1000 = 300000 ms.
    samplePeriod = (sensor.getSensorProperties().getSampleRate())*60* 1000;
    id = SensorCommand.convertUIDToByte(sensor.getSensorId());

    while(active){

      if(!pausRequest){
        CommandDispather.addCommand(new SensorCommand(Command.DATA_REPORT,
                                                      sensor));
      }
      
      try{
        // An interrupt is swallowed and the loop goes on to re-check the flags.
        sleep(samplePeriod);     
      }catch(Exception err){}
    }

  }
  
  public void stopRequest(){
    active = false;    
  } 

  public void hangOnRequest(){
    pausRequest = true;
  } 

  public void continueRequest(){
    pausRequest = false;
  } 
}
