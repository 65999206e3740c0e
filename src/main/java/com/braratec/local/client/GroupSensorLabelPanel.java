/*
 * Draws a fixed 200 by 65 pixel legend for a sensor list, laid out in two columns. Each entry is a
 * square filled with that sensor's graph colour, outlined in black, with the sensor's name beside
 * it.
 */
package com.braratec.local.client;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.JPanel;

public class GroupSensorLabelPanel extends JPanel{
		
	private Vector sensorList;
	private int MAX_WIDTH = 200;
	private int MAX_HEIGHT = 65;
	
	public GroupSensorLabelPanel(Vector sensorList){
			
		this.sensorList = sensorList;
		
		setPreferredSize(new Dimension(MAX_WIDTH, MAX_HEIGHT));
		setMaximumSize(new Dimension(MAX_WIDTH, MAX_HEIGHT));
		setMinimumSize(new Dimension(MAX_WIDTH, MAX_HEIGHT));
	}

	
	protected void paintComponent(Graphics g){
		super.paintComponent(g);
		
		drawLabels(g);
			
	}
	int SIZE = 10;
	
	private void drawLabels(Graphics g){
			g.setFont(new Font("SansSerif", Font.PLAIN, 12));
			OzoneSensor sensor;
			int row = 0;
			int forward = 0;
			// first four sensors in the left column, the rest in the right half
			for (int i=0; i<sensorList.size(); i++){
				sensor = (OzoneSensor)sensorList.elementAt(i);
				// The graph colour is stored as an int and turned into a Color for the fill.
				g.setColor(new Color(sensor.getSensorProperties().getGraphColor()));
				// Entries 0 to 3 fill the left column. From index 4 on, rows restart at 0 and
				// shift right by half the panel width, so the fifth sensor sits beside the first.
				if (i > 3){
					row = i - 4;
					forward = getWidth()/2;
				}else{
					row = i;
				}
				
				// The top edge is 15 * row + 5, giving rows at 5, 20, 35 and 50. The text
				// baseline, 10 pixels lower, lines up with the square's bottom edge.
				g.fillRect(30 + forward, 10 * row + 5 * (row+1), SIZE, SIZE);
				g.setColor(Color.black);
				g.drawRect(30 + forward, 10 * row + 5 * (row+1), SIZE, SIZE);
				g.drawString(sensor.toString(), 50 + forward, 10 * row + SIZE + 5 * (row+1));
			}
	}
	
}
