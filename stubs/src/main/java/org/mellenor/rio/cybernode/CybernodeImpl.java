/*
 * STAND-IN for the compute node. The real node is a host program that runs the services it is
 * asked to instantiate; it is not rebuilt here. This plain stand-in keeps in memory what it is
 * asked to instantiate, so that the project's own code (CybernodeImpl_Stub, the event consumer,
 * the watches) runs against a real remote object.
 */
package org.mellenor.rio.cybernode;

import java.lang.management.ManagementFactory;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

import org.mellenor.rio.core.JSBInstantiationException;
import org.mellenor.rio.core.MeasuredResource;
import org.mellenor.rio.core.OperationalStringManager;
import org.mellenor.rio.core.SLA;
import org.mellenor.rio.core.Schedule;
import org.mellenor.rio.core.ServiceBeanInstance;
import org.mellenor.rio.core.ServiceElement;
import org.mellenor.rio.core.provision.ServiceProvisionEvent;
import org.mellenor.rio.core.provision.ServiceRecord;
import org.mellenor.rio.core.provision.ServiceStatement;
import org.mellenor.rio.jsb.ServiceBeanAdapter;
import org.mellenor.rio.qos.ComputeResourceAdmin;
import org.mellenor.rio.qos.ComputeResourceUtilization;
import org.mellenor.rio.qos.capability.PlatformCapability;
import org.mellenor.rio.watch.Calculable;
import org.mellenor.rio.watch.WatchDataSourceImpl;

/**
 * A compute node that instantiates, while it is enlisted, the service elements it is asked to and
 * tells its listeners of each with a ServiceProvisionEvent. Its utilization is sampled every second
 * into the "utilization" watch. Its main exports it, so that its proxy is a CybernodeImpl_Stub, and
 * binds that in the RMI registry on this machine as {@value #NAME}.
 */
public class CybernodeImpl extends ServiceBeanAdapter implements Cybernode {

    public static final String NAME = "Cybernode";

    private static final Logger logger = Logger.getLogger("org.mellenor.rio.cybernode");

    private static CybernodeImpl node;

    private final String name;
    private final Map<Uuid, ServiceBeanInstance> instances = new LinkedHashMap<Uuid, ServiceBeanInstance>();
    private final Map<Uuid, ServiceRecord> records = new LinkedHashMap<Uuid, ServiceRecord>();
    private Schedule schedule = new Schedule(new Date(), Long.MAX_VALUE);

    public CybernodeImpl(String name) throws RemoteException {
        this.name = name;
        eventDescriptors.add(ServiceProvisionEvent.getEventDescriptor());
        ComputeResource computeResource = new ComputeResource();
        admin = UnicastRemoteObject.exportObject(computeResource, 0);
        WatchDataSourceImpl utilization = new WatchDataSourceImpl("utilization", 1000);
        UnicastRemoteObject.exportObject(utilization, 0);
        watches.add(utilization);
        timer.scheduleAtFixedRate(() -> utilization.addCalculable(new Calculable("utilization", computeResource.getUtilization(), System.currentTimeMillis())), 0, 1, TimeUnit.SECONDS);
    }

    public static void main(String[] args) throws Exception {
        node = new CybernodeImpl(args.length > 0 ? args[0] : NAME);
        bind(NAME, UnicastRemoteObject.exportObject(node, 0));
        logger.info("Cybernode " + node.name + " started");
    }

    public Uuid getInstantiatorUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public synchronized void enlist(Schedule schedule) {
        this.schedule = schedule;
    }

    public synchronized Schedule getSchedule() {
        return schedule;
    }

    public synchronized void release(boolean terminateServices) {
        schedule = null;
        if (terminateServices) {
            instances.clear();
            for (ServiceRecord record : records.values()) {
                record.setType(ServiceRecord.INACTIVE_SERVICE_RECORD);
            }
        }
    }

    public ServiceBeanInstance instantiate(ServiceProvisionEvent event) throws JSBInstantiationException {
        ServiceElement element = event.getServiceElement();
        ServiceBeanInstance instance = new ServiceBeanInstance(UuidFactory.generate(), element, uuid);
        synchronized (this) {
            if (schedule == null) {
                throw new JSBInstantiationException(name + " is released and instantiates nothing");
            }
            instances.put(instance.getServiceBeanID(), instance);
            records.put(instance.getServiceBeanID(), new ServiceRecord(instance.getServiceBeanID(), element));
        }
        logger.info("Instantiated " + element + " as " + instance.getServiceBeanID());
        fire(ServiceProvisionEvent.getEventDescriptor(), (seqNum, handback) -> new ServiceProvisionEvent(this, seqNum, handback, element));
        return instance;
    }

