/*
 * Keeps one series of OzoneData samples per sensor and draws each series as a polyline in that
 * sensor's graph colour, with a colour legend below the plot. The series live in a Hashtable keyed
 * by sensor. addNewOzoneData appends a sample to the series of the sensor with the same id. A
 * sample later than the window end first empties every series and starts a new 8-hour window at
 * that sample's time. drawSensorLabels records each legend square's bounds on the sensor, and
 * mouseClicked tests those bounds, so clicks only hit squares after a paint. A chosen colour is
 * stored in the sensor's properties and sent through the main frame's RMI local server.
 */
package com.braratec.local.client.util;

import com.braratec.local.client.AeroQualMainFrame;
import com.braratec.local.client.OzoneSensor;
import com.braratec.util.OzoneData;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JColorChooser;

public class GroupGraphicsPanel extends GraphicsPanel{
	private Vector sensorList;
	private Color[] colorList;
	
	private Hashtable dataTable;
	
	private AeroQualMainFrame parent;
	
	public GroupGraphicsPanel(AeroQualMainFrame parent, long maxX, long minX, long xUnit, float maxY, float minY, float yUnit, Vector sensorList ) {
		super(parent, maxX, minX, xUnit, maxY, minY, yUnit, 10000, 10000);
		this.parent = parent;
		
		this.colorList = colorList;
		this.sensorList = sensorList;
		
		// Series are created only here, one per sensor in the list, so later samples whose sensor
		// id matches none of these sensors are dropped.
		dataTable = new Hashtable();
		for(int i=0;i<sensorList.size();i++){
			dataTable.put(sensorList.elementAt(i), new Vector());
		}
		
		// The legend rows start 25 pixels below Y_BASE, so this base value fixes both the plot
		// bottom and where the legend sits.
		Y_BASE = 310;
	}
	
	/**Draw graph.
	 * @param g2
	 */
	protected void drawOzoneGraph(Graphics2D g2, boolean bound) {
        /* draw select area */
        drawSelectArea(g2);
        
		/* draw axis */
		drawAxis(g2, 0, 0);
		
		/* draw graph for average of current samples */		
		drawAverageLine(g2);
		
		// The sensor legend is drawn last, and this also refreshes the label bounds that
		// mouseClicked tests.
		drawLabels(g2, 0, 0, bound);
		
		drawSensorLabels(g2);
	}
	
	/**Draw the graph for the average of current selected samples.
	 * @param g2
	 */
	protected void drawAverageLine(Graphics2D g2){
		// Each pair of neighbouring samples i and i+1 becomes one segment. Time is scaled from
		// [minX, maxX] onto [X_LEFT, X_RIGHT], and the value from [minY, maxY] onto [Y_BASE,
		// Y_TOP], inverted so larger values sit higher. The +0.5 rounds to the nearest pixel. For
		// example, a value of 100 on a 0..200 scale lands halfway between Y_BASE and Y_TOP. Both
		// mappings divide by the range width, so maxX must differ from minX and maxY from minY.
		int x, y;
		int lastX, lastY;

		x = X_LEFT;
		lastY = Y_BASE;
		
		// Hashtable key order is not fixed, so where lines overlap, which sensor is drawn on top
		// can vary.
		Enumeration sensorEnum = dataTable.keys();
		while (sensorEnum.hasMoreElements()){
			OzoneSensor sensor = (OzoneSensor)sensorEnum.nextElement();
			Vector v = (Vector)dataTable.get(sensor);

			g2.setColor(new Color(sensor.getSensorProperties().getGraphColor()));
			
			// A series with fewer than two samples draws nothing.
			for (int i=0; i<v.size()-1; ++i) {
				OzoneData od = (OzoneData)v.elementAt(i);
				OzoneData od1;
				if (i+1 < v.size()) {
					od1 = (OzoneData)v.elementAt(i+1);
				} else {
					break;
				}
				
				float y1 = convertByUnitName(od.getOzone());
				y =  Y_BASE-(int)(((y1-minY)/(maxY-minY))*(Y_BASE-Y_TOP)+0.5);
				
				x = (int)((float)(od.getTimeStamp()-minX)/(maxX-minX)*(X_RIGHT-X_LEFT)+0.5);
				x += X_LEFT;
				
				// Only the start point is clamped to the left edge; a segment is drawn only when
				// its end point lies inside the plot horizontally.
				if (x < X_LEFT)
					x = X_LEFT;
				lastX = x;
				lastY = y;
						
				y1 = convertByUnitName(((OzoneData)v.elementAt(i+1)).getOzone());		
				/* calculate to draw item i+1 */					
				x = X_LEFT+(int)((double)(X_RIGHT-X_LEFT)/(maxX-minX)*(od1.getTimeStamp()-minX)+0.5);
				y = Y_BASE-(int)((double)(Y_BASE-Y_TOP)/(maxY-minY)*(y1-minY)+0.5);
					
				if(x >=X_LEFT && x <= X_RIGHT)
					g2.drawLine(lastX, lastY, x, y);
				lastX = x;
				lastY = y;
			}
		}		
	}
	
