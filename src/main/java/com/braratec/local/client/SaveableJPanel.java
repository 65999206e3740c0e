package com.braratec.local.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Panel holding components one below the other.
 */
public class SaveableJPanel extends JPanel {

	private int row = 0;

	public SaveableJPanel() {
		setLayout(new GridBagLayout());
	}

	/**
	 * Adds the component below the ones already added.
	 * @param component the component to add
	 */
	public void addComponent(JComponent component) {
		add(component, new GridBagConstraints(0, row++, 1, 1, 1.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
	}
}
