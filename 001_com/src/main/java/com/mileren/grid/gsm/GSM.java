package com.mileren.grid.gsm;

import com.mileren.grid.security.SecuredService;

import java.rmi.RemoteException;

import net.jini.core.lookup.ServiceID;

import org.mellenor.rio.core.OperationalStringException;
import org.mellenor.rio.core.ServiceProvisionListener;
import org.mellenor.rio.monitor.ProvisionMonitor;

/**
 * The grid service manager: a secured ProvisionMonitor that scales and moves the instances of a
 * deployed OperationalString by its name.
 */
public interface GSM extends ProvisionMonitor, SecuredService {

    void increment(String opStringName, ServiceProvisionListener listener) throws RemoteException, OperationalStringException;

    void decrement(String opStringName, ServiceID serviceToDecrement, boolean mandate) throws RemoteException, OperationalStringException;

    void relocate(String opStringName, ServiceID serviceToRelocate, ServiceID gscToRelocateTo, ServiceProvisionListener listener) throws RemoteException, OperationalStringException;
}
