package org.mellenor.rio.jsb;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.rmi.MarshalledObject;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiFunction;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.sun.jini.landlord.FixedLeasePeriodPolicy;
import com.sun.jini.landlord.Landlord;
import com.sun.jini.landlord.LandlordUtil;
import com.sun.jini.landlord.LeaseFactory;
import com.sun.jini.landlord.LeasePeriodPolicy;
import com.sun.jini.landlord.LeasedResource;
import com.sun.jini.landlord.LocalLandlord;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.config.ConfigurationProvider;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;
import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

import org.mellenor.rio.event.EventDescriptor;
import org.mellenor.rio.resources.servicecore.Service;
import org.mellenor.rio.watch.WatchDataSource;

/**
 * The base of every service. The Service methods are written here once: ping, monitoring under a
 * lease, event registration and delivery, the service's watches and admin object, and the
 * heartbeat.
 */
public abstract class ServiceBeanAdapter implements Service, ServiceBeanAdapterMBean {

    static final Logger logger = Logger.getLogger("org.mellenor.rio.jsb");

    /**
     * The system property naming the port of the RMI registry on this machine that every server
     * binds its proxy in.
     */
    public static final String REGISTRY_PORT = "grid.registry.port";

    /**
     * The configuration component that names where ({@code heartbeatServer}, "host:port") and how
     * often ({@code heartbeatPeriod}, milliseconds) the heartbeat is sent.
     */
    public static final String HEARTBEAT_COMPONENT = "org.mellenor.rio.heartbeat";

    private static final long MAX_LEASE = TimeUnit.HOURS.toMillis(1);
    private static final long DEFAULT_LEASE = TimeUnit.MINUTES.toMillis(5);

    protected final Uuid uuid = UuidFactory.generate();

    /** The service's WatchDataSources, as fetch gives them. */
    protected final List<WatchDataSource> watches = new CopyOnWriteArrayList<WatchDataSource>();

    /** The kinds of events this service produces. */
    protected final Set<EventDescriptor> eventDescriptors = ConcurrentHashMap.newKeySet();

