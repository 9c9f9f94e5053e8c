package org.mellenor.rio.cybernode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.rmi.MarshalledObject;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.jini.config.ConfigurationException;
import net.jini.core.event.UnknownEventException;
import net.jini.core.lease.Lease;

import org.junit.BeforeClass;
import org.junit.Test;
import org.mellenor.rio.core.JSBInstantiationException;
import org.mellenor.rio.core.SLA;
import org.mellenor.rio.core.Schedule;
import org.mellenor.rio.core.ServiceBeanInstance;
import org.mellenor.rio.core.ServiceElement;
import org.mellenor.rio.core.provision.ServiceProvisionEvent;
import org.mellenor.rio.core.provision.ServiceRecord;
import org.mellenor.rio.event.BasicEventConsumer;
import org.mellenor.rio.event.EventConsumer;
import org.mellenor.rio.event.EventDescriptor;
import org.mellenor.rio.event.RemoteServiceEventListener;
import org.mellenor.rio.jsb.ServiceBeanAdapter;
import org.mellenor.rio.qos.ComputeResourceAdmin;
import org.mellenor.rio.resources.servicecore.Service;
import org.mellenor.rio.watch.WatchDataSource;

/**
 * Runs the node as its main does and calls it through the CybernodeImpl_Stub looked up in the
 * registry.
 */
public class CybernodeImplTest {

    private static CybernodeImpl_Stub node;

    @BeforeClass
    public static void startNode() throws Exception {
        if (System.getProperty(ServiceBeanAdapter.REGISTRY_PORT) == null) {
            try (ServerSocket free = new ServerSocket(0)) {
                System.setProperty(ServiceBeanAdapter.REGISTRY_PORT, String.valueOf(free.getLocalPort()));
            }
        }
        CybernodeImpl.main(new String[] {"node-1"});
        node = (CybernodeImpl_Stub) LocateRegistry.getRegistry(Integer.getInteger(ServiceBeanAdapter.REGISTRY_PORT)).lookup(CybernodeImpl.NAME);
    }

    private static ServiceBeanInstance instantiate(String element) throws Exception {
        return node.instantiate(new ServiceProvisionEvent("monitor", 1, null, new ServiceElement(element, 1)));
    }

    @Test
    public void instantiateKeepsTheInstanceAndItsRecord() throws Exception {
        ServiceElement echo = new ServiceElement("echo", 1);
        ServiceBeanInstance instance = instantiate("echo");
        assertEquals(node.getInstantiatorUuid(), instance.getInstantiatorID());
        assertArrayEquals(new ServiceBeanInstance[] {instance}, node.getServiceBeanInstances(echo));
        assertEquals(instance.getServiceBeanID(), node.getServiceStatement(echo).getServiceRecords()[0].getServiceID());
        assertTrue(List.of(node.getServiceStatements()).stream().anyMatch(statement -> statement.getServiceElement().equals(echo)));
        assertTrue(List.of(node.getServiceRecords(ServiceRecord.ACTIVE_SERVICE_RECORD)).stream().anyMatch(record -> record.getServiceID().equals(instance.getServiceBeanID())));
        assertEquals("node-1", node.getName());
    }

    @Test
    public void provisionEventReachesARegisteredConsumer() throws Exception {
        BasicEventConsumer consumer = new BasicEventConsumer();
        EventConsumer consumerStub = (EventConsumer) UnicastRemoteObject.exportObject(consumer, 0);
        List<Object> received = new ArrayList<Object>();
        RemoteServiceEventListener listener = (event, handback) -> received.add(List.of(((ServiceProvisionEvent) event).getServiceElement().getName(), handback));
        consumer.register((RemoteServiceEventListener) UnicastRemoteObject.exportObject(listener, 0), new MarshalledObject<String>("mine"));
        Lease lease = node.register(ServiceProvisionEvent.getEventDescriptor(), consumerStub, null, 60000).getLease();
        instantiate("worker");
        lease.cancel();
        assertEquals(List.of(List.of("worker", new MarshalledObject<String>("mine"))), received);
        assertEquals(node, consumerStub.getEventRegistrationSource(ServiceProvisionEvent.ID));
        consumerStub.terminate();
    }

    @Test
    public void registerRefusesAnEventItDoesNotProduce() {
        assertThrows(UnknownEventException.class, () -> node.register(new EventDescriptor(String.class, 1), null, null, 1000));
    }

    @Test
    public void releasedNodeInstantiatesNothingUntilEnlisted() throws Exception {
        instantiate("batch");
        node.release(true);
        try {
            assertNull(node.getSchedule());
            assertEquals(0, node.getServiceBeanInstances(new ServiceElement("batch", 1)).length);
            assertEquals(ServiceRecord.INACTIVE_SERVICE_RECORD, node.getServiceStatement(new ServiceElement("batch", 1)).getServiceRecords()[0].getType());
            assertThrows(JSBInstantiationException.class, () -> instantiate("batch"));
        } finally {
            node.enlist(new Schedule(new Date(1000), 5000));
        }
        assertEquals(5000, node.getSchedule().getDuration());
        instantiate("batch");
    }

    @Test
    public void updateReplacesTheElementsOfItsInstances() throws Exception {
        instantiate("scaled");
        node.update(new ServiceElement[] {new ServiceElement("scaled", 3)}, null);
        assertEquals(3, node.getServiceBeanInstances(new ServiceElement("scaled", 0))[0].getServiceElement().getPlanned());
    }

    @Test
    public void fetchGivesTheUtilizationWatch() throws Exception {
        WatchDataSource[] watches = node.fetch("utilization");
        assertEquals(1, watches.length);
        assertEquals(node.fetch()[0], watches[0]);
        double utilization = watches[0].getLastCalculable("utilization").getValue();
        assertTrue(utilization >= 0 && utilization <= 1);
    }

    @Test
    public void adminStoresSLAsAndMeasuresUtilization() throws Exception {
        ComputeResourceAdmin admin = (ComputeResourceAdmin) node.getAdmin();
        assertTrue(admin.setSLA(new SLA("CPU", 0, 0.8)));
        assertEquals(false, admin.setSLA(new SLA("CPU", 0, 0.9)));
        assertEquals(0.9, admin.getSLAs()[0].getHighThreshold(), 0);
        assertEquals(2, admin.getComputeResourceUtilization().getMeasuredResources().length);
        assertTrue(admin.getUtilization() >= 0 && admin.getUtilization() <= 1);
        assertEquals(System.getProperty("java.version"), admin.getPlatformCapabilties()[1].getVersion());
    }

    @Test
    public void monitorPingAndHeartbeatCrossTheStub() throws Exception {
        Service service = node;
        service.ping();
        assertTrue(service.monitor(1000).getExpiration() > System.currentTimeMillis());
        assertThrows(ConfigurationException.class, () -> service.startHeartbeat(new String[] {"/no/such/heartbeat.config"}));
    }
}
