/*
 * An immutable, serializable pairing of a resource identifier with one measured double value. The
 * constructor fixes both, so the figure can be sent between processes unchanged.
 */
package org.mellenor.rio.core;

import java.io.Serializable;

/**
 * One measured figure of a compute resource.
 */
public class MeasuredResource implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String identifier;
    private final double value;

    public MeasuredResource(String identifier, double value) {
        this.identifier = identifier;
        this.value = value;
    }

    public String getIdentifier() {
        return identifier;
    }

    public double getValue() {
        return value;
    }
}
