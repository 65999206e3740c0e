package com.braratec.local.client;

import com.braratec.local.client.rs232.CommPortCreator;
import com.braratec.local.client.util.Command;
import com.braratec.local.client.util.SensorCommand;

import java.io.InputStream;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Tests the connection of the given ports: asks every port for its version
 * and marks it connected if it replies, then refreshes the network tree.
 */
public class SensorConnectionTestThread extends Thread {

    private SensorNetworkPanel panel;
    private CommPortCreator commPort;
    private Vector sensors;

    /**
     * @param panel   the network panel to refresh when the test is done
     * @param sensors the OzoneSensors to test
     */
    public SensorConnectionTestThread(SensorNetworkPanel panel, Vector sensors) {
        this.panel = panel;
        // The port is taken from the static field once, when the thread is made.
        this.commPort = AeroQualMainFrame.commPort;
        this.sensors = sensors;
    }

    public void run() {
        for (int i = 0; i < sensors.size(); i++) {
            OzoneSensor sensor = (OzoneSensor) sensors.elementAt(i);
            boolean connected = false;
            try {
                // Up to three tries per port, stopping at the first whole reply.
                for (int k = 0; k < 3 && !connected; k++) {
                    SensorCommand.sendCommand(new SensorCommand(Command.VERSION_NUMBER, sensor));
                    //if not replyed, then timeout...
                    connected = replyed();
                }
            } catch (Exception e) {
                System.out.println("SensorConnectionTestThread: " + e);
            }
            System.out.println("Port " + sensor.getSensorId() + " connected: " + connected);
            sensor.setConnected(connected);
        }
        // The tree is refreshed once, on the event thread, after every port has been tested.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                panel.refreshNetwork();
            }
        });
    }

    /**
     * Waits for the reply of the port while the receiver is held.
     * @return true if a whole reply came
     */
    private boolean replyed() throws Exception {
        // A whole reply is 15 bytes and starts with Command.SENSOR.
        byte b[] = new byte[15];
        int total = 0;
        int time = 0;
        byte tempbuf[] = new byte[1];
        InputStream in = commPort.getInputStream();

        // The finally block always resumes the receiver, even when reading throws.
        commPort.hangOnReceiver();
        try {
            // Waits with no data (50 ms) and empty polls during a reply (100 ms) share the limit
            // of 10, so at most about 1 s passes.
            while (time < 10) {
                while (in.available() > 0) {
                    int i = in.read(tempbuf);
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
                    // A short reply only ends once the time is used up, so it counts as no reply.
                    if (total == b.length) {
                        return true;
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (Exception e) {
                }
                time++;
            }
            return false;
        } finally {
            commPort.contReceiver();
        }
    }
}
