/*
 * STAND-IN for the grid service manager. The real manager is a server that provisions services
 * onto other machines; it is not rebuilt here. This plain stand-in deploys OperationalStrings and
 * provisions their instances in memory, so that the project's own secured proxies run against a
 * real remote manager.
 */
package com.mileren.grid.gsm;

import com.mileren.grid.security.Credentials;
import com.mileren.grid.security.GridSecurityManager;
import com.mileren.grid.security.gsm.SecuredGSMProxy;

import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.NoSuchObjectException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;
import javax.management.openmbean.TabularData;
import javax.management.openmbean.TabularDataSupport;
import javax.management.openmbean.TabularType;

import com.sun.jini.lookup.entry.LookupAttributes;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

import org.mellenor.rio.core.OperationalString;
import org.mellenor.rio.core.OperationalStringException;
import org.mellenor.rio.core.OperationalStringManager;
import org.mellenor.rio.core.ServiceBeanInstance;
import org.mellenor.rio.core.ServiceElement;
import org.mellenor.rio.core.ServiceProvisionListener;
import org.mellenor.rio.jsb.ServiceBeanAdapter;
import org.mellenor.rio.monitor.ProvisionMonitor;
import org.mellenor.rio.monitor.ProvisionMonitorAdmin;
import org.mellenor.rio.monitor.ProvisionMonitorMBean;

/**
 * A grid service manager that keeps its deployments in memory, one exported
 * OperationalStringManager each. It is its own admin. Its main exports it, binds its
 * SecuredGSMProxy in the RMI registry on this machine as {@value #NAME}, and registers it with the
 * platform MBeanServer as {@value #OBJECT_NAME}.
 * <p>
 * A deployment file is a properties file: {@code name=<OperationalString name>} and one line
 * {@code service.<element name>=<planned count>} a service element.
 */
@SuppressWarnings("rawtypes")
public class GSMImpl extends ServiceBeanAdapter implements GSM, ProvisionMonitorAdmin, ProvisionMonitorMBean {

    public static final String NAME = "GSM";
    public static final String OBJECT_NAME = "com.mileren.grid:type=GSM";

    private static final Logger logger = Logger.getLogger("com.mileren.grid.gsm");

    private static GSMImpl manager;

    private final GridSecurityManager securityManager = new GridSecurityManager();
    private final Map<String, Manager> deployments = new ConcurrentHashMap<String, Manager>();
    private final long started = System.currentTimeMillis();
    private volatile ServiceElement serviceElement = new ServiceElement(NAME, 1);
    private volatile Entry[] attributes = new Entry[0];
    private final Set<String> groups = ConcurrentHashMap.newKeySet();
    private final Set<LookupLocator> locators = ConcurrentHashMap.newKeySet();
    private GSM proxy;

    public GSMImpl() throws Exception {
        admin = this;
    }

    public static void main(String[] args) throws Exception {
        manager = new GSMImpl();
        manager.proxy = SecuredGSMProxy.getInstance((GSM) UnicastRemoteObject.exportObject(manager, 0), manager.uuid);
        manager.advertise();
        ManagementFactory.getPlatformMBeanServer().registerMBean(new StandardMBean(manager, ProvisionMonitorMBean.class), new ObjectName(OBJECT_NAME));
        logger.info("Grid service manager " + manager.uuid + " started");
    }

    private Manager manager(String opStringName) throws OperationalStringException {
        Manager found = deployments.get(opStringName);
        if (found == null) {
            throw new OperationalStringException("OperationalString [" + opStringName + "] is not deployed");
        }
        return found;
    }

    private static Uuid uuid(ServiceID serviceID) {
        return serviceID == null ? null : UuidFactory.create(serviceID.getMostSignificantBits(), serviceID.getLeastSignificantBits());
    }

    public void increment(String opStringName, ServiceProvisionListener listener) throws RemoteException, OperationalStringException {
        Manager found = manager(opStringName);
        found.increment(found.getOperationalString().getServices()[0], true, listener);
    }

