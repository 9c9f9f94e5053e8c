package com.mileren.lrmi.nio.info;

import java.io.Serializable;

/**
 * How the endpoint is doing at one moment: the connections it is serving.
 */
public class NIOStatistics implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long timestamp;
    private final int activeConnections;

    public NIOStatistics(long timestamp, int activeConnections) {
        this.timestamp = timestamp;
        this.activeConnections = activeConnections;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getActiveConnections() {
        return activeConnections;
    }
}
