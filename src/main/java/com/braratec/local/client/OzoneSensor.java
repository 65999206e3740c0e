package com.braratec.local.client;

import com.braratec.local.client.rs232.SensorInfoRequester;
import com.braratec.util.OzoneData;
import com.braratec.util.SensorData;
import com.braratec.util.SensorProperties;
import com.braratec.util.SensorStateData;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.Icon;

/**
 * Client-side state of one ozone sensor: connection, logging, stand-by and view flags, the latest
 * readings, and the requester that polls the sensor.
 */
public class OzoneSensor extends SensorData
{
	protected Icon m_icon;

	protected Icon m_expandedIcon;
	
	private SensorInfoRequester infoRequestor;

	/**
	 * Each Sensor can start and stop logging data separately.  Therefore
	 * we need a flag to indicate that.  The flag is also used to determine
	 * whether to display the last collected value when the logging is not
	 * started for this sensor. For new sensor just connected, this flag
	 * will be true as well.
	 */
	private boolean loggingStarted = false;

	/**
	 * In case of aging and failure of the sensor, its measurement status is
	 * standing-by.
	 */
	private boolean standBy = false;	

	/**
	 * If the sensor real view is opened, this flag is true.
	 */
	private boolean realViewOpened = false;

	/**
	 * If the sensor graph view is opened, this flag is true.
	 */
	private boolean graphViewOpened = false;

	/**
	 * If the sensor table view is opened, this flag is true.
	 */
	private boolean tableViewOpened = false;

	/**
	 * If this flag is true, the sensor is connected to the
	 * communication port. Otherwise, it is not.
	 */
	private boolean connected = false;
	
	/**
	 * Counts requests without a reply. Reset by each received reading and checked by checkReply.
	 */
	private int notReplyCounter;
	
	// Collected ozone data from sensor
	private OzoneData ozoneData = new OzoneData();

	/**
	 * Fallback status text of the sensor.
	 */
	private String statusMessage = "Not Connected";
			
	/**
	 * Ozone Sensor location bound on the screen
	 */	
	private Rectangle labelBound = new Rectangle();
	
	private SensorStateData sensorStatus = new SensorStateData();

	////////////////////////////////////////////////////////////////////////////
	public OzoneSensor()
	{
		super();
		
		properties = new SensorProperties();
	}

	public OzoneSensor(SensorData data, Icon icon)
	{
		this(data, icon, null);
		
		m_icon = icon;
		m_expandedIcon = null;
	}
	
	public OzoneSensor(SensorData data, Icon icon, Icon expIcon)
	{
		super(data.getSensorId(), data.getPortName(), data.getSensorLocation(),
			  data.getSensorDescription(), data.getSerialNo());

		this.groupId = data.getGroupId();
		this.sensorName = data.getSensorName();
		this.sensorVersion = data.getSensorVersion();
		this.displayType = data.getDisplayType();
		this.ppmFactor = data.getConvertFactor();
		this.s900Base = data.isS900Base();
		this.setSensorProperties(data.getSensorProperties());
		m_icon = icon;
		m_expandedIcon = expIcon;		
	}
	

	/**
	 * Copies the descriptive fields only; the id, group id and properties of this sensor stay as
	 * they are.
	 */
	public void setSensorData(SensorData data)
	{
		this.portName = data.getPortName();
		this.location = data.getSensorLocation();
		this.desc = data.getSensorDescription();
		this.serialNo = data.getSerialNo();
		this.sensorName = data.getSensorName();		
		this.sensorVersion = data.getSensorVersion();
		this.displayType = data.getDisplayType();
		this.ppmFactor = data.getConvertFactor();
		this.s900Base = data.isS900Base();		
	}
	
	////////////////////////////////////////////////////////////////////////////
	// Accessor methods
	public Icon getIcon()
	{
		// With both icons set, a connected sensor shows the plain icon and a disconnected one the
		// expanded icon.
		if (m_expandedIcon != null)
			return connected ? m_icon : m_expandedIcon;
		else
			return m_icon;
	}
	
	public Icon getExpandedIcon()
	{
		return (m_expandedIcon != null) ? m_expandedIcon : m_icon;
	}
	
	////////////////////////////////////////////////////////////////////////////
	public boolean isRealViewOpened()
	{
		return realViewOpened;
	}
	
	public void setRealViewOpened(boolean isOpened)
	{
		realViewOpened = isOpened;	
	}
	
	public boolean isGraphViewOpened()
	{
		return graphViewOpened;
	}
	
	public void setGraphViewOpened(boolean isOpened)
	{
		graphViewOpened = isOpened;	
	}
	
	public boolean isTableViewOpened()
	{
		return tableViewOpened;
	}
	
