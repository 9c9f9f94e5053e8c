/*
 * Client-side proxy that forwards every Cybernode and Service call over Java RMI to the remote
 * object behind the inherited ref. Class loading picks one of two call paths for all methods: the
 * reflective RemoteRef.invoke with a cached Method and a per-method long key, or the older
 * RemoteCall path that names the call by its index in operations plus interfaceHash and streams
 * arguments and results by hand. Each method first marshals its arguments, then invokes, then
 * unmarshals the result. Exceptions are funnelled so that runtime, remote and declared checked
 * exceptions reach the caller unchanged, and any other checked exception is wrapped in
 * UnexpectedException.
 */
package org.mellenor.rio.cybernode;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import net.jini.config.ConfigurationException;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;
import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseDeniedException;
import net.jini.id.Uuid;

import org.mellenor.rio.core.JSBInstantiationException;
import org.mellenor.rio.core.OperationalStringManager;
import org.mellenor.rio.core.Schedule;
import org.mellenor.rio.core.ServiceBeanInstance;
import org.mellenor.rio.core.ServiceElement;
import org.mellenor.rio.core.provision.ServiceProvisionEvent;
import org.mellenor.rio.core.provision.ServiceRecord;
import org.mellenor.rio.core.provision.ServiceStatement;
import org.mellenor.rio.event.EventDescriptor;
import org.mellenor.rio.resources.servicecore.Service;
import org.mellenor.rio.watch.WatchDataSource;

/**
 * Every public method follows the same pattern, so the ref inherited from RemoteStub is the only
 * per-instance state and the static fields below are shared by all instances.
 */
