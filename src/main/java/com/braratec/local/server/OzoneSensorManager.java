/*
 * Stores sensor records, and one property record per sensor, in two tables through the shared
 * SQLConnection singleton, building each statement as a string. The two record types are linked by
 * port_id, so creating, updating or deleting a sensor also acts on its properties. Each read
 * attaches the property object fetched by a second query. Reads take columns by position from
 * SELECT *, so the table column order must match the order the INSERT statements list. Text values
 * pass through escape before going inside quotes, while numbers and booleans are concatenated as
 * Java prints them.
 */
package com.braratec.local.server;

import com.braratec.local.util.SQLConnection;
import com.braratec.util.SensorData;
import com.braratec.util.SensorProperties;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class OzoneSensorManager
{
    /**
     * Both table names are spliced into every statement, so changing them here redirects all
     * queries of the class.
     */
    private String sensorTable = "NetworkPort";
    private String propertyTable = "PortProperties";    
    
    public OzoneSensorManager() {      
    }   
    
    // doubles single quotes so the value stays inside an SQL string literal
    private static String escape(String value) {
        // A null argument stays null, and concatenation then writes it as the word null between
        // the quotes, so a null serial number is stored as the text null rather than SQL NULL; for
        // example it's becomes it''s.
        return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * create Sensor with associated parameters
     * @param sensor
     * @throws java.sql.SQLException
     */
    public void createOzoneSensor(SensorData sensor) throws SQLException{
        
        // Values follow the column list one for one: isS900Base goes into base_type as true or
        // false, and convert_factor is printed in Java float form, e.g. 1.5. The properties object
        // must be non-null, because insertSensorProperties calls its getters.
        String sql = "INSERT INTO "+sensorTable+" (port_id, group_id, serial_no, port_name, location, description,sensor_name,sensor_version,display_type,convert_factor, base_type)"+
                " VALUES ("+sensor.getSensorId()+","+sensor.getGroupId()+","+"'"+escape(sensor.getSerialNo())+"',"+
                "'"+escape(sensor.getPortName())+"','"+escape(sensor.getSensorLocation())+"','"+escape(sensor.getSensorDescription())+"','"+
                escape(sensor.getSensorName())+"',"+sensor.getSensorVersion()+","+
                sensor.getDisplayType()+","+sensor.getConvertFactor()+","+sensor.isS900Base()+")";
        SQLConnection.getInstance().executeQuery(sql);
           
        // if sensor creation successful, insert Sensor parameters into DB
        insertSensorProperties(sensor.getSensorProperties());        
    }
    
    /**
     * select certain Sensor from database's sensor table according to its ID
     * @param sensorId
     * @return
     * @throws java.sql.SQLException
     */
    public SensorData selectOzoneSensor(int sensorId) throws SQLException
    {
        String sql = "SELECT * FROM "+sensorTable+" WHERE port_id = "+sensorId;
        ResultSet rs = SQLConnection.getInstance().executeQuery(sql);
        SensorData sensor = null;
        if(rs.next()){
            // Columns are read by index in INSERT order, so adding or reordering table columns
            // shifts every value below. Only the first matching row is used. The method returns
            // null when no row has this port_id, and the attached properties are null when the
            // property table has no row for the sensor.
            int i = 1;
            int sensorID = rs.getInt(i++);
            int groupId = rs.getInt(i++);
            String sensorNo = rs.getString(i++);            
            String port = rs.getString(i++);
            String location = rs.getString(i++);
            String description = rs.getString(i++);
            String sensorName = rs.getString(i++);
            byte sensorVersion = rs.getByte(i++);
            byte displayType = rs.getByte(i++);
            float factor = rs.getFloat(i++);
            boolean isGasBase = rs.getBoolean(i++);
            sensor = new SensorData(sensorID,port, location, description,sensorNo);
            sensor.setGroupId(groupId);
            sensor.setSensorName(sensorName);
            sensor.setSensorVersion(sensorVersion);
            sensor.setDisplayType(displayType);
            sensor.setConvertFactor(factor);
            sensor.setBaseType(isGasBase);
            sensor.setSensorProperties(selectSensorProperties(sensorID));
        }
        return sensor;
    }
     
    /**
     * select all Sensors available from database's Sensor table
     * @return available Sensors in vector's type
     * @throws java.sql.SQLException
     */
    public Vector selectAllOzoneSensor() throws SQLException
    {
        String sql = "SELECT * FROM "+sensorTable;
        ResultSet rs = SQLConnection.getInstance().executeQuery(sql);
        // An empty table yields an empty Vector rather than null. Each row triggers its own
        // property query, so loading n sensors runs n+1 queries.
        Vector sensors = new Vector();
        while(rs.next()){
            int i = 1;
            int sensorID = rs.getInt(i++);
            int groupId = rs.getInt(i++);
            String sensorNo = rs.getString(i++);
            String port = rs.getString(i++);
            String location = rs.getString(i++);
            String description = rs.getString(i++);
            String sensorName = rs.getString(i++);
            byte sensorVersion = rs.getByte(i++);
            byte displayType = rs.getByte(i++);
            float converFactor = rs.getFloat(i++);
            boolean isGasBase = rs.getBoolean(i++);
            SensorData sensor = new SensorData(sensorID,port, location, description,sensorNo);
            sensor.setGroupId(groupId);
            sensor.setSensorName(sensorName);
            sensor.setSensorVersion(sensorVersion);
            sensor.setConvertFactor(converFactor);
            sensor.setDisplayType(displayType);
            sensor.setBaseType(isGasBase);
            sensor.setSensorProperties(selectSensorProperties(sensorID));
            sensors.addElement(sensor);
        }
        return sensors;
    }
     
    
    /**
     * MAX over an empty table gives SQL NULL, which getInt reports as 0, so an empty table returns
     * 0. For example, ports 3, 7 and 12 return 12.
     */
    public int findMaxSensorID() throws SQLException{
        String sql = "SELECT MAX(port_id) FROM "+sensorTable;
        ResultSet rs = SQLConnection.getInstance().executeQuery(sql);
        if(rs.next())
            return rs.getInt(1);
        return 0;
    }
    
    /**
     * update Sensor according to database table's primary key
     * @param sensor
     * @throws java.sql.SQLException
     */
    public void updateOzoneSensor(SensorData sensor) throws SQLException
    {
        // group_id is not in the SET list, so this method never moves a sensor to another group.
        // The row is chosen by getSensorId, and if no row matches, nothing changes and no
        // exception is raised.
        String sql = "UPDATE "+sensorTable+" SET serial_no = '"+escape(sensor.getSerialNo())+"',"+
                " port_name = '"+escape(sensor.getPortName())+"',"+
                " location = '"+escape(sensor.getSensorLocation())+"',"+
                " description ='"+escape(sensor.getSensorDescription())+"',"+
                " sensor_name ='"+escape(sensor.getSensorName())+"',"+
                " sensor_version ="+sensor.getSensorVersion()+","+
                " display_type ="+sensor.getDisplayType()+","+
                " convert_factor="+sensor.getConvertFactor()+","+
                " base_type ="+sensor.isS900Base()+
                " WHERE port_id = "+sensor.getSensorId();
        // The properties row is then updated by the id held in the SensorProperties object itself,
        // not by sensor.getSensorId(), so the two ids must agree for both rows to change together.
        SQLConnection.getInstance().executeUpdate(sql);
        //if all go successful, then update Sensor properties
        updateSensorProperties(sensor.getSensorProperties());        
        
    }
    
    /**
     * delete all Sensors available
     * @throws java.sql.SQLException
     */
    public void deleteAllSensors() throws SQLException
    {
        //first delete all Sensor properties,then delete Sensors
        deleteAllSensorProperties();
        // If the property delete above throws, this statement is never reached and the sensor
        // table is left as it was.
        String sql = "DELETE FROM "+sensorTable;
        SQLConnection.getInstance().executeQuery(sql);        
    }
    
    /**
     * delete Sensor according to its ID
     * @param sensorId
     * @throws java.sql.SQLException
     */
    public void deleteOzoneSensor(int sensorId) throws SQLException
    {
        //first delete Sensor properties, then delete Sensor
        deleteSensorProperties(sensorId);
        
        String sql = "DELETE FROM "+sensorTable+" WHERE port_id = "+sensorId;
        SQLConnection.getInstance().executeQuery(sql);
    }
    
    public void deleteSensorByGroup(int groupId) throws SQLException
    {
        //first delete Sensor properties, then delete Sensor
        String sql = "SELECT * FROM "+sensorTable+" WHERE group_id = "+groupId;
        // Each sensor row in the group is visited so that its properties are removed by port_id
        // before the single group-wide delete below. A group with no sensors makes both steps
        // change nothing.
        ResultSet rs = SQLConnection.getInstance().executeQuery(sql);
        while(rs.next()){
            deleteSensorProperties(rs.getInt("port_id"));
        }
        sql = "DELETE FROM "+sensorTable+" WHERE group_id = "+groupId;
        SQLConnection.getInstance().executeQuery(sql);
    }
    
    
    /**
     * Detect whether Sensor is gas base sensor
     * @return
     * @throws java.sql.SQLException
     */
    public boolean isGasBase(int sensorID) throws SQLException{
        String sql = "SELECT * FROM "+sensorTable+" WHERE port_id = "+sensorID;
        ResultSet rs = SQLConnection.getInstance().executeQuery(sql);  
        // The default is true, so a sensor id with no row, such as one already deleted, is
        // reported as gas base.
        boolean isGas = true;          
        if(rs.next()){
           isGas = rs.getBoolean("base_type");           
        }        
        return isGas;
    }
    
    /**
     * insert Sensor properties when create a new Sensor
     * @param param
     * @throws java.sql.SQLException
     */
    public void insertSensorProperties(SensorProperties param) throws SQLException{
        // The columns map to getters as follows: loging_rate takes getSampleRate, a2_trgger_high
        // takes getA2TrigerHigh, define_scale takes isUserDefined and scale_value takes
        // getDefinedValue. The row is keyed by the property object's own sensor id.
        String sql = "INSERT INTO "+propertyTable+"(port_id, alarm_high, alarm_low, alarm_on, unit_name,loging_rate, graph_color,a2_trgger_high,define_scale,scale_value)"+
                " VALUES ("+param.getSensorId()+","+param.getUpLimited()+","+
                param.getBottomLimited()+","+param.getAlarmOn()+","+
                "'"+escape(param.getUnitName())+"',"+param.getSampleRate()+","+param.getGraphColor()+","+
                param.getA2TrigerHigh()+","+param.isUserDefined()+","+param.getDefinedValue()+")";
        SQLConnection.getInstance().executeQuery(sql);
        
    }    
        
    /**
     * select Sensor properties associated with Sensor according to Sensor id
     * @param sensorId
     * @return
     * @throws java.sql.SQLException
     */
    public SensorProperties selectSensorProperties(int sensorId) throws SQLException
    {
        String sql = "SELECT * FROM "+propertyTable+" WHERE port_id = "+sensorId;
        ResultSet rs = SQLConnection.getInstance().executeQuery(sql);
        SensorProperties param = null; 
        // The method returns null when no property row exists for the id, and that null is passed
        // on unchanged by the sensor readers.
        if(rs.next()){
            int i = 1;
            int sensorID = rs.getInt(i++);
            float highAlarm = rs.getFloat(i++);
            float lowAlarm = rs.getFloat(i++);
            boolean alarmOn = rs.getBoolean(i++);
            String unit = rs.getString(i++);
            int sampleRate = rs.getInt(i++);
            int graphColor = rs.getInt(i++); 
            boolean isA2High = rs.getBoolean(i++);
            boolean isUserDefined = rs.getBoolean(i++);
            float definedValue = rs.getFloat(i++);
            // The constructor order differs from column order: alarmOn is read fourth but passed
            // sixth, after sampleRate, so keep this argument order when adding columns.
            param = new SensorProperties(sensorID,highAlarm,lowAlarm,unit,sampleRate,alarmOn,graphColor);
            param.setA2TrigerHigh(isA2High);
            param.setUserDefined(isUserDefined);
            param.setDefinedValue(definedValue);
        }
        
        return param;
    }
    
    
    /**
     * update Sensor properties associated with Sensor according to Sensor id
     * @param param
     * @throws java.sql.SQLException
     */
    public void updateSensorProperties(SensorProperties param) throws SQLException
    {
        // port_id itself is never changed, and a missing row makes the update change nothing
        // without an error.
        String sql = "UPDATE "+propertyTable+" SET alarm_high = "+param.getUpLimited()+","+
                " alarm_low = "+param.getBottomLimited()+","+
                " alarm_on = "+param.getAlarmOn()+","+
                " unit_name = '"+escape(param.getUnitName())+"',"+
                " loging_rate = "+param.getSampleRate()+","+
                " graph_color = "+param.getGraphColor()+","+
                " a2_trgger_high ="+param.getA2TrigerHigh()+","+
                " define_scale ="+param.isUserDefined()+","+
                " scale_value ="+param.getDefinedValue()+
                " WHERE port_id = "+param.getSensorId();
        SQLConnection.getInstance().executeUpdate(sql);
    }
    
    /**
     * delete Sensor properties associated with Sensor according to Sensor id
     * @param sensorId
     * @throws java.sql.SQLException
     */
    public void deleteSensorProperties(int sensorId) throws SQLException
    {
        String sql = "DELETE FROM "+propertyTable+" WHERE port_id = "+sensorId;
        SQLConnection.getInstance().executeQuery(sql);
    }
    
    /**
     * This is called by deleteAllSensors before the sensor table is emptied, and it removes every
     * property row whether or not its sensor still exists.
     */
    public void deleteAllSensorProperties() throws SQLException{
        String sql = "DELETE FROM "+propertyTable;
        SQLConnection.getInstance().executeQuery(sql);
    }
}
