package com.mileren.grid.security;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * A service that keeps user accounts and authenticates against them.
 */
public interface SecuredService extends Remote {

    void add(String user, String password, Credentials credentials) throws RemoteException;

    Credentials authenticate(String user, String password) throws RemoteException;

    boolean isSecured() throws RemoteException;

    /**
     * @return every user that is not hidden, with its credentials
     */
    Map<String, Credentials> list() throws RemoteException;

    void remove(String user) throws RemoteException;

    void updateCredentials(String user, Credentials credentials) throws RemoteException;

    void updatePassword(String user, String password) throws RemoteException;
}
