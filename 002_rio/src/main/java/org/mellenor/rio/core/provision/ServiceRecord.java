/*
 * Holds one instantiated service's ID and service element, with a state of ACTIVE_SERVICE_RECORD
 * or INACTIVE_SERVICE_RECORD that starts active and changes only through setType.
 */
package org.mellenor.rio.core.provision;

import java.io.Serializable;

import net.jini.id.Uuid;

import org.mellenor.rio.core.ServiceElement;

/**
 * The record an instantiator keeps of one service it instantiated.
 */
public class ServiceRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int ACTIVE_SERVICE_RECORD = 1;
    public static final int INACTIVE_SERVICE_RECORD = 2;

    private final Uuid serviceID;
    private final ServiceElement serviceElement;
    /**
     * Every new record starts active; setType stores whatever int it is given.
     */
    private int type = ACTIVE_SERVICE_RECORD;

    public ServiceRecord(Uuid serviceID, ServiceElement serviceElement) {
        this.serviceID = serviceID;
        this.serviceElement = serviceElement;
    }

    public Uuid getServiceID() {
        return serviceID;
    }

    public ServiceElement getServiceElement() {
        return serviceElement;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
