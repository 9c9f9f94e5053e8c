package org.mellenor.rio.core.provision;

import java.rmi.Remote;
import java.rmi.RemoteException;

import net.jini.core.event.UnknownEventException;
import net.jini.id.Uuid;

import org.mellenor.rio.core.JSBInstantiationException;
import org.mellenor.rio.core.OperationalStringManager;
import org.mellenor.rio.core.ServiceBeanInstance;
import org.mellenor.rio.core.ServiceElement;

/**
 * Instantiates the services it is asked to provision and keeps the record of them.
 */
public interface ServiceBeanInstantiator extends Remote {

    Uuid getInstantiatorUuid() throws RemoteException;

    String getName() throws RemoteException;

    ServiceBeanInstance[] getServiceBeanInstances(ServiceElement element) throws RemoteException;

    /**
     * @param filter ServiceRecord.ACTIVE_SERVICE_RECORD, INACTIVE_SERVICE_RECORD, or both or-ed
     */
    ServiceRecord[] getServiceRecords(int filter) throws RemoteException;

    ServiceStatement getServiceStatement(ServiceElement element) throws RemoteException;

    ServiceStatement[] getServiceStatements() throws RemoteException;

    ServiceBeanInstance instantiate(ServiceProvisionEvent event) throws RemoteException, UnknownEventException, JSBInstantiationException;

    /**
     * Replaces the elements of the instances it keeps with the given ones of the same name.
     */
    void update(ServiceElement[] elements, OperationalStringManager manager) throws RemoteException;
}
