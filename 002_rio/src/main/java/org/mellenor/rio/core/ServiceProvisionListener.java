package org.mellenor.rio.core;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Told whether a requested provisioning of a service succeeded or failed.
 */
public interface ServiceProvisionListener extends Remote {

    void failed(ServiceElement serviceElement, boolean instantiationException) throws RemoteException;

    void succeeded(ServiceBeanInstance serviceBeanInstance) throws RemoteException;
}
