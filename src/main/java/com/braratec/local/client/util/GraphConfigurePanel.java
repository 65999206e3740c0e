/*
 * A Swing form for editing graph display preferences. Spinners hold the scale limits and the unit
 * step, a combo box holds the time unit, and clickable swatches hold colors, where each swatch's
 * background color is the stored value. setConfiguration copies a PreferenceData into the
 * controls, and getConfiguration builds a fresh PreferenceData from them. In group view only the
 * scale, unit, time-unit and background controls are built; the alarm color, drawing-style and
 * average-line controls stay null, and both transfer methods skip them under the same groupView
 * test. Swatches open a modal JColorChooser on mouse press and keep their old color if the dialog
 * is cancelled.
 */
package com.braratec.local.client.util;

import com.braratec.local.client.AeroQualMainFrame;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

/**
 * This panel is used to set the configuration preferences for the graph.
 */

public class GraphConfigurePanel
	extends JPanel
{
	/**
	 * Alarm line swatch; its background color is the value read back by getConfiguration. It is
	 * null in group view.
	 */
	private JTextField colorField;
	private JTextField graphColorField;
	private JTextField backgroundColorField;
	
	private JTextField avLineColorField;
	private JTextField extAlarmColorField;
	
	/**
	 * Scale unit step spinner, bounded 0.001 to 100 so the step can never reach zero.
	 */
	private JSpinner unitField;
	
	private JComboBox timeUnitBox;
	private JComboBox ozoneUnitFieldBox;
	
	private ButtonGroup rbGroup;
	private JRadioButton lineGraphRB;
	private JRadioButton pointGraphRB;
	private JRadioButton pointLineRB;
	private JSpinner ozoneUpLevelField;
	private JSpinner ozoneLowLevelField;
	private JCheckBox showAverageLine;
	
	private JLabel avLineColorLabel;
	
	/**
	 * One listener instance is kept so performShowAvLine can detach and reattach exactly this
	 * object on the average-line swatch.
	 */
	private MouseAdapter mouseLis;
	
	private ResourceBundle resources;
	
	/**
	 * Fixed at construction; it decides which controls exist, so every later access to the
	 * optional controls must check it first.
	 */
	private boolean groupView = false;
	
	/**
	 * Builds the full single-sensor form, including alarm, drawing-style and average-line
	 * controls.
	 */
	public GraphConfigurePanel(ResourceBundle resource)
	{
		this(resource,false);
	}
	
	/**
	 * Construction errors, such as a missing resource key, are logged instead of thrown, so the
	 * panel can come out partly built with later fields still null.
	 */
	public GraphConfigurePanel(ResourceBundle resource,
							   boolean group)
	{
		try
		{
			resources = resource;
			
			groupView = group;
			initComponent();
		}
		catch(Exception e)
		{
			AeroQualMainFrame.logger.error(e.toString());
		}
	}
	
	/**
	 * Lays out a two-column GridBagLayout with labels at gridx 0 and editors at gridx 1. indexer
	 * is the current row: a label's constraints read it unchanged and its editor's constraints
	 * read it with post-increment, so each pair shares a row and the next pair starts one row
	 * lower.
	 */
	private void initComponent()
	{
		setLayout(new GridBagLayout());
		GridBagConstraints con = null;
		
		int indexer = 0;
		
		JLabel upperScaleLabel = new JLabel();
		upperScaleLabel.setText(resources.getString("graph.ozone.upper.scale.label"));
		
		con = new GridBagConstraints(0, //gridx
			indexer, //gridy
			1, //gridwidth
			1, //gridheight
			0, //weightx
			0, //weighty
			GridBagConstraints.WEST, //anchor
			GridBagConstraints.NONE, //fill
			new Insets(10, 15, 0, 5), //insets
			0, //ipadx
			0 //ipady
			);
			
		this.add(upperScaleLabel, con);
		
		// Default 10, range 0 to 1000, step 0.001; the double arguments make the spinner hold
		// Double values, which getConfiguration casts to.
		SpinnerModel numberModel = new SpinnerNumberModel(10.0, 0.0, 1000.0,
			0.001);
		ozoneUpLevelField = new JSpinner(numberModel);
		
		
		con = new GridBagConstraints(1, //gridx
			indexer++, //gridy
			1, //gridwidth
			1, //gridheight
			1, //weightx
			0, //weighty
			GridBagConstraints.WEST, //anchor
			GridBagConstraints.HORIZONTAL, //fill
			new Insets(10, 10, 0, 15), //insets
			0, //ipadx
			0 //ipady
			);
			
		this.add(ozoneUpLevelField, con);
		
		
		JLabel lowerScaleLabel = new JLabel();
		lowerScaleLabel.setText(resources.getString("graph.ozone.lower.scale.label"));
		
		con = new GridBagConstraints(0, //gridx
			indexer, //gridy
			1, //gridwidth
			1, //gridheight
			0, //weightx
			0, //weighty
			GridBagConstraints.WEST, //anchor
			GridBagConstraints.NONE, //fill
			new Insets(5, 15, 0, 5), //insets
			0, //ipadx
			0//ipady
			);
			
		this.add(lowerScaleLabel, con);
		
		//Spinner
		SpinnerModel lowerModel = new SpinnerNumberModel(1.0, 0.0, 1000.0,
			0.001);
		ozoneLowLevelField = new JSpinner(lowerModel);
		
		
		con = new GridBagConstraints(1, //gridx
			indexer++, //gridy
			1, //gridwidth
			1, //gridheight
			1, //weightx
			0, //weighty
			GridBagConstraints.WEST, //anchor
			GridBagConstraints.HORIZONTAL, //fill
			new Insets(5, 10, 0, 15), //insets
			0, //ipadx
			0 //ipady
			);
			
		this.add(ozoneLowLevelField, con);
		
		JLabel unitLabel = new JLabel(
			resources.getString("graph.ozone.unit.scale.label"));
			
		con = new GridBagConstraints(0, //gridx
			indexer, //gridy
			1, //gridwidth
			1, //gridheight
			0, //weightx
			0, //weighty
			GridBagConstraints.WEST, //anchor
			GridBagConstraints.NONE, //fill
			new Insets(5, 15, 0, 5), //insets
			0, //ipadx
			0//ipady
			);
			
		this.add(unitLabel, con);
		
		SpinnerModel unitModel = new SpinnerNumberModel(1.0, 0.001, 100.0,
			0.001);
		unitField = new JSpinner(unitModel);
		
		
		con = new GridBagConstraints(1, //gridx
			indexer++, //gridy
			1, //gridwidth
			1, //gridheight
			1, //weightx
			0, //weighty
			GridBagConstraints.WEST, //anchor
			GridBagConstraints.HORIZONTAL, //fill
			new Insets(5, 10, 0, 15), //insets
			0, //ipadx
			0 //ipady
			);
			
		this.add(unitField, con);
		
		ozoneUnitFieldBox = new JComboBox();
		ozoneUnitFieldBox.addItem("ppm");
		ozoneUnitFieldBox.addItem("mg/m3");
		
		JLabel unitNameLabel = new JLabel("Concentration Unit: ");
		JLabel timeLable = new JLabel(resources.getString("graph.time.unit.label"));
		
		// Item order matters: getTimeUnit and convertToIndex assume index 0 is hours, 1 is
		// quarters and 2 is minutes.
		timeUnitBox = new JComboBox();
		
		timeUnitBox.addItem(resources.getString("label.hours"));
		timeUnitBox.addItem(resources.getString("label.quarters"));
		timeUnitBox.addItem(resources.getString("label.minutes"));
		
		con = new GridBagConstraints(0, //gridx
			indexer, //gridy
			1, //gridwidth
			1, //gridheight
			0, //weightx
			0, //weighty
			GridBagConstraints.WEST, //anchor
			GridBagConstraints.NONE, //fill
			new Insets(5, 15, 0, 5), //insets
			0, //ipadx
			0//ipady
			);
			
		this.add(timeLable, con);
		
		con = new GridBagConstraints(1, //gridx
			indexer++, //gridy
			1, //gridwidth
			1, //gridheight
			1, //weightx
			0, //weighty
			GridBagConstraints.WEST, //anchor
			GridBagConstraints.HORIZONTAL, //fill
			new Insets(5, 10, 0, 15), //insets
			0, //ipadx
			0 //ipady
			);
			
		this.add(timeUnitBox, con);
		
		
		JLabel backColorLable = new JLabel(resources.getString(
			"graph.background.color.label"));
		// The swatch is not editable, so the only way to change it is the mouse-press chooser
		// added below.
		backgroundColorField = new JTextField();
		backgroundColorField.setBackground(Color.lightGray);
		backgroundColorField.setEditable(false);
		backgroundColorField.setColumns(3);
		backgroundColorField.setToolTipText(resources.getString(
			"graph.background.color.tooltip"));
			
		backgroundColorField.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent ev)
			{
				doSelectGraphBackColor();
				
			}
		});
		
		con = new GridBagConstraints(0, //gridx
			indexer, //gridy
			1, //gridwidth
			1, //gridheight
			0, //weightx
			0, //weighty
			GridBagConstraints.WEST, //anchor
			GridBagConstraints.NONE, //fill
			new Insets(5, 15, 0, 5), //insets
			0, //ipadx
			0//ipady
			);
			
		this.add(backColorLable, con);
		
		con = new GridBagConstraints(1, //gridx
			indexer++, //gridy
			1, //gridwidth
			1, //gridheight
			1, //weightx
			0, //weighty
			GridBagConstraints.WEST, //anchor
			GridBagConstraints.HORIZONTAL, //fill
			new Insets(5, 10, 0, 15), //insets
			0, //ipadx
			0 //ipady
			);
			
		this.add(backgroundColorField, con);
		
		
		// The controls below exist only outside group view; setConfiguration and getConfiguration
		// guard them with the same flag.
		if(!groupView)
		{
			
			JLabel alarmColorLabel = new JLabel(resources.getString("graph.alarm.line.color.label"));
			
			con = new GridBagConstraints(0, //gridx
				indexer, //gridy
				1, //gridwidth
				1, //gridheight
				0, //weightx
				0, //weighty
				GridBagConstraints.WEST, //anchor
				GridBagConstraints.NONE, //fill
				new Insets(5, 15, 0, 5), //insets
				0, //ipadx
				0//ipady
				);
				
			this.add(alarmColorLabel, con);
			
			colorField = new JTextField();
			colorField.setBackground(Color.red);
			colorField.setEditable(false);
			colorField.setColumns(3);
			colorField.setToolTipText(resources.getString(
				"graph.alarm.line.color.tooltip"));
				
			colorField.addMouseListener(new MouseAdapter()
			{
				public void mousePressed(MouseEvent ev)
				{
					doSelectWarnColor();
					
				}
			});
			
			con = new GridBagConstraints(1, //gridx
				indexer++, //gridy
				1, //gridwidth
				1, //gridheight
				1, //weightx
				0, //weighty
				GridBagConstraints.WEST, //anchor
				GridBagConstraints.HORIZONTAL, //fill
				new Insets(5, 10, 0, 15), //insets
				0, //ipadx
				0 //ipady
				);
				
			this.add(colorField, con);
			
			
			lineGraphRB = new JRadioButton(resources.getString("graph.drawing.lines.label"));
			lineGraphRB.setMnemonic('L');
			
			pointGraphRB = new JRadioButton(resources.getString("graph.drawing.points.label"));
			pointGraphRB.setMnemonic('P');
			
			pointLineRB = new JRadioButton(resources.getString("graph.drawing.linespoints.label"));
			pointLineRB.setMnemonic('D');
			
			// The ButtonGroup makes the three drawing modes mutually exclusive, and points start
			// selected until setConfiguration overrides it.
			rbGroup = new ButtonGroup();
			rbGroup.add(lineGraphRB);
			rbGroup.add(pointGraphRB);
			rbGroup.add(pointLineRB);
			pointGraphRB.setSelected(true);
			
			// Points and lines share one row; the combined option goes on the next row and spans
			// both columns.
			con = new GridBagConstraints(0, //gridx
				indexer, //gridy
				1, //gridwidth
				1, //gridheight
				1, //weightx
				0, //weighty
				GridBagConstraints.WEST, //anchor
				GridBagConstraints.HORIZONTAL, //fill
				new Insets(5, 15, 0, 5), //insets
				0, //ipadx
				0 //ipady
				);
				
			add(pointGraphRB, con);
			
			con = new GridBagConstraints(1, //gridx
				indexer++, //gridy
				1, //gridwidth
				1, //gridheight
				1, //weightx
				0, //weighty
				GridBagConstraints.WEST, //anchor
				GridBagConstraints.HORIZONTAL, //fill
				new Insets(5, 15, 0, 5), //insets
				0, //ipadx
				0 //ipady
				);
				
			add(lineGraphRB, con);
			
			con = new GridBagConstraints(0, //gridx
				indexer++, //gridy
				2, //gridwidth
				1, //gridheight
				1, //weightx
				0, //weighty
				GridBagConstraints.WEST, //anchor
				GridBagConstraints.HORIZONTAL, //fill
				new Insets(0, 15, 0, 5), //insets
				0, //ipadx
				0 //ipady
				);
				
			add(pointLineRB, con);
			
			// The checkbox starts selected; user clicks fire its action listener, which enables or
			// disables the average-line color controls.
			showAverageLine = new JCheckBox(resources.getString(
				"graph.show.average.line.label"));
			showAverageLine.setMnemonic('A');
			showAverageLine.setSelected(true);
			showAverageLine.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ev)
				{
					performShowAvLine();
					
				}
			});
			
			con = new GridBagConstraints(0, //gridx
				indexer++, //gridy
				2, //gridwidth
				1, //gridheight
				1, //weightx
				0, //weighty
				GridBagConstraints.WEST, //anchor
				GridBagConstraints.HORIZONTAL, //fill
				new Insets(0, 15, 0, 5), //insets
				0, //ipadx
				0 //ipady
				);
				
			this.add(showAverageLine, con);
			
			avLineColorLabel = new JLabel(resources.getString(
				"graph.average.line.color.label"));
			avLineColorField = new JTextField();
			avLineColorField.setEditable(false);
			avLineColorField.setBackground(Color.green);
			// The listener is only stored here, not attached; the swatch responds to presses after
			// performShowAvLine attaches it, which happens from setConfiguration or a checkbox
			// click.
			mouseLis = new MouseAdapter()
			{
				public void mousePressed(MouseEvent ev)
				{
					doSelectAvLineColor();
				}
			};
			
			con = new GridBagConstraints(0, //gridx
				indexer, //gridy
				1, //gridwidth
				1, //gridheight
				1, //weightx
				0, //weighty
				GridBagConstraints.WEST, //anchor
				GridBagConstraints.HORIZONTAL, //fill
				new Insets(0, 15, 5, 5), //insets
				0, //ipadx
				0 //ipady
				);
				
			add(avLineColorLabel, con);
			
			con = new GridBagConstraints(1, //gridx
				indexer++, //gridy
				1, //gridwidth
				1, //gridheight
				1, //weightx
				0, //weighty
				GridBagConstraints.WEST, //anchor
				GridBagConstraints.HORIZONTAL, //fill
				new Insets(0, 10, 5, 15), //insets
				0, //ipadx
				0 //ipady
				);
				
			add(avLineColorField, con);

		}
	}
	
	boolean triggered = false;
	/**
	 * Makes the average-line label and swatch enabled state, and whether the swatch opens the
	 * chooser, match the checkbox.
	 */
	private void performShowAvLine()
	{
		boolean b = showAverageLine.isSelected();
		avLineColorLabel.setEnabled(b);
		avLineColorField.setEnabled(b);
		
		// The color chooser is only reachable while the average line is shown
		if(b)
		{
			// Removing before adding keeps at most one registration. Repeated calls would
			// otherwise stack copies, and one press would then open the chooser once per copy.
			avLineColorField.removeMouseListener(mouseLis);
			avLineColorField.addMouseListener(mouseLis);
		}
		else
		{
			avLineColorField.removeMouseListener(mouseLis);
		}
	}
	
	/**
	 * The chooser opens on the swatch's current color; a cancel returns null and leaves the swatch
	 * as it was.
	 */
	private void doSelectAvLineColor()
	{
		Color c = avLineColorField.getBackground();
		
		c = getSelectedColor(c);
		
		if(c != null)
		{
			avLineColorField.setBackground(c);
		}
	}
	
	/**
	 * Unlike the other swatches, the chooser here always starts from fixed light gray
	 * (204,204,204) rather than the current background.
	 */
	private void doSelectGraphBackColor()
	{
		Color c = new Color(204,204,204);
		c = getSelectedColor(c);
		
		if(c != null)
		{
			backgroundColorField.setBackground(c);
		}
	}
	
	private void doSelectWarnColor()
	{
		Color c = colorField.getBackground();
		c = getSelectedColor(c);
		
		if(c != null)
		{
			colorField.setBackground(c);
		}
	}
	
	private void doSelectExtAlarmColor()
	{
		Color c = extAlarmColorField.getBackground();
		c = getSelectedColor(c);
		
		if(c != null)
		{
			extAlarmColorField.setBackground(c);
		}
	}
	
	
	/**
	 * showDialog is modal and returns the picked color, or null when the user cancels; every
	 * caller checks for null before applying it.
	 */
	private Color getSelectedColor(Color cur)
	{
		JColorChooser chooser = new JColorChooser();
		return chooser.showDialog(this, resources.getString(
			"graph.color.chooser.title"), cur);
	
	}
	
	/**
	 * Converts the combo index to milliseconds: 0 gives 3,600,000 (one hour), 1 gives 900,000 (15
	 * minutes), 2 gives 60,000 (one minute). No selection (index -1) falls to the one-hour
	 * default.
	 */
	private int getTimeUnit()
	{
		switch(timeUnitBox.getSelectedIndex())
		{
			case 0:
				return 3600000;
				
			case 1:
				return 900000;
				
			case 2:
				return 60000;
				
			default:
				return 3600000;
		}
	}
	
	/**
	 * Inverse of getTimeUnit. Any other value, for example 300000, leaves ret at 0, so the combo
	 * shows hours.
	 */
	private int convertToIndex(int unit)
	{
		int ret = 0;
		
		switch(unit)
		{
			case 3600000:
				ret = 0;
				break;
				
			case 900000:
				ret = 1;
				break;
				
			case 60000:
				ret = 2;
				break;
		}
		
		return ret;
	}
	
	public void setConfiguration(PreferenceData config)
	{
		// Values are wrapped as Double to match the Double-based spinner models, which
		// getConfiguration later casts back.
		ozoneUpLevelField.setValue(new Double(config.getScaleMax()));
		ozoneLowLevelField.setValue(new Double(config.getScaleMin()));
		backgroundColorField.setBackground(config.getBackColor());
		
		unitField.setValue(new Double(config.getUnit()));
		
		if(!groupView)
		{
			colorField.setBackground(config.getLimitColor());
			
			avLineColorField.setBackground(config.getAverageLineColor());
			
			// The combined mode takes precedence over the line flag; when neither flag is set,
			// points are selected.
			if(config.isLineAndPointGraph())
			{
				pointLineRB.setSelected(true);
			}
			else if(config.getGraphInLine())
			{
				lineGraphRB.setSelected(true);
			}
			else
			{
				pointGraphRB.setSelected(true);
			}
			
			
			showAverageLine.setSelected(config.getShowAverage());
			// setSelected does not fire the checkbox's ActionListener, so the swatch state and
			// listener must be synced by calling this directly.
			performShowAvLine();
		}
		
		
		// The stored millisecond value goes through convertToIndex, so an unrecognised unit shows
		// as hours.
		timeUnitBox.setSelectedIndex(convertToIndex(config.getTimeUnit()));
	}
	
	/**
	 * Starts from a new PreferenceData with fixed constructor arguments. Any setting this panel
	 * does not read back takes the constructor's values rather than those passed to
	 * setConfiguration.
	 */
	public PreferenceData getConfiguration()
	{
		// The casts rely on the spinner models having been created with double arguments.
		float max = ( (Double) ozoneUpLevelField.getValue()).floatValue();
		float min = ( (Double) ozoneLowLevelField.getValue()).floatValue();
		
		PreferenceData config = new PreferenceData(30, 8, max, min, Color.red);
		config.setBackColor(backgroundColorField.getBackground());
		config.setUnit( ( (Double) (unitField.getValue())).floatValue());
		config.setTimeUnit(getTimeUnit());
		
		if(!groupView)
		{
			// Only the two non-default styles are written. Combined sets the line-and-point flag,
			// points clears graph-in-line, and plain lines leaves both as the constructor set
			// them.
			if(pointLineRB.isSelected())
			{
				config.setLineAndPointGraph(true);
			}
			else if(pointGraphRB.isSelected())
			{
				config.setGraphInLine(false);
			}
			
			config.setLimitColor(colorField.getBackground());
			
			config.setShowAverage(showAverageLine.isSelected());
			config.setAverageLineColor(avLineColorField.getBackground());
		}
		
		
		
		return config;
	}
}
