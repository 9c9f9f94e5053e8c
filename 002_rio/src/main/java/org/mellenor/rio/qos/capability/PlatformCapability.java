package org.mellenor.rio.qos.capability;

import java.io.Serializable;

/**
 * Something a compute resource offers, such as its operating system or its Java runtime.
 */
public class PlatformCapability implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String version;

    public PlatformCapability(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
