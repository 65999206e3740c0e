/*
 * Serves the RMILocalServer remote interface by passing each call to one of five table managers,
 * which share the SQLConnection singleton. Construction starts the embedded HSQLDB server, waits
 * five seconds and connects, exiting the process if the connection fails, so every remote method
 * assumes that connection is open. Each method turns a failure into a RemoteException that carries
 * only the original message, so the caller sees neither the stack trace nor the exception type.
 * removeSensor is the one call that spans several managers: it clears a sensor's readings, daily
 * data and events along with its record.
 */
package com.braratec.local.server;

import com.braratec.local.RMILocalServer;
import com.braratec.local.util.SQLConnection;
import com.braratec.util.EventData;
import com.braratec.util.GroupData;
import com.braratec.util.OzoneData;
import com.braratec.util.SensorData;

import java.io.File;
import java.io.FileInputStream;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * This class is for RMI Server Implementation
 */
public class RMILocalServerImp implements RMILocalServer{
    //database properties
    private static String db_host = "jdbc:hsqldb:hsql://localhost";
    /**
     * This must equal the -port value passed to DBServer in the constructor and in main, because
     * connect is given this port while the server is started on that one.
     */
    private static int db_port = 5869;
    private static String db_userName = "sa";
    private static String db_password = "";
    
    /**
     * Field initializers run before the constructor body, so the managers exist before the
     * database is up. The sensor and group managers reach the database only through SQLConnection
     * when one of their methods is called.
     */
    private OzoneDataManager ozoneManager = new OzoneDataManager();
    private OzoneEventDataManager eventManager = new OzoneEventDataManager();
    private DailyDataManager dailyManager = new DailyDataManager();
    private OzoneSensorManager sensorManager = new OzoneSensorManager();
    private SensorGroupManager groupManager = new SensorGroupManager();        
    /**
     * Only shutdown reads this field, and it skips the registry step while the field is null.
     */
    private static RMIRegistryStarter rmiRegistry;
    /**
     * default constructor method
     * @throws RemoteException
     */
    public RMILocalServerImp() throws RemoteException
    {
        super();
        //first start Database Server
        String param[] = {"-database","./db/LocalServerDB","-port","5869","-address","localhost"};
        DBServer dbServer = new DBServer(param);
        dbServer.start();
        
        try{
            // The wait gives the database server time to accept connections before connect runs.
            // An interrupt only shortens the wait.
            Thread.sleep(5*1000);    //sleep for 5 Seconds;
        }
        catch(Exception ex){
            
        }
        try {            
            SQLConnection.getInstance().connect(db_host, db_port, db_userName, db_password);
        } catch (Exception e) {
            System.err.println("Exception occurred when connect to database: \n"+e);
            // Without a connection every manager call would fail, so the process stops with status
            // 1 instead of returning a server with no database.
            System.exit(1);
        }
    }   

    @Override
    public long findMaxOzoneId() throws RemoteException {
        try{
            return ozoneManager.selectMaxId();
        }
        catch(Exception ex){            
            // The methods in this first group catch every Exception, including runtime ones such
            // as a NullPointerException from a null argument, so the wrapped message may be null.
            throw new RemoteException(ex.getMessage());
        }
    }
    
    @Override
    public OzoneData findOzoneById(long id) throws RemoteException{
        try{
            return ozoneManager.selectOzoneById(id);
        }
        catch(Exception ex){            
            throw new RemoteException(ex.getMessage());
        }
    }
    
    @Override
    public void createOzoneData(OzoneData ozone) throws RemoteException {
        try{
            ozoneManager.insertOzoneData(ozone);
        }
        catch(Exception ex){
            
            throw new RemoteException(ex.getMessage());
        }
    }
    
    @Override
    public Vector findOzoneByDateID(long startDate, long endDate, int id) throws RemoteException {
        try{
            return ozoneManager.selectOzoneByDateID(startDate, endDate, id);
        }
        catch(Exception ex){
            
            throw new RemoteException(ex.getMessage());
        }
    }
    @Override
    public void removeOzoneByDateID(long startDate, long endDate, int id) throws RemoteException {
        try{
            ozoneManager.deleteOzoneByDateID(startDate, endDate, id);
        }
        catch(Exception ex){
            
            throw new RemoteException(ex.getMessage());
        }
    }
    
    
    
    
    /**
     * Daily analysis manipulation methods
     */
    @Override
    public void createDailyAnalysis() throws RemoteException {
        try{
            dailyManager.createDailyOzone();
        }
        catch(Exception ex){
            
            // This is the only method that prints the stack trace before wrapping, because the
            // RemoteException keeps only the message.
            ex.printStackTrace();
            throw new RemoteException(ex.getMessage());
        }
    }
    @Override
    public Vector findDailyDataByDate(long startDate, long endDate, int id) throws RemoteException {
        try{
            return dailyManager.selectDailyOzoneByDate(startDate, endDate, id);
        }
        catch(Exception ex){
            
            throw new RemoteException(ex.getMessage());
        }
    }
    @Override
    public void removeDailyDataByDate(long startDate, long endDate, int id) throws RemoteException {
        try{
            dailyManager.deleteDailyOzoneByDate(startDate, endDate, id);
        }
        catch(Exception ex){
            
            throw new RemoteException(ex.getMessage());
        }
    }
    @Override
    public void removeAllDailyData() throws RemoteException {
        try{
            dailyManager.deleteAllDailyOzoneData();
        }
        catch(Exception ex){
            
            throw new RemoteException(ex.getMessage());
        }
    }
    
