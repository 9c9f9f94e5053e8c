/*
 * An immutable, serializable pairing of a deployment name with its service elements.
 */
package org.mellenor.rio.core;

import java.io.Serializable;

/**
 * A named deployment: the service elements that are deployed together.
 */
public class OperationalString implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final ServiceElement[] services;

    public OperationalString(String name, ServiceElement[] services) {
        this.name = name;
        this.services = services;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the array itself, so a caller's changes to it reach this object.
     */
    public ServiceElement[] getServices() {
        return services;
    }
}
