/*
 * Wraps a GSM proxy so that each call that changes deployment (increment, decrement, relocate)
 * first asks a security interceptor for full credentials before the superclass forwards it. The
 * interceptor lives in a transient field that takes one of three kinds: a trusted one on a newly
 * built proxy, an untrusted one after the proxy is deserialized, and a privileged one holding the
 * credentials returned by a successful authenticate. The admin object handed out by getAdmin is
 * wrapped with whichever interceptor is current at that moment.
 */
package com.mileren.grid.security.gsm;

import com.mileren.grid.gsm.GSM;
import com.mileren.grid.gsm.GSMProxy;
import com.mileren.grid.security.Credentials;
import com.mileren.grid.security.exception.AccessDeniedException;
import com.mileren.grid.security.exception.AuthenticationException;
import com.mileren.grid.security.interceptor.PrivilegedProxySecurityInterceptor;
import com.mileren.grid.security.interceptor.ProxySecurityInterceptor;
import com.mileren.grid.security.interceptor.TrustedProxySecurityInterceptor;
import com.mileren.grid.security.interceptor.UntrustedProxySecurityInterceptor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;

import net.jini.core.lookup.ServiceID;
import net.jini.id.Uuid;

import org.mellenor.rio.core.OperationalStringException;
import org.mellenor.rio.core.ServiceProvisionListener;
import org.mellenor.rio.monitor.ProvisionMonitorAdmin;

/**
 * A secured proxy for the {@link com.mileren.grid.gsm.GSM} service. A deserialized proxy
 * uses an untrusted security interceptor until it is authenticated again.
 * 
 */
public class SecuredGSMProxy extends GSMProxy {

    private static final long serialVersionUID = 1L;

    /**
     * Delegates authorizeOnly to the wrapped interceptor; that reference is final, so changing the
     * security state means replacing this whole wrapper in the outer field rather than altering
     * it.
     */
    private final class GSMProxySecurityInterceptor implements ProxySecurityInterceptor, Serializable {

	private static final long serialVersionUID = 1L;
	
	private final ProxySecurityInterceptor securityInterceptor;
	private GSMProxySecurityInterceptor(final ProxySecurityInterceptor securityInterceptor) {
	    this.securityInterceptor = securityInterceptor;
	}

	public void authorizeOnly(final Credentials required) throws AuthenticationException, AccessDeniedException {
	    this.securityInterceptor.authorizeOnly(required);
	}

    }

    /**
     * Transient, so it is not written with the proxy; the initializer runs only on normal
     * construction, which is why readObject must assign the field again.
     */
    private transient GSMProxySecurityInterceptor securityInterceptor = new GSMProxySecurityInterceptor(new TrustedProxySecurityInterceptor());

    /**
     * Creates a new secured proxy.
     * 
     * @param backend
     *            The GSM to proxy.
     * @return A secured proxy to the {@link com.mileren.grid.gsm.GSM}.
     */
    public static SecuredGSMProxy getInstance(final GSM backend, final Uuid serviceID) {
	return new SecuredGSMProxy(backend, serviceID);
    }

    /**
     * Creates a new secured proxy.
     * 
     * @param backend
     *            The GSM to proxy.
     */
    protected SecuredGSMProxy(GSM backend, Uuid serviceID) {
	super(backend, serviceID);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
	out.defaultWriteObject();
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
	// After default reading the transient field would be null; setting an untrusted interceptor
	// means a received copy does not carry over the sender's trust and must call authenticate to
	// gain privileges.
	this.securityInterceptor = new GSMProxySecurityInterceptor(new UntrustedProxySecurityInterceptor());
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Credentials authenticate(String user, String password) throws RemoteException {
	// The superclass call runs first; if it throws, the field keeps its previous interceptor.
	Credentials credentials = super.authenticate(user, password);
	this.securityInterceptor = new GSMProxySecurityInterceptor(new PrivilegedProxySecurityInterceptor(credentials));
	return credentials;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void increment(String opStringName, ServiceProvisionListener listener) throws RemoteException, OperationalStringException {
	// Checked before delegating, so a refused call never reaches the backend.
	securityInterceptor.authorizeOnly(Credentials.FULL);
	super.increment(opStringName, listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void decrement(String opStringName, ServiceID serviceToDecrement, boolean mandate) throws RemoteException, OperationalStringException {
	securityInterceptor.authorizeOnly(Credentials.FULL);
	super.decrement(opStringName, serviceToDecrement, mandate);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void relocate(String opStringName, ServiceID serviceToRelocate, ServiceID gscToRelocateTo, ServiceProvisionListener listener) throws RemoteException, OperationalStringException {
	securityInterceptor.authorizeOnly(Credentials.FULL);
	super.relocate(opStringName, serviceToRelocate, gscToRelocateTo, listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getAdmin() throws RemoteException {
	Object admin = super.getAdmin();
	// The wrapper passed here is the one current now; a later authenticate puts a new wrapper in
	// the field, so an admin object fetched earlier keeps the old interceptor.
	return new SecuredProvisionMonitorAdminProxy((ProvisionMonitorAdmin) admin, securityInterceptor);
    }

}
