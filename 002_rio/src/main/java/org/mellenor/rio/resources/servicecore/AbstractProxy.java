/*
 * Travels by value as a client proxy and forwards every Service call unchanged to the remote
 * server reference it was built with. It returns the server's result and lets the server's
 * exceptions pass through. The service's Uuid travels with the proxy alongside that reference.
 */
package org.mellenor.rio.resources.servicecore;

import java.io.Serializable;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;

import net.jini.config.ConfigurationException;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;
import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseDeniedException;
import net.jini.id.Uuid;

import org.mellenor.rio.event.EventDescriptor;
import org.mellenor.rio.watch.WatchDataSource;

/**
 * The proxy a service hands out: it travels by value and passes each call to the remote service.
 */
public abstract class AbstractProxy implements Service, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Every method here delegates to this remote service, and each call is one remote call to it.
     */
    protected final Service server;
    /**
     * No method here passes it to the server.
     */
    protected final Uuid uuid;

    protected AbstractProxy(Service server, Uuid uuid) {
        this.server = server;
        this.uuid = uuid;
    }

    public Object getAdmin() throws RemoteException {
        return server.getAdmin();
    }

    public WatchDataSource[] fetch() throws RemoteException {
        return server.fetch();
    }

    public WatchDataSource[] fetch(String id) throws RemoteException {
        return server.fetch(id);
    }

    public Lease monitor(long duration) throws RemoteException, LeaseDeniedException {
        return server.monitor(duration);
    }

    public void ping() throws RemoteException {
        server.ping();
    }

    /**
     * The configuration arguments are sent to the server, so they are resolved where the service
     * runs, not where the proxy is.
     */
    public void startHeartbeat(String[] configArgs) throws RemoteException, ConfigurationException {
        server.startHeartbeat(configArgs);
    }

    @SuppressWarnings("rawtypes")
    public EventRegistration register(EventDescriptor descriptor, RemoteEventListener listener, MarshalledObject handback, long duration) throws RemoteException, UnknownEventException, LeaseDeniedException {
        return server.register(descriptor, listener, handback, duration);
    }
}
