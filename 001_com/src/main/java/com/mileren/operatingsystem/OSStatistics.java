/*
 * Holds one immutable, serializable snapshot of a machine's state: the timestamp it was taken at,
 * the system load average and the free physical memory size. The constructor sets each value once,
 * and the getters only read them back.
 */
package com.mileren.operatingsystem;

import java.io.Serializable;

/**
 * How the machine is doing at one moment: its load and free memory.
 */
public class OSStatistics implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long timestamp;
    private final double systemLoadAverage;
    private final long freePhysicalMemorySize;

    public OSStatistics(long timestamp, double systemLoadAverage, long freePhysicalMemorySize) {
        this.timestamp = timestamp;
        this.systemLoadAverage = systemLoadAverage;
        this.freePhysicalMemorySize = freePhysicalMemorySize;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public double getSystemLoadAverage() {
        return systemLoadAverage;
    }

    public long getFreePhysicalMemorySize() {
        return freePhysicalMemorySize;
    }
}
