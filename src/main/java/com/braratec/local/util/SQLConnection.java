/*
 * Holds one shared JDBC connection to an HSQLDB database behind a process-wide singleton. Callers
 * get it with getInstance and call connect once, then run SQL text through the synchronized
 * execute, executeUpdate and executeQuery methods and end transactions with commit or rollback.
 * Every method after connect works on the same Connection field, so connect must succeed before
 * any of them is called.
 */
package com.braratec.local.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class SQLConnection
{
   private boolean connected = false;

    private Connection con;
    private String driverName = "org.hsqldb.jdbcDriver";
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static SQLConnection instance = new SQLConnection();

    public static SQLConnection getInstance()
    {
        return instance;
    }

    public void connect(String url, int port, String user,
                String password) throws Exception
    {
        // Once a connection is open, later calls return here and their arguments are ignored.
        if( connected ) return;

        Class.forName( driverName );

        con =  DriverManager.getConnection( url + ":" + port, user, password );

        connected = true;

        System.out.println("Database connection established...");
    }

    public void disconnect() throws SQLException
    {
        con.close();
    }

    public synchronized void execute(String sql) throws SQLException
    {
        Statement statement = con.createStatement();
        statement.execute(sql);
        statement.close();
    }

    public synchronized void executeUpdate( String sql ) throws SQLException
    {
        Statement statement = con.createStatement();
        statement.executeUpdate( sql );
        statement.close();
    }

    public synchronized ResultSet executeQuery(String sql)
    throws SQLException
    {
        // Each query creates its own Statement on the shared connection and hands back the
        // ResultSet unread.
        return con.createStatement().executeQuery( sql );
    }

    public synchronized void commit() throws Exception
    {
        con.commit();
    }

    public synchronized void rollback() throws Exception
    {
        con.rollback();
    }
}
