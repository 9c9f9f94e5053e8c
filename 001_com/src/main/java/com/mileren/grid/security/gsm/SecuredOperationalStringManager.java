/*
 * Guards an OperationalStringManager by forwarding every call to a wrapped instance, first asking
 * the interceptor for full credentials on each operation that changes deployment or the managing
 * state. Queries such as the deploy path and URL, deployment dates, the operational string,
 * pending counts, instances, elements and the managing flag are forwarded with no check. Because
 * the check runs before delegation, a refused call leaves the wrapped manager untouched and the
 * interceptor's exception reaches the caller.
 */
package com.mileren.grid.security.gsm;

import com.mileren.grid.security.Credentials;
import com.mileren.grid.security.interceptor.ProxySecurityInterceptor;

import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Map;

import net.jini.id.Uuid;

import org.mellenor.rio.core.OperationalString;
import org.mellenor.rio.core.OperationalStringException;
import org.mellenor.rio.core.OperationalStringManager;
import org.mellenor.rio.core.ServiceBeanInstance;
import org.mellenor.rio.core.ServiceElement;
import org.mellenor.rio.core.ServiceProvisionListener;

/**
 * A delegation proxy that secures an {@link OperationalStringManager} instance.
 * 
 */
public class SecuredOperationalStringManager implements OperationalStringManager {

    /**
     * Shared by every guarded method and never replaced, so what this wrapper permits depends only
     * on the interceptor supplied at construction.
     */
    private final ProxySecurityInterceptor securityInterceptor;
    /**
     * The wrapped manager that receives every call, guarded or not.
     */
    private final OperationalStringManager operationalStringManager;

    
    /**
     * Constructs a new secured proxy.
     * 
     * @param operationalStringManager The unsecured instance to secure.
     * @param securityInterceptor The security interceptor to apply.
     */
    public SecuredOperationalStringManager(OperationalStringManager operationalStringManager, ProxySecurityInterceptor securityInterceptor) {
	// Neither argument is checked for null; a null interceptor would fail only on the first
	// guarded call, and a null manager on the first call of any kind.
	this.securityInterceptor = securityInterceptor;
	this.operationalStringManager = operationalStringManager;
    }

    /**
     * {@inheritDoc}
     */
    public void addServiceElement(ServiceElement elem) throws OperationalStringException, RemoteException {
	// The check comes first, so when it throws, the element is never added and the exception
	// reaches the caller in place of the delegate's result.
	securityInterceptor.authorizeOnly(Credentials.FULL);
	operationalStringManager.addServiceElement(elem);
    }

    /**
     * {@inheritDoc}
     */
    public void decrement(ServiceBeanInstance instance, boolean mandate, boolean destroyOperationalString) throws OperationalStringException, RemoteException {
	securityInterceptor.authorizeOnly(Credentials.FULL);
	operationalStringManager.decrement(instance, mandate, destroyOperationalString);
    }

    /**
     * {@inheritDoc}
     */
    public String getDeployPath() throws RemoteException {
	// Read access is not checked here: this query and the others like it reach the wrapped manager
	// with no credentials required.
	return operationalStringManager.getDeployPath();
    }

    /**
     * {@inheritDoc}
     */
    public String getDeployURL() throws RemoteException, MalformedURLException {
	return operationalStringManager.getDeployURL();
    }

    /**
     * {@inheritDoc}
     */
    public Date[] getDeploymentDates() throws RemoteException {
	return operationalStringManager.getDeploymentDates();
    }

    /**
     * {@inheritDoc}
     */
    public OperationalString getOperationalString() throws RemoteException {
	return operationalStringManager.getOperationalString();
    }

    /**
     * {@inheritDoc}
     */
    public int getPendingCount(ServiceElement elem) throws RemoteException {
	// Passes the element straight through; any count or exception comes from the wrapped manager
	// unchanged.
	return operationalStringManager.getPendingCount(elem);
    }

    /**
     * {@inheritDoc}
     */
    public ServiceBeanInstance[] getServiceBeanInstances(ServiceElement elem) throws OperationalStringException, RemoteException {
	return operationalStringManager.getServiceBeanInstances(elem);
    }

