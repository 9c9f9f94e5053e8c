package org.mellenor.rio.cybernode;

import java.rmi.RemoteException;

import org.mellenor.rio.core.Schedule;
import org.mellenor.rio.core.provision.ServiceBeanInstantiator;

/**
 * A compute node: it instantiates services while it is enlisted.
 */
public interface Cybernode extends ServiceBeanInstantiator {

    /**
     * Makes the node available for provisioning on the given schedule.
     */
    void enlist(Schedule schedule) throws RemoteException;

    Schedule getSchedule() throws RemoteException;

    /**
     * Makes the node unavailable for provisioning.
     *
     * @param terminateServices whether the services it runs are terminated too
     */
    void release(boolean terminateServices) throws RemoteException;
}
