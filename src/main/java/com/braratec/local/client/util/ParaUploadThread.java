/*
 * Sends one sensor's five limit and control values plus a status byte to its port over the shared
 * serial link, and reports the outcome in a dialog. run() pauses the receiver and discards stale
 * input. It then sends a short PARAMETERS_UPLOAD command through SensorCommand, writes a 25-byte
 * data frame and polls for a 15-byte reply. A reply whose bytes sum to zero ends the upload with
 * success. A bad checksum repeats the whole exchange until three passes have run, while no reply
 * at all fails at once.
 */
package com.braratec.local.client.util;

import com.braratec.local.client.AeroQualMainFrame;
import com.braratec.local.client.OzoneSensor;
import com.braratec.local.client.rs232.CommPortCreator;
import com.braratec.util.SensorProperties;

import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JOptionPane;

/**
 * upload the sensor port setting information to the main board 
 */
class ParaUploadThread extends Thread {

    private SensorPropertiesPanel parent;
    /**
     * Taken from the main frame's static port, so this thread writes on the same link as every
     * other command sender.
     */
    private CommPortCreator commPort;
    private OzoneSensor sensor;
    private boolean stop = false;
    /**
     * Counts wrong replies across the recursive run() calls. Being a field, it survives each retry
     * pass, so ++tries < 3 allows three passes in all.
     */
    private int tries = 0;

    public ParaUploadThread(SensorPropertiesPanel parent, OzoneSensor sensor) {
        this.parent = parent;
        this.commPort = AeroQualMainFrame.commPort;
        this.sensor = sensor;
    }

    public void run() {
        System.out.println("start upload para...");
        try {
            // Stays paused until contReceiver is called on the way out of this pass, or until a
            // retry pass takes over.
            commPort.hangOnReceiver();
            //upLimited | bottomLimited | DefinedValue | controlHigh | controlLow | alarmEnabled .......
            //4bytes      4bytes         4bytes         4bytes        4bytes       1 byte
            SensorProperties sp = sensor.getSensorProperties();

            try {
                Thread.sleep(200);
            } catch (Exception e) {
            }
            InputStream in = commPort.getInputStream();
            // After the 200 ms pause, drops whatever is already buffered so an older message is
            // not read as this upload's reply.
            in.skip(in.available());
            //send out the command first
            SensorCommand.sendCommand(new SensorCommand(Command.PARAMETERS_UPLOAD, sensor));
            // Frame layout: 0 BASE, 1 command, 2 sensor id, 3-22 five floats of 4 bytes each, 23
            // status flags, 24 checksum.
            byte[] buf = new byte[25];
            buf[0] = Command.BASE;
            buf[1] = Command.PARAMETERS_UPLOAD;
            buf[2] = (byte) sensor.getSensorId();

            // Each value is copied from SensorCommand.toByteArray(float) into its own 4-byte slot,
            // low byte first.
            byte[] temp = SensorCommand.toByteArray(sp.getUpLimited());
            for (int i = 0; i < 4; i++) {
                buf[3 + i] = temp[i];
            }
            temp = SensorCommand.toByteArray(sp.getBottomLimited());
            for (int i = 0; i < 4; i++) {
                buf[7 + i] = temp[i];
            }
            temp = SensorCommand.toByteArray(sp.getDefinedValue());
            for (int i = 0; i < 4; i++) {
                buf[11 + i] = temp[i];
            }
            temp = SensorCommand.toByteArray(sp.getControlHigh());
            for (int i = 0; i < 4; i++) {
                buf[15 + i] = temp[i];
            }
            temp = SensorCommand.toByteArray(sp.getControlLow());
            for (int i = 0; i < 4; i++) {
                buf[19 + i] = temp[i];
            }
            // Bits mark negated flags. Alarm off, trigger high and user-defined gives 0x01 | 0x04
            // = 0x05.
            int status = 0;
            if (!sp.getAlarmOn()) {
                status = status | 0x01;
            }
            if (!sp.getA2TrigerHigh()) {
                status = status | 0x02;
            }
            if (sp.isUserDefined()) {
                status = status | 0x04;
            }
            buf[23] = (byte) (status & 0xff);
            // Computed last, over bytes 0-23, so that all 25 bytes sum to zero modulo 256.
            buf[24] = SensorCommand.getCheckSum(buf);
            System.out.println("The para upload: " + SensorCommand.convertToHexString(buf, buf.length));

            OutputStream os = commPort.getOutputStream();
            os.write(buf);
            os.flush();
            //waiting for replying
            int count = 0;
            boolean found = false;
            int time = 0;
            byte reply[] = new byte[15];
            // Ten rounds with a 50 ms sleep each bound the idle wait to about half a second. A
            // reply found in the inner loop stops the outer loop after that round's sleep.
            while (time < 10) {
                while (in.available() > 0) {
                    // Reads one byte at a time until the SENSOR marker turns up, dropping other
                    // bytes to regain alignment.
                    count = in.read(reply, 0, 1);
                    if (reply[0] != Command.SENSOR) {
                        System.out.println("Communication not synchronised...");
                        continue;
                    }
                    // Keeps reading into the rest of the buffer until all 15 bytes are in.
                    while (count < reply.length) {
                        count = count + in.read(reply, count, reply.length - count);
                    }

                    System.out.println("para upload reply: " + SensorCommand.convertToHexString(reply, count) + " The data length got:" + count + " bytes");
                    if (count == reply.length) {
                        found = true;
                        break;
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (Exception e) {
                }
                System.out.println("uploading waiting for reply..." + time);
                time++;
                if (found) {
                    break;
                }
            }
            // A port that never answers fails at once, with no retry.
            if (!found) {
                //not found the sensor
                commPort.contReceiver();
                JOptionPane.showMessageDialog(parent, "Port settings upload for port ID: 0x" + SensorCommand.convertToHexString((byte) sensor.getSensorId()) + " failed!!");
                return;
            }

            if (reply[0] == SensorCommand.SENSOR) {
                // The reply must sum to zero across its 15 bytes, the rule getCheckSum produces on
                // the sending side.
                if (SensorCommand.checkSumCorrect(reply)) {
                    JOptionPane.showMessageDialog(parent, "Port settings upload succesful.");
                    commPort.contReceiver();
                    return;
                }
            }
            //a wrong reply: send again, three times at most
            if (++tries < 3) {
                // Restarts the whole exchange on this same thread, including a fresh pause, flush
                // and command.
                run();
            } else {
                commPort.contReceiver();
                JOptionPane.showMessageDialog(parent, "Port settings upload for port ID: 0x" + SensorCommand.convertToHexString((byte) sensor.getSensorId()) + " failed!!");
            }
        } catch (Exception e) {
            // Any I/O or runtime error ends the upload: the receiver resumes and the exception
            // text is shown to the user.
            e.printStackTrace();
            commPort.contReceiver();
            JOptionPane.showMessageDialog(parent, "Port settings upload failed: " + e);
        }
    }
}
