/*
 * Provides the form for one sensor port's general settings. It covers the group (only when
 * creating a port), the base type, port ID, port name, location, the connected sensor's name and
 * version, and the logging frequency. The editing constructor is used by SensorPropertiesDialog,
 * and the creating constructor receives the group list and the group to preselect. getSensorData
 * validates the form and builds a SensorData, and setSensorData fills the form from an
 * OzoneSensor. downloadVersion starts a VersionDownloadThread that reports back through setVersion
 * and setConvertFactor. The display type and conversion factor have no fields on screen; they are
 * kept in members and copied into every SensorData this panel builds.
 */
package com.braratec.local.client;

import com.braratec.util.GroupData;
import com.braratec.util.SensorData;
import com.braratec.util.SensorProperties;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

public class SensorGeneralPanel extends JPanel
{
	private AeroQualMainFrame parent;
	private ResourceBundle resources;

	private JTextField nameField;
	private JTextField locationField;
	private JTextField serialNoField;
	private JTextField idField;
	private JTextArea description;
	private JTextField sensorNameField;
	private JTextField  versionField;
	/**
	 * Starts at 1 and is replaced by setSensorData or by a downloaded version reply; it is only
	 * passed through into SensorData.
	 */
	private byte dispalyType = 1;
	/**
	 * Starts at 2 and is replaced by setSensorData or by the factor that the download thread
	 * reports through setConvertFactor.
	 */
	private float ppmConvertFactor = 2;    
	private JSpinner  rateField;
	private boolean  create = false;
	/**
	 * Set by setSensorData, then replaced in downloadVersion by a new OzoneSensor built from the
	 * current field values.
	 */
	private OzoneSensor sensor = null;
	private JRadioButton s900Button,s905Button;
	private JComboBox groupBox;
	/**
	 * Stays null when the panel is built with the creating constructor; the download thread checks
	 * for null before each use.
	 */
	private SensorPropertiesDialog properiesDialog;
	/**
	 * Only used when create is true: initComp builds the combo box from it and getSensorData maps
	 * the combo index back to the list element. The list's order must therefore stay unchanged
	 * while the panel is open.
	 */
	private Vector allGroupList;
	private int groupId;
	
	private VersionDownloadThread versionThread;
	
