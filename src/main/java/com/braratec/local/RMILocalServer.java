package com.braratec.local;

import com.braratec.util.EventData;
import com.braratec.util.GroupData;
import com.braratec.util.OzoneData;
import com.braratec.util.SensorData;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

/**
 * Remote interface of the local server: ozone data, daily analysis, events,
 * Sensors and Sensor groups kept in the local database
 */
public interface RMILocalServer extends Remote {

    /**
     * Ozone data manipulation methods
     */
    public long findMaxOzoneId() throws RemoteException;

    public OzoneData findOzoneById(long id) throws RemoteException;

    public void createOzoneData(OzoneData ozone) throws RemoteException;

    /**
     * Readings of one port with time stamps from startDate to endDate, in milliseconds as given by
     * Date.getTime(); the tests pass 0 and Long.MAX_VALUE to get every reading of a port.
     */
    public Vector findOzoneByDateID(long startDate, long endDate, int id) throws RemoteException;

    public void removeOzoneByDateID(long startDate, long endDate, int id) throws RemoteException;

    /**
     * Daily analysis manipulation methods
     */
    public void createDailyAnalysis() throws RemoteException;

    /**
     * The daily view passes the dates of its range panel, and id 0 when no port is chosen.
     */
    public Vector findDailyDataByDate(long startDate, long endDate, int id) throws RemoteException;

    /**
     * Takes the same dates and id as findDailyDataByDate; the daily view asks for confirmation
     * before calling it.
     */
    public void removeDailyDataByDate(long startDate, long endDate, int id) throws RemoteException;

    public void removeAllDailyData() throws RemoteException;

    /**
     * event manipulation methods
     */
    public void createEventData(EventData event) throws RemoteException;

    /**
     * The tests pass 0 and Long.MAX_VALUE to get every event of a port.
     */
    public Vector findEventDataByDate(long startDate, long endDate, int id) throws RemoteException;

    public void removeEventDataByDate(long startDate, long endDate, int id) throws RemoteException;

    public void shutdown() throws RemoteException;

    /**
     * select the latest Ozone Data
     * @return latest ozone data
     * @throws java.rmi.RemoteException
     */
    public OzoneData findLatestOzoneData() throws RemoteException;

    /**
     * select latest date of Daily Data for a sensor
     * @return latest date of daily data
     * @throws java.rmi.RemoteException
     */
    public long findDailyLatestDate(int id) throws RemoteException;

    public long findLatestEventDate() throws RemoteException;

    /**
     * Sensor manipulation methods
     */
    public void createSensor(SensorData sensor) throws RemoteException;

    public SensorData findSensor(int port) throws RemoteException;

    public int findMaxSensorID() throws RemoteException;

    public Vector findAllSensor() throws RemoteException;

    public void setSensor(SensorData sensor) throws RemoteException;

    public void removeAllSensors() throws RemoteException;

    public void removeSensor(int portid) throws RemoteException;

    public void removeSensorByGroup(int groupid) throws RemoteException;

    /**
     * Sensor group manipulation methods
     */
    public void createSensorGroup(GroupData group) throws RemoteException;

    public Vector findAllGroup() throws RemoteException;

    public int findMaxGroupId() throws RemoteException;

    public void updateSensorGroup(GroupData group) throws RemoteException;

    public void deleteSensorGroup(int groupId) throws RemoteException;
}
