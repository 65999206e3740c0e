/*
 * Runs the local RMI server's main method, with null arguments, on its own thread.
 */
package com.braratec.local.client;

import com.braratec.local.server.RMILocalServerImp;

class StartRMILocalServer extends Thread 
{
    public void run() 
    {
        RMILocalServerImp.main(null);
    }
}
