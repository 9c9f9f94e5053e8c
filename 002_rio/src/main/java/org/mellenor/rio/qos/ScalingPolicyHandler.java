package org.mellenor.rio.qos;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import org.mellenor.rio.core.ServiceBeanInstance;
import org.mellenor.rio.core.ServiceElement;
import org.mellenor.rio.core.ServiceProvisionListener;

/**
 * The listener handed to an increment request: keeps and logs the instances provisioned and the
 * elements that failed. Exported with UnicastRemoteObject, its client proxy is a
 * ScalingPolicyHandler_Stub.
 */
public class ScalingPolicyHandler implements ServiceProvisionListener {

    static final Logger logger = Logger.getLogger("org.mellenor.rio.qos");

    private final List<ServiceBeanInstance> provisioned = new CopyOnWriteArrayList<ServiceBeanInstance>();
    private final Map<ServiceElement, Boolean> failed = new ConcurrentHashMap<ServiceElement, Boolean>();

    public void succeeded(ServiceBeanInstance serviceBeanInstance) {
        logger.info(getClass().getSimpleName() + ": provisioned " + serviceBeanInstance.getServiceElement() + " as " + serviceBeanInstance.getServiceBeanID());
        provisioned.add(serviceBeanInstance);
    }

    public void failed(ServiceElement serviceElement, boolean instantiationException) {
        logger.warning(getClass().getSimpleName() + ": failed to provision " + serviceElement + (instantiationException ? " (instantiation error)" : ""));
        failed.put(serviceElement, instantiationException);
    }

    /**
     * @return the instances provisioned, in the order they were told
     */
    public List<ServiceBeanInstance> getProvisioned() {
        return provisioned;
    }

    /**
     * @return each element that failed, and whether it failed by an instantiation error
     */
    public Map<ServiceElement, Boolean> getFailed() {
        return failed;
    }
}