	public void setTableViewOpened(boolean isOpened)
	{
		tableViewOpened = isOpened;	
	}	
	
	public boolean isLoggingStarted()
	{
		return loggingStarted;
	}

	/**
	 * When a sensor hasn't logging data,(loggingStarted=false, connected=false),
	 * you can't turn on this sensor logging.
	 */
	public void setLoggingStarted(boolean loggingStarted, AeroQualMainFrame client)
	{
		// For sensor id 256 with no client, only the flag changes and no requester is started or
		// stopped.
		if (sensorId == 256) {
			if (client == null) {
				this.loggingStarted = loggingStarted;
				return;
			}
		}

		// A disconnected sensor that isn't logging can't be switched on here.
		if ((!connected) && (!this.loggingStarted)) {
			return;
		}
		
		this.loggingStarted = loggingStarted;

		if (this.loggingStarted)
		{
			// Starting requires a non-null client. An existing requester is kept, so repeated
			// starts never create a second one.
			if (infoRequestor == null) 
			{		
				client.getCommPort().startReceiver();
				infoRequestor = new SensorInfoRequester(client, this);
				infoRequestor.start();						
			}	
		}		
		else
		{
			if (infoRequestor != null) 
			{
				// Dropping the requester lets the next start create a fresh one.
				infoRequestor.stopRequest();
				infoRequestor = null;	
			}
		}			
	}
	
	/**
	 * Sets the flag only; no requester is started or stopped.
	 */
	public void setLoggingByAll(boolean isStart)
	{
		loggingStarted = isStart;
	}

	public void pauseDataLogging()
	{
		if (infoRequestor != null) {
			infoRequestor.hangOnRequest();
		}
	}

	public void continueDataLogging()
	{
		if (infoRequestor != null) {
			infoRequestor.continueRequest();
		}
	}

	public boolean isStandingBy()
	{
		return standBy;
	}
	
	public void setStandBy(boolean isStanding)
	{
		// Sensor id 256 changes only the flag. For other sensors the change is ignored while
		// disconnected, and otherwise is mirrored into the current status.
		if (sensorId == 256) {
			standBy = isStanding;
			return;
		}

		if (!isConnected()) {
			return;
		}

		standBy = isStanding;
		sensorStatus.standingBy = standBy;
	}
	
	public boolean isConnected()
	{
		return connected;
	}

	public void setConnected(boolean connected)
	{
		this.connected = connected;
	}

	public void setOzoneData(OzoneData data)
	{
		// Any received reading counts as a reply and switches logging on.
		ozoneData = data;
		notReplyCounter = 0;
		loggingStarted = true;
		
		sensorStatus = data.getSensorStateData();
	}
	
	public OzoneData getOzoneData()
	{
		return ozoneData;
	}

	public void incNotReplyCounter()
	{
		notReplyCounter++;		
	}	
	
	public void checkReply()
	{
		// A failed or standing-by sensor keeps its connection state. Otherwise more than five
		// missed replies mark it disconnected: 6 disconnects, 5 still counts as connected.
		if (sensorStatus.isSensorFailed || sensorStatus.standingBy)
		{
			notReplyCounter = 0;
		} 
		else if (notReplyCounter > 5)
		{
			setConnected(false);	
		}
		else
		{
			setConnected(true);	
		}
	}
	
	public void setStatusMessage(String statusMessage)
	{
		this.statusMessage = statusMessage;			
	}
	
	public void updateStatus(SensorStateData sensorStatus)
	{
		this.sensorStatus = sensorStatus;		
	}
	
	public String getStatusMessage()
	{
		// Checked in priority order, so a disconnected sensor never reports failure or stand-by.
		if (!connected) {
			return "Not Connected";
		} 
		else if (sensorStatus.isSensorFailed) {
			return "Sensor Aging/Failure";
		} 
		else if (sensorStatus.standingBy) {
			return "Sensor Standing by";
		} 
		else if (loggingStarted) {
			return "Data logging now";
		} 
		else if (connected) {
			return "Connected";
		}

		return statusMessage;
	}
	
	public boolean isAlarmOn()
	{
		return properties.getAlarmOn();
	}
	
	public void setAlarmOn(boolean alarmOn)
	{
		// Ignored while disconnected.
		if (isConnected()) {
			properties.setAlarmOn(alarmOn);
		}		
	}
	
	public void setLabelBounds(int x, int y, int wid, int hgt)
	{
		labelBound.setBounds(x,y,wid,hgt);
	}
	
	public boolean isChooseLabelColor(Point pos)
	{
		// False until setLabelBounds is called, since the initial rectangle is empty.
		return labelBound.contains(pos);
	}
}
