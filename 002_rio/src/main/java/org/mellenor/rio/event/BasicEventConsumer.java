/*
 * Passes each received remote event on to the registered listeners, each with the handback it was
 * registered with, and remembers the source of the last event seen under each event ID. register,
 * deregister and getEventRegistrationSource share two maps guarded by the instance lock. notify
 * holds that lock only while it records the source and copies the listeners. terminate empties
 * both maps and then unexports the object.
 */
package org.mellenor.rio.event;

import java.rmi.MarshalledObject;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.event.RemoteEvent;

/**
 * Receives remote events and hands each on to every registered RemoteServiceEventListener, with
 * the handback that listener was registered with. Exported with UnicastRemoteObject, its client
 * proxy is a BasicEventConsumer_Stub.
 */
@SuppressWarnings("rawtypes")
public class BasicEventConsumer implements EventConsumer {

    private static final Logger logger = Logger.getLogger("org.mellenor.rio.event");

    /**
     * Delivery follows registration order; registering a listener again replaces its handback but
     * keeps its place.
     */
    private final Map<RemoteServiceEventListener, MarshalledObject> listeners = new LinkedHashMap<RemoteServiceEventListener, MarshalledObject>();
    private final Map<Long, Object> sources = new HashMap<Long, Object>();

    public boolean register(RemoteServiceEventListener listener) {
        return register(listener, null);
    }

    /**
     * @return false if the listener was already registered with an equal handback
     */
    public synchronized boolean register(RemoteServiceEventListener listener, MarshalledObject handback) {
        // For example, register(l, null) gives true, repeating it gives false, and register(l, h)
        // with a different h then gives true and replaces null.
        boolean changed = !listeners.containsKey(listener) || !Objects.equals(listeners.get(listener), handback);
        listeners.put(listener, handback);
        return changed;
    }

    public synchronized boolean deregister(RemoteServiceEventListener listener) {
        boolean registered = listeners.containsKey(listener);
        listeners.remove(listener);
        return registered;
    }

    public synchronized Object getEventRegistrationSource(long eventID) {
        return sources.get(eventID);
    }

    public void notify(RemoteEvent event) {
        Map<RemoteServiceEventListener, MarshalledObject> targets;
        synchronized (this) {
            sources.put(event.getID(), event.getSource());
            // Listeners are called from this copy without holding the lock, so a slow remote
            // listener does not block register or deregister, and changes made during delivery
            // apply only to later events.
            targets = new LinkedHashMap<RemoteServiceEventListener, MarshalledObject>(listeners);
        }
        for (Map.Entry<RemoteServiceEventListener, MarshalledObject> target : targets.entrySet()) {
            try {
                target.getKey().notify(event, target.getValue());
            } catch (RemoteException e) {
                logger.log(Level.WARNING, "Failed to hand on event " + event.getID(), e);
            }
        }
    }

    public void terminate() throws NoSuchObjectException {
        synchronized (this) {
            listeners.clear();
            sources.clear();
        }
        UnicastRemoteObject.unexportObject(this, true);
    }
}
