package org.mellenor.rio.monitor;

import java.io.Serializable;

import org.mellenor.rio.resources.servicecore.Service;

/**
 * A service that deploys OperationalStrings and provisions their services.
 */
public interface ProvisionMonitor extends Service {

    /**
     * What a ProvisionMonitor knows of a peer that backs it up.
     */
    class PeerInfo implements Serializable {
        private static final long serialVersionUID = 1L;
    }
}
