/*
 * Exercises a ServiceBeanAdapter: monitor leases, remote-event registration and firing for the
 * event kinds it lists, watch lookup by ID, and a UDP heartbeat configured from configuration
 * override arguments. Each test builds a fresh adapter through an empty anonymous subclass, and
 * stop() runs after every test to release whatever that test started.
 */
package org.mellenor.rio.jsb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.rmi.MarshalledObject;
import java.util.ArrayList;
import java.util.List;

import net.jini.config.ConfigurationException;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;
import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.UnknownLeaseException;

import org.junit.After;
import org.junit.Test;
import org.mellenor.rio.event.EventDescriptor;
import org.mellenor.rio.watch.WatchDataSource;
import org.mellenor.rio.watch.WatchDataSourceImpl;

public class ServiceBeanAdapterTest {

    private final ServiceBeanAdapter service = new ServiceBeanAdapter() {
    };
    private final EventDescriptor kind = new EventDescriptor(RemoteEvent.class, 5);

    @After
    public void stop() {
        service.stop();
    }

    @Test
    public void monitorLeaseIsRenewedAndCancelledThroughTheLandlord() throws Exception {
        Lease lease = service.monitor(1000);
        // The lease was asked for 1000 ms, so its expiration can be at most 1000 ms from the
        // moment of this check.
        assertTrue(lease.getExpiration() - System.currentTimeMillis() <= 1000);
        lease.renew(60000);
        // After renewing for 60000 ms, more than 30000 ms must remain. The wide margin keeps a
        // slow run from failing.
        assertTrue(lease.getExpiration() - System.currentTimeMillis() > 30000);
        lease.cancel();
        // Renewing a cancelled lease must throw UnknownLeaseException. Reaching the AssertionError
        // means the landlord still knew the lease.
        try {
            lease.renew(1000);
            throw new AssertionError("a cancelled lease was renewed");
        } catch (UnknownLeaseException expected) {
        }
    }

    @Test(expected = LeaseDeniedException.class)
    public void monitorDeniesANegativeDuration() throws Exception {
        service.monitor(-5);
    }

    @Test(expected = UnknownEventException.class)
    public void registerRefusesAKindNotProduced() throws Exception {
        // The kind was never added to eventDescriptors here (compare 141), so registering for it
        // must be refused.
        service.register(kind, event -> { }, null, Lease.ANY);
    }

    @Test
    public void firedEventsReachLeasedListenersWithTheirHandback() throws Exception {
        service.eventDescriptors.add(kind);
        List<Object> handbacks = new ArrayList<Object>();
        RemoteEventListener listener = event -> handbacks.add(event.getRegistrationObject());
        EventRegistration kept = service.register(kind, listener, new MarshalledObject<String>("kept"), 60000);
        // This registration's lease is cancelled at once, so fire must skip its listener. Only the
        // "kept" handback arrives.
        service.register(kind, listener, new MarshalledObject<String>("cancelled"), 60000).getLease().cancel();
        assertEquals(5, kept.getID());
        // fire gets a factory that receives a sequence number and one registration's handback, and
        // builds the event delivered to that registration's listener.
        service.fire(kind, (seqNum, handback) -> new RemoteEvent(service, 5, seqNum, handback));
        assertEquals(List.of(new MarshalledObject<String>("kept")), handbacks);
    }

    @Test
    public void fetchGivesTheWatchesOfAnId() throws Exception {
        WatchDataSource cpu = new WatchDataSourceImpl("cpu", 1);
        service.watches.add(cpu);
        service.watches.add(new WatchDataSourceImpl("memory", 1));
        // fetch() with no ID gives both watches. fetch("cpu") gives only the watch whose ID is
        // "cpu".
        assertEquals(2, service.fetch().length);
        assertArrayEquals(new WatchDataSource[] {cpu}, service.fetch("cpu"));
    }

    @Test
    public void heartbeatIsSentWhereTheConfigurationSays() throws Exception {
        try (DatagramSocket monitor = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            monitor.setSoTimeout(5000);
            // In a Jini configuration argument list, a first argument of "-" means no
            // configuration file. Everything then comes from the overrides that follow: the
            // monitor socket's localhost:port as the server, and a short heartbeat period.
            service.startHeartbeat(new String[] {"-",
                ServiceBeanAdapter.HEARTBEAT_COMPONENT + ".heartbeatServer=\"localhost:" + monitor.getLocalPort() + "\"",
                ServiceBeanAdapter.HEARTBEAT_COMPONENT + ".heartbeatPeriod=50L"});
            // Two packets must arrive, each holding the service's uuid as UTF-8 text. The 5000 ms
            // socket timeout fails the test if a beat does not come.
            for (int beat = 0; beat < 2; beat++) {
                DatagramPacket packet = new DatagramPacket(new byte[100], 100);
                monitor.receive(packet);
                assertEquals(service.uuid.toString(), new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
            }
        }
    }

    @Test(expected = ConfigurationException.class)
    public void heartbeatRefusesArgumentsThatNameNoConfiguration() throws Exception {
        // A first argument naming a file that does not exist must give ConfigurationException.
        service.startHeartbeat(new String[] {"/no/such/heartbeat.config"});
    }
}
