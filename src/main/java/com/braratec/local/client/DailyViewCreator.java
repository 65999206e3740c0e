/*
 * Runs the local server's daily analysis on its own thread, then closes the parent frame's
 * progress display; on failure it closes it as well and shows the error message.
 */
package com.braratec.local.client;

import com.braratec.local.RMILocalServer;

import javax.swing.JOptionPane;


public class DailyViewCreator extends Thread {

	private DailyViewFrame parent;
	
	private RMILocalServer localServer;

	public DailyViewCreator(DailyViewFrame parent, RMILocalServer localServer) {

		this.parent = parent;

		this.localServer = localServer;

	}
	
	public void run() {

		try {
			
			localServer.createDailyAnalysis();

			parent.closeDailyProgress();
			
		}

		catch (Exception e) {

			e.printStackTrace();

			parent.closeDailyProgress();

			JOptionPane.showMessageDialog(parent, e.getMessage());

		}

	}

}
