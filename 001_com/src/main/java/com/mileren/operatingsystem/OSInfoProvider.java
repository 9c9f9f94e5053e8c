package com.mileren.operatingsystem;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Reports on the machine a service runs on.
 */
public interface OSInfoProvider extends Remote {

    OSDetails getOSConfiguration() throws RemoteException;

    OSStatistics getOSStatistics() throws RemoteException;
}
