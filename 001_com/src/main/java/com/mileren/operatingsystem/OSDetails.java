/*
 * Holds the machine's fixed facts, which GSAImpl.getOSConfiguration fills from the
 * operating-system bean and the local host lookup, returned by value in remote calls.
 */
package com.mileren.operatingsystem;

import java.io.Serializable;

/**
 * What the machine is: its operating system, processors, memory and host name.
 */
public class OSDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String arch;
    private final String version;
    /**
     * Processors available to this JVM, which can be fewer than the machine has.
     */
    private final int availableProcessors;
    /**
     * Bytes of physical memory, from the com.sun.management bean's getTotalMemorySize.
     */
    private final long totalPhysicalMemorySize;
    /**
     * The local host's own name, not the java.rmi.server.hostname value that NIODetails uses.
     */
    private final String hostName;

    public OSDetails(String name, String arch, String version, int availableProcessors, long totalPhysicalMemorySize, String hostName) {
        this.name = name;
        this.arch = arch;
        this.version = version;
        this.availableProcessors = availableProcessors;
        this.totalPhysicalMemorySize = totalPhysicalMemorySize;
        this.hostName = hostName;
    }

    public String getName() {
        return name;
    }

    public String getArch() {
        return arch;
    }

    public String getVersion() {
        return version;
    }

    public int getAvailableProcessors() {
        return availableProcessors;
    }

    public long getTotalPhysicalMemorySize() {
        return totalPhysicalMemorySize;
    }

    public String getHostName() {
        return hostName;
    }
}
