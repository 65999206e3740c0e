package com.braratec.local;

import com.braratec.local.server.RMILocalServerImp;

import java.rmi.RemoteException;

/**
 * The one local server of the test JVM: RMILocalServerImp starts HSQLDB on the fixed
 * port 5869 and connects a JVM-wide connection, so all tests share the first one created.
 */
public class LocalServerFixture {

    private static RMILocalServer server;

    /**
     * Synchronized, so two tests can never create two servers.
     */
    public static synchronized RMILocalServer server() throws RemoteException {
        if (server == null)
            server = new RMILocalServerImp();
        return server;
    }
}
