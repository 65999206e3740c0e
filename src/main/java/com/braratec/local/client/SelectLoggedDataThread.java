package com.braratec.local.client;

import com.braratec.local.RMILocalServer;

import java.util.Vector;

/**
 * Fetches the logged ozone data in a date range (sensor id 0 = all ports)
 * and hands it to the logged data view on the Swing thread.
 */
public class SelectLoggedDataThread extends SelectDataThread {

	private AllLoggedDataView view;

	public SelectLoggedDataThread(AllLoggedDataView view, RMILocalServer localServer, long from, long to, int sensorId) {
		super(localServer, from, to, sensorId);
		this.view = view;
	}

	protected void setSelectedData(Vector data) {
		view.setSelectedData(data);
	}
}
