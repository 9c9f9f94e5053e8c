package org.mellenor.rio.core;

/**
 * A service level agreement: thresholds for the resource it names.
 */
public class SLA extends ThresholdValues {

    private static final long serialVersionUID = 1L;

    private final String identifier;

    public SLA(String identifier, double lowThreshold, double highThreshold) {
        super(lowThreshold, highThreshold);
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
