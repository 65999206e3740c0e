/*
 * Probes each port id in a range on the shared serial link, records the ports that answer, and
 * rewrites the local server's sensor table with them. run() sends a VERSION_NUMBER command up to
 * three times per id and calls replyed after each send. replyed waits for a 15-byte reply and
 * fills the SensorData through processingData. When at least one port answers, stored entries are
 * removed: those of the group, or all of them for group 0. Each found sensor is then created
 * again. Finally the network panel is reloaded and the progress window disposed.
 */
package com.braratec.local.client.util;

import com.braratec.local.RMILocalServer;
import com.braratec.local.client.AeroQualMainFrame;
import com.braratec.local.client.OzoneSensor;
import com.braratec.local.client.ProgressWindow;
import com.braratec.local.client.rs232.CommPortCreator;
import com.braratec.util.SensorData;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * search all ports of the sensor network, and create and save all found ports
 * information through the local server
 */

public class SearchNetworkThread extends Thread {

    private AeroQualMainFrame parent;
    private CommPortCreator commPort;
    private RMILocalServer server;
    private ProgressWindow progressWin;
    /**
     * The default scan covers ids 1 through 0xFF (255) in group 0. The four-argument constructor
     * replaces all three values.
     */
    private int startID = 1;
    private int endID = 0xFF;
    private int groupID = 0;

    public SearchNetworkThread(AeroQualMainFrame parent) {
        this.parent = parent;
        this.commPort = AeroQualMainFrame.commPort;

        this.server = parent.getRMILocalServer();
        this.progressWin = new ProgressWindow(parent, "Searching network port, please wait...");
    }

    public SearchNetworkThread(AeroQualMainFrame parent, int startID, int endID, int groupID) {
        this.parent = parent;
        this.commPort = AeroQualMainFrame.commPort;

        this.server = parent.getRMILocalServer();
        this.startID = startID;
        this.endID = endID;
        this.groupID = groupID;
        this.progressWin = new ProgressWindow(parent, "Searching network port, please wait...");
    }

    public void run() {
        try {
            Vector portList = new Vector();
            SensorData s = null;
            for (int i = this.startID; i <= this.endID; i++) {
                System.out.println("Search for port: " + i + " Group ID: " + this.groupID);

                // Starts with a placeholder name and empty strings. processingData overwrites the
                // name, version and display type from the reply.
                s = new SensorData(i, "Port " + i, "", "", "");
                s.setGroupId(groupID);
                // sendCommand takes the sensor id from this wrapper. The null second argument is
                // passed on as is.
                OzoneSensor tempSensor = new OzoneSensor(s, null);
                // Up to three tries per id. Each unanswered try costs about ten 50 ms ticks in
                // replyed, so scanning 255 silent ids takes roughly 255 × 3 × 0.5 s ≈ 6 minutes.
                for (int k = 0; k < 3; k++) {
                    SensorCommand.sendCommand(new SensorCommand(Command.VERSION_NUMBER, tempSensor));
                    //if not replyed, then timeout...
                    if (replyed(s)) {
                        portList.addElement(s);
                        // Drops any stored entry for this id straight away, before the table is
                        // rebuilt below.
                        server.removeSensor(i);
                        break;
                    }

                }
            }

            // With no answers the stored table stays as it was, but the panel is still reloaded.
            if (portList.size() > 0) {
                //delete the sensors in the table
                if (this.groupID != 0) {
                    server.removeSensorByGroup(this.groupID);
                } else {
                    server.removeAllSensors();
                }
                SensorData temp = null;
                for (int i = 0; i < portList.size(); i++) {
                    temp = (SensorData) portList.elementAt(i);
                    server.createSensor(temp);
                }
            }
            parent.reloadNetworkPanel();
            this.progressWin.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses the receiver while reading and resumes it on every return path, including after a
     * caught exception.
     */
    private synchronized boolean replyed(SensorData s) {
        byte b[] = new byte[15];
        int total = 0;
        int time = 0;
        byte tempbuf[] = new byte[1];
        InputStream in = commPort.getInputStream();

        commPort.hangOnReceiver();
        try {
            // time is one budget of ten ticks shared by both loops. An idle outer round costs a
            // tick after 50 ms. Inside the fill loop, a tick is spent only on a 100 ms wait that
            // finds no bytes, so a reply that keeps trickling in can take longer.
            while (time < 10) {
                while (in.available() > 0) {
                    int i = in.read(tempbuf);
                    // Bytes before the SENSOR marker are skipped one at a time to regain frame
                    // alignment.
                    if (tempbuf[0] == Command.SENSOR) {
                        b[0] = tempbuf[0];
                    } else {
                        System.out.println("Communication not synchronised...");
                        continue;
                    }
                    total = i;
                    //the rest of the reply may come a little later
                    while (total < b.length && time < 10) {
                        if (in.available() > 0) {
                            total = total + in.read(b, total, b.length - total);
                        } else {
                            time++;
                        }

                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                        }
                    }
                    System.out.println("The data received: " + SensorCommand.convertToHexString(b, total) + " The data length got:" + total + " bytes");
                    // Only a full 15-byte reply counts. A reply cut short when the budget runs out
                    // is dropped, and the outer loop then gives up.
                    if (total == b.length) {
                        processingData(b, s);
                        commPort.contReceiver();
                        return true;
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (Exception e) {
                }
                time++;
            }
            commPort.contReceiver();
            return false;
        } catch (IOException ioe) {
            System.out.println("SensorConnectionTestThread: " + ioe.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
        commPort.contReceiver();
        return false;
    }

    /**
     * Reply layout used here: index 2 port id (read but unused), 3 version, 4 display type, 5 name
     * length, 6 onward name bytes. A length above 9 or below 0 runs past the 15-byte buffer. The
     * exception is caught in replyed, which then returns false.
     */
    private synchronized void processingData(byte[] b, SensorData s) {
        int portId = b[2];
        System.out.println("Sensor version: " + b[3] + " Sensor Name: " + new String(b, 6, b[5]) + " Sensor type: " + b[4]);
        s.setSensorName(new String(b, 6, b[5]));
        s.setSensorVersion(b[3]);
        s.setDisplayType(b[4]);
    }
}
