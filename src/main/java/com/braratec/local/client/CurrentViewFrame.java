/*
 * Shows live readings for one sensor in an internal frame: a meter panel is always present and a
 * graph panel can be toggled in below it, above a button row. The frame adds an entry to the
 * parent's window menu that brings it forward, and performClose removes it again. New readings
 * arrive through addNewPointToGraph, which drops data from other sensors and forwards the rest to
 * both panels. startLogging starts the port receiver and marks the sensor as logging; closing asks
 * before stopping that logging.
 */
package com.braratec.local.client;

import com.braratec.local.client.rs232.CommPortCreator;
import com.braratec.local.client.util.GraphicsTabbedPane;
import com.braratec.local.client.util.PreferenceData;
import com.braratec.util.OzoneData;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

public class CurrentViewFrame extends JInternalFrame {

    private CommPortCreator commPort;
    private int rows = 0;

    private JButton startButton;

    private JButton stopButton;

    private JButton graphButton;

    private JButton closeButton;

    private JFileChooser chooser = new JFileChooser();

    private AeroQualMainFrame parent;

    private JMenuItem menuItem;

    /**
     * True from startLogging until a confirmed stop; doStoping only asks the user while it is set.
     */
    private boolean started = false;

    private GraphicsTabbedPane graphPanel;

    private JLabel expanedLabel;

    private ResourceBundle resources;

    private MeterBasePanel meterPanel;

    private OzoneSensor sensor;

    public CurrentViewFrame( AeroQualMainFrame parent, OzoneSensor sensor ) {

        // The title is filled in by initComponents; the frame is closable and iconifiable but
        // neither resizable nor maximizable.
        super( "", false, true, false, true );

        try {

            this.parent = parent;

            this.sensor = sensor;

            this.commPort = parent.getCommPort();

            resources = parent.getResourceBundle();

            initComponents();

            setResizable( false );

            pack();

            show();

        } catch ( Exception e ) {

            e.printStackTrace();

        }

    }

    /**
     * Needs parent, sensor and resources assigned first, since the title, menu item and both
     * panels read them.
     */
    private void initComponents() {

        this.setTitle( resources.getString( "real.frame.title" ) +
                " - " + sensor.getPortName() );

        this.setFrameIcon( new ImageIcon( getClass().getResource(
                "/resources/sensorhead.GIF" ) ) );

        menuItem = new JMenuItem( resources.getString( "real.frame.title" ) +
                " - " + sensor );

        menuItem.addActionListener( new ActionListener() {

            public void actionPerformed( ActionEvent ae ) {

                setFrameSelected( true );

                requestFocus();

            }
        } );

        parent.addWindowMenuItem( menuItem );

        // The closed event runs performClose too, so closing from the title bar releases the menu
        // item and stops logging just as the Close button does.
        addInternalFrameListener( new InternalFrameAdapter() {

            public void internalFrameClosed( InternalFrameEvent e ) {

                performClose();

            }

            public void internalFrameActivated( InternalFrameEvent e ) {

                setFrameSelected( true );

            }
        } );

        this.getContentPane().setLayout( new GridBagLayout() );

        meterPanel = new MeterBasePanel( parent, sensor );

        this.getContentPane().add( meterPanel,
                new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets( 0, 0, 5, 10 ), 0, 0 ) );

        graphPanel = new GraphicsTabbedPane( parent, sensor );

        // Field initializers run before the constructor body even though this field is declared
        // below, so it is false here and the frame opens without the graph.
        if ( isGraphPanelShowing )