    /**
     * event manipulation methods
     */
    @Override
    public void createEventData(EventData event) throws RemoteException {
        try{
            eventManager.insertEventData(event);
        }
        catch(Exception ex){
            
            throw new RemoteException(ex.getMessage());
        }
    }
    @Override
    public Vector findEventDataByDate(long startDate, long endDate, int id) throws RemoteException {
        try{
            return eventManager.selectEventDataByDate(startDate, endDate, id);
        }
        catch(Exception ex){
            
            throw new RemoteException(ex.getMessage());
        }
    }
    @Override
    public void removeEventDataByDate(long startDate, long endDate, int id) throws RemoteException {
        try{
            eventManager.deleteEventDataByDate(startDate, endDate, id);
        }
        catch(Exception ex){
            
            throw new RemoteException(ex.getMessage());
        }
    }
     
    
    
    @Override
    public void shutdown() throws RemoteException {
        try{
            // The registry step is skipped when no registry was recorded. SHUTDOWN COMPACT is an
            // HSQLDB command that compacts the database files and closes the database, so later
            // manager calls fail until it is started again.
            if(rmiRegistry != null)
                rmiRegistry.stopRegistry();
             //shutdown HSQLDB database
            SQLConnection.getInstance().execute("SHUTDOWN COMPACT");
            
        }catch(Exception ex){
           throw new RemoteException(ex.getMessage());
        }
    }        
    
    
    
    /**
     * select the latest Ozone Data
     * @return latest ozone data
     * @throws java.rmi.RemoteException
     */
    @Override
    public OzoneData findLatestOzoneData() throws RemoteException {
        // From here on only SQLException is caught, so runtime exceptions leave these methods
        // unwrapped, unlike the methods above that catch Exception.
        try{
            return ozoneManager.selectLatestOzoneData();
        }
        catch(SQLException ex){
            
            throw new RemoteException(ex.getMessage());
        }
    }

    /**
     * select latest date of Daily Data for a sensor
     * @return latest date of daily data
     * @throws java.rmi.RemoteException
     */
    @Override
    public long findDailyLatestDate(int id) throws RemoteException {
        try{
            return dailyManager.selectDailyLatestDate(id);
        }
        catch(SQLException ex){
            
            throw new RemoteException(ex.getMessage());
        }
    }

    @Override
    public long findLatestEventDate() throws RemoteException {
        try{
            return eventManager.selectLatestEventDate();
        }
        catch(SQLException ex){
            
            throw new RemoteException(ex.getMessage());
        }
    }
    
     /**
     * insert one Sensor into Sensor table
     * @param sensor
     * @throws java.rmi.RemoteException
     */
    @Override
    public void createSensor(SensorData sensor) throws RemoteException {
        try{
            sensorManager.createOzoneSensor(sensor);
        }catch(SQLException ex){
            
            throw new RemoteException(ex.getMessage());
        }        
    }
    
    /**
     * select Sensor by its Sensor ID
     * @param port
     * @return Sensor information 
     * @throws java.rmi.RemoteException
     */
    @Override
    public SensorData findSensor(int port) throws RemoteException {
        try{
            // The result is null when no sensor has this id.
            return sensorManager.selectOzoneSensor(port);
        }catch(SQLException ex){
            
            throw new RemoteException(ex.getMessage());
        } 
    }
    
    
    @Override
    public int findMaxSensorID() throws RemoteException {
        try{
            // The result is 0 when the sensor table is empty.
            return sensorManager.findMaxSensorID();
        }catch(SQLException ex){
            
            throw new RemoteException(ex.getMessage());
        } 
    }
    /**
     * select all Sensor informations which are in Sensor table
     * @return all available Sensors' information
     * @throws java.rmi.RemoteException
     */
    @Override
    public Vector findAllSensor() throws RemoteException {
        try{
            return sensorManager.selectAllOzoneSensor();
        }catch(SQLException ex){
            
            throw new RemoteException(ex.getMessage());
        } 
    }
    
