package org.mellenor.rio.event;

import java.rmi.MarshalledObject;
import java.rmi.Remote;
import java.rmi.RemoteException;

import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;
import net.jini.core.lease.LeaseDeniedException;

/**
 * A service that sends the kinds of events it produces to the listeners registered for them.
 */
public interface EventProducer extends Remote {

    @SuppressWarnings("rawtypes")
    EventRegistration register(EventDescriptor descriptor, RemoteEventListener listener, MarshalledObject handback, long duration) throws RemoteException, UnknownEventException, LeaseDeniedException;
}