            this.getContentPane().add( graphPanel,
                    new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                            new Insets( 0, 5, 5, 5 ), 0, 0 ) );

        this.getContentPane().add( buildButtonPanel(), new GridBagConstraints(
                0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets( 0, 5, 0, 5 ), 0, 0 ) );

        // Enter in the frame triggers Close; setFrameSelected sets this again each time the frame
        // is selected.
        this.getRootPane().setDefaultButton( closeButton );

    }

    private boolean isGraphPanelShowing = false;

    /**
     * Attaches or detaches the graph panel built in initComponents; because the same panel is
     * reused and addNewPointToGraph feeds it regardless, it keeps collecting points while hidden.
     * Since the user cannot resize the frame, pack is what grows it for the graph or shrinks it
     * back.
     */
    private void doExpanedPanel() {

        if ( isGraphPanelShowing ) {

            this.getContentPane().remove( graphPanel );

            isGraphPanelShowing = false;

            graphButton.setText( "Show graph" );

        } else {

            this.getContentPane().add( graphPanel,
                    new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                            new Insets( 0, 5, 5, 5 ), 0, 0 ) );

            isGraphPanelShowing = true;

            graphButton.setText( "Hide graph" );

        }

        this.getContentPane().validate();

        pack();

        repaint();

    }

    private JPanel buildButtonPanel() {

        JPanel buttonPanel = new JPanel();

        buttonPanel.setLayout( new GridBagLayout() );

        startButton = new JButton( "Start" );

        stopButton = new JButton( "Stop" );

        closeButton = new JButton( "Close" );

        closeButton.setMnemonic( 'C' );

        // performClose runs before dispose so the stop confirmation appears while the frame is
        // still on screen.
        closeButton.addActionListener( new ActionListener() {

            public void actionPerformed( ActionEvent ae ) {

                performClose();

                CurrentViewFrame.this.dispose();

            }
        } );

        graphButton = new JButton( "Show graph" );

        graphButton.setMnemonic( 'g' );

        graphButton.addActionListener( new ActionListener() {

            public void actionPerformed( ActionEvent e ) {

                doExpanedPanel();

            }
        } );

        buttonPanel.add( graphButton, new GridBagConstraints( 0, 0, 1, 1, 0.0,
                0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets( 5, 5, 5, 5 ), 0, 0 ) );

        buttonPanel.add( closeButton, new GridBagConstraints( 1, 0, 1, 1, 0.0,
                0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets( 5, 5, 5, 5 ), 0, 0 ) );

        return buttonPanel;

    }

    private void doMonitoring() {

        String message = resources.getString( "serialport.beenused.message" );

        if ( !parent.isCommPortCreated() ) {

            JOptionPane.showMessageDialog( this, message );

            return;

        }

        message = resources.getString( "real.frame.information.message" );

        String title = resources.getString( "title.warning" );

        int option = JOptionPane.showConfirmDialog( parent, message, title,
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE );

        if ( option == JOptionPane.NO_OPTION || option == JOptionPane.CLOSED_OPTION )

            return;

        startLogging();

    }

    /**
     * Order: toggle the buttons, start the port receiver, tell the sensor (passing the parent),
     * then set started so doStoping will ask before stopping.
     */
    public void startLogging() {

        startButton.setEnabled( false );

        stopButton.setEnabled( true );

        commPort.startReceiver();

        sensor.setLoggingStarted( true, parent );

        started = true;

    }

    /**
     * Answering No or closing the confirm box leaves the sensor logging; the rest of performClose
     * still runs.
     */
    private void doStoping() {

        if ( started ) {

            int option = JOptionPane.showConfirmDialog( this,
                    resources.getString( "real.frame.stop.option.message" ),
                    resources.getString( "real.frame.stop.option.title" ),
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE );

            if ( option == JOptionPane.NO_OPTION || option == JOptionPane.CLOSED_OPTION )

                return;

            startButton.setEnabled( true );

            stopButton.setEnabled( false );

            sensor.setLoggingStarted( false, parent );

            started = false;

        }

    }

    public boolean isStarted() {

        return started;

    }

    public void refreshFunction() {

        meterPanel.refreshFunction();

        this.graphPanel.refreshGraph();

    }

    /**
     * Readings whose sensor ID differs from this frame's sensor are dropped before reaching the
     * graph or meter.
     */
    public void addNewPointToGraph( OzoneData newData ) {

        if (newData.getSensorId() != sensor.getSensorId()) {

            return;
        }
        graphPanel.addNewPointToGraph( newData );

        meterPanel.updateReading( newData );

    }

    public void setPreference( PreferenceData data ) {

        graphPanel.setPreference( data );

        graphPanel.repaint();

    }

    /**
     * Reached from the Close button and from the closed event; the started check in doStoping
     * keeps a second call from asking again after logging has stopped.
     */
    private void performClose() {

        sensor.setRealViewOpened( false );

        doStoping();

        parent.removeWindowMenuItem( menuItem );

        parent.setSaveAsMenuItemEnabled( false );

    }

    /**
     * setSelected may throw PropertyVetoException when vetoed; any exception is swallowed and the
     * frame stays as it was.
     */
    public void setFrameSelected( boolean b ) {

        try {

            this.setSelected( b );

            this.getRootPane().setDefaultButton( closeButton );

        } catch ( Exception e ) { }

    }

}
