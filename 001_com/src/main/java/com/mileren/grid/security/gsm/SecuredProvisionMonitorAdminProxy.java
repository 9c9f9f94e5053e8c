/*
 * Wraps a ProvisionMonitorAdmin so that each call that changes the monitor's lifecycle, lookup
 * settings or deployments first asks the ProxySecurityInterceptor to authorize Credentials.FULL,
 * and only then forwards to the wrapped admin. Calls that only read state forward with no check:
 * join set, service element, up time, lookup attributes, groups and locators, backup info, and
 * hasDeployed. Returned OperationalStringManagers are wrapped in SecuredOperationalStringManager
 * with the same interceptor, so the check follows callers into the managers they obtain. Because
 * the check runs before forwarding, a call refused by authorizeOnly never reaches the wrapped
 * admin.
 */
package com.mileren.grid.security.gsm;

import com.mileren.grid.security.Credentials;
import com.mileren.grid.security.interceptor.ProxySecurityInterceptor;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.Map;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceRegistrar;

import org.mellenor.rio.core.JSBControlException;
import org.mellenor.rio.core.OperationalString;
import org.mellenor.rio.core.OperationalStringException;
import org.mellenor.rio.core.OperationalStringManager;
import org.mellenor.rio.core.ServiceElement;
import org.mellenor.rio.core.ServiceProvisionListener;
import org.mellenor.rio.monitor.ProvisionMonitor;
import org.mellenor.rio.monitor.ProvisionMonitorAdmin;

public class SecuredProvisionMonitorAdminProxy implements ProvisionMonitorAdmin {

    private static final long serialVersionUID = 1L;
    
    /**
     * Target that every method forwards to; it is set once in the constructor and never replaced.
     */
    final private ProvisionMonitorAdmin provisionMonitorAdmin;
    /**
     * Decides whether the caller may make mutating calls; it is also handed to each
     * SecuredOperationalStringManager created here, so both layers apply the same decision.
     */
    final private ProxySecurityInterceptor securityInterceptor;

    /**
     * Both arguments are expected to be non-null; neither is checked here, so a null would only
     * surface as an exception on a later call.
     */
    public SecuredProvisionMonitorAdminProxy(ProvisionMonitorAdmin provisionMonitorAdmin,
                                             ProxySecurityInterceptor securityInterceptor) {
        this.provisionMonitorAdmin = provisionMonitorAdmin;
        this.securityInterceptor = securityInterceptor;  
    }

    @Override
    public ServiceRegistrar[] getJoinSet() throws RemoteException {
        return provisionMonitorAdmin.getJoinSet();
    }

    @Override
    public ServiceElement getServiceElement() throws RemoteException {
        return provisionMonitorAdmin.getServiceElement();
    }

    @Override
    public long getUpTime() throws RemoteException {
        return provisionMonitorAdmin.getUpTime();
    }

    @Override
    public void setServiceElement(ServiceElement elem) throws RemoteException {
        // Authorization comes before forwarding so that a refused caller leaves the wrapped
        // admin's service element untouched; every guarded method below keeps this same order.
        securityInterceptor.authorizeOnly(Credentials.FULL);
        provisionMonitorAdmin.setServiceElement(elem);
    }

    @Override
    public void advertise() throws JSBControlException, RemoteException {
        securityInterceptor.authorizeOnly(Credentials.FULL);
        provisionMonitorAdmin.advertise();
    }

    @Override
    public Object start() throws JSBControlException, RemoteException {
        securityInterceptor.authorizeOnly(Credentials.FULL);
        return provisionMonitorAdmin.start();
    }

    @Override
    public void stop(boolean force) throws JSBControlException,RemoteException  {
        securityInterceptor.authorizeOnly(Credentials.FULL);
        // The force flag is passed through unchanged; the required grant is FULL whether or not
        // the stop is forced.
        provisionMonitorAdmin.stop(force);
    }

    @Override
    public void unadvertise() throws JSBControlException, RemoteException {
        securityInterceptor.authorizeOnly(Credentials.FULL);
        provisionMonitorAdmin.unadvertise();
    }

    @Override
    public void addLookupAttributes(Entry[] attrSets) throws RemoteException {
        securityInterceptor.authorizeOnly(Credentials.FULL);
        provisionMonitorAdmin.addLookupAttributes(attrSets);
    }

    @Override
    public void addLookupGroups(String[] groups) throws RemoteException {
        securityInterceptor.authorizeOnly(Credentials.FULL);
        provisionMonitorAdmin.addLookupGroups(groups);
    }

    @Override
    public void addLookupLocators(LookupLocator[] locators) throws RemoteException {
        securityInterceptor.authorizeOnly(Credentials.FULL);
        provisionMonitorAdmin.addLookupLocators(locators);
    }

    /**
     * Lookup reads need no grant, unlike the add, modify, remove and set methods around them, so
     * any holder of this proxy can read the lookup configuration.
     */
    @Override
    public Entry[] getLookupAttributes() throws RemoteException {
        return provisionMonitorAdmin.getLookupAttributes();
    }

