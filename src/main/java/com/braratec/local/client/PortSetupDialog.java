/*
 * Shows a dialog for choosing the serial port settings, pre-fills it from resources/parameter.ini
 * under the working directory, and writes the choices back to that file. The constructor builds
 * the widgets, fills the combo boxes with built-in defaults, then overlays any saved values, so a
 * missing or unreadable file simply leaves the defaults in place. Pressing OK first persists the
 * settings and only then asks the owning main frame to reconfigure its port; a failed write keeps
 * the dialog open. Every close path goes through doClose, which records the status that
 * getReturnStatus later reports.
 */
package com.braratec.local.client;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * This dialog is used for the user to set the communication port properties
 * of the host computer.
 * 
 */
public class PortSetupDialog extends JDialog
{
    /**
     * Values stored in returnStatus and returned by getReturnStatus; anything but OK, including
     * closing the window, yields RET_CANCEL.
     */
    public static final int RET_CANCEL = 0;
    public static final int RET_OK = 1;
       
    /**
     * The owner is needed later to trigger reconfigPort after a successful save.
     */
    private AeroQualMainFrame parent;
    
    private ResourceBundle resources;
    
    /** Creates new form PortSetupDialog */
    public PortSetupDialog(Frame parent, boolean modal)
    {       
        super(parent, modal);
        // The cast means the owner must be the application's main frame; any other Frame type
        // throws ClassCastException before the dialog is built.
        this.parent = (AeroQualMainFrame)parent;
        resources = ((AeroQualMainFrame)parent).getResourceBundle();
        // The combo boxes only exist after initComponents, so it must run before initComboBox,
        // which fills them and then loads saved values into them.
        initComponents();
        
        initComboBox();
        
        // Sized after the items are added, so the boxes are wide enough for their longest entries.
        pack();
    }

