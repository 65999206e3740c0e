/*
 * Shows one sensor's current reading in a DisplayPanel beside a vertical, non-floating toolbar of
 * Properties, Stand By and Mute buttons. The first two buttons run actions owned by the parent's
 * network panel. Mute is handled here through actionPerformed, which only prints a line.
 * updateReading forwards each new OzoneData to the display, and refreshFunction re-reads the
 * sensor's unit name for the display label.
 */
package com.braratec.local.client;

import com.braratec.local.client.util.ComponentHelper;
import com.braratec.util.OzoneData;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;

public class MeterBasePanel extends JPanel implements ActionListener{
    private final String PROPERTIES_CMD = "properties.cmd";
    private final String STANDBY_CMD = "stand.by.cmd";
    private final String MUTE_CMD = "mute.alarm.cmd";
    
    private AeroQualMainFrame parent;
    private JButton propButton;
    private JButton standByButton;
    private JButton muteButton;
    private OzoneSensor sensor;
    private DisplayPanel displayPanel;
    
    private boolean isStandingBy = false;
    /** Creates a new instance of MeterBasePanel */
    public MeterBasePanel(AeroQualMainFrame parent, OzoneSensor sensor) {
        this.parent = parent;
        this.sensor = sensor;
        
        initComp();
    }
    
    private void initComp(){
        this.setLayout(new GridBagLayout());
        JToolBar toolbar = new JToolBar();
        toolbar.setLayout(new GridBagLayout());
        
        propButton = new JButton("Properties");
        // setAction takes the button's text and behavior from the shared action, replacing the
        // label passed to the constructor.
        propButton.setAction(parent.networkPanel.showPropertyAction);
        toolbar.add(propButton, new GridBagConstraints(0,0,1,1,1,0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0));
         
        standByButton = new JButton("Stand By");
        standByButton.setAction(parent.networkPanel.standByAction);
        // "Wake Up" is set after setAction; otherwise the action's name would overwrite it.
        if(sensor.isStandingBy())
            standByButton.setText("Wake Up");
        
        toolbar.add(standByButton, new GridBagConstraints(0,1,1,1,1,0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0));
         
        muteButton = new JButton("Mute");
        // Mute carries a command string so actionPerformed can recognise it; it is the only button
        // with this panel as its listener.
        muteButton.setActionCommand(MUTE_CMD);
        muteButton.addActionListener(this);
        toolbar.add(muteButton, new GridBagConstraints(0,2,1,1,1,0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0));
        
        toolbar.setOrientation(JToolBar.VERTICAL);
        toolbar.setFloatable(false);
        
        this.add(toolbar, new GridBagConstraints(0,0,1,1,0,1,GridBagConstraints.NORTH,GridBagConstraints.VERTICAL,new Insets(5,5,5,0),0,0));
        // buildMeterPanel must run before refreshFunction, which uses the displayPanel it creates.
        this.add(buildMeterPanel(), new GridBagConstraints(1,0,1,1,1,1,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(5,10,5,0),0,0));
        refreshFunction();
    }
    
    private JPanel buildMeterPanel(){
        JPanel pane = new JPanel();
        pane.setPreferredSize(new Dimension(250,120));
        pane.setMinimumSize(new Dimension(250,120));
        
        pane.setLayout(new GridBagLayout());
        
        pane.setBorder(new TitledBorder(sensor.getPortName()+" Reading"));
        
        displayPanel = new DisplayPanel(sensor);
        displayPanel.setDiaplayUnitName(sensor.getSensorProperties().getUnitName());
        pane.add(displayPanel, new GridBagConstraints(0,0,1,1,1,1,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(5,5,5,5),0,0));
        
        return pane;
    }
    
    public void updateReading(OzoneData data){
        // Passes the reading straight to the display panel.
        displayPanel.setDisplayValue(data);
    }
    
    private void showProperties(){
         ComponentHelper.setComponentLocation(new SensorPropertiesDialog(parent, sensor));
    }
    
    private void doMuteAlarm(){
        System.out.println("set sensor alarm mute...");
    }
    
    public void refreshFunction(){
        // Reads the unit name from the sensor's current properties, so calling this after a
        // property change updates the display's unit.
        displayPanel.setDiaplayUnitName(sensor.getSensorProperties().getUnitName());
        
        this.repaint();
    }

    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        
        if(cmd.equals(MUTE_CMD)){
            doMuteAlarm();
        } else{
            // Any other command is only printed.
            System.out.println("The action command is :"+cmd);
        }
    }
}