    public void decrement(String opStringName, ServiceID serviceToDecrement, boolean mandate) throws RemoteException, OperationalStringException {
        Manager found = manager(opStringName);
        found.decrement(found.instance(uuid(serviceToDecrement)), mandate, false);
    }

    public void relocate(String opStringName, ServiceID serviceToRelocate, ServiceID gscToRelocateTo, ServiceProvisionListener listener) throws RemoteException, OperationalStringException {
        Manager found = manager(opStringName);
        found.relocate(found.instance(uuid(serviceToRelocate)), listener, uuid(gscToRelocateTo));
    }

    public void add(String user, String password, Credentials credentials) throws RemoteException {
        securityManager.add(user, password, credentials);
    }

    public Credentials authenticate(String user, String password) throws RemoteException {
        return securityManager.authenticate(user, password);
    }

    public boolean isSecured() throws RemoteException {
        return securityManager.isSecured();
    }

    public Map<String, Credentials> list() throws RemoteException {
        return securityManager.list();
    }

    public void remove(String user) throws RemoteException {
        securityManager.remove(user);
    }

    public void updateCredentials(String user, Credentials credentials) throws RemoteException {
        securityManager.updateCredentials(user, credentials);
    }

    public void updatePassword(String user, String password) throws RemoteException {
        securityManager.updatePassword(user, password);
    }

    /**
     * It joins no lookup service.
     */
    public ServiceRegistrar[] getJoinSet() {
        return new ServiceRegistrar[0];
    }

    public ServiceElement getServiceElement() {
        return serviceElement;
    }

    public void setServiceElement(ServiceElement elem) {
        serviceElement = elem;
    }

    public long getUpTime() {
        return System.currentTimeMillis() - started;
    }

    /**
     * Binds the proxy in the RMI registry.
     */
    public void advertise() throws RemoteException {
        bind(NAME, proxy);
    }

    public Object start() {
        return proxy;
    }

    public void stop(boolean force) {
        stop();
    }

    /**
     * Unbinds the proxy from the RMI registry.
     */
    public void unadvertise() throws RemoteException {
        try {
            LocateRegistry.getRegistry(Integer.getInteger(REGISTRY_PORT, Registry.REGISTRY_PORT)).unbind(NAME);
        } catch (NotBoundException e) {
            // not advertised
        }
    }

    public void destroy() throws RemoteException {
        unadvertise();
        stop();
    }

    /**
     * It has no backup peers.
     */
    public ProvisionMonitor.PeerInfo[] getBackupInfo() {
        return new ProvisionMonitor.PeerInfo[0];
    }

    public Entry[] getLookupAttributes() {
        return attributes;
    }

    public void addLookupAttributes(Entry[] attrSets) {
        attributes = LookupAttributes.add(attributes, attrSets);
    }

    public void modifyLookupAttributes(Entry[] attrSetTemplates, Entry[] attrSets) {
        attributes = LookupAttributes.modify(attributes, attrSetTemplates, attrSets);
    }

    public String[] getLookupGroups() {
        return groups.toArray(new String[0]);
    }

    public void addLookupGroups(String[] add) {
        groups.addAll(List.of(add));
    }

    public void removeLookupGroups(String[] remove) {
        groups.removeAll(List.of(remove));
    }

    public void setLookupGroups(String[] set) {
        groups.clear();
        addLookupGroups(set);
    }

    public LookupLocator[] getLookupLocators() {
        return locators.toArray(new LookupLocator[0]);
    }

    public void addLookupLocators(LookupLocator[] add) {
        locators.addAll(List.of(add));
    }

    public void removeLookupLocators(LookupLocator[] remove) {
        locators.removeAll(List.of(remove));
    }

    public void setLookupLocators(LookupLocator[] set) {
        locators.clear();
        addLookupLocators(set);
    }

    public Map deploy(URL opStringUrl) throws OperationalStringException, RemoteException {
        return deploy(opStringUrl, null);
    }

