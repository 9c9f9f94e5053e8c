/*
 * Client-side RMI stub that sends ServiceProvisionListener's failed and succeeded notifications to
 * a remote listener through its RemoteRef. The static block runs once per class load and decides
 * how all later calls travel: through the reflective RemoteRef.invoke with a per-method hash when
 * that method and both listener methods resolve, otherwise through the newCall, invoke and done
 * sequence keyed by the operations table and interfaceHash. Runtime and remote exceptions are
 * rethrown as they are, and any other exception is wrapped in UnexpectedException.
 */
package org.mellenor.rio.qos;

import java.io.IOException;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.RemoteException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import org.mellenor.rio.core.ServiceBeanInstance;
import org.mellenor.rio.core.ServiceElement;
import org.mellenor.rio.core.ServiceProvisionListener;

public final class ScalingPolicyHandler_Stub extends RemoteStub implements ServiceProvisionListener {
    /**
     * Each entry's index is the operation number given to newCall, so failed is 0 and succeeded is
     * 1; changing the order breaks the fallback path.
     */
    private static final Operation[] operations = {
	new Operation("void failed(org.mellenor.rio.core.ServiceElement, boolean)"),
	new Operation("void succeeded(org.mellenor.rio.core.ServiceBeanInstance)")
    };
    
    private static final long interfaceHash = 729891198213231819L;
    
    private static final long serialVersionUID = 2;
    
    private static boolean useNewInvoke;
    private static java.lang.reflect.Method $method_failed_0;
    private static java.lang.reflect.Method $method_succeeded_1;
    static Class remoteRefClass;
    static Class remoteClass;
    static Class methodClass;
    static Class objectArrayClass;
    static Class providerListenerClass;
    static Class serviceElementClass;
    static Class serviceBeanInstanceClass;

    // Use the reflective RemoteRef.invoke if available, otherwise fall back to the operations table
    static {
	try {
	    Class remoteRefCl = (remoteRefClass != null ? remoteRefClass : (remoteRefClass = loadClass("java.rmi.server.RemoteRef")));
	    remoteRefCl.getMethod("invoke", new Class[] {
		(remoteClass != null ? remoteClass : (remoteClass = loadClass("java.rmi.Remote"))),
		(methodClass != null ? methodClass : (methodClass = loadClass("java.lang.reflect.Method"))),
		(objectArrayClass != null ? objectArrayClass : (objectArrayClass = loadClass("[Ljava.lang.Object;"))),
		Long.TYPE
	    });
	    useNewInvoke = true;
	    // These lookups sit in the same try, so a missing listener method makes the catch clear
	    // the flag and both calls fall back to the operations table.
	    Class cl = (providerListenerClass != null ? providerListenerClass : (providerListenerClass = loadClass("org.mellenor.rio.core.ServiceProvisionListener")));
	    $method_failed_0 = cl.getMethod("failed", new Class[] {
		(serviceElementClass != null ? serviceElementClass : (serviceElementClass = loadClass("org.mellenor.rio.core.ServiceElement"))),
		Boolean.TYPE 
	    });
	    $method_succeeded_1 = cl.getMethod("succeeded", new Class[] {
		(serviceBeanInstanceClass != null ? serviceBeanInstanceClass : (serviceBeanInstanceClass = loadClass("org.mellenor.rio.core.ServiceBeanInstance")))
	    });
	} catch (NoSuchMethodException e) {
	    useNewInvoke = false;
	}
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, which the NoSuchMethodException
     * catch does not handle, so a missing class fails class initialization rather than choosing
     * the fallback.
     */
    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

    public ScalingPolicyHandler_Stub() {
    }
    
    public ScalingPolicyHandler_Stub(RemoteRef ref) {
	super(ref);
    }
    
    public void failed(ServiceElement serviceElement, boolean instantiationException) throws RemoteException {
	try {
	    if (useNewInvoke) {
		// The boolean is boxed because invoke takes an Object array; the long is the hash
		// identifying failed to the remote side.
		ref.invoke(this, $method_failed_0, new Object[] {serviceElement, new Boolean(instantiationException)}, -6343830705867355155L);
	    } else {
		java.rmi.server.RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    // Arguments go out in parameter order, with the flag written as a primitive boolean.
		    out.writeObject(serviceElement);
		    out.writeBoolean(instantiationException);
		} catch (IOException ioEx) {
		    throw new MarshalException("error marshalling arguments", ioEx);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (Exception ex) {
	    // Since failed can only declare RemoteException among checked exceptions, any other
	    // exception is wrapped.
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }

    public void succeeded(ServiceBeanInstance serviceBeanInstance) throws RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_succeeded_1, new Object[] {serviceBeanInstance}, 8059621372584200629L);
	    } else {
		// Operation number 1 matches succeeded's position in the operations table.
		java.rmi.server.RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(serviceBeanInstance);
		} catch (IOException ioEx) {
		    throw new MarshalException("error marshalling arguments", ioEx);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
	}
    }
}
