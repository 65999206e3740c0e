/*
 * Shows a titled combo box of the sensors the local server reports, headed by an "All Sensors"
 * entry. initComp fills the box once at construction, so sensors added later appear only in a
 * newly built panel. getSelectedSensor maps the first entry to null and any other entry to its
 * SensorData.
 */
package com.braratec.local.client.util;

import com.braratec.local.RMILocalServer;
import com.braratec.util.SensorData;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class SensorComboBoxPanel extends JPanel {

    private RMILocalServer localServer;
    private Vector sensorListAll;
    private JComboBox idComboBox;

    public SensorComboBoxPanel(RMILocalServer server) {
        this.localServer = server;
        initComp();
    }

    private void initComp() {
        this.setBorder(new TitledBorder("Sensor List"));
        this.setLayout(new GridBagLayout());
        idComboBox = new JComboBox();
        idComboBox.addActionListener(new ActionListener() {

            // The listener does nothing. Selection is read through getSelectedSensor.
            public void actionPerformed(ActionEvent ae) {
            }
        });
        idComboBox.addItem("All Sensors");
        try {
            sensorListAll = localServer.findAllSensor();
            SensorData sd;
            for (int i = 0; i < sensorListAll.size(); i++) {
                sd = (SensorData) sensorListAll.elementAt(i);
                idComboBox.addItem(sd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.add(idComboBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
    }

    public SensorData getSelectedSensor() {
        // Index 0 holds the "All Sensors" string, so null means no single sensor is chosen. Every
        // later index holds a SensorData, so the cast holds.
        if (idComboBox.getSelectedIndex() == 0) {
            return null;
        } else {
            return (SensorData) idComboBox.getSelectedItem();
        }
    }
    
}