    public Map deploy(URL opStringUrl, ServiceProvisionListener listener) throws OperationalStringException, RemoteException {
        Properties file = new Properties();
        try (InputStream in = opStringUrl.openStream()) {
            file.load(in);
        } catch (IOException e) {
            throw new OperationalStringException("Failed to read " + opStringUrl, e);
        }
        List<ServiceElement> services = new ArrayList<ServiceElement>();
        for (String key : new TreeSet<String>(file.stringPropertyNames())) {
            if (key.startsWith("service.")) {
                services.add(new ServiceElement(key.substring("service.".length()), Integer.parseInt(file.getProperty(key).trim())));
            }
        }
        if (file.getProperty("name") == null || services.isEmpty()) {
            throw new OperationalStringException(opStringUrl + " names no OperationalString or no service");
        }
        return deploy(new OperationalString(file.getProperty("name"), services.toArray(new ServiceElement[0])), opStringUrl, listener);
    }

    public Map deploy(OperationalString opstring) throws OperationalStringException, RemoteException {
        return deploy(opstring, null, null);
    }

    public Map deploy(OperationalString opstring, ServiceProvisionListener listener) throws OperationalStringException, RemoteException {
        return deploy(opstring, null, listener);
    }

    private synchronized Map deploy(OperationalString opstring, URL url, ServiceProvisionListener listener) throws OperationalStringException, RemoteException {
        if (deployments.containsKey(opstring.getName())) {
            throw new OperationalStringException("OperationalString [" + opstring.getName() + "] is deployed already");
        }
        Manager deployed = new Manager(opstring.getName(), url);
        UnicastRemoteObject.exportObject(deployed, 0);
        deployments.put(opstring.getName(), deployed);
        for (ServiceElement element : opstring.getServices()) {
            deployed.add(element, listener);
        }
        Map<String, ProvisionMonitor> result = new HashMap<String, ProvisionMonitor>();
        result.put(opstring.getName(), this);
        return result;
    }

    public OperationalStringManager getOperationalStringManager(String name) throws OperationalStringException {
        return manager(name);
    }

    public OperationalStringManager[] getOperationalStringManagers() {
        return deployments.values().toArray(new OperationalStringManager[0]);
    }

    public boolean hasDeployed(String opStringName) {
        return deployments.containsKey(opStringName);
    }

    public boolean undeploy(String opStringName) {
        Manager removed = deployments.remove(opStringName);
        if (removed == null) {
            return false;
        }
        try {
            UnicastRemoteObject.unexportObject(removed, true);
        } catch (NoSuchObjectException e) {
            // unexported already
        }
        return true;
    }

