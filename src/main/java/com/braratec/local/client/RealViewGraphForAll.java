package com.braratec.local.client;

import com.braratec.util.SensorData;

import java.util.Vector;

/**
 * Real time graph view of all ports of the network: the group real time view
 * (gas concentration, temperature and relative humidity) over every port.
 */
public class RealViewGraphForAll extends GroupRealViewFrame{

	public RealViewGraphForAll(AeroQualMainFrame parent, Vector sensorList){
		super(parent, sensorList, new OzoneSensor(new SensorData(0, "Network", "", "", ""), null));
	}
}
