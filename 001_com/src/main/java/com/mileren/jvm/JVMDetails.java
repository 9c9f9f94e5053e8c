/*
 * Records the JVM's fixed facts, which GSAImpl.getJVMDetails fills from the runtime bean and
 * Runtime; it is immutable and serializable so it can be returned by value from remote calls.
 */
package com.mileren.jvm;

import java.io.Serializable;

/**
 * What the JVM is: its name, version and vendor, when it started and how much heap it may take.
 */
public class JVMDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String vmName;
    private final String vmVersion;
    private final String vmVendor;
    /**
     * Milliseconds since the epoch, from RuntimeMXBean.getStartTime.
     */
    private final long startTime;
    /**
     * Bytes from Runtime.maxMemory, and Long.MAX_VALUE when the heap has no limit.
     */
    private final long memoryHeapMax;

    public JVMDetails(String vmName, String vmVersion, String vmVendor, long startTime, long memoryHeapMax) {
        this.vmName = vmName;
        this.vmVersion = vmVersion;
        this.vmVendor = vmVendor;
        this.startTime = startTime;
        this.memoryHeapMax = memoryHeapMax;
    }

    public String getVmName() {
        return vmName;
    }

    public String getVmVersion() {
        return vmVersion;
    }

    public String getVmVendor() {
        return vmVendor;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getMemoryHeapMax() {
        return memoryHeapMax;
    }
}
