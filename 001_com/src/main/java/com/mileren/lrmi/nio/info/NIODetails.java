/*
 * Holds the address and port the agent's export listens on, as GSAImpl.getNIODetails finds them,
 * returned by value.
 */
package com.mileren.lrmi.nio.info;

import java.io.Serializable;

/**
 * The endpoint a service is exported on.
 */
public class NIODetails implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String hostAddress;
    private final String hostName;
    /**
     * The port the export actually bound, or 0 if asked for before main has exported the agent.
     */
    private final int port;

    public NIODetails(String hostAddress, String hostName, int port) {
        this.hostAddress = hostAddress;
        this.hostName = hostName;
        this.port = port;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public String getHostName() {
        return hostName;
    }

    public int getPort() {
        return port;
    }
}
