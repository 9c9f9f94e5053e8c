/*
 * Identifies a kind of event by its class and numeric ID, so descriptors can be compared and kept
 * in sets such as a service's produced events.
 */
package org.mellenor.rio.event;

import java.io.Serializable;

/**
 * Names one kind of event: its class and its event ID.
 */
public class EventDescriptor implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Class<?> eventClass;
    private final long eventID;

    public EventDescriptor(Class<?> eventClass, long eventID) {
        this.eventClass = eventClass;
        this.eventID = eventID;
    }

    public long getEventID() {
        return eventID;
    }

    @Override
    public boolean equals(Object obj) {
        // Descriptors are equal only when class and ID both match; hashCode combines those same
        // two fields, so equal descriptors hash alike.
        return obj instanceof EventDescriptor && eventClass.equals(((EventDescriptor) obj).eventClass) && eventID == ((EventDescriptor) obj).eventID;
    }

    @Override
    public int hashCode() {
        return eventClass.hashCode() ^ Long.hashCode(eventID);
    }

    @Override
    public String toString() {
        return eventClass.getName() + "[" + eventID + "]";
    }
}
