package org.mellenor.rio.core;

import java.rmi.Remote;
import java.rmi.RemoteException;

import net.jini.config.ConfigurationException;
import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseDeniedException;

/**
 * A service that can be watched for liveness: pinged, monitored under a lease, and told to send a
 * heartbeat.
 */
public interface MonitorableService extends Remote {

    Lease monitor(long duration) throws RemoteException, LeaseDeniedException;

    void ping() throws RemoteException;

    void startHeartbeat(String[] configArgs) throws RemoteException, ConfigurationException;
}