    public Map deploy(String opStringUrl) throws MalformedURLException {
        try {
            return deploy(new URL(opStringUrl));
        } catch (OperationalStringException | RemoteException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public TabularData getDeployments() {
        try {
            String[] columns = {"Name", "Services", "Instances"};
            CompositeType row = new CompositeType("Deployment", "A deployed OperationalString", columns, columns, new OpenType<?>[] {SimpleType.STRING, SimpleType.INTEGER, SimpleType.INTEGER});
            TabularDataSupport table = new TabularDataSupport(new TabularType("Deployments", "The deployed OperationalStrings", row, new String[] {"Name"}));
            for (Manager deployed : deployments.values()) {
                table.put(new CompositeDataSupport(row, columns, new Object[] {deployed.name, deployed.elements.size(), deployed.instanceCount()}));
            }
            return table;
        } catch (OpenDataException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Manages one deployed OperationalString: its elements, their planned counts and instances. An
     * instance removed without lowering the planned count is pending until it is provisioned again.
     */
    private final class Manager implements OperationalStringManager {
        final String name;
        final URL url;
        final List<Date> dates = new ArrayList<Date>();
        final Map<String, ServiceElement> elements = new LinkedHashMap<String, ServiceElement>();
        final Map<String, List<ServiceBeanInstance>> instances = new LinkedHashMap<String, List<ServiceBeanInstance>>();
        volatile boolean managing = true;

        Manager(String name, URL url) {
            this.name = name;
            this.url = url;
            dates.add(new Date());
        }

        private List<ServiceBeanInstance> instances(ServiceElement elem) throws OperationalStringException {
            List<ServiceBeanInstance> found = instances.get(elem.getName());
            if (found == null) {
                throw new OperationalStringException("[" + elem.getName() + "] is not a service of [" + name + "]");
            }
            return found;
        }

        synchronized int instanceCount() {
            int count = 0;
            for (List<ServiceBeanInstance> list : instances.values()) {
                count += list.size();
            }
            return count;
        }

        synchronized ServiceBeanInstance instance(Uuid id) throws OperationalStringException {
            for (List<ServiceBeanInstance> list : instances.values()) {
                for (ServiceBeanInstance instance : list) {
                    if (instance.getServiceBeanID().equals(id)) {
                        return instance;
                    }
                }
            }
            throw new OperationalStringException("No instance [" + id + "] in [" + name + "]");
        }

        synchronized void add(ServiceElement elem, ServiceProvisionListener listener) throws OperationalStringException, RemoteException {
            elements.put(elem.getName(), elem);
            instances.put(elem.getName(), new ArrayList<ServiceBeanInstance>());
            provision(elem, listener);
        }

        /**
         * Provisions instances of the element up to its planned count, and tells the listener of each.
         */
        private void provision(ServiceElement elem, ServiceProvisionListener listener) throws OperationalStringException, RemoteException {
            List<ServiceBeanInstance> list = instances(elem);
            ServiceElement current = elements.get(elem.getName());
            while (list.size() < current.getPlanned()) {
                provisionOne(current, list, listener);
            }
        }

        private void provisionOne(ServiceElement current, List<ServiceBeanInstance> list, ServiceProvisionListener listener) throws RemoteException {
            ServiceBeanInstance instance = new ServiceBeanInstance(UuidFactory.generate(), current, uuid);
            list.add(instance);
            if (listener != null) {
                listener.succeeded(instance);
            }
        }

        public synchronized void addServiceElement(ServiceElement elem) throws OperationalStringException, RemoteException {
            if (elements.containsKey(elem.getName())) {
                throw new OperationalStringException("[" + elem.getName() + "] is a service of [" + name + "] already");
            }
            add(elem, null);
        }

        public synchronized void decrement(ServiceBeanInstance instance, boolean mandate, boolean destroyOperationalString) throws OperationalStringException {
            ServiceElement elem = elements.get(instance.getServiceElement().getName());
            if (elem == null || !instances(elem).remove(instance)) {
                throw new OperationalStringException("No instance [" + instance.getServiceBeanID() + "] in [" + name + "]");
            }
            if (mandate) {
                elem.setPlanned(elem.getPlanned() - 1);
            }
            if (destroyOperationalString && instanceCount() == 0) {
                undeploy();
            }
        }

        public String getDeployPath() {
            return url == null ? null : url.getPath();
        }

        public String getDeployURL() {
            return url == null ? null : url.toString();
        }

        public synchronized Date[] getDeploymentDates() {
            return dates.toArray(new Date[0]);
        }

        public synchronized OperationalString getOperationalString() {
            return new OperationalString(name, elements.values().toArray(new ServiceElement[0]));
        }

        public synchronized int getPendingCount(ServiceElement elem) {
            ServiceElement current = elements.get(elem.getName());
            return current == null ? 0 : Math.max(0, current.getPlanned() - instances.get(elem.getName()).size());
        }

        public synchronized ServiceBeanInstance[] getServiceBeanInstances(ServiceElement elem) throws OperationalStringException {
            return instances(elem).toArray(new ServiceBeanInstance[0]);
        }

        /**
         * @return the element of the instance given as the proxy, or null
         */
        public synchronized ServiceElement getServiceElement(Object proxy) {
            for (List<ServiceBeanInstance> list : instances.values()) {
                int at = list.indexOf(proxy);
                if (at >= 0) {
                    return elements.get(list.get(at).getServiceElement().getName());
                }
            }
            return null;
        }

        /**
         * @return the element of that name, or null; the elements keep no interfaces to match
         */
        public synchronized ServiceElement getServiceElement(String[] interfaces, String name) {
            return elements.get(name);
        }

        /**
         * A permanent increment raises the planned count; another provisions one instance over it.
         */
        public synchronized void increment(ServiceElement elem, boolean permanent, ServiceProvisionListener listener) throws OperationalStringException, RemoteException {
            List<ServiceBeanInstance> list = instances(elem);
            ServiceElement current = elements.get(elem.getName());
            if (permanent) {
                current.setPlanned(current.getPlanned() + 1);
                provision(current, listener);
            } else {
                provisionOne(current, list, listener);
            }
        }

        public boolean isManaging() {
            return managing;
        }

        /**
         * Replaces the instance given, else every instance of the element, with a new one.
         */
        public synchronized void redeploy(ServiceElement elem, ServiceBeanInstance instance, boolean restart, long delay, ServiceProvisionListener listener) throws OperationalStringException, RemoteException {
            ServiceElement named = instance != null ? instance.getServiceElement() : elem;
            List<ServiceBeanInstance> list = instances(named);
            for (ServiceBeanInstance old : instance != null ? List.of(instance) : new ArrayList<ServiceBeanInstance>(list)) {
                if (!list.remove(old)) {
                    throw new OperationalStringException("No instance [" + old.getServiceBeanID() + "] in [" + name + "]");
                }
            }
            provision(named, listener);
        }

        /**
         * Moves the instance onto the instantiator named, or any other for a null one. An instance
         * cannot move onto the instantiator it runs on: the listener is told it failed.
         */
        public synchronized void relocate(ServiceBeanInstance instance, ServiceProvisionListener listener, Uuid serviceID) throws OperationalStringException, RemoteException {
            ServiceBeanInstance current = instance(instance.getServiceBeanID());
            if (current.getInstantiatorID().equals(serviceID)) {
                listener.failed(current.getServiceElement(), false);
                return;
            }
            ServiceBeanInstance moved = new ServiceBeanInstance(current.getServiceBeanID(), current.getServiceElement(), serviceID != null ? serviceID : UuidFactory.generate());
            List<ServiceBeanInstance> list = instances(current.getServiceElement());
            list.set(list.indexOf(current), moved);
            listener.succeeded(moved);
        }

        public synchronized void removeServiceElement(ServiceElement elem, boolean destroy) throws OperationalStringException {
            instances(elem);
            elements.remove(elem.getName());
            instances.remove(elem.getName());
        }

        public void setManaging(boolean managed) {
            managing = managed;
        }

        /**
         * Lowers the planned count so that at most {@code maintain} instances stay pending.
         *
         * @return how many pending instances were trimmed
         */
        public synchronized int trim(ServiceElement elem, int maintain) throws OperationalStringException {
            int trimmed = Math.max(0, getPendingCount(elem) - maintain);
            ServiceElement current = elements.get(elem.getName());
            instances(elem);
            current.setPlanned(current.getPlanned() - trimmed);
            return trimmed;
        }

        public boolean undeploy() {
            return GSMImpl.this.undeploy(name);
        }

        /**
         * Adds the elements it does not have, and updates those it has.
         *
         * @return the errors by element name: none
         */
        public synchronized Map updateOperationalString(OperationalString opstring) throws OperationalStringException, RemoteException {
            for (ServiceElement elem : opstring.getServices()) {
                if (elements.containsKey(elem.getName())) {
                    updateServiceElement(elem);
                } else {
                    add(elem, null);
                }
            }
            dates.add(new Date());
            return new HashMap<String, Throwable>();
        }

        public synchronized void updateServiceBeanInstance(ServiceBeanInstance instance) throws OperationalStringException {
            ServiceBeanInstance current = instance(instance.getServiceBeanID());
            List<ServiceBeanInstance> list = instances(current.getServiceElement());
            list.set(list.indexOf(current), instance);
        }

        /**
         * Takes the element's new planned count, and provisions up to it.
         */
        public synchronized void updateServiceElement(ServiceElement elem) throws OperationalStringException, RemoteException {
            instances(elem);
            elements.put(elem.getName(), elem);
            provision(elem, null);
        }
    }
}