    public synchronized ServiceBeanInstance[] getServiceBeanInstances(ServiceElement element) {
        List<ServiceBeanInstance> found = new ArrayList<ServiceBeanInstance>();
        for (ServiceBeanInstance instance : instances.values()) {
            if (instance.getServiceElement().equals(element)) {
                found.add(instance);
            }
        }
        return found.toArray(new ServiceBeanInstance[0]);
    }

    public synchronized ServiceRecord[] getServiceRecords(int filter) {
        List<ServiceRecord> found = new ArrayList<ServiceRecord>();
        for (ServiceRecord record : records.values()) {
            if ((record.getType() & filter) != 0) {
                found.add(record);
            }
        }
        return found.toArray(new ServiceRecord[0]);
    }

    public synchronized ServiceStatement getServiceStatement(ServiceElement element) {
        List<ServiceRecord> found = new ArrayList<ServiceRecord>();
        for (ServiceRecord record : records.values()) {
            if (record.getServiceElement().equals(element)) {
                found.add(record);
            }
        }
        return new ServiceStatement(element, found.toArray(new ServiceRecord[0]));
    }

    public synchronized ServiceStatement[] getServiceStatements() {
        Set<ServiceElement> elements = new LinkedHashSet<ServiceElement>();
        for (ServiceRecord record : records.values()) {
            elements.add(record.getServiceElement());
        }
        List<ServiceStatement> statements = new ArrayList<ServiceStatement>();
        for (ServiceElement element : elements) {
            statements.add(getServiceStatement(element));
        }
        return statements.toArray(new ServiceStatement[0]);
    }

    public synchronized void update(ServiceElement[] elements, OperationalStringManager manager) {
        for (ServiceElement element : elements) {
            for (ServiceBeanInstance instance : getServiceBeanInstances(element)) {
                Uuid id = instance.getServiceBeanID();
                instances.put(id, new ServiceBeanInstance(id, element, uuid));
                ServiceRecord record = new ServiceRecord(id, element);
                record.setType(records.get(id).getType());
                records.put(id, record);
            }
        }
    }

    /**
     * Stores SLAs, and measures utilization from the JVM's figures of the operating system.
     */
    static class ComputeResource implements ComputeResourceAdmin {

        private final Map<String, SLA> slas = new ConcurrentHashMap<String, SLA>();

        /**
         * @return true if no SLA of its identifier was stored before
         */
        public boolean setSLA(SLA sla) {
            return slas.put(sla.getIdentifier(), sla) == null;
        }

        public SLA[] getSLAs() {
            return slas.values().toArray(new SLA[0]);
        }

        public PlatformCapability[] getPlatformCapabilties() {
            return new PlatformCapability[] {
                new PlatformCapability(System.getProperty("os.name"), System.getProperty("os.version")),
                new PlatformCapability("Java", System.getProperty("java.version"))
            };
        }

        public MeasuredResource[] getMeasuredResources() {
            com.sun.management.OperatingSystemMXBean os = (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
            double cpu = os.getCpuLoad();
            if (cpu < 0) {
                cpu = Math.min(1, Math.max(0, os.getSystemLoadAverage()) / os.getAvailableProcessors());
            }
            double memory = 1 - (double) os.getFreeMemorySize() / os.getTotalMemorySize();
            return new MeasuredResource[] {new MeasuredResource("CPU", cpu), new MeasuredResource("Memory", memory)};
        }

        public double getUtilization() {
            return getComputeResourceUtilization().getUtilization();
        }

        /**
         * The utilization is the mean of the measured resources.
         */
        public ComputeResourceUtilization getComputeResourceUtilization() {
            MeasuredResource[] measured = getMeasuredResources();
            double sum = 0;
            for (MeasuredResource resource : measured) {
                sum += resource.getValue();
            }
            return new ComputeResourceUtilization(sum / measured.length, measured);
        }
    }
}
