package org.mellenor.rio.event;

import java.rmi.MarshalledObject;
import java.rmi.RemoteException;

import net.jini.core.event.RemoteEventListener;

/**
 * Receives remote events and hands them on to its RemoteServiceEventListeners.
 */
public interface EventConsumer extends RemoteEventListener {

    boolean register(RemoteServiceEventListener listener) throws RemoteException;

    @SuppressWarnings("rawtypes")
    boolean register(RemoteServiceEventListener listener, MarshalledObject handback) throws RemoteException;

    boolean deregister(RemoteServiceEventListener listener) throws RemoteException;

    /**
     * @return the source of the last event received with that event ID, or null
     */
    Object getEventRegistrationSource(long eventID) throws RemoteException;

    void terminate() throws RemoteException;
}