    @Override
    public String[] getLookupGroups() throws RemoteException {
        return provisionMonitorAdmin.getLookupGroups();
    }

    @Override
    public LookupLocator[] getLookupLocators() throws RemoteException {
        return provisionMonitorAdmin.getLookupLocators();
    }

    @Override
    public void modifyLookupAttributes(Entry[] attrSetTemplates, Entry[] attrSets) 
                throws RemoteException {
        // Templates and new attribute sets are forwarded as given; no matching or validation
        // happens in this proxy.
        securityInterceptor.authorizeOnly(Credentials.FULL);
        provisionMonitorAdmin.modifyLookupAttributes(attrSetTemplates, attrSets);
    }

    @Override
    public void removeLookupGroups(String[] groups) throws RemoteException {
        securityInterceptor.authorizeOnly(Credentials.FULL);
        provisionMonitorAdmin.removeLookupGroups(groups);
    }

    @Override
    public void removeLookupLocators(LookupLocator[] locators) throws RemoteException {
        securityInterceptor.authorizeOnly(Credentials.FULL);
        provisionMonitorAdmin.removeLookupLocators(locators);
    }

    @Override
    public void setLookupGroups(String[] groups) throws RemoteException {
        securityInterceptor.authorizeOnly(Credentials.FULL);
        provisionMonitorAdmin.setLookupGroups(groups);
    }

    @Override
    public void setLookupLocators(LookupLocator[] locators) throws RemoteException {
        securityInterceptor.authorizeOnly(Credentials.FULL);
        provisionMonitorAdmin.setLookupLocators(locators);
    }

    @Override
    public void destroy() throws RemoteException {
        // destroy needs the same FULL grant as the start, stop and advertise calls.
        securityInterceptor.authorizeOnly(Credentials.FULL);
        provisionMonitorAdmin.destroy();
    }

    @Override
    public ProvisionMonitor.PeerInfo[] getBackupInfo() throws RemoteException {
        // Backup peer info is a read and is returned with no authorization.
        return provisionMonitorAdmin.getBackupInfo();
    }

    /**
     * All four deploy overloads require the same FULL grant, whether the source is a URL or an
     * OperationalString and whether or not a listener is attached; the wrapped admin's Map is
     * returned as it is.
     */
    @Override
    public Map deploy(URL opStringUrl) throws OperationalStringException, RemoteException {
        securityInterceptor.authorizeOnly(Credentials.FULL);
        return provisionMonitorAdmin.deploy(opStringUrl);
    }

    @Override
    public Map deploy(URL opStringUrl,
                      ServiceProvisionListener listener)
                      throws OperationalStringException, RemoteException {
        securityInterceptor.authorizeOnly(Credentials.FULL);
        return provisionMonitorAdmin.deploy(opStringUrl, listener);
    }

    @Override
    public Map deploy(OperationalString opstring) 
    		throws OperationalStringException, RemoteException {
        securityInterceptor.authorizeOnly(Credentials.FULL);
        return provisionMonitorAdmin.deploy(opstring);
    }

    @Override
    public Map deploy(OperationalString opstring, 
    		ServiceProvisionListener listener)
                      throws OperationalStringException, RemoteException {
        securityInterceptor.authorizeOnly(Credentials.FULL);
        return provisionMonitorAdmin.deploy(opstring, listener);
    }

    @Override
    public OperationalStringManager getOperationalStringManager(String name)
                    throws OperationalStringException, RemoteException {
        // Getting a manager needs no grant; instead the result is wrapped so that its own
        // operations go through the interceptor.
        OperationalStringManager operationalStringManager = 
                    provisionMonitorAdmin.getOperationalStringManager(name);
        // The wrapper is built whatever the wrapped admin returned, so callers always get a
        // SecuredOperationalStringManager here.
        return new SecuredOperationalStringManager(operationalStringManager, 
                securityInterceptor);
    }

    @Override
    public OperationalStringManager[] getOperationalStringManagers() 
                    throws RemoteException {
        OperationalStringManager[] operationalStringManagers = 
                    provisionMonitorAdmin.getOperationalStringManagers();
        // The array from the wrapped admin is overwritten in place, so the caller receives that
        // same array holding wrappers instead of raw managers; an empty array leaves the loop with
        // nothing to do.
        for (int i=0; i < operationalStringManagers.length; i++) {
            operationalStringManagers[i] = 
                        new SecuredOperationalStringManager(operationalStringManagers[i], securityInterceptor);
        }
        return operationalStringManagers;
    }

    @Override
    public boolean hasDeployed(String opStringName) throws RemoteException {
        // Checking whether a deployment exists is a read and needs no grant.
        return provisionMonitorAdmin.hasDeployed(opStringName);
    }

    @Override
    public boolean undeploy(String opStringName)
                    throws OperationalStringException, RemoteException {
        // FULL is required before the wrapped admin removes the deployment; its boolean result
        // comes back unchanged.
        securityInterceptor.authorizeOnly(Credentials.FULL);
        return provisionMonitorAdmin.undeploy(opStringName);
    }

}
