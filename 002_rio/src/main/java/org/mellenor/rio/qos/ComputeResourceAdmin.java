/*
 * Remote interface for administering a compute resource: setSLA takes an SLA and returns a
 * boolean, and the getters return its SLAs, platform capabilities, measured resources and
 * utilization, with every call able to fail with RemoteException.
 */
package org.mellenor.rio.qos;

import java.rmi.RemoteException;

import org.mellenor.rio.core.MeasuredResource;
import org.mellenor.rio.core.SLA;
import org.mellenor.rio.qos.capability.PlatformCapability;

public interface ComputeResourceAdmin extends java.rmi.Remote {
    public boolean setSLA(SLA sla) throws RemoteException;
    public SLA[] getSLAs() throws RemoteException;
    public PlatformCapability[] getPlatformCapabilties() throws RemoteException;
    public MeasuredResource[] getMeasuredResources() throws RemoteException;
    public double getUtilization() throws RemoteException;
    public ComputeResourceUtilization getComputeResourceUtilization() throws RemoteException;
}
