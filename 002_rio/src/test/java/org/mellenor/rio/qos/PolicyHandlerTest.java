/*
 * Checks that both policy handlers, once exported over RMI, hear provisioning outcomes through
 * their generated stubs. tellThroughStub reports one success and one failure through the stub,
 * then reads back what the handler recorded.
 */
package org.mellenor.rio.qos;

import static org.junit.Assert.assertEquals;

import java.rmi.server.UnicastRemoteObject;
import java.util.List;
import java.util.Map;

import net.jini.id.UuidFactory;

import org.junit.Test;
import org.mellenor.rio.core.ServiceBeanInstance;
import org.mellenor.rio.core.ServiceElement;
import org.mellenor.rio.core.ServiceProvisionListener;

public class PolicyHandlerTest {

    private static void tellThroughStub(ScalingPolicyHandler handler, Class<?> stubClass) throws Exception {
        ServiceProvisionListener stub = (ServiceProvisionListener) UnicastRemoteObject.exportObject(handler, 0);
        try {
            assertEquals(stubClass, stub.getClass());
            ServiceBeanInstance instance = new ServiceBeanInstance(UuidFactory.generate(), new ServiceElement("echo", 1), null);
            stub.succeeded(instance);
            stub.failed(new ServiceElement("worker", 2), true);
            assertEquals(List.of(instance), handler.getProvisioned());
            // The value true is the flag passed to failed. The key is written with a planned count
            // of 0, while the failure reported 2.
            assertEquals(Map.of(new ServiceElement("worker", 0), true), handler.getFailed());
        } finally {
            // Unexporting with force in finally frees the handler even when an assertion failed.
            UnicastRemoteObject.unexportObject(handler, true);
        }
    }

    @Test
    public void scalingHandlerHearsThroughItsStub() throws Exception {
        tellThroughStub(new ScalingPolicyHandler(), ScalingPolicyHandler_Stub.class);
    }

    @Test
    public void relocationHandlerHearsThroughItsStub() throws Exception {
        tellThroughStub(new RelocationPolicyHandler(), RelocationPolicyHandler_Stub.class);
    }
}
