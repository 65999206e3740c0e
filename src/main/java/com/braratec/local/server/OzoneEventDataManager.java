package com.braratec.local.server;

import com.braratec.local.util.SQLConnection;
import com.braratec.util.EventData;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Manipulates alarm events in the EventData table
 */
public class OzoneEventDataManager {
    
    private String table = "EventData";
    
    public OzoneEventDataManager() {
    }
    
    // doubles single quotes so the value stays inside an SQL string literal
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * insert an event, the database gives it its id
     * @param event
     * @throws java.sql.SQLException
     */
    public void insertEventData(EventData event) throws SQLException{
        String sql = "INSERT INTO "+table+" (port_id, time_stamp, current_ozone, alarm_high, alarm_low, staff, comments)"+
                " VALUES ("+event.getSensorId()+","+event.getTimeStamp()+","+event.getCurrentOzone()+","+
                event.getAlarmHigh()+","+event.getAlarmLow()+","+
                "'"+escape(event.getStaff())+"','"+escape(event.getComments())+"')";
        SQLConnection.getInstance().executeUpdate(sql);
    }
    
    /**
     * select events of a Sensor (0 for all Sensors) between two dates, oldest first
     * @param startDate
     * @param endDate
     * @param id
     * @return events in vector's type
     * @throws java.sql.SQLException
     */
    public Vector selectEventDataByDate(long startDate, long endDate, int id) throws SQLException{
        String sql = "SELECT * FROM "+table+" WHERE "+OzoneDataManager.condition("time_stamp", startDate, endDate, id)+
                " ORDER BY time_stamp, event_id";
        ResultSet rs = SQLConnection.getInstance().executeQuery(sql);
        Vector events = new Vector();
        while(rs.next()){
            int i = 1;
            long eventId = rs.getLong(i++);
            int sensorId = rs.getInt(i++);
            long stamp = rs.getLong(i++);
            float ozone = rs.getFloat(i++);
            float high = rs.getFloat(i++);
            float low = rs.getFloat(i++);
            String staff = rs.getString(i++);
            String comments = rs.getString(i++);
            events.addElement(new EventData(eventId, sensorId, stamp, ozone, high, low, staff, comments));
        }
        return events;
    }
    
    /**
     * delete events of a Sensor (0 for all Sensors) between two dates
     * @param startDate
     * @param endDate
     * @param id
     * @throws java.sql.SQLException
     */
    public void deleteEventDataByDate(long startDate, long endDate, int id) throws SQLException{
        String sql = "DELETE FROM "+table+" WHERE "+OzoneDataManager.condition("time_stamp", startDate, endDate, id);
        SQLConnection.getInstance().executeUpdate(sql);
    }
    
    /**
     * delete all events of a Sensor
     * @param id
     * @throws java.sql.SQLException
     */
    public void deleteEventDataById(int id) throws SQLException{
        String sql = "DELETE FROM "+table+" WHERE port_id = "+id;
        SQLConnection.getInstance().executeUpdate(sql);
    }
    
    /**
     * select the time of the latest event
     * @return time of the latest event, 0 if there is no event
     * @throws java.sql.SQLException
     */
    public long selectLatestEventDate() throws SQLException{
        String sql = "SELECT MAX(time_stamp) FROM "+table;
        ResultSet rs = SQLConnection.getInstance().executeQuery(sql);
        if(rs.next())
            return rs.getLong(1);
        return 0;
    }
    
}