    /** Runs the service's periodic work, the heartbeat among it, until the service stops. */
    protected final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "service-timer");
        thread.setDaemon(true);
        return thread;
    });

    /** The object getAdmin gives. */
    protected Object admin;

    private final Leases leases = new Leases();
    private final AtomicLong sequence = new AtomicLong();

    public Object getAdmin() {
        return admin;
    }

    public WatchDataSource[] fetch() {
        return watches.toArray(new WatchDataSource[0]);
    }

    public WatchDataSource[] fetch(String id) throws RemoteException {
        List<WatchDataSource> found = new ArrayList<WatchDataSource>();
        for (WatchDataSource watch : watches) {
            if (watch.getID().equals(id)) {
                found.add(watch);
            }
        }
        return found.toArray(new WatchDataSource[0]);
    }

    public void ping() {
    }

    public Lease monitor(long duration) throws LeaseDeniedException {
        return leases.grant(new Registration(null, null, null), duration);
    }

    @SuppressWarnings("rawtypes")
    public EventRegistration register(EventDescriptor descriptor, RemoteEventListener listener, MarshalledObject handback, long duration) throws UnknownEventException, LeaseDeniedException {
        if (!eventDescriptors.contains(descriptor)) {
            throw new UnknownEventException("Events of " + descriptor + " are not produced here");
        }
        Lease lease = leases.grant(new Registration(descriptor, listener, handback), duration);
        return new EventRegistration(descriptor.getEventID(), this, lease, sequence.get());
    }

    /**
     * Sends an event of the given kind to every listener whose registration is still leased.
     *
     * @param event makes the event from its sequence number and the listener's handback
     */
    @SuppressWarnings("rawtypes")
    protected void fire(EventDescriptor descriptor, BiFunction<Long, MarshalledObject, RemoteEvent> event) {
        long seqNum = sequence.incrementAndGet();
        for (Registration registration : leases.resources.values()) {
            if (!descriptor.equals(registration.descriptor)) {
                continue;
            }
            if (registration.expiration < System.currentTimeMillis()) {
                leases.resources.remove(registration.cookie);
                continue;
            }
            try {
                registration.listener.notify(event.apply(seqNum, registration.handback));
            } catch (Exception e) {
                logger.log(Level.WARNING, "Failed to send " + descriptor + " event", e);
            }
        }
    }

    public void startHeartbeat(String[] configArgs) throws ConfigurationException {
        Configuration config = ConfigurationProvider.getInstance(configArgs);
        String[] server = ((String) config.getEntry(HEARTBEAT_COMPONENT, "heartbeatServer", String.class)).split(":");
        long period = (Long) config.getEntry(HEARTBEAT_COMPONENT, "heartbeatPeriod", long.class);
        InetSocketAddress address = new InetSocketAddress(server[0], Integer.parseInt(server[1]));
        byte[] beat = uuid.toString().getBytes(StandardCharsets.UTF_8);
        timer.scheduleAtFixedRate(() -> {
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.send(new DatagramPacket(beat, beat.length, address));
            } catch (IOException e) {
                logger.log(Level.WARNING, "Failed to send heartbeat to " + address, e);
            }
        }, 0, period, TimeUnit.MILLISECONDS);
    }

    /**
     * Stops the service: its periodic work ends and it takes no more calls.
     */
    protected void stop() {
        timer.shutdownNow();
        leases.resources.clear();
        for (Remote exported : new Remote[] {leases, this}) {
            try {
                UnicastRemoteObject.unexportObject(exported, true);
            } catch (NoSuchObjectException e) {
                // it was never exported
            }
        }
    }

    /**
     * Binds a proxy in the RMI registry on this machine at the port that {@link #REGISTRY_PORT}
     * names, creating the registry when none answers there.
     */
    public static synchronized void bind(String name, Remote proxy) throws RemoteException {
        int port = Integer.getInteger(REGISTRY_PORT, Registry.REGISTRY_PORT);
        Registry found = LocateRegistry.getRegistry(port);
        try {
            found.list();
        } catch (RemoteException none) {
            // the registry admits only the classes its filter allows: the proxies are made of these
            System.setProperty("sun.rmi.registry.registryFilter", "org.mellenor.**;com.mileren.**;net.jini.**;com.sun.jini.**");
            found = LocateRegistry.createRegistry(port);
        }
        found.rebind(name, proxy);
    }

    /**
     * A leased monitor, or a leased registration of a listener for one kind of event.
     */
    private static final class Registration implements LeasedResource {
        final Uuid cookie = UuidFactory.generate();
        final EventDescriptor descriptor;
        final RemoteEventListener listener;
        @SuppressWarnings("rawtypes")
        final MarshalledObject handback;
        volatile long expiration;

        @SuppressWarnings("rawtypes")
        Registration(EventDescriptor descriptor, RemoteEventListener listener, MarshalledObject handback) {
            this.descriptor = descriptor;
            this.listener = listener;
            this.handback = handback;
        }

        public Uuid getCookie() {
            return cookie;
        }

        public long getExpiration() {
            return expiration;
        }

        public void setExpiration(long expiration) {
            this.expiration = expiration;
        }
    }

    /**
     * Grants, renews and cancels the leases of this service's registrations. It is exported on the
     * first grant, so that the leases it hands out can reach it.
     */
    private final class Leases implements Landlord, LocalLandlord {
        final Map<Uuid, Registration> resources = new ConcurrentHashMap<Uuid, Registration>();
        final LeasePeriodPolicy policy = new FixedLeasePeriodPolicy(MAX_LEASE, DEFAULT_LEASE);
        private LeaseFactory factory;

        synchronized Lease grant(Registration registration, long duration) throws LeaseDeniedException {
            allow(duration);
            if (factory == null) {
                try {
                    factory = new LeaseFactory((Landlord) UnicastRemoteObject.exportObject(this, 0), uuid);
                } catch (RemoteException e) {
                    throw new LeaseDeniedException("Leases cannot be granted: " + e);
                }
            }
            registration.setExpiration(policy.grant(registration, duration).expiration);
            resources.put(registration.cookie, registration);
            return factory.newLease(registration.cookie, registration.expiration);
        }

        private void allow(long duration) throws LeaseDeniedException {
            if (duration < 1 && duration != Lease.ANY) {
                throw new LeaseDeniedException("Cannot grant a lease of " + duration + " ms");
            }
        }

        private Registration find(Uuid cookie) throws UnknownLeaseException {
            Registration registration = resources.get(cookie);
            if (registration == null || registration.expiration < System.currentTimeMillis()) {
                resources.remove(cookie);
                throw new UnknownLeaseException("No such lease");
            }
            return registration;
        }

        public long renew(Uuid cookie, long extension) throws LeaseDeniedException, UnknownLeaseException {
            Registration registration = find(cookie);
            allow(extension);
            LeasePeriodPolicy.Result result = policy.renew(registration, extension);
            registration.setExpiration(result.expiration);
            return result.duration;
        }

        public void cancel(Uuid cookie) throws UnknownLeaseException {
            resources.remove(find(cookie).cookie);
        }

        public RenewResults renewAll(Uuid[] cookies, long[] extensions) {
            return LandlordUtil.renewAll(this, cookies, extensions);
        }

        @SuppressWarnings("rawtypes")
        public Map cancelAll(Uuid[] cookies) {
            return LandlordUtil.cancelAll(this, cookies);
        }
    }
}
