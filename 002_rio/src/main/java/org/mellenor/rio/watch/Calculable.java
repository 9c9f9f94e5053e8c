package org.mellenor.rio.watch;

import java.io.Serializable;

/**
 * One sample: the name it was measured under, its value and when it was taken.
 */
public class Calculable implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final double value;
    private final long when;

    public Calculable(String id, double value, long when) {
        this.id = id;
        this.value = value;
        this.when = when;
    }

    public String getId() {
        return id;
    }

    public double getValue() {
        return value;
    }

    public long getWhen() {
        return when;
    }
}
