/*
 * Pairs one service element with the array of ServiceRecords kept for it. The constructor stores
 * the array reference itself, and getServiceRecords returns that same reference, so changes to its
 * slots show through.
 */
package org.mellenor.rio.core.provision;

import java.io.Serializable;

import org.mellenor.rio.core.ServiceElement;

/**
 * The records an instantiator keeps for one service element.
 */
public class ServiceStatement implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ServiceElement serviceElement;
    private final ServiceRecord[] serviceRecords;

    public ServiceStatement(ServiceElement serviceElement, ServiceRecord[] serviceRecords) {
        this.serviceElement = serviceElement;
        this.serviceRecords = serviceRecords;
    }

    public ServiceElement getServiceElement() {
        return serviceElement;
    }

    public ServiceRecord[] getServiceRecords() {
        return serviceRecords;
    }
}