	/**
	 * Side length of a legend square in pixels; rows are spaced SIZE plus 5 pixels apart.
	 */
	int SIZE = 10;
	/**Draw the sensors' labels.
	 * @param g
	 */
	private void drawSensorLabels(Graphics2D g){
		g.setFont(new Font("SansSerif", Font.PLAIN, 12));
		int index = 0;
		int xBase = 0;
		for(int i = 0; i < sensorList.size(); i++){
			OzoneSensor ozoneSensor = (OzoneSensor) sensorList.elementAt(i);
			g.setColor(new Color(ozoneSensor.getSensorProperties().getGraphColor()));
			// The first four sensors go in the left column and the rest in a column starting at
			// half the panel width, with the row index restarting at 0. For example, i = 5 gives
			// index 1 and a top of Y_BASE + 25 + 10 + 10 = Y_BASE + 45.
			if(i > 3){
				index = i - 4;
				xBase = getWidth()/2;
			}else{
				index = i;
			}
			// These bounds are what isChooseLabelColor checks when the panel is clicked.
			ozoneSensor.setLabelBounds(X_LEFT + xBase, Y_BASE + 25 + SIZE * index + 5 * (index + 1), SIZE, SIZE);
			g.fillRect(X_LEFT + xBase, Y_BASE + 25 + SIZE * index + 5 * (index + 1), SIZE, SIZE);		
			g.setColor(Color.black);
			g.drawRect(X_LEFT + xBase, Y_BASE + 25 + SIZE * index + 5 * (index + 1), SIZE, SIZE);
			// The text baseline is level with the square's bottom edge, 20 pixels right of the
			// square's left edge.
			g.drawString(ozoneSensor.toString(), X_LEFT + 20 + xBase, Y_BASE + 25 + SIZE * index + SIZE + 5 * (index + 1));
		}
	}

	/**Add a new Ozone sample to graph.
	 * @param od
	 */
	public void addNewOzoneData(OzoneData od){
		// The window is reset before the sample is stored, so the sample becomes the first point
		// of the new window.
		if(od.getTimeStamp() > defaultMaxX)
			resetGraph(od.getTimeStamp());
		
		Enumeration sensorEnum = dataTable.keys();
		while (sensorEnum.hasMoreElements()){
			OzoneSensor sensor = (OzoneSensor)sensorEnum.nextElement();
			// Sensors are matched by id, and only the first match takes the sample.
			if(od.getSensorId() == sensor.getSensorId()){
				((Vector)dataTable.get(sensor)).addElement(od);
				break;
			}
		}
		
		repaint();
	}
	
	/**Assign ozonedata history to the sensor with the given sensor id.
	 * @param v
	 * @param sensorIndex
	 */
	public void setOzoneDataBySensor(Vector v, int sensorIndex){
		
		Enumeration sensorEnum = dataTable.keys();
		while (sensorEnum.hasMoreElements()){
			OzoneSensor sensor = (OzoneSensor)sensorEnum.nextElement();
			if(sensorIndex == sensor.getSensorId()){
				// The caller's Vector itself becomes the series, so later samples are appended to
				// it and resetGraph empties it. If no sensor has this id, nothing changes but the
				// panel still repaints.
				dataTable.put(sensor, v);
				break;
			}
		}
		
		repaint();
	}
	
	/* Clear data */
	public void clearGraphData(){
		Enumeration sensorEnum = dataTable.keys();
		while (sensorEnum.hasMoreElements()){
			OzoneSensor sensor = (OzoneSensor)sensorEnum.nextElement();
			// Only values of existing keys are replaced, so the key enumeration stays valid.
			dataTable.put(sensor, new Vector());
		}

		repaint();
	}
	
	/**Reset the graph when data beyond the current range arrives.
	 * @param newMinX
	 */
	protected void resetGraph(long newMinX) {
		// Series are emptied in place rather than replaced. The new window runs from newMinX to
		// newMinX plus 8 hours. No repaint happens here; addNewOzoneData repaints after adding.
		Enumeration sensorEnum = dataTable.keys();
		while (sensorEnum.hasMoreElements()){
			OzoneSensor sensor = (OzoneSensor)sensorEnum.nextElement();
			Vector v = (Vector)dataTable.get(sensor);
			v.removeAllElements();
		}

		defaultMinX = newMinX;
		maxX = minX = defaultMinX;
		maxX = defaultMaxX = defaultMinX+28800000; /* 8 hours*/
	}
	
	/**Config this histery graph internally.
	 * 
	 */
	protected void doReconfig() {
		ComponentHelper.setComponentLocation(new GraphConfigureDialog(owner, this, true));
	}

	public void mouseClicked(MouseEvent me) {

		Point p = me.getPoint();
		
		for(int i = 0; i < sensorList.size(); i++){
			OzoneSensor ozoneSensor = (OzoneSensor) sensorList.elementAt(i);
			// The first sensor whose label square contains the click gets the chooser.
			if(ozoneSensor.isChooseLabelColor(p)){
				System.out.println("Mouse clicked label color rectangle....");
				showColorChooser(ozoneSensor);
				break;
			}
		}
	}
	
	/**Show the color chooser dialog to select a color.
	 * Assign the color to the panel.
	 */
	private void showColorChooser(OzoneSensor ozoneSensor){
		JColorChooser tcc = new JColorChooser();
		Color select = JColorChooser.showDialog(this, "Graph Color", new Color(ozoneSensor.getSensorProperties().getGraphColor()));
		// showDialog returns null when the user cancels, which leaves the colour as it was.
		if(select == null)
			return;
		// The colour changes and repaints locally before the server call, so if sending fails,
		// only the stack trace is printed and the local change stays.
		ozoneSensor.getSensorProperties().setGraphColor(select.getRGB());		
		repaint();
		
		try{
			parent.getRMILocalServer().setSensor(ozoneSensor);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