	/**
	 * Editing constructor. Any exception from initComp is printed and swallowed, so the panel may
	 * be left partly built.
	 */
	public SensorGeneralPanel(AeroQualMainFrame parent, SensorPropertiesDialog properiesDialog,ResourceBundle resources, boolean create)
	{
		this.parent = parent;
		this.properiesDialog = properiesDialog;
		this.resources = resources;
		this.create = create;
		try
		{
			initComp();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}
	/**
	 * Creating constructor: the group combo box is built from allGroupList with groupId
	 * preselected, and a new port ID is proposed from the server.
	 */
	public SensorGeneralPanel(AeroQualMainFrame parent, Vector allGroupList, int groupId, ResourceBundle resources, boolean create)
	{
		this.parent = parent;
		this.allGroupList = allGroupList;
		this.groupId = groupId;
		this.resources = resources;
		this.create = create;
		
		try
		{
			initComp();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Each row puts its label in column 0 at row i and its field in column 1 at row i++, so rows
	 * added conditionally shift every later row down.
	 */
	private void initComp() throws Exception
	{
		setLayout(new GridBagLayout());
		
		int i= 0;
		JLabel groupLabel = new JLabel("Select group: ");
		// If no group in the list has the given groupId, the loop never selects one and the combo
		// box keeps its default selection.
		if( create )
		{
			groupBox = new JComboBox(allGroupList);
			for( int j = 0; j < allGroupList.size(); j++ )
			{
				if(((GroupData)allGroupList.elementAt(j)).getGroupId() == groupId )
				{
					groupBox.setSelectedIndex(j);
					break;
				}
			}
			add(groupLabel, new GridBagConstraints(0,i,1,1,0,0
	            ,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(10,5,5,5), 0, 0));
			add(groupBox, new GridBagConstraints(1,i++,1,1,1,0
	            ,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(10,5,5,5), 0, 0));
		}
		
		JLabel baseTypeLabel = new JLabel("Port Base Type: ");
		
		add(baseTypeLabel, new GridBagConstraints(0,i,1,1,0,0
                ,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));
		add(baseTypePanel(), new GridBagConstraints(1,i++,1,1,1,0
                ,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0));
		
		
		JLabel idLabel = new JLabel("Port ID: ");
		idField = new JTextField();
		idField.addFocusListener( new FocusAdapter() {
								public void focusLost( FocusEvent e ) 
								{
									validIdField();
								}
							} 
							);
		
		idField.setColumns(10);
							
		add(idLabel, new GridBagConstraints(0,i,1,1,0,0
                ,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(10,5,5,5), 0, 0));
		add(idField, new GridBagConstraints(1,i++,1,1,1,0
                ,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(10,5,5,5), 0, 0));
		
		JLabel nameLabel = new JLabel("Port Name: ");
		// idField is still empty here, so the name is rewritten in the create branch once an ID is
		// proposed. In edit mode setSensorData overwrites it.
		nameField = new JTextField("Port " + idField.getText());
		nameField.grabFocus();
		add(nameLabel, new GridBagConstraints(0,i,1,1,0,0
                ,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));
		add(nameField, new GridBagConstraints(1,i++,1,1,1,0
                ,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0));

		JLabel locationLabel = new JLabel("Location: ");
		locationField = new JTextField();
		add(locationLabel, new GridBagConstraints(0,i,1,1,0,0
                ,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));
		add(locationField, new GridBagConstraints(1,i++,1,1,1,0
                ,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0));
		
		// versionPanel spans both columns. It also creates sensorNameField and versionField, which
		// must exist before the edit-mode block below makes them read-only.
		add( versionPanel(), new GridBagConstraints(0,i++,2,1,1,0
                ,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0));
		
		JLabel rateLabel = new JLabel("Logging frequency: ");
		
		// Starts at 10 and is limited to 1 through 720 (12*60) in steps of 1. Its value is an
		// Integer, which getSensorData casts directly.
		rateField = new JSpinner( new SpinnerNumberModel(10,1,12*60,1 ));
		rateField.setToolTipText(resources.getString("prefer.dialog.logging.interval.tooltip"));
		add(rateLabel, new GridBagConstraints(0,i,1,1,0,0
                ,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(15,5,5,5), 0, 0));
		add(rateField, new GridBagConstraints(1,i++,1,1,1,0
                ,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(15,5,5,5), 0, 0));
		
		JLabel fillerLabel = new JLabel();
		
		// An empty spacer spanning two columns and four rows, with a 60-pixel top inset, leaves
		// blank space below the last real row.
		add(fillerLabel, new GridBagConstraints(0,i,2,4,0,0
                ,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(60,5,5,5), 0, 0));
		
		// When editing, the ID and the connected sensor's name and version are read-only; the
		// latter two are filled from the device by the download thread.
		if( !create )
		{
			idField.setEditable(false);
			sensorNameField.setEditable(false);
			versionField.setEditable(false);
		}
		else
		{
			try
			{
				// Proposes one more than the highest sensor ID known to the local server. For
				// example, a maximum of 7 gives ID 8 and name "Port 8". If the call throws, the ID
				// stays empty and getSensorData will refuse it.
				int maxSensorId = parent.getRMILocalServer().findMaxSensorID();
				idField.setText("" + ( maxSensorId + 1));
				nameField.setText("Port " + idField.getText());
			}
			catch(Exception e )
			{
				e.printStackTrace();
			}
			idField.setToolTipText("Please input integer value 1-255");
		}
		
	}
	
	/**
	 * The two radio buttons share a ButtonGroup, so only one can be selected at a time. The first
	 * is preselected, so a new port defaults to it, and getSensorData stores true for the base
	 * type exactly when the first button is selected.
	 */
	private JPanel baseTypePanel()
	{
		JPanel panel = new JPanel();
		
		panel.setLayout(new GridBagLayout());
		s900Button = new JRadioButton("S900 Base");
		s905Button =new JRadioButton("S905 Base");
		ButtonGroup group = new ButtonGroup();
		group.add(s900Button);
		group.add(s905Button);
		s900Button.setSelected(true);
		
		panel.add(s900Button, new GridBagConstraints(0,0,1,1,0,0
                ,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(0,0,0,5), 0, 0));
		panel.add(s905Button, new GridBagConstraints(1,0,1,1,0,0
                ,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(0,0,0,5), 0, 0));
        
		return panel;
	}
	
	/**
	 * The 55-pixel left inset on both fields pushes them clear of their labels so the name and
	 * version fields line up.
	 */
	private JPanel versionPanel()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		panel.setBorder(new TitledBorder("Connected sensor"));
		
		JLabel nameLabel = new JLabel("Name: ");
		sensorNameField = new JTextField(7);
		panel.add(nameLabel, new GridBagConstraints(0,0,1,1,0,0
                ,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(0,5,5,5), 0, 0));
		panel.add(sensorNameField, new GridBagConstraints(1,0,1,1,1,0
                ,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(0,55,5,5), 0, 0));
		
		JLabel versionLabel = new JLabel("Version: ");
		versionField = new JTextField(2);
		panel.add(versionLabel, new GridBagConstraints(0,1,1,1,0,0
                ,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(0,5,5,5), 0, 0));
		panel.add(versionField, new GridBagConstraints(1,1,1,1,1,0
                ,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(0,55,5,5), 0, 0));
        
		return panel;
	}
	
	
	/**
	 * Runs when the ID field loses focus. A value outside 1 to 255 triggers the range message and
	 * the field is reset to "1". Text that is not an integer, for example "abc", throws
	 * NumberFormatException, which is caught; the format message is then shown and the field is
	 * also reset to "1".
	 */
	private void validIdField()
	{
		int id = 0;
		try
		{
			id = Integer.parseInt(this.idField.getText().trim());
			
			if( id  > 255 || id < 1)
			{
				JOptionPane.showMessageDialog(this,"ID can not be Zero or greater than 255!!");
				idField.setText("1");
			}
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(this,"Port ID value format is not correct!!");
			idField.setText("1");
		}
	}
    
    /**
     * Returns null after showing a warning when the ID is empty, not an integer, or outside 1 to
     * 255, so callers must check for null. Otherwise it builds a new SensorData from the fields,
     * with fixed description and serial-number strings.
     */
    public SensorData getSensorData() 
    {
        String sensorIdStr = idField.getText().trim();
		if( sensorIdStr.equals(""))
		{		
			showWarningMessage("Port ID can't be empty!");
			return null;
		}
	
		int sensorId = 1;
		
		try
		{
			sensorId = Integer.parseInt(sensorIdStr);
			
			if( sensorId > 255 || sensorId < 1 )
			{
				showWarningMessage("Port ID value is not correct!");
				return null;
			}
			System.out.println("Sensor id int value: " + sensorId);
		}
		catch(Exception e ) 
		{
		    showWarningMessage("Port ID value is not correct!");
			return null;
		}
		
		String portName = nameField.getText();
        String location = locationField.getText();
        String desc = "desc";
        String serialNo =   "serialNo";
        SensorData sensorInfo = new SensorData(sensorId, portName, location, desc, serialNo);
        SensorProperties properties = sensorInfo.getSensorProperties();
        properties.setSampleRate(((Integer)rateField.getValue()).intValue());
        sensorInfo.setSensorName(sensorNameField.getText());
        
        // The group is only set when creating; the selected combo index is used directly as an
        // index into allGroupList.
        if( create )
        	sensorInfo.setGroupId(((GroupData)allGroupList.elementAt(groupBox.getSelectedIndex())).getGroupId());
        
        // An empty or non-numeric version, or one beyond a byte's range, makes Byte.parseByte
        // throw; the exception is ignored, so the version stays 0.
        int version = 0;
        try
        {
        	version = Byte.parseByte(versionField.getText().trim());
        }
        catch(NumberFormatException e )
        {
        	
        }
        sensorInfo.setSensorVersion((byte)version);
        
        sensorInfo.setDisplayType(dispalyType);
        sensorInfo.setConvertFactor(ppmConvertFactor);
        
        // True exactly when the first base-type radio button is selected.
        sensorInfo.setBaseType(s900Button.isSelected());
        System.out.println("The base type is S900: " + sensorInfo.isS900Base());
        return sensorInfo;
    }
    

	private void showWarningMessage(String msg)
	{
		JOptionPane.showMessageDialog(this, msg, "Warning", JOptionPane.WARNING_MESSAGE);
	}
	
    
    /**
     * sensor must not be null. The display type and conversion factor are kept so that
     * getSensorData returns them unchanged unless a download replaces them.
     */
    public void setSensorData(OzoneSensor sensor) 
    {
    	this.sensor = sensor;
    	
		idField.setText("" + sensor.getSensorId());
        nameField.setText(sensor.getPortName());
        locationField.setText(sensor.getSensorLocation());
		// Wrapped as an Integer to match the spinner model's value type, which getSensorData casts
		// back.
		rateField.setValue(new Integer(sensor.getSensorProperties().getSampleRate()));  
        sensorNameField.setText( sensor.getSensorName() );
        versionField.setText(""+sensor.getSensorVersion());

        dispalyType = sensor.getDisplayType();
        ppmConvertFactor = sensor.getConvertFactor();
        System.out.println("The base type is S900: " + sensor.isS900Base());
        
        if( sensor.isS900Base())
        	s900Button.setSelected(true);
        else
        	s905Button.setSelected(true);
    }
    
    public void setSensorProperty(String name, String location)
	{
		idField.setText(name.toUpperCase());
	}
	
	/**
	 * If the form is invalid, getSensorData has already shown its warning and nothing starts.
	 * Otherwise a fresh OzoneSensor is built from the current fields and queried on the parent
	 * frame's serial port, and any earlier thread reference is replaced.
	 */
	public void downloadVersion()
	{
		if( getSensorData() == null )
			return;
		
		sensor = new OzoneSensor(getSensorData(), null);
        versionThread = new VersionDownloadThread(this,parent.getCommPort(),properiesDialog, sensor);
        versionThread.start();
	}
	
	/**
	 * Called by the download thread once a version reply passes its checksum. It fills the
	 * read-only fields, stores the display type, and then interrupts the thread and drops its
	 * reference through stopVersionThread.
	 */
	public void setVersion(byte version, String sensorName, byte dpyType)
	{
		this.sensorNameField.setText(sensorName);
		this.versionField.setText(""+version);
		this.dispalyType = dpyType;
		
		stopVersionThread();
	}
	
	/**
	 * Called by the download thread with the factor decoded from the sensor's reply; getSensorData
	 * copies it into SensorData.
	 */
	public void setConvertFactor(float factor)
	{
		System.out.println("Got ppm to mg/3 convertor factor" + factor);
		this.ppmConvertFactor = factor;
	}
	
	/**
	 * Does nothing when no thread is referenced; otherwise it interrupts the thread and clears the
	 * reference, so calling it twice is harmless.
	 */
	public void stopVersionThread()
	{
	    if( versionThread != null )
	    {
	        versionThread.interrupt();
	        versionThread = null;
	    }
	}
}
