package com.mileren.jvm;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Reports on the JVM a service runs in.
 */
public interface JVMInfoProvider extends Remote {

    JVMDetails getJVMDetails() throws RemoteException;

    JVMStatistics getJVMStatistics() throws RemoteException;

    void runGc() throws RemoteException;
}
