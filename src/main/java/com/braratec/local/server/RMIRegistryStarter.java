/*
 * Runs the external rmiregistry command on the given port in its own thread and keeps the
 * resulting Process so that stopRegistry can destroy it. If the launch fails, it shows a dialog
 * and exits the JVM.
 */
package com.braratec.local.server;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Thread that starts the RMI registry along with the RMI Server
 *
 */
class RMIRegistryStarter extends Thread {    
    private Process registry;
    private String port;
    public RMIRegistryStarter(String port){
        this.port = port;
    }
    
    @Override
    public void run(){
        try{
            registry = Runtime.getRuntime().exec("rmiregistry "+port);
            System.out.println("rmiregistry started at "+port+" .....");
        }
        catch(Exception ex){
            JOptionPane.showMessageDialog(new JFrame(), "You need restart your computer!!!");
            ex.printStackTrace();
            System.exit(0);
        }
    }
    public void stopRegistry(){
        // Before run has started the process, this does nothing.
        if (registry != null)
            registry.destroy();       
    }
}
