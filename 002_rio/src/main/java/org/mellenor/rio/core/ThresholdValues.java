/*
 * A serializable pair of low and high thresholds, fixed by the constructor as given. SLA extends
 * it with the identifier of the resource they apply to.
 */
package org.mellenor.rio.core;

import java.io.Serializable;

/**
 * The low and high thresholds a measured value is held against.
 */
public class ThresholdValues implements Serializable {

    private static final long serialVersionUID = 1L;

    private final double lowThreshold;
    private final double highThreshold;

    public ThresholdValues(double lowThreshold, double highThreshold) {
        this.lowThreshold = lowThreshold;
        this.highThreshold = highThreshold;
    }

    public double getLowThreshold() {
        return lowThreshold;
    }

    public double getHighThreshold() {
        return highThreshold;
    }
}
