package org.mellenor.rio.resources.servicecore;

import java.rmi.Remote;
import java.rmi.RemoteException;

import net.jini.admin.Administrable;

import org.mellenor.rio.core.MonitorableService;
import org.mellenor.rio.event.EventProducer;
import org.mellenor.rio.watch.Watchable;

/**
 * What every service offers remotely. Each method is declared on an interface that extends Remote,
 * as the JDK's dynamic proxies for exported objects require.
 */
public interface Service extends Remote, Administrable, Watchable, MonitorableService, EventProducer {

    Object getAdmin() throws RemoteException;
}