    /**
     * Callers of a modal dialog read this after it closes; it stays RET_CANCEL unless OK
     * succeeded.
     */
    public int getReturnStatus()
    {
        return returnStatus;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
        buttonPanel = new JPanel();
        okButton = new JButton();
        okButton.setMnemonic('O');
        cancelButton = new JButton();
        cancelButton.setMnemonic('C');
        portPanel = new JPanel();
        portLabel = new JLabel();
        portBox = new JComboBox();
        baudRateLabel = new JLabel();
        baudRateBox = new JComboBox();
        dataBitsLabel = new JLabel();
        dataBitsBox = new JComboBox();
        stopBitsLabel = new JLabel();
        stopBitsBox = new JComboBox();
        parityLabel = new JLabel();
        parityBox = new JComboBox();
        flowControlLabel = new JLabel();
        flowControlBox = new JComboBox();
        
        getContentPane().setLayout(new GridBagLayout());

        setTitle(resources.getString("main.frame.menu.setting"));
        setResizable(false);
        // The window close button is treated the same as Cancel.
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                closeDialog(e);
            }
        });

        // The value 2 is FlowLayout.RIGHT, so OK and Cancel sit at the right edge of their row.
        buttonPanel.setLayout(new FlowLayout(2, 5, 5));

        okButton.setText(resources.getString("button.ok"));
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                okButtonActionPerformed(e);
            }
        });

        buttonPanel.add(okButton);

        cancelButton.setText(resources.getString("button.cancel"));
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cancelButtonActionPerformed(e);
            }
        });

        buttonPanel.add(cancelButton);

        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.insets = new Insets(0, 0, 5, 5);
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        // Placed in row 1, below the port panel, and anchored east to line up with the right side.
        getContentPane().add(buttonPanel, gridBagConstraints1);

        portPanel.setLayout(new GridBagLayout());

        portPanel.setBorder(new TitledBorder(resources.getString("comm.port.dialog.title")));
        portLabel.setText(resources.getString("comm.port.dialog.port.label"));
        portLabel.setHorizontalAlignment(SwingConstants.LEFT);
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.insets = new Insets(5, 5, 0, 5);
        gridBagConstraints2.anchor = GridBagConstraints.WEST;
        // With no gridx or gridy set, this first label takes the first cell and the port box
        // follows it in the same row.
        portPanel.add(portLabel, gridBagConstraints2);

        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.insets = new Insets(5, 0, 0, 5);
        portPanel.add(portBox, gridBagConstraints3);

        baudRateLabel.setText(resources.getString("comm.port.dialog.baud.rate.label"));
        baudRateLabel.setHorizontalAlignment(SwingConstants.LEFT);
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 1;
        gridBagConstraints4.insets = new Insets(5, 5, 0, 5);
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        portPanel.add(baudRateLabel, gridBagConstraints4);

        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 1;
        gridBagConstraints5.gridy = 1;
        gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints5.insets = new Insets(5, 0, 0, 5);
        portPanel.add(baudRateBox, gridBagConstraints5);

        dataBitsLabel.setText(resources.getString("comm.port.dialog.data.bits.label"));
        dataBitsLabel.setHorizontalAlignment(SwingConstants.LEFT);
        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 0;
        gridBagConstraints6.gridy = 2;
        gridBagConstraints6.insets = new Insets(5, 5, 0, 5);
        gridBagConstraints6.anchor = GridBagConstraints.WEST;
        portPanel.add(dataBitsLabel, gridBagConstraints6);

        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.gridx = 1;
        gridBagConstraints7.gridy = 2;
        gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints7.insets = new Insets(5, 0, 0, 5);
        portPanel.add(dataBitsBox, gridBagConstraints7);

        stopBitsLabel.setText(resources.getString("comm.port.dialog.stop.bits.label"));
        stopBitsLabel.setHorizontalAlignment(SwingConstants.LEFT);
        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.gridx = 0;
        gridBagConstraints8.gridy = 3;
        gridBagConstraints8.insets = new Insets(5, 5, 0, 5);
        gridBagConstraints8.anchor = GridBagConstraints.WEST;
        portPanel.add(stopBitsLabel, gridBagConstraints8);

        GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
        gridBagConstraints9.gridx = 1;
        gridBagConstraints9.gridy = 3;
        gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints9.insets = new Insets(5, 0, 0, 5);
        portPanel.add(stopBitsBox, gridBagConstraints9);

        parityLabel.setText(resources.getString("comm.port.dialog.parity.label"));
        parityLabel.setHorizontalAlignment(SwingConstants.LEFT);
        GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.gridx = 0;
        gridBagConstraints10.gridy = 4;
        gridBagConstraints10.insets = new Insets(5, 5, 0, 5);
        gridBagConstraints10.anchor = GridBagConstraints.WEST;
        portPanel.add(parityLabel, gridBagConstraints10);

        GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
        gridBagConstraints11.gridx = 1;
        gridBagConstraints11.gridy = 4;
        gridBagConstraints11.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints11.insets = new Insets(5, 0, 0, 5);
        portPanel.add(parityBox, gridBagConstraints11);

        flowControlLabel.setText(resources.getString("comm.port.dialog.flow.control.label"));
        flowControlLabel.setHorizontalAlignment(SwingConstants.LEFT);
        GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
        gridBagConstraints12.gridx = 0;
        gridBagConstraints12.gridy = 5;
        gridBagConstraints12.insets = new Insets(5, 5, 5, 5);
        gridBagConstraints12.anchor = GridBagConstraints.WEST;
        portPanel.add(flowControlLabel, gridBagConstraints12);

        GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
        gridBagConstraints13.gridx = 1;
        gridBagConstraints13.gridy = 5;
        gridBagConstraints13.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints13.insets = new Insets(5, 0, 5, 5);
        portPanel.add(flowControlBox, gridBagConstraints13);

        GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
        gridBagConstraints14.fill = GridBagConstraints.BOTH;
        gridBagConstraints14.insets = new Insets(5, 5, 5, 5);
        // Default placement puts the port panel in the first row, above the buttons; BOTH lets it
        // fill that cell.
        getContentPane().add(portPanel, gridBagConstraints14);

    }

    private void initComboBox()
    {
    	// Offers the fixed names COM1 to COM16; the loop stops before 17.
    	for(int i = 1; i < 17; i++) {
    		portBox.addItem("COM" + i);
    	}
    	
    	// baud rate
    	for(int i = 0; i < baudRate.length; i++) {
    		baudRateBox.addItem(baudRate[i]);
    	}
    	
    	// Index 4 of baudRate selects 14400 as the default before any saved value is applied.
    	baudRateBox.setSelectedIndex(4);
    	
    	// data bits
    	for (int i = 5; i < 9; i++) {
    		// Adds 5, 6, 7 and 8 as strings so they compare equal to the string values saved in
    		// the file.
    		dataBitsBox.addItem(i + "");
    	}
    	
    	// Index 3 selects "8" data bits as the default.
    	dataBitsBox.setSelectedIndex(3);
    	
    	//stop bits
    	stopBitsBox.addItem("1");
    	// No explicit default is set here, so the first added item, "1", stays selected.
    	stopBitsBox.addItem("1.5");
    	stopBitsBox.addItem("2");
    	
    	//parity
    	for (int i = 0; i < parity.length; i++) {
    		// Parity labels come from the resource bundle keys comm.port.parity.item0 to item4, so
    		// the saved parity value is the localized text and matches only under the same locale.
    		parity[i] = resources.getString("comm.port.parity.item" + i); 
    		parityBox.addItem(parity[i]);    		
    	}
 
    	//flow control
    	flowControlBox.addItem(resources.getString("label.none"));
    	flowControlBox.addItem(resources.getString("label.hardware"));
    	// The padding widens the box; because the padded string is the item itself, it is also
    	// what gets saved and must match exactly when reloaded.
    	flowControlBox.addItem(resources.getString("label.software") + "           ");

    	// Runs last so saved values replace the defaults chosen above.
    	loadPortConfig();    	
    }
    
    private void loadPortConfig()
    {
    	try {
    		Properties config = new Properties();    	
        	File path = new File(".");
        	// The absolute path of "." ends in "." itself, so the file lands in a resources folder
        	// under the current working directory.
        	String theDir = path.getAbsolutePath();
        	theDir += "/resources/";    
        	FileInputStream f = new FileInputStream(theDir+"parameter.ini");
        	try {
        		// The stream is closed in the finally block even if parsing fails.
        		config.load(f);
        	} finally {
        		f.close();
        	}
    	
    		Object item = config.get("port");
    		// setSelectedItem matches by equals against the added items; a saved value that is not
    		// among them leaves this box's current selection unchanged.
    		portBox.setSelectedItem(item);
    	
    		item = config.get("baud_rate");
    		baudRateBox.setSelectedItem(item);
    	
    		item = config.get("data_bits");
    		dataBitsBox.setSelectedItem(item);
    	
    		item = config.get("stop_bits");
    		stopBitsBox.setSelectedItem(item);
    	
    		item = config.get("parity");
    		parityBox.setSelectedItem(item);
    	
    		item = config.get("flow_control");
    		// Any failure in this block, including a missing file, is swallowed, so the boxes keep
    		// their defaults or whatever was applied before the error.
    		flowControlBox.setSelectedItem(item);
    	} catch (Exception e) {
    		
    	}
    }
    
    private void okButtonActionPerformed(ActionEvent evt)
    {
        // On a failed save the dialog stays open and the port is not reconfigured.
        if (!storeConfig())
            return;
        
        parent.reconfigPort();
		// Closing with RET_OK happens only after both the write and the reconfiguration call
		// return.
		doClose(RET_OK);
    }

    private boolean storeConfig()
    {
		try {
			Properties config = new Properties();
    		// Properties extends Hashtable, so a null selection throws NullPointerException here,
    		// which the catch below reports as a warning.
    		config.put("port", portBox.getSelectedItem());
    		config.put("baud_rate", baudRateBox.getSelectedItem());
    		config.put("data_bits", dataBitsBox.getSelectedItem());
    		config.put("stop_bits", stopBitsBox.getSelectedItem());
    		config.put("parity", parityBox.getSelectedItem());
    		config.put("flow_control", flowControlBox.getSelectedItem());
    	   		
    		File path = new File(".");
    		String theDir = path.getAbsolutePath();
    		theDir += "/resources/";    		
    		// Overwrites the same file that loadPortConfig reads, replacing all six keys.
    		FileOutputStream f = new FileOutputStream(theDir+"parameter.ini");
    		try {
    			config.store(f, "Com port properties of the system");
    		} finally {
    			f.close();
    		}
		} catch(Exception e) {
			// The message text comes from the exception and may be null for some exception types.
			JOptionPane.showMessageDialog(this, e.getMessage(),
					resources.getString("title.warning"), JOptionPane.ERROR_MESSAGE);
			return false;
		}  	
		return true;
    }
    
    private void cancelButtonActionPerformed(ActionEvent evt)
    {
        // Cancel writes nothing, so the file and the current port stay as they were.
        doClose(RET_CANCEL);
    }

    /** Closes the dialog */
    private void closeDialog(WindowEvent evt)
    {
        doClose(RET_CANCEL);
    }

    private void doClose(int retStatus)
    {
        // Set before hiding because hiding a modal dialog returns control to the caller, which may
        // read getReturnStatus at once.
        returnStatus = retStatus;
       
        setVisible(false);
        // Releases the window resources; the field values such as returnStatus remain readable
        // afterward.
        dispose();
    }
    
	/**
	 * Offered baud rates in display order; index 4 is the default chosen in initComboBox.
	 */
	private String baudRate[] = {"1200", "2400", "4800", "9600", "14400", "19200",
							       "38400", "56000", "57600", "115200", "128000", "256000"};

	/**
	 * Five slots, filled from the resource bundle when the combo boxes are set up.
	 */
	private String parity[] = new String[5];
    
    /**
     * Starts as RET_CANCEL so a dialog closed any way other than a successful OK reports cancel.
     */
    private int returnStatus = RET_CANCEL;
    
    private JPanel buttonPanel;
    private JButton okButton;
    private JButton cancelButton;
    private JPanel portPanel;
    private JLabel portLabel;
    private JComboBox portBox;
    private JLabel baudRateLabel;
    private JComboBox baudRateBox;
    private JLabel dataBitsLabel;
    private JComboBox dataBitsBox;
    private JLabel stopBitsLabel;
    private JComboBox stopBitsBox;
    private JLabel parityLabel;
    private JComboBox parityBox;
    private JLabel flowControlLabel;
    private JComboBox flowControlBox;
    
}
