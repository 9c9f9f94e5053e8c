package com.mileren.lrmi.nio.info;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Reports on the endpoint a service is exported on.
 */
public interface NIOInfoProvider extends Remote {

    NIODetails getNIODetails() throws RemoteException;

    NIOStatistics getNIOStatistics() throws RemoteException;
}
