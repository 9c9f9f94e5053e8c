/*
 * A RemoteEvent carrying the service element whose provisioning it asks for or reports, and always
 * using the event ID 1000.
 */
package org.mellenor.rio.core.provision;

import java.rmi.MarshalledObject;

import net.jini.core.event.RemoteEvent;

import org.mellenor.rio.core.ServiceElement;
import org.mellenor.rio.event.EventDescriptor;

/**
 * Asks for, or tells of, the provisioning of a service element.
 */
public class ServiceProvisionEvent extends RemoteEvent {

    private static final long serialVersionUID = 1L;

    /**
     * Used both as every instance's event id and in the descriptor, so the two match.
     */
    public static final long ID = 1000L;

    private final ServiceElement serviceElement;

    @SuppressWarnings("rawtypes")
    public ServiceProvisionEvent(Object source, long seqNum, MarshalledObject handback, ServiceElement serviceElement) {
        super(source, ID, seqNum, handback);
        this.serviceElement = serviceElement;
    }

    public ServiceElement getServiceElement() {
        return serviceElement;
    }

    /**
     * Pairs this class with ID, so receivers can describe and match such events.
     */
    public static EventDescriptor getEventDescriptor() {
        return new EventDescriptor(ServiceProvisionEvent.class, ID);
    }
}