    /**
     * {@inheritDoc}
     */
    public ServiceElement getServiceElement(Object proxy) throws OperationalStringException, RemoteException {
	return operationalStringManager.getServiceElement(proxy);
    }

    /**
     * {@inheritDoc}
     */
    public ServiceElement getServiceElement(String[] interfaces, String name) throws OperationalStringException, RemoteException {
	return operationalStringManager.getServiceElement(interfaces, name);
    }

    /**
     * {@inheritDoc}
     */
    public void increment(ServiceElement elem, boolean permanent, ServiceProvisionListener listener) throws OperationalStringException, RemoteException {
	// Scaling up needs full credentials, the same as the decrement and trim calls that scale down.
	securityInterceptor.authorizeOnly(Credentials.FULL);
	operationalStringManager.increment(elem, permanent, listener);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isManaging() throws RemoteException {
	// Reading the managing flag is unguarded, while setManaging below, which changes it, needs
	// full credentials.
	return operationalStringManager.isManaging();
    }

    /**
     * {@inheritDoc}
     */
    public void redeploy(ServiceElement elem, ServiceBeanInstance instance, boolean restart, long delay, ServiceProvisionListener listener) throws OperationalStringException, RemoteException {
	// Guarded like the other mutators, so a refused redeploy schedules nothing on the wrapped
	// manager; the delay and restart values reach it only after the check passes.
	securityInterceptor.authorizeOnly(Credentials.FULL);
	operationalStringManager.redeploy(elem, instance, restart, delay, listener);
    }

    /**
     * {@inheritDoc}
     */
    public void relocate(ServiceBeanInstance instance, ServiceProvisionListener listener, Uuid serviceID) throws OperationalStringException, RemoteException {
	securityInterceptor.authorizeOnly(Credentials.FULL);
	operationalStringManager.relocate(instance, listener, serviceID);
    }

    /**
     * {@inheritDoc}
     */
    public void removeServiceElement(ServiceElement elem, boolean destroy) throws OperationalStringException, RemoteException {
	securityInterceptor.authorizeOnly(Credentials.FULL);
	operationalStringManager.removeServiceElement(elem, destroy);
    }

    /**
     * {@inheritDoc}
     */
    public void setManaging(boolean managed) throws RemoteException {
	securityInterceptor.authorizeOnly(Credentials.FULL);
	operationalStringManager.setManaging(managed);
    }

    /**
     * {@inheritDoc}
     */
    public int trim(ServiceElement elem, int maintain) throws OperationalStringException, RemoteException {
	// On a refused trim no count is returned; the caller gets the interceptor's exception instead.
	securityInterceptor.authorizeOnly(Credentials.FULL);
	return operationalStringManager.trim(elem, maintain);
    }

    /**
     * {@inheritDoc}
     */
    public boolean undeploy() throws OperationalStringException, RemoteException {
	// Guarded the same way; the boolean result comes only from the wrapped manager.
	securityInterceptor.authorizeOnly(Credentials.FULL);
	return operationalStringManager.undeploy();
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    public Map updateOperationalString(OperationalString opstring) throws OperationalStringException, RemoteException {
	// The returned map is passed back exactly as the wrapped manager gives it, with no conversion.
	securityInterceptor.authorizeOnly(Credentials.FULL);
	return operationalStringManager.updateOperationalString(opstring);
    }

    /**
     * {@inheritDoc}
     */
    public void updateServiceBeanInstance(ServiceBeanInstance instance) throws OperationalStringException, RemoteException {
	securityInterceptor.authorizeOnly(Credentials.FULL);
	operationalStringManager.updateServiceBeanInstance(instance);
    }

    /**
     * {@inheritDoc}
     */
    public void updateServiceElement(ServiceElement elem) throws OperationalStringException, RemoteException {
	securityInterceptor.authorizeOnly(Credentials.FULL);
	operationalStringManager.updateServiceElement(elem);
    }

}
