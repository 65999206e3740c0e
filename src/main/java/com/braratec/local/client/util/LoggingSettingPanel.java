/*
 * Shows a "Logging settings" form with a unit choice, a logging interval spinner and a colour
 * swatch, and reads them back as a LoggingSettingData. With a sensor, the fields start from its
 * SensorProperties; without one, they keep their defaults and a random colour. The graph colour
 * lives only in the swatch field's background, so getLoggingSettingData reads it from there.
 */
package com.braratec.local.client.util;

import com.braratec.local.client.OzoneSensor;
import com.braratec.util.LoggingSettingData;
import com.braratec.util.SensorProperties;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

public class LoggingSettingPanel extends JPanel{
	
	private ResourceBundle resources;
	
	private JComboBox unitFieldBox; /* unit of Measure field */
	private JSpinner rateField; /* logging interval */
	private JTextField graphColorField; /* Graph color field */ 
	
	private OzoneSensor sensor;
	
	public LoggingSettingPanel(ResourceBundle res, OzoneSensor ozoneSensor) {
		resources = res;
		sensor = ozoneSensor;
		initComp();
		// Without a sensor, the fields keep their defaults: "ppm", an interval of 1 and a random
		// colour.
		if(ozoneSensor != null)
			setLoggingSetting(sensor.getSensorProperties());
	}
	
	/**Initialize the components of the panel.
	 * 
	 */
	private void initComp() {
		setLayout(new GridBagLayout());
		
		JPanel tab = new JPanel();
		tab.setLayout(new GridBagLayout());
		tab.setBorder(new TitledBorder("Logging settings"));
		JLabel tmp; 
		// row is post-incremented only when the value column is placed, so each label and its
		// field share a row.
		int row = 0;
		
		/* unit of measure */
		tmp = new JLabel(resources.getString("prefer.dialog.ozone.unit.label"));
		unitFieldBox = new JComboBox();
		unitFieldBox.addItem("ppm");
		unitFieldBox.addItem("mg/m3");
		tab.add(tmp, new GridBagConstraints(0, row, 1, 1, 0, 0, 
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 0), 0, 0));
		// Labels keep their size in column 0; column 1 has weightx 1 and fills horizontally, so
		// the fields take any extra width.
		tab.add(unitFieldBox, new GridBagConstraints(1, row++, 1, 1, 1, 0, 
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0, 10), 0, 0));
		
		/* logging interval */
		tmp = new JLabel(resources.getString("prefer.dialog.logging.interval.label"));
		// Starts at 1, allows 1 to 180, and steps by 1.
		rateField = new JSpinner(new SpinnerNumberModel(1, 1, 180, 1));
		rateField.setToolTipText(resources.getString("prefer.dialog.logging.interval.tooltip"));
		tab.add(tmp, new GridBagConstraints(0, row, 1, 1, 0, 0, 
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
		tab.add(rateField, new GridBagConstraints(1, row++, 1, 1, 1, 0, 
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 5, 10), 0, 0));
		
		/* Graph color */
		graphColorField = new JTextField();
		// The non-editable field acts as a colour swatch; pressing it opens the chooser.
		graphColorField.setEditable(false);
		graphColorField.setBackground(getAutoColor());
		graphColorField.addMouseListener(new MouseAdapter(){
            public void mousePressed(MouseEvent e){
                doSelectGraphColor();
            }
        });
        tab.add(new JLabel("Graph Color: "), new GridBagConstraints(0, row, 1, 1, 0, 0, 
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
        tab.add(graphColorField, new GridBagConstraints(1, row++, 1, 1, 1, 0, 
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 5, 10), 0, 0));
		
		// The titled block gets zero weight, so it keeps its preferred size, anchored to the west.
		add(tab, new GridBagConstraints(0, 0, 1, 1, 0, 0, 
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
	}
	
	/**Set the logging settings to the panel.
	 * @param p
	 */
	private void setLoggingSetting(SensorProperties p){
		// A unit name that is not one of the two items leaves the current selection unchanged,
		// because the combo box is not editable.
		unitFieldBox.setSelectedItem(p.getUnitName());
		// The spinner model holds Integer values, which getLoggingSettingData casts back.
		rateField.setValue(new Integer(p.getSampleRate()));
		graphColorField.setBackground(new Color(p.getGraphColor()));
	}
	

	/**Return the currently setting and store them to a new LoggingSettingData object.
	 * @return
	 */
	public LoggingSettingData getLoggingSettingData(){
		String unit = (String)unitFieldBox.getSelectedItem();
		int rate = ((Integer)rateField.getValue()).intValue();
		// getRGB packs alpha into the top byte, so opaque red is 0xFFFF0000, a negative int.
		int color = graphColorField.getBackground().getRGB();		
		// Id 1 is sent when the panel was built without a sensor.
		int sensorIndex = 1;
		if(sensor != null)
			sensorIndex = sensor.getSensorId();

		return new LoggingSettingData(sensorIndex, unit, rate, color);
	}

	/**
	 * Select color for graph.
	 */
	private void doSelectGraphColor(){
		Color c = getSelectedColor(graphColorField.getBackground());
		// A cancelled chooser returns null, which keeps the current colour.
		if(c != null){
			graphColorField.setBackground(c);
		}
	}
	
	/**Show the color chooser dialog to select a color.
	 * Assign the color to the panel.
	 */
	private Color getSelectedColor(Color defaultColor){
		JColorChooser tcc = new JColorChooser();
		return JColorChooser.showDialog(this, resources.getString("graph.color.chooser.title"), defaultColor);
	}
	
	/**Get a color automatically.
	 */
	private Color getAutoColor(){
		// Math.random() is below 1, so each channel is truncated to 0..254.
		int r = (int)(Math.random()*255);
		int g = (int)(Math.random()*255);
		int b = (int)(Math.random()*255);
		return new Color(r, g, b);
	}
}
