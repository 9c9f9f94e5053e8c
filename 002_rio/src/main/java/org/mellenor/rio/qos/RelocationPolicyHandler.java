package org.mellenor.rio.qos;

import org.mellenor.rio.core.ServiceProvisionListener;

/**
 * The listener handed to a relocate request: keeps and logs what it is told, as a
 * ScalingPolicyHandler does. It names ServiceProvisionListener itself so that, exported with
 * UnicastRemoteObject, its client proxy is a RelocationPolicyHandler_Stub.
 */
public class RelocationPolicyHandler extends ScalingPolicyHandler implements ServiceProvisionListener {
}