public final class CybernodeImpl_Stub
    extends RemoteStub
    implements Cybernode, Service
{

    /**
     * Fixed serialization version; a stub serialized under a different value will not deserialize
     * against this class.
     */
    private static final long serialVersionUID = 2;

    static {
	// All lookups share one try, so if the four-argument invoke or any single interface method
	// cannot be found, the catch clears useNewInvoke and every call takes the operations-index
	// path instead.
	try {
	    // Use the reflective invoke form when the RemoteRef supports it
	    Class<?> remoteRefType = java.rmi.server.RemoteRef.class;
	    remoteRefType.getMethod("invoke", new Class[] {
		java.rmi.Remote.class,
		java.lang.reflect.Method.class,
		java.lang.Object[].class,
		long.class
	    });
	    // Set before the Method lookups finish; a later NoSuchMethodException still resets it to
	    // false in the catch, so it is true only when every lookup below succeeded.
	    useNewInvoke = true;
	    methodEnlist = Cybernode.class.getMethod("enlist", new Class[] {
		Schedule.class
	    });
	    methodFetch = org.mellenor.rio.watch.Watchable.class.getMethod("fetch", new Class[0]);
	    methodFetchString = org.mellenor.rio.watch.Watchable.class.getMethod("fetch", new Class[] {
		String.class
	    });
	    methodGetAdmin = net.jini.admin.Administrable.class.getMethod("getAdmin", new Class[0]);
	    methodGetInstantiatorUuid = org.mellenor.rio.core.provision.ServiceBeanInstantiator.class.getMethod(
		    "getInstantiatorUuid", new Class[0]);
	    methodGetName = org.mellenor.rio.core.provision.ServiceBeanInstantiator.class.getMethod("getName",
		    new Class[0]);
	    methodGetSchedule = Cybernode.class.getMethod("getSchedule", new Class[0]);
	    methodGetServiceBeanInstances = org.mellenor.rio.core.provision.ServiceBeanInstantiator.class.getMethod(
		    "getServiceBeanInstances", new Class[] {
		ServiceElement.class
	    });
	    methodGetServiceRecords = org.mellenor.rio.core.provision.ServiceBeanInstantiator.class.getMethod(
		    "getServiceRecords", new Class[] {
		Integer.TYPE
	    });
	    methodGetServiceStatement = org.mellenor.rio.core.provision.ServiceBeanInstantiator.class.getMethod(
		    "getServiceStatement", new Class[] {
		ServiceElement.class
	    });
	    methodGetServiceStatements = org.mellenor.rio.core.provision.ServiceBeanInstantiator.class.getMethod(
		    "getServiceStatements", new Class[0]);
	    methodInstantiate = org.mellenor.rio.core.provision.ServiceBeanInstantiator.class.getMethod(
		    "instantiate", new Class[] {
		ServiceProvisionEvent.class
	    });
	    methodMonitor = org.mellenor.rio.core.MonitorableService.class.getMethod("monitor", new Class[] {
		Long.TYPE
	    });
	    methodPing = org.mellenor.rio.core.MonitorableService.class.getMethod("ping", new Class[0]);
	    methodRegister = org.mellenor.rio.event.EventProducer.class.getMethod("register", new Class[] {
		EventDescriptor.class,
		RemoteEventListener.class,
		MarshalledObject.class,
		Long.TYPE
	    });
	    methodRelease = Cybernode.class.getMethod("release", new Class[] {
		Boolean.TYPE
	    });
	    methodStartHeartbeat = org.mellenor.rio.core.MonitorableService.class.getMethod("startHeartbeat",
		    new Class[] {
			String[].class
		    });
	    methodUpdate = org.mellenor.rio.core.provision.ServiceBeanInstantiator.class.getMethod("update",
		    new Class[] {
			ServiceElement[].class,
			OperationalStringManager.class
		    });
	} catch (NoSuchMethodException e) {
	    // The fallback path never reads the Method fields, so any that stayed null here are
	    // harmless.
	    useNewInvoke = false;
	}
    }

    /**
     * ref stays null until RemoteObject's deserialization restores it, so calls made on an
     * instance built this way before that point have no reference to invoke.
     */
    public CybernodeImpl_Stub() {
	super();
    }

    /**
     * Binds the stub to the given remote reference; every call below goes through it.
     */
    public CybernodeImpl_Stub(RemoteRef remoteRef) {
	super(remoteRef);
    }

    /**
     * Shows the pattern the other methods repeat: the reflective path hands the argument array to
     * ref.invoke, while the fallback path opens a RemoteCall, writes each argument to its output
     * stream, invokes and then calls done.
     */
    public void enlist(Schedule schedule)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		// The long is the per-method key this invoke form requires; it must stay paired with
		// methodEnlist, because the remote side picks the method by it.
		ref.invoke(this, methodEnlist, new Object[] {
		    schedule
		}, 83904711236383231L);
	    } else {
		// Operation number 0 is the position of the enlist entry in operations; reordering that
		// array without changing these indexes would route calls to the wrong method.
		RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
		try {
		    ObjectOutput objectOutput = call.getOutputStream();
		    objectOutput.writeObject(schedule);
		} catch (IOException e) {
		    // Argument-writing failures surface as MarshalException before ref.invoke runs, so the
		    // remote method has not been reached.
		    throw new MarshalException("error marshalling arguments", e);
		}
		// Nothing is read back for a void method, so done follows immediately after the invoke.
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    // RemoteException must be caught before the general Exception clause, otherwise network
	    // failures would be wrapped as UnexpectedException instead of reaching the caller as they
	    // are.
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    // Only checked exceptions the interface does not declare end up here.
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public WatchDataSource[] fetch()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		// A method with no parameters passes null rather than an empty array as its arguments.
		Object obj = ref.invoke(this, methodFetch, null, 6572846205735051011L);
		return ((WatchDataSource[ ]) obj);
	    } else {
		// Fallback with no arguments: the call is invoked straight away and only the return stream
		// is read.
		RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
		ref.invoke(call);
		WatchDataSource[ ] watchdatasourcearray;
		try {
		    ObjectInput objectinput = call.getInputStream();
		    watchdatasourcearray = (WatchDataSource[ ]) objectinput.readObject();
		} catch (IOException e) {
		    // Read failures are reported as UnmarshalException, which tells the caller the remote
		    // method already ran.
		    throw new UnmarshalException("error unmarshalling return", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} finally {
		    // In finally so that the call is released even when reading or casting the result
		    // fails.
		    ref.done(call);
		}
		return watchdatasourcearray;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * Overload of fetch(); it is told apart from the no-argument form by its own Method, key and
     * operation number 2, not by name.
     */
    public WatchDataSource[] fetch(String id)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		// A null id is passed through as a null array element; the stub itself does not check it.
		Object obj = ref.invoke(this, methodFetchString, new Object[] {
		    id
		}, -8427026831252382436L);
		return ((WatchDataSource[ ]) obj);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
		try {
		    ObjectOutput objectOutput = call.getOutputStream();
		    objectOutput.writeObject(id);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		WatchDataSource[ ] watchdatasourcearray;
		try {
		    ObjectInput objectinput = call.getInputStream();
		    watchdatasourcearray = (WatchDataSource[ ]) objectinput.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
		return watchdatasourcearray;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public Object getAdmin()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		// The result is returned as an uncast Object, so the caller must cast to the admin type it
		// expects.
		return ref.invoke(this, methodGetAdmin, null, -3932229466367774995L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
		ref.invoke(call);
		Object obj;
		try {
		    ObjectInput objectinput = call.getInputStream();
		    obj = objectinput.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
		return obj;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public Uuid getInstantiatorUuid()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		// A ClassCastException from the cast below is a RuntimeException and so reaches the caller
		// unwrapped.
		Object obj = ref.invoke(this, methodGetInstantiatorUuid, null, 8923599686491495337L);
		return ((Uuid) obj);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
		ref.invoke(call);
		Uuid uuid;
		try {
		    ObjectInput objectinput = call.getInputStream();
		    uuid = (Uuid) objectinput.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
		return uuid;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public String getName()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		// Same read-and-cast shape as getInstantiatorUuid, with String as the result type.
		Object obj = ref.invoke(this, methodGetName, null, 6317137956467216454L);
		return ((String) obj);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
		ref.invoke(call);
		String name;
		try {
		    ObjectInput objectinput = call.getInputStream();
		    name = (String) objectinput.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
		return name;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public Schedule getSchedule()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		// Schedule is also the argument type of enlist, so both directions need the same class
		// available on each side.
		Object obj = ref.invoke(this, methodGetSchedule, null, -1736671949626162328L);
		return ((Schedule) obj);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 6, interfaceHash);
		ref.invoke(call);
		Schedule schedule;
		try {
		    ObjectInput objectinput = call.getInputStream();
		    schedule = (Schedule) objectinput.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
		return schedule;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * The ServiceElement travels as an argument and an array of ServiceBeanInstance comes back; a
     * null array from the remote side passes through the cast as null.
     */
    public ServiceBeanInstance[] getServiceBeanInstances(ServiceElement serviceElement)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object obj = ref.invoke(this, methodGetServiceBeanInstances, new Object[] {
		    serviceElement
		}, 3948339669370396354L);
		return ((ServiceBeanInstance[ ]) obj);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 7, interfaceHash);
		try {
		    ObjectOutput objectOutput = call.getOutputStream();
		    objectOutput.writeObject(serviceElement);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ServiceBeanInstance[ ] servicebeaninstanceArray;
		try {
		    ObjectInput objectinput = call.getInputStream();
		    servicebeaninstanceArray = (ServiceBeanInstance[ ]) objectinput.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
		return servicebeaninstanceArray;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public ServiceRecord[] getServiceRecords(int filter)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		// The reflective path needs objects, so the int is boxed; for example filter 3 becomes
		// Integer 3 in the argument array.
		Object obj = ref.invoke(this, methodGetServiceRecords, new Object[] {
		    new Integer(filter)
		}, 4290165157718591998L);
		return ((ServiceRecord[ ]) obj);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 8, interfaceHash);
		try {
		    ObjectOutput objectOutput = call.getOutputStream();
		    // The fallback path writes the raw int with writeInt, for example 3 as four bytes, so
		    // the remote side must read it with readInt and not readObject.
		    objectOutput.writeInt(filter);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ServiceRecord[ ] servicerecordArray;
		try {
		    ObjectInput objectinput = call.getInputStream();
		    servicerecordArray = (ServiceRecord[ ]) objectinput.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
		return servicerecordArray;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * Single-element counterpart of getServiceStatements, using operation number 9 and one
     * ServiceElement argument.
     */
    public ServiceStatement getServiceStatement(ServiceElement serviceelement)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object obj = ref.invoke(this, methodGetServiceStatement, new Object[] {
		    serviceelement
		}, -3240663973927386062L);
		return ((ServiceStatement) obj);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 9, interfaceHash);
		try {
		    ObjectOutput objectOutput = call.getOutputStream();
		    objectOutput.writeObject(serviceelement);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ServiceStatement servicestatement;
		try {
		    ObjectInput objectinput = call.getInputStream();
		    servicestatement = (ServiceStatement) objectinput.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
		return servicestatement;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public ServiceStatement[] getServiceStatements()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		// No arguments, so null is passed and the array result is cast.
		Object obj = ref.invoke(this, methodGetServiceStatements, null, -1264190806617507986L);
		return ((ServiceStatement[ ]) obj);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 10, interfaceHash);
		ref.invoke(call);
		ServiceStatement[ ] servicestatementArray;
		try {
		    ObjectInput objectinput = call.getInputStream();
		    servicestatementArray = (ServiceStatement[ ]) objectinput.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
		return servicestatementArray;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * Besides RemoteException this method declares UnknownEventException and
     * JSBInstantiationException, and the catch chain rethrows both unchanged.
     */
    public ServiceBeanInstance instantiate(ServiceProvisionEvent serviceprovisionevent)
	throws RemoteException, UnknownEventException, JSBInstantiationException
    {
	try {
	    if (useNewInvoke) {
		Object obj = ref.invoke(this, methodInstantiate, new Object[] {
		    serviceprovisionevent
		}, 7168809216801066648L);
		return ((ServiceBeanInstance) obj);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 11, interfaceHash);
		try {
		    ObjectOutput objectOutput = call.getOutputStream();
		    objectOutput.writeObject(serviceprovisionevent);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ServiceBeanInstance servicebeaninstance;
		try {
		    ObjectInput objectinput = call.getInputStream();
		    servicebeaninstance = (ServiceBeanInstance) objectinput.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
		return servicebeaninstance;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (UnknownEventException e) {
	    // The declared checked exceptions are listed before Exception; placed after it they could
	    // not be reached and would be wrapped instead.
	    throw e;
	} catch (JSBInstantiationException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public Lease monitor(long duration)
	throws RemoteException, LeaseDeniedException
    {
	try {
	    if (useNewInvoke) {
		// The lease duration is boxed to Long on the reflective path and written with writeLong on
		// the fallback path.
		Object obj = ref.invoke(this, methodMonitor, new Object[] {
		    new Long(duration)
		}, -3240102259452357898L);
		return ((Lease) obj);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 12, interfaceHash);
		try {
		    ObjectOutput objectOutput = call.getOutputStream();
		    objectOutput.writeLong(duration);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		Lease lease;
		try {
		    ObjectInput objectinput = call.getInputStream();
		    lease = (Lease) objectinput.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
		return lease;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (LeaseDeniedException e) {
	    // LeaseDeniedException is declared by monitor, so it is passed through rather than
	    // wrapped.
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * The simplest call: no arguments, no result, so both paths only invoke; a failure arrives as
     * RemoteException.
     */
    public void ping()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, methodPing, null, 5866401369815527589L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 13, interfaceHash);
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * Takes four arguments, which the fallback path writes in declaration order: descriptor,
     * listener, marshalled object, then the raw long duration; the remote side must read them in
     * that same order.
     */
    public EventRegistration register(EventDescriptor eventdescriptor, RemoteEventListener remoteeventlistener, MarshalledObject marshalledobject, long duration)
	throws RemoteException, UnknownEventException, LeaseDeniedException
    {
	try {
	    if (useNewInvoke) {
		Object obj = ref.invoke(this, methodRegister, new Object[] {
		    eventdescriptor,
		    remoteeventlistener,
		    marshalledobject,
		    new Long(duration)
		}, 7178632983431053868L);
		return ((EventRegistration) obj);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 14, interfaceHash);
		try {
		    ObjectOutput objectOutput = call.getOutputStream();
		    objectOutput.writeObject(eventdescriptor);
		    objectOutput.writeObject(remoteeventlistener);
		    objectOutput.writeObject(marshalledobject);
		    // The duration goes out as a primitive long, matching the unboxed parameter in the
		    // operation signature.
		    objectOutput.writeLong(duration);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		EventRegistration eventregistration;
		try {
		    ObjectInput objectinput = call.getInputStream();
		    eventregistration = (EventRegistration) objectinput.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
		return eventregistration;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (UnknownEventException e) {
	    throw e;
	} catch (LeaseDeniedException e) {
	    // Both UnknownEventException and LeaseDeniedException are declared by register, so both
	    // pass through before the generic wrap.
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public void release(boolean flag)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		// The flag is boxed to Boolean here and written with writeBoolean on the fallback path.
		ref.invoke(this, methodRelease, new Object[] {
		    new Boolean(flag)
		}, -8645143186029199923L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 15, interfaceHash);
		try {
		    ObjectOutput objectOutput = call.getOutputStream();
		    objectOutput.writeBoolean(flag);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * The whole String array is written as one object, not element by element, so a null array is
     * sent as null.
     */
    public void startHeartbeat(String[] configArgs)
	throws RemoteException, ConfigurationException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, methodStartHeartbeat, new Object[] {
		    configArgs
		}, -2742957715421646163L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 16, interfaceHash);
		try {
		    ObjectOutput objectOutput = call.getOutputStream();
		    objectOutput.writeObject(configArgs);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (ConfigurationException e) {
	    // ConfigurationException is declared here, so it reaches the caller as it is.
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * Last entry in operations (number 17); its two arguments are written in declaration order.
     */
    public void update(ServiceElement[ ] elements, OperationalStringManager operationalstringmanager)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, methodUpdate, new Object[] {
		    elements,
		    operationalstringmanager
		}, -2413674190955862449L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 17, interfaceHash);
		try {
		    ObjectOutput objectOutput = call.getOutputStream();
		    objectOutput.writeObject(elements);
		    objectOutput.writeObject(operationalstringmanager);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * Looked up once in the static block and read only when useNewInvoke is true. These fields
     * have no initializers, so the values the earlier static block gave them are not overwritten
     * when field initialization runs.
     */
    private static Method methodEnlist;
    private static Method methodFetch;
    private static Method methodFetchString;
    private static Method methodGetAdmin;
    private static Method methodGetInstantiatorUuid;
    private static Method methodGetName;
    private static Method methodGetSchedule;
    private static Method methodGetServiceBeanInstances;
    private static Method methodGetServiceRecords;
    private static Method methodGetServiceStatement;
    private static Method methodGetServiceStatements;
    private static Method methodInstantiate;
    private static Method methodMonitor;
    private static Method methodPing;
    private static Method methodRegister;
    private static Method methodRelease;
    private static Method methodStartHeartbeat;
    private static Method methodUpdate;
    /**
     * Chooses the call path for every method; like the Method fields it has no initializer, so an
     * added initializer would run after the static block and override its result.
     */
    private static boolean useNewInvoke;

    /**
     * Used only by the fallback path, where the array index is the operation number passed to
     * newCall and each string describes the matching method. Entry order and text must stay in
     * step with the numbers 0 to 17 used in the methods above.
     */
    private static final Operation[] operations = {
	new Operation("void enlist(org.mellenor.rio.core.Schedule)"),
	new Operation("org.mellenor.rio.watch.WatchDataSource fetch()[]"),
	new Operation("org.mellenor.rio.watch.WatchDataSource fetch(java.lang.String)[]"),
	new Operation("java.lang.Object getAdmin()"),
	new Operation("net.jini.id.Uuid getInstantiatorUuid()"),
	new Operation("java.lang.String getName()"),
	new Operation("org.mellenor.rio.core.Schedule getSchedule()"),
	new Operation("org.mellenor.rio.core.ServiceBeanInstance getServiceBeanInstances(org.mellenor.rio.core.ServiceElement)[]"),
	new Operation("org.mellenor.rio.core.provision.ServiceRecord getServiceRecords(int)[]"),
	new Operation("org.mellenor.rio.core.provision.ServiceStatement getServiceStatement(org.mellenor.rio.core.ServiceElement)"),
	new Operation("org.mellenor.rio.core.provision.ServiceStatement getServiceStatements()[]"),
	new Operation("org.mellenor.rio.core.ServiceBeanInstance instantiate(org.mellenor.rio.core.provision.ServiceProvisionEvent)"),
	new Operation("net.jini.core.lease.Lease monitor(long)"),
	new Operation("void ping()"),
	new Operation("net.jini.core.event.EventRegistration register(org.mellenor.rio.event.EventDescriptor, net.jini.core.event.RemoteEventListener, java.rmi.MarshalledObject, long)"),
	new Operation("void release(boolean)"),
	new Operation("void startHeartbeat(java.lang.String[])"),
	new Operation("void update(org.mellenor.rio.core.ServiceElement[], org.mellenor.rio.core.OperationalStringManager)")
    };

    /**
     * Passed with every fallback-path call together with the operation number; the remote side
     * must expect the same value for the call to be accepted.
     */
    private static final long interfaceHash = -4431589998347240803L;
}
