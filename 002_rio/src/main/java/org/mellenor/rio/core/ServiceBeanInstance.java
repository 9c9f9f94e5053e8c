/*
 * An immutable, serializable record tying a service bean id to its service element and the id of
 * the instantiator it runs on.
 */
package org.mellenor.rio.core;

import java.io.Serializable;

import net.jini.id.Uuid;

/**
 * One provisioned instance of a service element, and the instantiator it runs on. Instances are
 * equal when their ids are.
 */
public class ServiceBeanInstance implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Uuid serviceBeanID;
    private final ServiceElement serviceElement;
    private final Uuid instantiatorID;

    public ServiceBeanInstance(Uuid serviceBeanID, ServiceElement serviceElement, Uuid instantiatorID) {
        this.serviceBeanID = serviceBeanID;
        this.serviceElement = serviceElement;
        this.instantiatorID = instantiatorID;
    }

    public Uuid getServiceBeanID() {
        return serviceBeanID;
    }

    public ServiceElement getServiceElement() {
        return serviceElement;
    }

    public Uuid getInstantiatorID() {
        return instantiatorID;
    }

    @Override
    public boolean equals(Object obj) {
        // Only serviceBeanID is compared, so records with the same id but different elements or
        // instantiators are equal; the id must not be null, since equals and hashCode call it.
        return obj instanceof ServiceBeanInstance && serviceBeanID.equals(((ServiceBeanInstance) obj).serviceBeanID);
    }

    @Override
    public int hashCode() {
        // Hashing the same id keeps hashCode consistent with equals, so records work in hash maps
        // and sets.
        return serviceBeanID.hashCode();
    }
}
