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
    public static final int RET_CANCEL = 0;
    public static final int RET_OK = 1;
       
    private AeroQualMainFrame parent;
    
    private ResourceBundle resources;
    
    /** Creates new form PortSetupDialog */
    public PortSetupDialog(Frame parent, boolean modal)
    {       
        super(parent, modal);
        this.parent = (AeroQualMainFrame)parent;
        resources = ((AeroQualMainFrame)parent).getResourceBundle();
        initComponents();
        
        initComboBox();
        
        pack();
    }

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
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jComboBox1 = new JComboBox();
        jLabel2 = new JLabel();
        jComboBox2 = new JComboBox();
        jLabel3 = new JLabel();
        jComboBox3 = new JComboBox();
        jLabel4 = new JLabel();
        jComboBox4 = new JComboBox();
        jLabel5 = new JLabel();
        jComboBox5 = new JComboBox();
        jLabel6 = new JLabel();
        jComboBox6 = new JComboBox();
        
        getContentPane().setLayout(new GridBagLayout());

        setTitle(resources.getString("main.frame.menu.setting"));
        setResizable(false);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                closeDialog(e);
            }
        });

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
        getContentPane().add(buttonPanel, gridBagConstraints1);

        jPanel1.setLayout(new GridBagLayout());

        jPanel1.setBorder(new TitledBorder(resources.getString("comm.port.dialog.title")));
        jLabel1.setText(resources.getString("comm.port.dialog.port.label"));
        jLabel1.setHorizontalAlignment(SwingConstants.LEFT);
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.insets = new Insets(5, 5, 0, 5);
        gridBagConstraints2.anchor = GridBagConstraints.WEST;
        jPanel1.add(jLabel1, gridBagConstraints2);

        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.insets = new Insets(5, 0, 0, 5);
        jPanel1.add(jComboBox1, gridBagConstraints3);

        jLabel2.setText(resources.getString("comm.port.dialog.baud.rate.label"));
        jLabel2.setHorizontalAlignment(SwingConstants.LEFT);
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 1;
        gridBagConstraints4.insets = new Insets(5, 5, 0, 5);
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        jPanel1.add(jLabel2, gridBagConstraints4);

        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 1;
        gridBagConstraints5.gridy = 1;
        gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints5.insets = new Insets(5, 0, 0, 5);
        jPanel1.add(jComboBox2, gridBagConstraints5);

        jLabel3.setText(resources.getString("comm.port.dialog.data.bits.label"));
        jLabel3.setHorizontalAlignment(SwingConstants.LEFT);
        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 0;
        gridBagConstraints6.gridy = 2;
        gridBagConstraints6.insets = new Insets(5, 5, 0, 5);
        gridBagConstraints6.anchor = GridBagConstraints.WEST;
        jPanel1.add(jLabel3, gridBagConstraints6);

        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.gridx = 1;
        gridBagConstraints7.gridy = 2;
        gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints7.insets = new Insets(5, 0, 0, 5);
        jPanel1.add(jComboBox3, gridBagConstraints7);

        jLabel4.setText(resources.getString("comm.port.dialog.stop.bits.label"));
        jLabel4.setHorizontalAlignment(SwingConstants.LEFT);
        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.gridx = 0;
        gridBagConstraints8.gridy = 3;
        gridBagConstraints8.insets = new Insets(5, 5, 0, 5);
        gridBagConstraints8.anchor = GridBagConstraints.WEST;
        jPanel1.add(jLabel4, gridBagConstraints8);

        GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
        gridBagConstraints9.gridx = 1;
        gridBagConstraints9.gridy = 3;
        gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints9.insets = new Insets(5, 0, 0, 5);
        jPanel1.add(jComboBox4, gridBagConstraints9);

        jLabel5.setText(resources.getString("comm.port.dialog.parity.label"));
        jLabel5.setHorizontalAlignment(SwingConstants.LEFT);
        GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.gridx = 0;
        gridBagConstraints10.gridy = 4;
        gridBagConstraints10.insets = new Insets(5, 5, 0, 5);
        gridBagConstraints10.anchor = GridBagConstraints.WEST;
        jPanel1.add(jLabel5, gridBagConstraints10);

        GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
        gridBagConstraints11.gridx = 1;
        gridBagConstraints11.gridy = 4;
        gridBagConstraints11.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints11.insets = new Insets(5, 0, 0, 5);
        jPanel1.add(jComboBox5, gridBagConstraints11);

        jLabel6.setText(resources.getString("comm.port.dialog.flow.control.label"));
        jLabel6.setHorizontalAlignment(SwingConstants.LEFT);
        GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
        gridBagConstraints12.gridx = 0;
        gridBagConstraints12.gridy = 5;
        gridBagConstraints12.insets = new Insets(5, 5, 5, 5);
        gridBagConstraints12.anchor = GridBagConstraints.WEST;
        jPanel1.add(jLabel6, gridBagConstraints12);

        GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
        gridBagConstraints13.gridx = 1;
        gridBagConstraints13.gridy = 5;
        gridBagConstraints13.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints13.insets = new Insets(5, 0, 5, 5);
        jPanel1.add(jComboBox6, gridBagConstraints13);

        GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
        gridBagConstraints14.fill = GridBagConstraints.BOTH;
        gridBagConstraints14.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(jPanel1, gridBagConstraints14);

    }

    private void initComboBox()
    {
    	for(int i = 1; i < 17; i++) {
    		jComboBox1.addItem("COM" + i);
    	}
    	
    	// baud rate
    	for(int i = 0; i < baudRate.length; i++) {
    		jComboBox2.addItem(baudRate[i]);
    	}
    	
    	jComboBox2.setSelectedIndex(4);
    	
    	// data bits
    	for (int i = 5; i < 9; i++) {
    		jComboBox3.addItem(i + "");
    	}
    	
    	jComboBox3.setSelectedIndex(3);
    	
    	//stop bits
    	jComboBox4.addItem("1");
    	jComboBox4.addItem("1.5");
    	jComboBox4.addItem("2");
    	
    	//parity
    	for (int i = 0; i < parity.length; i++) {
    		parity[i] = resources.getString("comm.port.parity.item" + i); 
    		jComboBox5.addItem(parity[i]);    		
    	}
 
    	//flow control
    	jComboBox6.addItem(resources.getString("label.none"));
    	jComboBox6.addItem(resources.getString("label.hardware"));
    	jComboBox6.addItem(resources.getString("label.software") + "           ");

    	loadPortConfig();    	
    }
    
    private void loadPortConfig()
    {
    	try {
    		Properties config = new Properties();    	
        	File path = new File(".");
        	String theDir = path.getAbsolutePath();
        	theDir += "/resources/";    
        	FileInputStream f = new FileInputStream(theDir+"parameter.ini");
        	try {
        		config.load(f);
        	} finally {
        		f.close();
        	}
    	
    		Object item = config.get("port");
    		jComboBox1.setSelectedItem(item);
    	
    		item = config.get("baud_rate");
    		jComboBox2.setSelectedItem(item);
    	
    		item = config.get("data_bits");
    		jComboBox3.setSelectedItem(item);
    	
    		item = config.get("stop_bits");
    		jComboBox4.setSelectedItem(item);
    	
    		item = config.get("parity");
    		jComboBox5.setSelectedItem(item);
    	
    		item = config.get("flow_control");
    		jComboBox6.setSelectedItem(item);
    	} catch (Exception e) {
    		
    	}
    }
    
    private void okButtonActionPerformed(ActionEvent evt)
    {
        if (!storeConfig())
            return;
        
        parent.reconfigPort();
		doClose(RET_OK);
    }

    private boolean storeConfig()
    {
		try {
			Properties config = new Properties();
    		config.put("port", jComboBox1.getSelectedItem());
    		config.put("baud_rate", jComboBox2.getSelectedItem());
    		config.put("data_bits", jComboBox3.getSelectedItem());
    		config.put("stop_bits", jComboBox4.getSelectedItem());
    		config.put("parity", jComboBox5.getSelectedItem());
    		config.put("flow_control", jComboBox6.getSelectedItem());
    	   		
    		File path = new File(".");
    		String theDir = path.getAbsolutePath();
    		theDir += "/resources/";    		
    		FileOutputStream f = new FileOutputStream(theDir+"parameter.ini");
    		try {
    			config.store(f, "Com port properties of the system");
    		} finally {
    			f.close();
    		}
		} catch(Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage(),
					resources.getString("title.warning"), JOptionPane.ERROR_MESSAGE);
			return false;
		}  	
		return true;
    }
    
    private void cancelButtonActionPerformed(ActionEvent evt)
    {
        doClose(RET_CANCEL);
    }

    /** Closes the dialog */
    private void closeDialog(WindowEvent evt)
    {
        doClose(RET_CANCEL);
    }

    private void doClose(int retStatus)
    {
        returnStatus = retStatus;
       
        setVisible(false);
        dispose();
    }
    
	private String baudRate[] = {"1200", "2400", "4800", "9600", "14400", "19200",
							       "38400", "56000", "57600", "115200", "128000", "256000"};

	private String parity[] = new String[5];
    
    private int returnStatus = RET_CANCEL;
    
    private JPanel buttonPanel;
    private JButton okButton;
    private JButton cancelButton;
    private JPanel jPanel1;
    private JLabel jLabel1;
    private JComboBox jComboBox1;
    private JLabel jLabel2;
    private JComboBox jComboBox2;
    private JLabel jLabel3;
    private JComboBox jComboBox3;
    private JLabel jLabel4;
    private JComboBox jComboBox4;
    private JLabel jLabel5;
    private JComboBox jComboBox5;
    private JLabel jLabel6;
    private JComboBox jComboBox6;
    
}