    /**
     * Update the Sensor table row of the given sensor
     * @param sensor
     * @throws java.rmi.RemoteException
     */
    @Override
    public void setSensor(SensorData sensor) throws RemoteException {
        try{
            // The sensor's group is not changed by this call, and its properties are matched by
            // the id inside the properties object.
            sensorManager.updateOzoneSensor(sensor);
        }catch(SQLException ex){
            
            throw new RemoteException(ex.getMessage());
        } 
    }
    
    /**
     * Delete all Sensors and their properties
     * @throws java.rmi.RemoteException
     */    
    @Override
    public void removeAllSensors() throws RemoteException {
        try{
            // Only properties and then sensors are cleared; ozone, daily and event data stay in
            // their tables.
            sensorManager.deleteAllSensors();
        }catch(SQLException ex){
            
            throw new RemoteException(ex.getMessage());
        } 
    }
    
    @Override
    public void removeSensor(int portid) throws RemoteException {
        try{
            // The steps run in a fixed order: the sensor and its properties, then ozone readings,
            // daily data and events with the same id. An SQLException stops the remaining steps,
            // and whatever was already deleted stays deleted.
            sensorManager.deleteOzoneSensor(portid);
            ozoneManager.deleteOzoneById(portid);
            dailyManager.deleteDailyDataById(portid);
            eventManager.deleteEventDataById(portid);
        }catch(SQLException ex){
            
            throw new RemoteException(ex.getMessage());
        } 
    }
    
    @Override
    public void removeSensorByGroup(int groupid) throws RemoteException {
        try{
           // Unlike removeSensor, this removes only the sensor and property rows of the group and
           // leaves ozone, daily and event data for those ids.
           sensorManager.deleteSensorByGroup(groupid);
        }catch(SQLException ex){
            
            throw new RemoteException(ex.getMessage());
        } 
    }
    @Override
    public void createSensorGroup(GroupData group) throws RemoteException {
        try{
            groupManager.createSensorGroup(group);
        }catch(SQLException ex){
            
            throw new RemoteException(ex.getMessage());
        } 
    }
    @Override
    public Vector findAllGroup() throws RemoteException {
        try{
            return groupManager.selectAllGroup();
        }catch(SQLException ex){
            
            throw new RemoteException(ex.getMessage());
        } 
    }

    @Override
    public int findMaxGroupId() throws RemoteException {
        try{
            // selectNextId returns the largest group_id plus one. Groups 1, 2 and 5 give 6, and an
            // empty table gives 1 because MAX yields NULL, which is read as 0.
            return groupManager.selectNextId();
        }catch(SQLException ex){
            
            throw new RemoteException(ex.getMessage());
        } 
    }

    @Override
    public void updateSensorGroup(GroupData group) throws RemoteException {
        try{
            groupManager.updateGroup(group);
        }catch(SQLException ex){
            
            throw new RemoteException(ex.getMessage());
        } 
    }

    @Override
    public void deleteSensorGroup(int groupId) throws RemoteException {
        try{
            // Only the group row is removed, and its sensors keep their group_id unless
            // removeSensorByGroup is also called.
            groupManager.deleteGroup(groupId);
        }catch(SQLException ex){
            
            throw new RemoteException(ex.getMessage());
        } 
    }
    /**
     * main method
     * @param args
     */
    
    
    public static void main(String args[]){
        Properties props = new Properties();
        try {        
            File file = new File(".");
            String resources = file.getAbsolutePath()+"/resources/";
            // The file is looked up as resources/rmiserver.properties under the working directory.
            // A missing or unreadable file is printed, and startup continues.
            FileInputStream propStream = new FileInputStream(resources+"rmiserver.properties");
            props.load(propStream);
            propStream.close();
        }
        catch(Exception ex){
            ex.printStackTrace();
            
        }
        
        //first start Database Server
        String param[] = {"-database","./db/LocalServerDB","-port","5869","-address","localhost"};
        // This repeats the constructor's database startup and connection steps with the same path,
        // port and wait.
        DBServer dbServer = new DBServer(param);
        dbServer.start();
        
        try{
            Thread.sleep(5*1000);    //sleep for 5 Seconds;
        }
        catch(Exception ex){
            
        }
        try {            
            SQLConnection.getInstance().connect(db_host, db_port, db_userName, db_password);
        } catch (Exception e) {
            System.err.println("Exception occurred when connect to database: \n"+e);
            System.exit(1);
        }
    }    


}
