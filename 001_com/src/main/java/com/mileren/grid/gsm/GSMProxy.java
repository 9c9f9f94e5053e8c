/*
 * Forwards each GSM and SecuredService call to the server object it was built with, held by
 * AbstractProxy, casting it to the interface that declares the call. It keeps no state of its own,
 * so each call is a remote call that can throw RemoteException, and it adds nothing to the
 * arguments or results.
 */
package com.mileren.grid.gsm;

import com.mileren.grid.security.Credentials;
import com.mileren.grid.security.SecuredService;

import java.rmi.RemoteException;
import java.util.Map;

import net.jini.core.lookup.ServiceID;
import net.jini.id.Uuid;

import org.mellenor.rio.core.OperationalStringException;
import org.mellenor.rio.core.ServiceProvisionListener;
import org.mellenor.rio.resources.servicecore.AbstractProxy;

/**
 * The proxy of a GSM: it travels by value and passes each call to the remote GSM.
 */
public class GSMProxy extends AbstractProxy implements GSM {

    /**
     * Fixed because the proxy travels by value; its serialized form must match on both sides.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Protected, so other code gets instances through this package or a subclass; gsm becomes the
     * server every call is sent to.
     */
    protected GSMProxy(GSM gsm, Uuid id) {
        super(gsm, id);
    }

    /**
     * The listener is sent along with the call, so the remote GSM receives it as passed.
     */
    public void increment(String opStringName, ServiceProvisionListener listener) throws RemoteException, OperationalStringException {
        ((GSM) server).increment(opStringName, listener);
    }

    public void decrement(String opStringName, ServiceID serviceToDecrement, boolean mandate) throws RemoteException, OperationalStringException {
        ((GSM) server).decrement(opStringName, serviceToDecrement, mandate);
    }

    public void relocate(String opStringName, ServiceID serviceToRelocate, ServiceID gscToRelocateTo, ServiceProvisionListener listener) throws RemoteException, OperationalStringException {
        ((GSM) server).relocate(opStringName, serviceToRelocate, gscToRelocateTo, listener);
    }

    /**
     * Any GSM is a SecuredService, since GSM extends it, so this cast holds for the server given
     * to the constructor.
     */
    public void add(String user, String password, Credentials credentials) throws RemoteException {
        ((SecuredService) server).add(user, password, credentials);
    }

    public Credentials authenticate(String user, String password) throws RemoteException {
        return ((SecuredService) server).authenticate(user, password);
    }

    public boolean isSecured() throws RemoteException {
        return ((SecuredService) server).isSecured();
    }

    /**
     * The map comes from the remote side and, per SecuredService, leaves out hidden users.
     */
    public Map<String, Credentials> list() throws RemoteException {
        return ((SecuredService) server).list();
    }

    public void remove(String user) throws RemoteException {
        ((SecuredService) server).remove(user);
    }

    public void updateCredentials(String user, Credentials credentials) throws RemoteException {
        ((SecuredService) server).updateCredentials(user, credentials);
    }

    public void updatePassword(String user, String password) throws RemoteException {
        ((SecuredService) server).updatePassword(user, password);
    }
}
