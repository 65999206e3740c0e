/*
 * Queries one sensor over the serial port in the background for its version and its conversion
 * factor. It suspends the port's receiver, waits briefly, discards pending input and sends a
 * version request. It then polls up to ten times, 50 ms apart, for a 15-byte reply that begins
 * with the SENSOR byte. When that reply's checksum passes, it gives the version, name and display
 * type to the panel, requests the factor reply, passes the factor to the panel, resumes the
 * receiver and lets the dialog go on to the configuration download. A bad checksum repeats the
 * whole run, for at most three attempts. No reply, a third bad checksum or any exception ends in
 * failed.
 */
package com.braratec.local.client;

import com.braratec.local.client.rs232.CommPortCreator;
import com.braratec.local.client.util.Command;
import com.braratec.local.client.util.SensorCommand;

import java.io.InputStream;

import javax.swing.JOptionPane;

class VersionDownloadThread extends Thread
{
    private SensorGeneralPanel parent;
    private CommPortCreator commPort;
    private OzoneSensor sensor;
    private boolean stop = false;
    /**
     * Counts bad replies across the recursive calls to run; it is never reset, so the third bad
     * reply ends in failed.
     */
    private int tries = 0;
    /**
     * Null when the panel was built with the creating constructor, so every use is guarded.
     */
    private SensorPropertiesDialog propertiesDialog;
    
    public VersionDownloadThread(SensorGeneralPanel parent, CommPortCreator commPort,SensorPropertiesDialog propertiesDialog, OzoneSensor sensor)
    {
        this.parent = parent;
        this.commPort = commPort;
        this.propertiesDialog = propertiesDialog;
        this.sensor = sensor;
    }
    
    public void run(){
        System.out.println("start download sensor version...");
        try
        {
            commPort.hangOnReceiver();
            
            try
            {
            	// The 200 ms pause lets bytes already in transit arrive, so the skip below
            	// discards them rather than mistaking them for the reply.
            	sleep(200);
            }
            catch(Exception e){}
            
            InputStream in = commPort.getInputStream();
	        in.skip(in.available());
	        
	        // request the sensor version information
	        SensorCommand.sendCommand(new SensorCommand(Command.VERSION_NUMBER,sensor));
	        byte[] versionReply = new byte[15];
	        int count;
	        count = 0;
	        boolean gotFlag = false;
	        int versionTime = 0;
	        // Each pass drains whatever bytes are available and then sleeps 50 ms, for at most 10
	        // passes before giving up.
	        do
	        {
	        	while(in.available() > 0)
	            {
	                // A byte other than SENSOR is dropped and reading continues, so the frame is
	                // resynchronized on its header byte.
	                count = in.read(versionReply,0,1);
	                if( versionReply[0] != Command.SENSOR )
	                {
	                	System.out.println("Communication not synchronised...");
	                	continue;
	                }
	            
	            	// Blocks until all 15 bytes of the frame have arrived.
	            	while(count < versionReply.length) 
	            	{	            	    
	                	count += in.read(versionReply, count, versionReply.length - count);
	            	}
	            	System.out.println("Sensor download reply: " + SensorCommand.convertToHexString(versionReply,count) + " The data length got:" + count +" bytes");
	            	if( count == versionReply.length )
	            	{
	            	    gotFlag = true;
	            		break;
	            	}
	            	
	            }
	           
	            try
	            	{sleep(50);}
	            catch(Exception e){}
	            System.out.println("downloading waiting for reply..." + versionTime);
	            versionTime++;
	            if( gotFlag )
	                break;
	            
	        } while(versionTime < 10);
	        
	        if( !gotFlag )
	        {
	            failed(" not found in the network!!");
	            return;
	        }
	        
	        // Byte 3 holds the version, byte 4 the display type and byte 5 the name length, with
	        // the name starting at byte 6. For example, a length of 4 takes bytes 6 to 9, decoded
	        // with the platform default charset.
	        if( versionReply[0] == SensorCommand.SENSOR && SensorCommand.checkSumCorrect(versionReply) )
	        {
	        	parent.setVersion(versionReply[3], new String(versionReply,6,versionReply[5]), versionReply[4]);

	        	SensorCommand.sendCommand(new SensorCommand(Command.SENSOR_FACTOR_REQUEST,sensor));
		        byte[] factorReply = new byte[15];
		        int factorCount;
		        factorCount = 0;
		        int factorTime = 0;
		        do
		        {
		        	// no reply yet: wait, ten times at most as for the version
		        	if( in.available() == 0 )
		        	{
		        		try
		        			{sleep(50);}
		        		catch(Exception e){}
		        		factorTime++;
		        		continue;
		        	}
		        	factorCount = in.read(factorReply,0,1);
		            if( factorReply[0] == SensorCommand.SENSOR )
		            {
		            	while(factorCount < factorReply.length) 
		            	{	            	    
		                	factorCount += in.read(factorReply, factorCount, factorReply.length - factorCount);
		            	}
		            	break;
		            }

		            
		        } while(factorTime < 10);
		        System.out.println("The Factor scale reply: " + SensorCommand.convertToHexString(factorReply, factorReply.length));
		        if( factorReply[0] == SensorCommand.SENSOR && SensorCommand.checkSumCorrect(factorReply) )
		        {
		        	// The factor is decoded from the bytes at index 2 up to 6.
		        	float factor = SensorCommand.convertToValue(factorReply,2,6 );
		        	parent.setConvertFactor(factor);
		        	float zeroSet =SensorCommand.convertToValue(factorReply,6,10 );
		        	commPort.contReceiver();
		            if( propertiesDialog != null )
		            {
		                propertiesDialog.closeProgressWindow();
			            propertiesDialog.setVersionDownloadOk();
		            }
		        }
		        else if( ++tries < 3 )
		        	run();
		        else
		        	failed(" failed!!");
	        }
	        else if( ++tries < 3 )
	        	run();
	        else
	        	failed(" failed!!");
	        
        } catch(Exception e )
        {
        	e.printStackTrace();
        	failed(" failed!!");
        }
		
	}

    // no sensor, no right reply after three tries, or the port failed: resume the receiver and tell the user
    private void failed(String outcome)
    {
        // Resumes the receiver before the message box blocks this thread. The dialog is disposed
        // only after the user dismisses the message.
        commPort.contReceiver();
        if( propertiesDialog != null )
            propertiesDialog.closeProgressWindow();
        JOptionPane.showMessageDialog(parent,"Download sensor information ID: 0x" + SensorCommand.convertToHexString((byte)sensor.getSensorId()) + outcome );
        if( propertiesDialog != null )
            propertiesDialog.dispose();
    }

}
