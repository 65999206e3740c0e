package com.braratec.local.client;

import javax.help.DefaultHelpBroker;
import javax.help.HelpSet;

/**
 * Help broker showing the program's help set.
 */
public class AeroQualHelpBroker extends DefaultHelpBroker {

	/**
	 * Creates the help broker for the given help set.
	 * @param hs the help set of the program
	 */
	public AeroQualHelpBroker(HelpSet hs) {
		super(hs);
	}
}
