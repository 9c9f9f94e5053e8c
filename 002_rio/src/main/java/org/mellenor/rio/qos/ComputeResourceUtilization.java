package org.mellenor.rio.qos;

import java.io.Serializable;

import org.mellenor.rio.core.MeasuredResource;

/**
 * The utilization of a compute resource, from 0 to 1, and the figures it was taken from.
 */
public class ComputeResourceUtilization implements Serializable {

    private static final long serialVersionUID = 1L;

    private final double utilization;
    private final MeasuredResource[] measuredResources;

    public ComputeResourceUtilization(double utilization, MeasuredResource[] measuredResources) {
        this.utilization = utilization;
        this.measuredResources = measuredResources;
    }

    public double getUtilization() {
        return utilization;
    }

    public MeasuredResource[] getMeasuredResources() {
        return measuredResources;
    }
}
