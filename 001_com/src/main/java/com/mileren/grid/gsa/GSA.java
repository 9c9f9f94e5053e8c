/*
 * Declares the remote operations of the agent: start a process from options and get back its id,
 * kill or restart a process by id, and list process details, along with the inherited security,
 * NIO, OS and JVM queries.
 */
package com.mileren.grid.gsa;

import com.mileren.grid.security.SecuredService;
import com.mileren.jvm.JVMInfoProvider;
import com.mileren.lrmi.nio.info.NIOInfoProvider;
import com.mileren.operatingsystem.OSInfoProvider;

import java.io.IOException;
import java.rmi.RemoteException;

import org.mellenor.rio.resources.servicecore.Service;

public interface GSA extends Service, SecuredService, NIOInfoProvider, OSInfoProvider, JVMInfoProvider {

    public int startProcess(GSProcessOptions gsProcessOptions) throws RemoteException, IOException;

    public void killProcess(int id) throws RemoteException, IllegalArgumentException;

    /**
     * Restarts the process with the given id.
     */
    public void restartProcess(int id) throws IOException, RemoteException, IllegalArgumentException;

    public AgentProcessesDetails getDetails() throws RemoteException;

}
