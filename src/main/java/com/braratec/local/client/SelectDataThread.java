package com.braratec.local.client;

import com.braratec.local.RMILocalServer;

import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Fetches the logged ozone data of a port in a date range
 * and hands it to the export frame on the Swing thread.
 */
public class SelectDataThread extends Thread {

	private ExportFileFrame frame;
	private RMILocalServer localServer;
	private long from;
	private long to;
	private int sensorId;

	public SelectDataThread(ExportFileFrame frame, RMILocalServer localServer, long from, long to, int sensorId) {
		this(localServer, from, to, sensorId);
		this.frame = frame;
	}

	protected SelectDataThread(RMILocalServer localServer, long from, long to, int sensorId) {
		this.localServer = localServer;
		this.from = from;
		this.to = to;
		this.sensorId = sensorId;
	}

	public void run() {
		try {
			final Vector data = localServer.findOzoneByDateID(from, to, sensorId);
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					setSelectedData(data);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hand the fetched data to the frame.
	 */
	protected void setSelectedData(Vector data) {
		frame.setSelectedData(data);
	}
}
