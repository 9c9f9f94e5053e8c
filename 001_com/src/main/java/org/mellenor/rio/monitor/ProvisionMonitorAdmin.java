/*
 * Declares the remote admin contract of a provision monitor in three groups: the lookup
 * attributes, groups, locators and join set it is advertised under; control of the monitor itself,
 * from its service element and uptime to advertise, start, stop, unadvertise and destroy, plus its
 * backup peers; and the deployment of OperationalStrings, with access to the manager of each.
 * Every method declares RemoteException. Advertise, start, stop and unadvertise add
 * JSBControlException, and deploy, undeploy and the single-manager lookup add
 * OperationalStringException, so callers handle a failed remote call as well as the operation's
 * own failure.
 */
package org.mellenor.rio.monitor;

import java.net.URL;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

import net.jini.admin.JoinAdmin;
import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceRegistrar;

import org.mellenor.rio.core.JSBControlException;
import org.mellenor.rio.core.OperationalString;
import org.mellenor.rio.core.OperationalStringException;
import org.mellenor.rio.core.OperationalStringManager;
import org.mellenor.rio.core.ServiceElement;
import org.mellenor.rio.core.ServiceProvisionListener;

/**
 * The admin of a ProvisionMonitor: its own service control, and the deployments it manages.
 * JoinAdmin's methods are declared again here, on an interface that extends Remote, as the JDK's
 * dynamic proxies for exported objects require.
 */
@SuppressWarnings("rawtypes")
public interface ProvisionMonitorAdmin extends Remote, JoinAdmin {

    Entry[] getLookupAttributes() throws RemoteException;

    void addLookupAttributes(Entry[] attrSets) throws RemoteException;

    void modifyLookupAttributes(Entry[] attrSetTemplates, Entry[] attrSets) throws RemoteException;

    String[] getLookupGroups() throws RemoteException;

    void addLookupGroups(String[] groups) throws RemoteException;

    void removeLookupGroups(String[] groups) throws RemoteException;

    void setLookupGroups(String[] groups) throws RemoteException;

    LookupLocator[] getLookupLocators() throws RemoteException;

    void addLookupLocators(LookupLocator[] locators) throws RemoteException;

    void removeLookupLocators(LookupLocator[] locators) throws RemoteException;

    void setLookupLocators(LookupLocator[] locators) throws RemoteException;

    ServiceRegistrar[] getJoinSet() throws RemoteException;

    ServiceElement getServiceElement() throws RemoteException;

    void setServiceElement(ServiceElement elem) throws RemoteException;

    long getUpTime() throws RemoteException;

    void advertise() throws JSBControlException, RemoteException;

    Object start() throws JSBControlException, RemoteException;

    void stop(boolean force) throws JSBControlException, RemoteException;

    void unadvertise() throws JSBControlException, RemoteException;

    void destroy() throws RemoteException;

    /**
     * Returns the backup peers as PeerInfo values, which are serializable so they can be copied
     * back across the remote call.
     */
    ProvisionMonitor.PeerInfo[] getBackupInfo() throws RemoteException;

    /**
     * @return the deployment's name, mapped to the monitor that deployed it
     */
    Map deploy(URL opStringUrl) throws OperationalStringException, RemoteException;

    /**
     * Like deploy(URL), with a listener that is told through succeeded or failed how each
     * requested provisioning ended; it extends Remote, so calls on it can fail with
     * RemoteException.
     */
    Map deploy(URL opStringUrl, ServiceProvisionListener listener) throws OperationalStringException, RemoteException;

    /**
     * Takes an OperationalString built in memory instead of a URL to one, and returns the same
     * kind of map.
     */
    Map deploy(OperationalString opstring) throws OperationalStringException, RemoteException;

    Map deploy(OperationalString opstring, ServiceProvisionListener listener) throws OperationalStringException, RemoteException;

    /**
     * Returns the manager of the one deployment with this name; getOperationalStringManagers
     * returns all of them without declaring OperationalStringException.
     */
    OperationalStringManager getOperationalStringManager(String name) throws OperationalStringException, RemoteException;

    OperationalStringManager[] getOperationalStringManagers() throws RemoteException;

    /**
     * Checks a name without raising OperationalStringException, so it can be asked before
     * undeploy, which can raise it.
     */
    boolean hasDeployed(String opStringName) throws RemoteException;

    boolean undeploy(String opStringName) throws OperationalStringException, RemoteException;
}
