/*
 * Declares the remote calls on one deployed OperationalString. They read it along with its deploy
 * path, URL and dates; add, update and remove its service elements; count, grow, trim and move
 * their instances; switch whether it is managing; and undeploy it. Every call can fail with
 * RemoteException, and all calls on elements and instances except getPendingCount can also raise
 * OperationalStringException.
 */
package org.mellenor.rio.core;

import java.net.MalformedURLException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Map;

import net.jini.id.Uuid;

/**
 * Manages one deployed OperationalString: its service elements and their instances.
 */
public interface OperationalStringManager extends Remote {

    void addServiceElement(ServiceElement elem) throws OperationalStringException, RemoteException;

    void decrement(ServiceBeanInstance instance, boolean mandate, boolean destroyOperationalString) throws OperationalStringException, RemoteException;

    String getDeployPath() throws RemoteException;

    /**
     * Also declares MalformedURLException, so forming the URL can fail apart from the remote call.
     */
    String getDeployURL() throws RemoteException, MalformedURLException;

    Date[] getDeploymentDates() throws RemoteException;

    OperationalString getOperationalString() throws RemoteException;

    int getPendingCount(ServiceElement elem) throws RemoteException;

    ServiceBeanInstance[] getServiceBeanInstances(ServiceElement elem) throws OperationalStringException, RemoteException;

    /**
     * An element can be found from a service proxy, or from its interface names and name.
     */
    ServiceElement getServiceElement(Object proxy) throws OperationalStringException, RemoteException;

    ServiceElement getServiceElement(String[] interfaces, String name) throws OperationalStringException, RemoteException;

    /**
     * Increment, redeploy and relocate each take a listener that is told whether the provisioning
     * succeeded or failed.
     */
    void increment(ServiceElement elem, boolean permanent, ServiceProvisionListener listener) throws OperationalStringException, RemoteException;

    boolean isManaging() throws RemoteException;

    void redeploy(ServiceElement elem, ServiceBeanInstance instance, boolean restart, long delay, ServiceProvisionListener listener) throws OperationalStringException, RemoteException;

    void relocate(ServiceBeanInstance instance, ServiceProvisionListener listener, Uuid serviceID) throws OperationalStringException, RemoteException;

    void removeServiceElement(ServiceElement elem, boolean destroy) throws OperationalStringException, RemoteException;

    void setManaging(boolean managed) throws RemoteException;

    int trim(ServiceElement elem, int maintain) throws OperationalStringException, RemoteException;

    boolean undeploy() throws OperationalStringException, RemoteException;

    /**
     * Returns a raw Map, hence the suppressed warning.
     */
    @SuppressWarnings("rawtypes")
    Map updateOperationalString(OperationalString opstring) throws OperationalStringException, RemoteException;

    void updateServiceBeanInstance(ServiceBeanInstance instance) throws OperationalStringException, RemoteException;

    void updateServiceElement(ServiceElement elem) throws OperationalStringException, RemoteException;
}
