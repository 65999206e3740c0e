package com.braratec.local.server;

import com.braratec.local.util.SQLConnection;
import com.braratec.util.GroupData;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Manipulates Sensor group information in the PortGroup table
 */
public class SensorGroupManager{
    
    /**
     * Table name concatenated into every statement. It must be a plain identifier.
     */
    String table = "PortGroup";
    public SensorGroupManager(){
    }
    
    // doubles single quotes so the value stays inside an SQL string literal
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * create Sensor group
     * @param group
     * @throws java.sql.SQLException
     */
    public void createSensorGroup(GroupData group) throws SQLException{
        String sql = "INSERT INTO "+table+" (group_id, group_name)"+
                "VALUES ("+group.getGroupId()+","+"'"+escape(group.getGroupName())+"')";
        SQLConnection.getInstance().executeUpdate(sql);        
    }
    
    /**
     * select all group
     * @return
     * @throws java.sql.SQLException
     */
    public Vector selectAllGroup() throws SQLException{
        String sql = "SELECT * FROM "+table;
        ResultSet rs = SQLConnection.getInstance().executeQuery(sql);
        Vector groups = new Vector();
        while(rs.next()){
            // Columns are read by position: group_id first, then group_name.
            int groupId = rs.getInt(1);
            String groupName = rs.getString(2);
            groups.addElement(new GroupData(groupId,groupName));
        }
        rs.close();
        return groups;
    }
    
     /**
     * update Sensor group information
     * @param group
     * @throws java.sql.SQLException
     */
    public void updateGroup(GroupData group) throws SQLException{
        String sql = "UPDATE "+table+" SET group_name = '"+escape(group.getGroupName())+"'"+
                " WHERE group_id = "+group.getGroupId();
        SQLConnection.getInstance().executeUpdate(sql);        
    }
    
    /**
     * delete Sensor group
     * @param groupId
     * @throws java.sql.SQLException
     */
    public void deleteGroup(int groupId) throws SQLException{
        // Sensors of the group stay in place here. OzoneSensorManager.deleteSensorByGroup removes
        // them.
        String sql = "DELETE FROM "+table+" WHERE group_id ="+groupId;
        SQLConnection.getInstance().executeUpdate(sql);
    }
    
    public int selectNextId() throws SQLException{
        String sql = "SELECT max(group_id) FROM "+table;
        ResultSet rs = SQLConnection.getInstance().executeQuery(sql);
        // MAX over an empty table is NULL, read as 0, so the first id is 1. For example, groups 1,
        // 2 and 5 give 6.
        int maxId = 0;
        if(rs.next()){
            maxId = rs.getInt(1);
        }
        rs.close();
        return maxId+1;
    }
}
