package org.mellenor.rio.event;

import java.rmi.MarshalledObject;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.EventListener;

import net.jini.core.event.RemoteEvent;

/**
 * The listener an EventConsumer hands each event it receives on to, with the handback the
 * listener was registered with.
 */
public interface RemoteServiceEventListener extends Remote, EventListener {

    @SuppressWarnings("rawtypes")
    void notify(RemoteEvent event, MarshalledObject handback) throws RemoteException;
}
