package org.mellenor.rio.watch;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A service whose figures are kept in WatchDataSources.
 */
public interface Watchable extends Remote {

    WatchDataSource[] fetch() throws RemoteException;

    /**
     * @return the WatchDataSources with that ID
     */
    WatchDataSource[] fetch(String id) throws RemoteException;
}
