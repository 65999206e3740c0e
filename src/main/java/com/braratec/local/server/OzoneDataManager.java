package com.braratec.local.server;

import com.braratec.local.util.SQLConnection;
import com.braratec.util.OzoneData;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Manipulates logged ozone data in the OzoneData table
 */
public class OzoneDataManager {
    
    private String table = "OzoneData";
    
    public OzoneDataManager() {
    }
    
    /**
     * select the highest ozone data id
     * @return highest id, 0 if there is no ozone data
     * @throws java.sql.SQLException
     */
    public long selectMaxId() throws SQLException{
        String sql = "SELECT MAX(ozone_id) FROM "+table;
        ResultSet rs = SQLConnection.getInstance().executeQuery(sql);
        if(rs.next())
            return rs.getLong(1);
        return 0;
    }
    
    /**
     * select ozone data according to its id
     * @param id
     * @return ozone data, null if not found
     * @throws java.sql.SQLException
     */
    public OzoneData selectOzoneById(long id) throws SQLException{
        String sql = "SELECT * FROM "+table+" WHERE ozone_id = "+id;
        ResultSet rs = SQLConnection.getInstance().executeQuery(sql);
        OzoneData data = null;
        if(rs.next()){
            data = readOzoneData(rs);
        }
        return data;
    }
    
    /**
     * insert ozone data, the database gives it its id
     * @param ozone
     * @throws java.sql.SQLException
     */
    public void insertOzoneData(OzoneData ozone) throws SQLException{
        String sql = "INSERT INTO "+table+" (port_id, time_stamp, ozone, temp, rh)"+
                " VALUES ("+ozone.getSensorId()+","+ozone.getTimeStamp()+","+ozone.getOzone()+","+
                ozone.getTemp()+","+ozone.getRH()+")";
        SQLConnection.getInstance().executeUpdate(sql);
    }
    
    /**
     * select ozone data of a Sensor (0 for all Sensors) between two dates, oldest first
     * @param startDate
     * @param endDate
     * @param id
     * @return ozone data in vector's type
     * @throws java.sql.SQLException
     */
    public Vector selectOzoneByDateID(long startDate, long endDate, int id) throws SQLException{
        String sql = "SELECT * FROM "+table+" WHERE "+condition("time_stamp", startDate, endDate, id)+
                " ORDER BY time_stamp, ozone_id";
        ResultSet rs = SQLConnection.getInstance().executeQuery(sql);
        Vector datas = new Vector();
        while(rs.next()){
            datas.addElement(readOzoneData(rs));
        }
        return datas;
    }
    
    /**
     * delete ozone data of a Sensor (0 for all Sensors) between two dates
     * @param startDate
     * @param endDate
     * @param id
     * @throws java.sql.SQLException
     */
    public void deleteOzoneByDateID(long startDate, long endDate, int id) throws SQLException{
        String sql = "DELETE FROM "+table+" WHERE "+condition("time_stamp", startDate, endDate, id);
        SQLConnection.getInstance().executeUpdate(sql);
    }
    
    /**
     * delete all ozone data of a Sensor
     * @param id
     * @throws java.sql.SQLException
     */
    public void deleteOzoneById(int id) throws SQLException{
        String sql = "DELETE FROM "+table+" WHERE port_id = "+id;
        SQLConnection.getInstance().executeUpdate(sql);
    }
    
    /**
     * select the latest ozone data of all Sensors
     * @return latest ozone data, null if there is no ozone data
     * @throws java.sql.SQLException
     */
    public OzoneData selectLatestOzoneData() throws SQLException{
        String sql = "SELECT * FROM "+table+" WHERE time_stamp = (SELECT MAX(time_stamp) FROM "+table+")";
        ResultSet rs = SQLConnection.getInstance().executeQuery(sql);
        OzoneData data = null;
        if(rs.next()){
            data = readOzoneData(rs);
        }
        return data;
    }
    
    // both dates of the column included, Sensor id 0 stands for all Sensors; the other managers use it too
    static String condition(String column, long startDate, long endDate, int id){
        String condition = column+" >= "+startDate+" AND "+column+" <= "+endDate;
        if(id != 0)
            condition += " AND port_id = "+id;
        return condition;
    }
    
    private OzoneData readOzoneData(ResultSet rs) throws SQLException{
        int i = 1;
        long ozoneId = rs.getLong(i++);
        int sensorId = rs.getInt(i++);
        long stamp = rs.getLong(i++);
        float ozone = rs.getFloat(i++);
        int temp = rs.getInt(i++);
        int rh = rs.getInt(i++);
        return new OzoneData(ozoneId, sensorId, stamp, ozone, temp, rh);
    }
}
