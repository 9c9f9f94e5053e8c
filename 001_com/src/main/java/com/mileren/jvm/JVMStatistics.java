/*
 * Holds one reading of the JVM's counters, taken by GSAImpl.getJVMStatistics and sent back by
 * value; two readings can be compared through their timestamps.
 */
package com.mileren.jvm;

import java.io.Serializable;

/**
 * How the JVM is doing at one moment: uptime, heap, threads and garbage collections.
 */
public class JVMStatistics implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Milliseconds since the epoch when the reading was taken.
     */
    private final long timestamp;
    /**
     * Milliseconds since the JVM started.
     */
    private final long uptime;
    /**
     * Bytes of heap in use, which can be no more than the committed amount.
     */
    private final long memoryHeapUsed;
    private final long memoryHeapCommitted;
    private final int threadCount;
    /**
     * The sum over all collectors, with a collector that reports -1 counted as 0.
     */
    private final long gcCollectionCount;

    public JVMStatistics(long timestamp, long uptime, long memoryHeapUsed, long memoryHeapCommitted, int threadCount, long gcCollectionCount) {
        this.timestamp = timestamp;
        this.uptime = uptime;
        this.memoryHeapUsed = memoryHeapUsed;
        this.memoryHeapCommitted = memoryHeapCommitted;
        this.threadCount = threadCount;
        this.gcCollectionCount = gcCollectionCount;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getUptime() {
        return uptime;
    }

    public long getMemoryHeapUsed() {
        return memoryHeapUsed;
    }

    public long getMemoryHeapCommitted() {
        return memoryHeapCommitted;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public long getGcCollectionCount() {
        return gcCollectionCount;
    }
}
