package com.braratec.local.server;

import com.braratec.local.util.SQLConnection;
import com.braratec.util.OzoneDailyData;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Vector;

/**
 * Creates and manipulates the daily analysis (min, max and average of ozone,
 * temperature and RH per Sensor and day) in the DailyData table
 */
public class DailyDataManager {
    
    private String table = "DailyData";
    private String ozoneTable = "OzoneData";
    
    public DailyDataManager() {
    }
    
    /**
     * create the daily analysis of each Sensor for the days after its latest analysed day
     * @throws java.sql.SQLException
     */
    public void createDailyOzone() throws SQLException{
        // One row per port with the time of its first and last reading.
        String sql = "SELECT port_id, MIN(time_stamp), MAX(time_stamp) FROM "+ozoneTable+" GROUP BY port_id";
        ResultSet rs = SQLConnection.getInstance().executeQuery(sql);
        Vector ranges = new Vector();
        // All ranges are read before any INSERT is run.
        while(rs.next()){
            ranges.addElement(new long[]{rs.getInt(1), rs.getLong(2), rs.getLong(3)});
        }
        for(int i = 0; i < ranges.size(); i++){
            long[] range = (long[])ranges.elementAt(i);
            int id = (int)range[0];
            Calendar day = startOfDay(range[1]);
            // Analysis starts on the day of the first reading, or on the day after the latest
            // analysed day if that is later: readings 3rd to 6th with the 4th analysed give the
            // 5th and 6th. An analysed day is never redone with readings logged after it.
            long latest = selectDailyLatestDate(id);
            if(latest != 0){
                Calendar next = startOfDay(latest);
                next.add(Calendar.DAY_OF_MONTH, 1);
                if(next.after(day))
                    day = next;
            }
            // The day holding the last reading is included, since its midnight is not after that
            // reading.
            while(day.getTimeInMillis() <= range[2]){
                long dayStart = day.getTimeInMillis();
                // Adding a calendar day ends each day at the next local midnight, also on 23- or
                // 25-hour days.
                day.add(Calendar.DAY_OF_MONTH, 1);
                // a day without data gives no group, so no row
                sql = "INSERT INTO "+table+" SELECT port_id, "+dayStart+","+
                        " MIN(ozone), MAX(ozone), AVG(ozone),"+
                        " MIN(temp), MAX(temp), AVG(CAST(temp AS DOUBLE)),"+
                        " MIN(rh), MAX(rh), AVG(CAST(rh AS DOUBLE))"+
                        " FROM "+ozoneTable+" WHERE port_id = "+id+
                        " AND time_stamp >= "+dayStart+" AND time_stamp < "+day.getTimeInMillis()+
                        " GROUP BY port_id";
                // One row per port and day; temp and rh are cast so their averages keep the
                // fraction.
                SQLConnection.getInstance().executeUpdate(sql);
            }
        }
    }
    
    /**
     * select daily data of a Sensor (0 for all Sensors) between two dates, oldest first
     * @param startDate
     * @param endDate
     * @param id
     * @return OzoneDailyData in vector's type
     * @throws java.sql.SQLException
     */
    public Vector selectDailyOzoneByDate(long startDate, long endDate, int id) throws SQLException{
        String sql = "SELECT * FROM "+table+" WHERE "+OzoneDataManager.condition("daily_date", startDate, endDate, id)+
                " ORDER BY daily_date, port_id";
        ResultSet rs = SQLConnection.getInstance().executeQuery(sql);
        Vector datas = new Vector();
        while(rs.next()){
            // Column order must match the INSERT above: port, day, then minimum, maximum and
            // average of ozone, temperature and RH.
            int i = 1;
            int sensorId = rs.getInt(i++);
            long date = rs.getLong(i++);
            // each array holds ozone, temperature and RH
            float[] min = new float[3];
            float[] max = new float[3];
            float[] ave = new float[3];
            for(int j = 0; j < 3; j++){
                min[j] = rs.getFloat(i++);
                max[j] = rs.getFloat(i++);
                ave[j] = rs.getFloat(i++);
            }
            datas.addElement(new OzoneDailyData(sensorId, date, min, max, ave));
        }
        return datas;
    }
    
    /**
     * delete daily data of a Sensor (0 for all Sensors) between two dates
     * @param startDate
     * @param endDate
     * @param id
     * @throws java.sql.SQLException
     */
    public void deleteDailyOzoneByDate(long startDate, long endDate, int id) throws SQLException{
        String sql = "DELETE FROM "+table+" WHERE "+OzoneDataManager.condition("daily_date", startDate, endDate, id);
        SQLConnection.getInstance().executeUpdate(sql);
    }
    
    /**
     * delete all daily data
     * @throws java.sql.SQLException
     */
    public void deleteAllDailyOzoneData() throws SQLException{
        String sql = "DELETE FROM "+table;
        SQLConnection.getInstance().executeUpdate(sql);
    }
    
    /**
     * delete all daily data of a Sensor
     * @param id
     * @throws java.sql.SQLException
     */
    public void deleteDailyDataById(int id) throws SQLException{
        String sql = "DELETE FROM "+table+" WHERE port_id = "+id;
        SQLConnection.getInstance().executeUpdate(sql);
    }
    
    /**
     * select the latest analysed day of a Sensor
     * @param id
     * @return start of the latest analysed day, 0 if there is none
     * @throws java.sql.SQLException
     */
    public long selectDailyLatestDate(int id) throws SQLException{
        String sql = "SELECT MAX(daily_date) FROM "+table+" WHERE port_id = "+id;
        ResultSet rs = SQLConnection.getInstance().executeQuery(sql);
        // MAX over no rows gives one row holding NULL, which getLong returns as 0.
        if(rs.next())
            return rs.getLong(1);
        return 0;
    }
    
    
    // local midnight of the day of the given time
    private Calendar startOfDay(long time){
        // Uses the default time zone, so days are local days.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }
}
