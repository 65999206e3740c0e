/*
 * Reads a sensor's stored parameters over the shared serial port on its own thread. It pauses the
 * port's receiver, discards stale input, sends the PARAMETERS_DOWNLOAD command and polls for a
 * 25-byte reply that begins with Command.SENSOR. If the reply is valid, it decodes five values and
 * three status bits into a SensorProperties and hands that to the parent panel. Otherwise it
 * reports that the sensor was not found, or that the download failed on an exception. Each outcome
 * resumes the receiver and closes the progress window if one was given.
 */
package com.braratec.local.client.util;

import com.braratec.local.client.AeroQualMainFrame;
import com.braratec.local.client.OzoneSensor;
import com.braratec.local.client.SensorPropertiesDialog;
import com.braratec.local.client.rs232.CommPortCreator;
import com.braratec.util.SensorProperties;

import java.io.InputStream;

import javax.swing.JOptionPane;

class ParaDownloadThread extends Thread {
	private SensorPropertiesPanel parent = null;
	private CommPortCreator commPort = null;
	private OzoneSensor sensor;
	
	private boolean stop = false;
	private int tries = 0;
	
    private SensorPropertiesDialog propertiesDialog;
    
	public ParaDownloadThread(SensorPropertiesPanel parent,
			SensorPropertiesDialog propertiesDialog, OzoneSensor ozoneSensor) {
		this.parent = parent;
		this.propertiesDialog = propertiesDialog;
		commPort = AeroQualMainFrame.commPort;
		sensor = ozoneSensor;
	}
	

	/* Sends command 0x18 to the port and reads the 25-byte reply with the sensor properties.
	 */
	public void run(){
		try{
			commPort.hangOnReceiver();
			
			try{
				// The pause comes before the flush, so bytes that arrive during it are also
				// dropped by the skip.
				Thread.sleep(200);
			}catch(Exception e){}
			
			InputStream cin = commPort.getInputStream();
			// Anything already buffered is discarded, so the next bytes read should belong to the
			// reply.
			cin.skip(cin.available());
			
			/* send command 0x18 to port */
			SensorCommand.sendCommand(new SensorCommand(Command.PARAMETERS_DOWNLOAD, sensor));
			
			byte[] data = new byte[25];
			int dataAvailable = 0, count = 0;
			
			// At most 10 polling passes, each ending with a 50 ms sleep, or about half a second of
			// waiting besides read time.
			for (int t = 0; dataAvailable < data.length && t < 10; t++) {	
				while(cin.available() > 0){
					// Bytes are read one at a time until the sync byte Command.SENSOR appears; any
					// other byte is skipped.
					count = cin.read(data, 0, 1);
					if(data[0] != Command.SENSOR){
						System.out.println("Communication not synchronised...");
						continue;
					}
					
					// Once synced, this blocks until all 24 remaining bytes are read.
					while(count < data.length){
						count += cin.read(data, count, data.length-count);
					}
					
					System.out.println("para download reply: " +
							SensorCommand.convertToHexString(data, count) +
							" The data length got:" + count + " bytes");
					// Marks the frame as complete, which also ends the outer polling loop.
					dataAvailable = data.length;
					break;
				}
				
				try{Thread.sleep(50);}catch(Exception e){}
				System.out.println("downloading waiting for reply..." + t);
			} /* end for */
		
			/* A wrong reply: ask again, three times at most. */
			if(dataAvailable == data.length && (data[0] != Command.SENSOR || !SensorCommand.checkSumCorrect(data)) && ++tries < 3){ 
				run();
				return;
			}
			
			/* Data received, begin to process. */
			if(dataAvailable == data.length && data[0] == Command.SENSOR && SensorCommand.checkSumCorrect(data)){
				
				// The five values come from consecutive ranges starting at offsets 2, 6, 10, 14
				// and 18; the status byte is at offset 23.
				float ch1Value = SensorCommand.convertToValue(data, 2, 6);
				float ch2Value = SensorCommand.convertToValue(data, 6, 10);
				float ch3Value = SensorCommand.convertToValue(data, 10, 14);
				float ch4Value = SensorCommand.convertToValue(data, 14, 18);
				float ch5Value = SensorCommand.convertToValue(data, 18, 22);
				byte statusByte = data[23];
				
				boolean powerOnBit = true;
				boolean trigerHighBit = true;
				boolean customSensorBit = false;
				// A set bit clears powerOn or trigerHigh but sets customSensor. For example,
				// status 0x05 gives powerOn false, trigerHigh true and customSensor true.
				if((statusByte & 1) == 1)
					powerOnBit = false;
				if((statusByte & 2) == 2)
					trigerHighBit = false;
				if((statusByte & 4) == 4)
					customSensorBit = true;
				
				SensorProperties pro = new SensorProperties(data[2], ch1Value, ch2Value, "ppm", 1, powerOnBit, 1250);
				pro.setA2TrigerHigh(trigerHighBit);
				pro.setUserDefined(customSensorBit);
				pro.setDefinedValue(ch3Value);
				pro.setControlHigh(ch4Value);
				pro.setControlLow(ch5Value);
				parent.setSensorProperties(pro);
				JOptionPane.showMessageDialog(parent, "Port settings download succesful.");
				
				// The receiver must be resumed, or the port stays paused after the download.
				commPort.contReceiver();								
				if(propertiesDialog != null)
					propertiesDialog.closeProgressWindow();
				
			}else{
				commPort.contReceiver();
				if(propertiesDialog != null)
					propertiesDialog.closeProgressWindow();
				// Reached when no complete, valid frame arrived within the polls and retries; the
				// properties dialog is disposed after the message.
				JOptionPane.showMessageDialog(parent, "Download properties ID: 0x" +
						SensorCommand.convertToHexString((byte)sensor.getSensorId()) + " not found!!");
				if(propertiesDialog != null)
					propertiesDialog.dispose();
			}
		}catch(Exception e){
			e.printStackTrace();
			// On any exception the receiver is resumed too, so a failed download does not leave
			// the port paused.
			commPort.contReceiver();
			if(propertiesDialog != null)
				propertiesDialog.closeProgressWindow();
			JOptionPane.showMessageDialog(parent, "Port settings download failed: " + e);
		}
	}
}
