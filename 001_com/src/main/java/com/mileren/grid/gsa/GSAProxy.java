/*
 * Implements GSA by forwarding each call unchanged to the server reference held by the superclass.
 * Each call casts that reference to GSA or SecuredService as the method needs. Instances are made
 * only through getInstance, which hands the server and a Uuid to the superclass. The class is
 * Serializable so it can travel to callers; it adds no caching, retries or error handling, so a
 * RemoteException or other exception from the server reaches the caller as is.
 */
package com.mileren.grid.gsa;

import com.mileren.grid.security.Credentials;
import com.mileren.grid.security.SecuredService;
import com.mileren.jvm.JVMDetails;
import com.mileren.jvm.JVMStatistics;
import com.mileren.lrmi.nio.info.NIODetails;
import com.mileren.lrmi.nio.info.NIOStatistics;
import com.mileren.operatingsystem.OSDetails;
import com.mileren.operatingsystem.OSStatistics;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Map;

import net.jini.id.Uuid;

import org.mellenor.rio.resources.servicecore.AbstractProxy;

class GSAProxy extends AbstractProxy implements GSA, Serializable {

    /**
     * Fixed stream version, so serialized proxies stay readable across builds as long as the
     * fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    private String name;

    /**
     * Sole way to create a proxy, since the constructor is private.
     */
    static GSAProxy getInstance(GSA gsa, Uuid id) {
        return new GSAProxy(gsa, id);
    }

    private GSAProxy(GSA gsa, Uuid id) {
        super(gsa, id);
    }

    public int startProcess(GSProcessOptions gsProcessOptions) throws RemoteException, IOException {
        return ((GSA) server).startProcess(gsProcessOptions);
    }

    public void killProcess(int id) throws RemoteException, IllegalArgumentException {
        ((GSA) server).killProcess(id);
    }

    public void restartProcess(int id) throws IOException, RemoteException, IllegalArgumentException {
        ((GSA) server).restartProcess(id);
    }

    public AgentProcessesDetails getDetails() throws RemoteException {
        return ((GSA) server).getDetails();
    }

    /**
     * The security calls cast to SecuredService, which GSA extends, so both casts reach the same
     * server object; a server that lacks the interface fails with ClassCastException.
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

    /**
     * The NIO, OS and JVM queries, and runGc, are cast to GSA, which inherits them from the
     * provider interfaces it extends.
     */
    public NIODetails getNIODetails() throws RemoteException {
        return ((GSA) server).getNIODetails();
    }

    public NIOStatistics getNIOStatistics() throws RemoteException {
        return ((GSA) server).getNIOStatistics();
    }

    public OSDetails getOSConfiguration() throws RemoteException {
        return ((GSA) server).getOSConfiguration();
    }

    public OSStatistics getOSStatistics() throws RemoteException {
        return ((GSA) server).getOSStatistics();
    }

    public JVMDetails getJVMDetails() throws RemoteException {
        return ((GSA) server).getJVMDetails();
    }

    public JVMStatistics getJVMStatistics() throws RemoteException {
        return ((GSA) server).getJVMStatistics();
    }

    public void runGc() throws RemoteException {
        ((GSA) server).runGc();
    }
}
