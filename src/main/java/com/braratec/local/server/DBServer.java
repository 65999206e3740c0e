package com.braratec.local.server;

import org.hsqldb.Server;
import org.hsqldb.ServerConfiguration;
import org.hsqldb.persist.HsqlProperties;

/**
 * Thread that starts the HSQLDB database server along with the RMI Server
 */
public class DBServer extends Thread {
    private String[] args;
    
    /**
     * @param args HSQLDB server arguments, e.g. -database path -port number
     */
    public DBServer(String[] args){
        this.args = args;
    }
    
    @Override
    public void run(){
        // unlike Server.main, a Server of its own does not call System.exit when it stops
        HsqlProperties props = HsqlProperties.argArrayToProps(args, "server");
        ServerConfiguration.translateDefaultDatabaseProperty(props);
        Server server = new Server();
        server.setProperties(props);
        server.start();
    }
}
