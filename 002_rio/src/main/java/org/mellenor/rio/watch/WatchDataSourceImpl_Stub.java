/*
 * Acts as a client-side proxy that sends each WatchDataSource call over Java RMI to a remote
 * object reached through the inherited RemoteRef field ref. A static initializer checks once
 * whether RemoteRef offers the reflective invoke(Remote, Method, Object[], long) form. If it does,
 * the initializer caches a java.lang.reflect.Method for every interface operation, and each call
 * passes that Method, its boxed arguments and a per-method hash. Otherwise each call opens a
 * RemoteCall by index into the operations table plus interfaceHash, writes its arguments, invokes,
 * reads any result and releases the call with done. Every method rethrows RuntimeException and
 * RemoteException unchanged and wraps any other exception in UnexpectedException.
 */
package org.mellenor.rio.watch;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import org.mellenor.rio.core.ThresholdValues;

/**
 * Extends RemoteStub, so each instance carries a RemoteRef in the protected field ref, which every
 * method below uses. Serialising the stub writes that reference, so a deserialised copy reaches
 * the same remote object.
 */
public final class WatchDataSourceImpl_Stub
    extends RemoteStub
    implements WatchDataSource {
    /**
     * A fixed stream version lets a stub serialised in one JVM deserialise in another that has
     * this class; a different value on either side makes deserialisation fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 2L;
    
    /**
     * Passed to every newCall on the legacy path to identify the interface; the value is opaque
     * here and must equal what the receiving side expects for this interface.
     */
    private static final long interfaceHash = 9176874203849370240L;
    
    /**
     * Indexed by the opnum each method passes to newCall: entry 0 is addCalculable and entry 20 is
     * setView, 21 operations in all. Inserting or reordering an entry shifts every index the
     * methods below hard-code, so the table and those literals must change together.
     */
    private static final Operation[] operations = {
	new Operation("void addCalculable(org.mellenor.rio.watch.Calculable)"),
	new Operation("void clear()"),
	new Operation("void clear(java.lang.String)"),
	new Operation("void close()"),
	new Operation("org.mellenor.rio.watch.Calculable getCalculable()[]"),
	new Operation("org.mellenor.rio.watch.Calculable getCalculable(int, int)[]"),
	new Operation("org.mellenor.rio.watch.Calculable getCalculable(long, long)[]"),
	new Operation("org.mellenor.rio.watch.Calculable getCalculable(java.lang.String)[]"),
	new Operation("org.mellenor.rio.watch.Calculable getCalculable(java.lang.String, int, int)[]"),
	new Operation("org.mellenor.rio.watch.Calculable getCalculable(java.lang.String, long, long)[]"),
	new Operation("int getCurrentSize()"),
	new Operation("java.lang.String getID()"),
	new Operation("org.mellenor.rio.watch.Calculable getLastCalculable()"),
	new Operation("org.mellenor.rio.watch.Calculable getLastCalculable(java.lang.String)"),
	new Operation("int getMaxSize()"),
	new Operation("int getOffset()"),
	new Operation("org.mellenor.rio.core.ThresholdValues getThresholdValues()"),
	new Operation("java.lang.String getView()"),
	new Operation("void setMaxSize(int)"),
	new Operation("void setThresholdValues(org.mellenor.rio.core.ThresholdValues)"),
	new Operation("void setView(java.lang.String)") };
    
    /**
     * These Class objects are filled lazily by the static initializer through loadClass and then
     * read back from the field, so a type that is needed many times, such as WatchDataSource or
     * String, is loaded with Class.forName only once.
     */
    static Class remoteRefClass;
    static Class remoteClass;
    static Class methodClass;
    static Class objectArrayClass;
    static Class watchDataSourceClass;
    static Class calculableClass;
    static Class stringClass;
    static Class thresholdValuesClass;
    /**
     * True only when the static initializer found the reflective RemoteRef.invoke form and also
     * resolved every interface Method below; it selects which of the two call paths each method
     * takes.
     */
    static private boolean useNewInvoke;
    /**
     * Each field is resolved from WatchDataSource by the static initializer and passed to
     * ref.invoke on the reflective path. InRange means the (int, int) overloads, LongRange the
     * (long, long) ones and ByName the ones that take a String first; the legacy path never reads
     * these fields.
     */
    static private Method addCalculableMethod;
    static private Method clearMethod;
    static private Method clearWithNameMethod;
    static private Method closeMethod;
    static private Method getCalculableMethod;
    static private Method getCalculableInRangeMethod;
    static private Method getCalculableLongRangeMethod;
    static private Method getCalculableByNameMethod;
    static private Method getCalculableByNameInRangeMethod;
    static private Method getCalculableByNameLongRangeMethod;
    static private Method getCurrentSizeMethod;
    static private Method getIDMethod;
    static private Method getLastCalculableMethod;
    static private Method getLastCalculableByNameMethod;
    static private Method getMaxSizeMethod;
    static private Method getOffsetMethod;
    static private Method getThresholdValuesMethod;
    static private Method getViewMethod;
    static private Method setMaxSizeMethod;
    static private Method setThresholdValuesMethod;
    static private Method setViewMethod;
    
    /**
     * Creates a stub without a reference; ref must be assigned, for example by deserialisation,
     * before any remote method is called, because every method dereferences it.
     */
    public WatchDataSourceImpl_Stub() {
	super();
    }
    
    /**
     * Wraps the given reference; all calls from this stub go through it.
     */
    public WatchDataSourceImpl_Stub(RemoteRef ref) {
	super(ref);
    }
    
    /**
     * Sends one Calculable to the remote data source and returns nothing. On the legacy path the
     * argument is written with writeObject, so it must be serialisable; otherwise the write fails
     * and surfaces as MarshalException.
     */
    public void addCalculable(Calculable calculable)
	throws RemoteException {
	try {
	    // On the reflective path the runtime marshals the argument array itself, and the long
	    // literal is the hash the receiving side uses to select addCalculable.
	    if (useNewInvoke) {
		ref.invoke(this, addCalculableMethod,
			   new Object[] { calculable }, 4697951516112002058L);
	    } else {
		// On the legacy path, opnum 0 selects addCalculable in operations; it must stay aligned
		// with that table.
		RemoteCall rcall = ref.newCall(this, operations, 0,
					       interfaceHash);
		try {
		    ObjectOutput out = rcall.getOutputStream();
		    out.writeObject(calculable);
		} catch (IOException ioexception) {
		    // Reporting the write failure as MarshalException, a subclass of RemoteException, lets
		    // it pass unchanged through the RemoteException clause below rather than being
		    // wrapped.
		    throw new MarshalException("error marshalling arguments",
					       ioexception);
		    
		}
		// invoke sends the call and blocks until the reply arrives, throwing any exception the
		// server reported. No result is read for a void method, so done follows directly to let
		// the reference reclaim the connection.
		ref.invoke(rcall);
		ref.done(rcall);
	    }
	    return;
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (Exception exception) {
	    // Only checked exceptions outside RemoteException reach this clause; because the interface
	    // method does not declare them, they are wrapped in UnexpectedException, which is itself a
	    // RemoteException.
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Loads a class by name with Class.forName and converts ClassNotFoundException into
     * NoClassDefFoundError. Being an Error, it escapes the static initializer's
     * NoSuchMethodException handler and makes class initialisation fail instead of silently
     * choosing the legacy path.
     */
    static Class loadClass(String string) {
	try {
	    return Class.forName(string);
	} catch (ClassNotFoundException classnotfoundexception) {
	    throw new NoClassDefFoundError(classnotfoundexception.getMessage());
	}
    }
    
    /**
     * Takes no arguments: the reflective path passes null as the parameter array, and the legacy
     * path goes straight from newCall with opnum 1 to invoke.
     */
    public void clear() throws RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, clearMethod, null, -7475254351993695499L);
	    } else {
		RemoteCall rcall = ref.newCall(this, operations, 1,
					       interfaceHash);
		ref.invoke(rcall);
		ref.done(rcall);
	    }
	    return;
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * The name travels as a serialised object, so a null name is sent as a null reference. This
     * overload uses opnum 2 and its own hash, distinct from the no-argument clear.
     */
    public void clear(String name) throws RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, clearWithNameMethod,
			   new Object[] { name }, 7545105760904876619L);
	    } else {
		RemoteCall rcall = ref.newCall(this, operations, 2,
					       interfaceHash);
		try {
		    ObjectOutput out = rcall.getOutputStream();
		    out.writeObject(name);
		} catch (IOException ioexception) {
		    throw new MarshalException("error marshalling arguments",
					       ioexception);
		    
		}
		ref.invoke(rcall);
		ref.done(rcall);
	    }
	    return;
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Has no arguments and no result. It uses opnum 3, and both paths end as soon as the remote
     * side acknowledges the call.
     */
    public void close() throws RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, closeMethod, null, -4742752445160157748L);
	    } else {
		RemoteCall rcall = ref.newCall(this, operations, 3,
					       interfaceHash);
		ref.invoke(rcall);
		ref.done(rcall);
	    }
	    return;
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Returns the whole array produced on the remote side. On the reflective path the runtime has
     * already unmarshalled the result, and the cast only checks its type; a mismatch raises
     * ClassCastException, which the RuntimeException clause rethrows as is.
     */
    public Calculable[] getCalculable() throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object object = ref.invoke(this, getCalculableMethod, null,
					   -3498994192193750457L);
		return (Calculable[]) object;
	    }
	    // Opnum 4 selects the no-argument getCalculable entry in operations; nothing is written
	    // before invoke.
	    RemoteCall rcall = ref.newCall(this, operations, 4,
					   interfaceHash);
	    // The reply is read only after invoke returns; if the server threw, invoke throws that
	    // exception and the read below is skipped.
	    ref.invoke(rcall);
	    Calculable[] calculable;
	    try {
		// getInputStream exposes the marshalled return value, which is read as a single object and
		// cast to the array type.
		ObjectInput in = rcall.getInputStream();
		calculable = (Calculable[]) in.readObject();
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } catch (ClassNotFoundException classnotfoundexception) {
		// A ClassNotFoundException means the client cannot load a class named in the returned
		// data, for example a Calculable subclass; it is wrapped as UnmarshalException like an I/O
		// failure.
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    } finally {
		// Placed in finally so the call is released whether the read succeeds or throws.
		ref.done(rcall);
	    }
	    return calculable;
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * The reflective path boxes from and to as Integer objects. The legacy path writes them as two
     * raw ints in the order from, to, which is the order the receiving side reads them for
     * operation 5.
     */
    public Calculable[] getCalculable(int from, int to) throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object object
		    = ref.invoke(this, getCalculableInRangeMethod,
				 new Object[]
				 { new Integer(from), new Integer(to) },
				 -1593866765541896505L);
		return (Calculable[]) object;
	    }
	    RemoteCall rcall = ref.newCall(this, operations, 5,
					   interfaceHash);
	    try {
		// The writes must follow the declared parameter order; swapping them would silently
		// exchange from and to on the remote side.
		ObjectOutput objectoutput = rcall.getOutputStream();
		objectoutput.writeInt(from);
		objectoutput.writeInt(to);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
		
	    }
	    ref.invoke(rcall);
	    Calculable[] calculable;
	    try {
		ObjectInput in = rcall.getInputStream();
		calculable = (Calculable[]) in.readObject();
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    } finally {
		ref.done(rcall);
	    }
	    return calculable;
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Has the same shape as the int overload but uses opnum 6 and two writeLong calls. The static
     * types at the call site pick this overload, so passing ints selects operation 5 and passing
     * longs selects operation 6, each with its own hash.
     */
    public Calculable[] getCalculable(long from, long to) throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object object
		    = ref.invoke(this, getCalculableLongRangeMethod,
				 new Object[]
				 { new Long(from), new Long(to) },
				 -7164749454192952990L);
		return (Calculable[]) object;
	    }
	    RemoteCall rcall = ref.newCall(this, operations, 6,
					   interfaceHash);
	    try {
		ObjectOutput objectoutput = rcall.getOutputStream();
		// Each writeLong puts eight bytes on the stream, against four for writeInt, so the remote
		// reader for operation 6 must read longs in the same order.
		objectoutput.writeLong(from);
		objectoutput.writeLong(to);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
		
	    }
	    ref.invoke(rcall);
	    Calculable[] calculable;
	    try {
		ObjectInput in = rcall.getInputStream();
		calculable = (Calculable[]) in.readObject();
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    } finally {
		ref.done(rcall);
	    }
	    return calculable;
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Requests the Calculable array for one name, using opnum 7; the name is the only argument and
     * is written as an object.
     */
    public Calculable[] getCalculable(String name) throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object object
		    = ref.invoke(this, getCalculableByNameMethod,
				 new Object[] { name }, 9193473575105621191L);
		return (Calculable[]) object;
	    }
	    RemoteCall rcall = ref.newCall(this, operations, 7,
					   interfaceHash);
	    try {
		ObjectOutput out = rcall.getOutputStream();
		out.writeObject(name);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
		
	    }
	    ref.invoke(rcall);
	    Calculable[] calculable;
	    try {
		ObjectInput in = rcall.getInputStream();
		calculable = (Calculable[]) in.readObject();
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    } finally {
		ref.done(rcall);
	    }
	    return calculable;
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Writes the name object first and then from and to as ints. The three values must stay in
     * this order to match the (String, int, int) signature of operation 8.
     */
    public Calculable[] getCalculable(String name, int from, int to)
	throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object object
		    = ref.invoke(this, getCalculableByNameInRangeMethod,
				 new Object[]
				 { name, new Integer(from), new Integer(to) },
				 -1554982903657729547L);
		return (Calculable[]) object;
	    }
	    RemoteCall rcall = ref.newCall(this, operations, 8,
					   interfaceHash);
	    try {
		ObjectOutput objectoutput = rcall.getOutputStream();
		// Mixing writeObject and writeInt on one stream is allowed; the reader must use readObject
		// and then readInt twice in the same sequence.
		objectoutput.writeObject(name);
		objectoutput.writeInt(from);
		objectoutput.writeInt(to);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
		
	    }
	    ref.invoke(rcall);
	    Calculable[] calculable;
	    try {
		ObjectInput in = rcall.getInputStream();
		calculable = (Calculable[]) in.readObject();
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    } finally {
		ref.done(rcall);
	    }
	    return calculable;
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * The long-range counterpart of the overload above: opnum 9, with the name followed by two
     * writeLong values in the order name, from, to.
     */
    public Calculable[] getCalculable(String name, long from, long to)
	throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object object
		    = ref.invoke(this, getCalculableByNameLongRangeMethod,
				 new Object[]
				 { name, new Long(from), new Long(to) },
				 -4808295244005601861L);
		return (Calculable[]) object;
	    }
	    RemoteCall rcall = ref.newCall(this, operations, 9,
					   interfaceHash);
	    try {
		ObjectOutput objectoutput = rcall.getOutputStream();
		objectoutput.writeObject(name);
		objectoutput.writeLong(from);
		objectoutput.writeLong(to);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
		
	    }
	    ref.invoke(rcall);
	    Calculable[] calculable;
	    try {
		ObjectInput in = rcall.getInputStream();
		calculable = (Calculable[]) in.readObject();
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    } finally {
		ref.done(rcall);
	    }
	    return calculable;
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * An int result comes back from the reflective invoke boxed as an Integer and is unboxed here.
     * A null result would throw NullPointerException, a RuntimeException that is rethrown
     * unchanged.
     */
    public int getCurrentSize() throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object object = ref.invoke(this, getCurrentSizeMethod,
					   null, -7012553825328022429L);
		return ((Integer) object).intValue();
	    }
	    // Opnum 10, with no arguments written.
	    RemoteCall rcall = ref.newCall(this, operations, 10,
					   interfaceHash);
	    ref.invoke(rcall);
	    int size;
	    try {
		ObjectInput in = rcall.getInputStream();
		// Read with readInt rather than readObject, so only IOException can occur and no
		// ClassNotFoundException clause is needed.
		size = in.readInt();
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } finally {
		ref.done(rcall);
	    }
	    return size;
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Returns the remote object's ID string from opnum 11. The legacy path reads it with
     * readObject and casts it, so both exception types from unmarshalling are handled.
     */
    public String getID() throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object object = ref.invoke(this, getIDMethod, null,
					   -3973066801809333383L);
		return (String) object;
	    }
	    RemoteCall rcall = ref.newCall(this, operations, 11,
					   interfaceHash);
	    ref.invoke(rcall);
	    String id;
	    try {
		ObjectInput in = rcall.getInputStream();
		id = (String) in.readObject();
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    } finally {
		ref.done(rcall);
	    }
	    return id;
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Returns a single Calculable rather than an array, using opnum 12. A null returned remotely
     * arrives as null, because both readObject and the cast accept it.
     */
    public Calculable getLastCalculable() throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object object = ref.invoke(this, getLastCalculableMethod,
					   null, 7299671730740340724L);
		return (Calculable) object;
	    }
	    RemoteCall rcall = ref.newCall(this, operations, 12,
					   interfaceHash);
	    ref.invoke(rcall);
	    Calculable calculable;
	    try {
		ObjectInput in = rcall.getInputStream();
		calculable = (Calculable) in.readObject();
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    } finally {
		ref.done(rcall);
	    }
	    return calculable;
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * The by-name form of the call above, using opnum 13. It writes the name as its only argument
     * and reads one Calculable back.
     */
    public Calculable getLastCalculable(String name) throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object object
		    = ref.invoke(this, getLastCalculableByNameMethod,
				 new Object[] { name }, -7360976537530149400L);
		return (Calculable) object;
	    }
	    RemoteCall rcall = ref.newCall(this, operations, 13,
					   interfaceHash);
	    try {
		ObjectOutput out = rcall.getOutputStream();
		out.writeObject(name);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
		
	    }
	    ref.invoke(rcall);
	    Calculable calculable;
	    try {
		ObjectInput in = rcall.getInputStream();
		calculable = (Calculable) in.readObject();
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    } finally {
		ref.done(rcall);
	    }
	    return calculable;
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Reads a single int result through opnum 14; it is handled the same way as getCurrentSize,
     * with unboxing on the reflective path and readInt on the legacy path.
     */
    public int getMaxSize() throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object object = ref.invoke(this, getMaxSizeMethod, null,
					   -356076973237141988L);
		return ((Integer) object).intValue();
	    }
	    RemoteCall rcall = ref.newCall(this, operations, 14,
					   interfaceHash);
	    ref.invoke(rcall);
	    int maxSize;
	    try {
		ObjectInput in = rcall.getInputStream();
		maxSize = in.readInt();
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } finally {
		ref.done(rcall);
	    }
	    return maxSize;
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Reads a single int through opnum 15, with the same unboxing and readInt handling as
     * getMaxSize.
     */
    public int getOffset() throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object object = ref.invoke(this, getOffsetMethod, null,
					   6397838382436749255L);
		return ((Integer) object).intValue();
	    }
	    RemoteCall rcall = ref.newCall(this, operations, 15,
					   interfaceHash);
	    ref.invoke(rcall);
	    int offset;
	    try {
		ObjectInput in = rcall.getInputStream();
		offset = in.readInt();
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } finally {
		ref.done(rcall);
	    }
	    return offset;
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Returns the remote ThresholdValues object through opnum 16. The value is deserialised on the
     * client, so the class must be loadable here; otherwise the read ends in UnmarshalException.
     */
    public ThresholdValues getThresholdValues() throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object object = ref.invoke(this, getThresholdValuesMethod,
					   null, 1914677779146491217L);
		return (ThresholdValues) object;
	    }
	    RemoteCall rcall = ref.newCall(this, operations, 16,
					   interfaceHash);
	    ref.invoke(rcall);
	    ThresholdValues thresholdvalues;
	    try {
		ObjectInput in = rcall.getInputStream();
		thresholdvalues = (ThresholdValues) in.readObject();
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    } finally {
		ref.done(rcall);
	    }
	    return thresholdvalues;
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Returns the remote view string through opnum 17, read as an object and cast to String.
     */
    public String getView() throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object object = ref.invoke(this, getViewMethod, null,
					   -5774066371921196080L);
		return (String) object;
	    }
	    RemoteCall rcall = ref.newCall(this, operations, 17,
					   interfaceHash);
	    ref.invoke(rcall);
	    String view;
	    try {
		ObjectInput in = rcall.getInputStream();
		view = (String) in.readObject();
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    } finally {
		ref.done(rcall);
	    }
	    return view;
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * The reflective path boxes the int as an Integer. The legacy path uses opnum 18 and writes it
     * with writeInt, matching the int parameter that the static initializer resolves with
     * Integer.TYPE.
     */
    public void setMaxSize(int maxSize) throws RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, setMaxSizeMethod,
			   new Object[] { new Integer(maxSize) },
			   -3189940754425072114L);
	    } else {
		RemoteCall rcall = ref.newCall(this, operations, 18,
					       interfaceHash);
		try {
		    ObjectOutput out = rcall.getOutputStream();
		    out.writeInt(maxSize);
		} catch (IOException ioexception) {
		    throw new MarshalException("error marshalling arguments",
					       ioexception);
		    
		}
		ref.invoke(rcall);
		ref.done(rcall);
	    }
	    return;
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Sends a ThresholdValues object through opnum 19; it is written with writeObject, so
     * marshalling failures surface as MarshalException.
     */
    public void setThresholdValues(ThresholdValues thresholdvalues)
	throws RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, setThresholdValuesMethod,
			   new Object[] { thresholdvalues },
			   -7616816294809574371L);
	    } else {
		RemoteCall rcall = ref.newCall(this, operations, 19,
					       interfaceHash);
		try {
		    ObjectOutput out = rcall.getOutputStream();
		    out.writeObject(thresholdvalues);
		} catch (IOException ioexception) {
		    throw new MarshalException("error marshalling arguments",
					       ioexception);
		    
		}
		ref.invoke(rcall);
		ref.done(rcall);
	    }
	    return;
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Sends the view string through opnum 20, the last entry in operations; the call returns once
     * the remote side acknowledges it.
     */
    public void setView(String view) throws RemoteException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, setViewMethod, new Object[] { view },
			   -5186047584751933964L);
	    } else {
		RemoteCall rcall = ref.newCall(this, operations, 20,
					       interfaceHash);
		try {
		    ObjectOutput out = rcall.getOutputStream();
		    out.writeObject(view);
		} catch (IOException ioexception) {
		    throw new MarshalException("error marshalling arguments",
					       ioexception);
		    
		}
		ref.invoke(rcall);
		ref.done(rcall);
	    }
	    return;
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    static {
	// Use the reflective RemoteRef.invoke form when it is available,
	// otherwise fall back to the operation-based call protocol.
	try {
	    // Each ternary reuses a Class that is already cached and otherwise loads it and stores it
	    // in its field, so later lookups in this block skip Class.forName.
	    Class clazz
		= (remoteRefClass != null ? remoteRefClass
		   : (remoteRefClass
		      = (loadClass("java.rmi.server.RemoteRef"))));
	    // These four types describe the signature invoke(Remote, Method, Object[], long), whose
	    // presence decides which call path is used.
	    Class[] parameterTypes = new Class[4];
	    parameterTypes[0]
		= (remoteClass != null ? remoteClass
		   : (remoteClass = loadClass("java.rmi.Remote")));
	    parameterTypes[1]
		= (methodClass != null ? methodClass
		   : (methodClass = loadClass("java.lang.reflect.Method")));
	    // The name given to loadClass is the JVM binary name for Object[], the form Class.forName
	    // accepts for array types.
	    parameterTypes[2]
		= (objectArrayClass != null ? objectArrayClass
		   : (objectArrayClass = loadClass("[Ljava.lang.Object;")));
	    // Long.TYPE is the primitive long class; the probed signature has a primitive long hash
	    // parameter, so Long.class would not match.
	    parameterTypes[3] = Long.TYPE;
	    // This is the probe. getMethod throws NoSuchMethodException if RemoteRef lacks this
	    // signature, jumping straight to the handler before useNewInvoke is set.
	    clazz.getMethod("invoke", parameterTypes);
	    // Set before the interface lookups. If any later getMethod throws NoSuchMethodException,
	    // the handler resets the flag to false, so a partly filled set of Method fields is never
	    // used.
	    useNewInvoke = true;
	    // parameterTypes is replaced with a fresh array for each signature. getMethod matches the
	    // parameter types exactly, so every array must mirror the interface declaration.
	    parameterTypes = new Class[1];
	    parameterTypes[0]
		= (calculableClass != null ? calculableClass
		   : (calculableClass
		      = loadClass("org.mellenor.rio.watch.Calculable")));
	    addCalculableMethod
		= ((watchDataSourceClass != null ? watchDataSourceClass
		    : (watchDataSourceClass
		       = loadClass("org.mellenor.rio.watch.WatchDataSource")))
		   .getMethod("addCalculable", parameterTypes));
	    // A zero-length type array selects the no-argument clear overload, which is kept apart
	    // from the String overload resolved next.
	    clearMethod = ((watchDataSourceClass != null
			    ? watchDataSourceClass
			    : (watchDataSourceClass
			       = loadClass("org.mellenor.rio.watch.WatchDataSource")))
			   .getMethod("clear", (new Class[0])));
	    parameterTypes = new Class[1];
	    parameterTypes[0]
		= (stringClass != null ? stringClass
		   : (stringClass = loadClass("java.lang.String")));
	    clearWithNameMethod
		= ((watchDataSourceClass != null ? watchDataSourceClass
		    : (watchDataSourceClass
		       = loadClass("org.mellenor.rio.watch.WatchDataSource")))
		   .getMethod("clear", parameterTypes));
	    closeMethod = ((watchDataSourceClass != null
			    ? watchDataSourceClass
			    : (watchDataSourceClass
			       = loadClass("org.mellenor.rio.watch.WatchDataSource")))
			   .getMethod("close", (new Class[0])));
	    getCalculableMethod
		= ((watchDataSourceClass != null ? watchDataSourceClass
		    : (watchDataSourceClass
		       = loadClass("org.mellenor.rio.watch.WatchDataSource")))
		   .getMethod("getCalculable", (new Class[0])));
	    parameterTypes = new Class[2];
	    // Integer.TYPE is int.class; using Integer.class here would ask for a method taking a
	    // boxed Integer, which the interface does not declare, and would throw
	    // NoSuchMethodException.
	    parameterTypes[0] = Integer.TYPE;
	    parameterTypes[1] = Integer.TYPE;
	    getCalculableInRangeMethod
		= ((watchDataSourceClass != null ? watchDataSourceClass
		    : (watchDataSourceClass
		       = loadClass("org.mellenor.rio.watch.WatchDataSource")))
		   .getMethod("getCalculable", parameterTypes));
	    parameterTypes = new Class[2];
	    // Long.TYPE selects the (long, long) overload, distinct from the (int, int) overload
	    // resolved just above under the same method name.
	    parameterTypes[0] = Long.TYPE;
	    parameterTypes[1] = Long.TYPE;
	    getCalculableLongRangeMethod
		= ((watchDataSourceClass != null ? watchDataSourceClass
		    : (watchDataSourceClass
		       = loadClass("org.mellenor.rio.watch.WatchDataSource")))
		   .getMethod("getCalculable", parameterTypes));
	    parameterTypes = new Class[1];
	    parameterTypes[0]
		= (stringClass != null ? stringClass
		   : (stringClass = loadClass("java.lang.String")));
	    getCalculableByNameMethod
		= ((watchDataSourceClass != null ? watchDataSourceClass
		    : (watchDataSourceClass
		       = loadClass("org.mellenor.rio.watch.WatchDataSource")))
		   .getMethod("getCalculable", parameterTypes));
	    // Three types are needed here because the name-plus-range overloads take (String, int,
	    // int) and (String, long, long).
	    parameterTypes = new Class[3];
	    parameterTypes[0]
		= (stringClass != null ? stringClass
		   : (stringClass = loadClass("java.lang.String")));
	    parameterTypes[1] = Integer.TYPE;
	    parameterTypes[2] = Integer.TYPE;
	    getCalculableByNameInRangeMethod
		= ((watchDataSourceClass != null ? watchDataSourceClass
		    : (watchDataSourceClass
		       = loadClass("org.mellenor.rio.watch.WatchDataSource")))
		   .getMethod("getCalculable", parameterTypes));
	    parameterTypes = new Class[3];
	    parameterTypes[0]
		= (stringClass != null ? stringClass
		   : (stringClass = loadClass("java.lang.String")));
	    parameterTypes[1] = Long.TYPE;
	    parameterTypes[2] = Long.TYPE;
	    getCalculableByNameLongRangeMethod
		= ((watchDataSourceClass != null ? watchDataSourceClass
		    : (watchDataSourceClass
		       = loadClass("org.mellenor.rio.watch.WatchDataSource")))
		   .getMethod("getCalculable", parameterTypes));
	    getCurrentSizeMethod
		= ((watchDataSourceClass != null ? watchDataSourceClass
		    : (watchDataSourceClass
		       = loadClass("org.mellenor.rio.watch.WatchDataSource")))
		   .getMethod("getCurrentSize", (new Class[0])));
	    getIDMethod = ((watchDataSourceClass != null
			    ? watchDataSourceClass
			    : (watchDataSourceClass
			       = loadClass("org.mellenor.rio.watch.WatchDataSource")))
			   .getMethod("getID", (new Class[0])));
	    getLastCalculableMethod
		= ((watchDataSourceClass != null ? watchDataSourceClass
		    : (watchDataSourceClass
		       = loadClass("org.mellenor.rio.watch.WatchDataSource")))
		   .getMethod("getLastCalculable", (new Class[0])));
	    parameterTypes = new Class[1];
	    parameterTypes[0]
		= (stringClass != null ? stringClass
		   : (stringClass = loadClass("java.lang.String")));
	    getLastCalculableByNameMethod
		= ((watchDataSourceClass != null ? watchDataSourceClass
		    : (watchDataSourceClass
		       = loadClass("org.mellenor.rio.watch.WatchDataSource")))
		   .getMethod("getLastCalculable", parameterTypes));
	    getMaxSizeMethod
		= ((watchDataSourceClass != null ? watchDataSourceClass
		    : (watchDataSourceClass
		       = loadClass("org.mellenor.rio.watch.WatchDataSource")))
		   .getMethod("getMaxSize", (new Class[0])));
	    getOffsetMethod
		= ((watchDataSourceClass != null ? watchDataSourceClass
		    : (watchDataSourceClass
		       = loadClass("org.mellenor.rio.watch.WatchDataSource")))
		   .getMethod("getOffset", (new Class[0])));
	    getThresholdValuesMethod
		= ((watchDataSourceClass != null ? watchDataSourceClass
		    : (watchDataSourceClass
		       = loadClass("org.mellenor.rio.watch.WatchDataSource")))
		   .getMethod("getThresholdValues", (new Class[0])));
	    getViewMethod
		= ((watchDataSourceClass != null ? watchDataSourceClass
		    : (watchDataSourceClass
		       = loadClass("org.mellenor.rio.watch.WatchDataSource")))
		   .getMethod("getView", (new Class[0])));
	    parameterTypes = new Class[1];
	    // setMaxSize takes a primitive int, so the lookup uses Integer.TYPE, matching the writeInt
	    // that the legacy path uses for this call.
	    parameterTypes[0] = Integer.TYPE;
	    setMaxSizeMethod
		= ((watchDataSourceClass != null ? watchDataSourceClass
		    : (watchDataSourceClass
		       = loadClass("org.mellenor.rio.watch.WatchDataSource")))
		   .getMethod("setMaxSize", parameterTypes));
	    parameterTypes = new Class[1];
	    // ThresholdValues is loaded by name through loadClass like the other types; if it is
	    // missing, NoClassDefFoundError escapes this block rather than reaching the handler below.
	    parameterTypes[0]
		= (thresholdValuesClass != null ? thresholdValuesClass
		   : (thresholdValuesClass
		      = loadClass("org.mellenor.rio.core.ThresholdValues")));
	    setThresholdValuesMethod
		= ((watchDataSourceClass != null ? watchDataSourceClass
		    : (watchDataSourceClass
		       = loadClass("org.mellenor.rio.watch.WatchDataSource")))
		   .getMethod("setThresholdValues", parameterTypes));
	    parameterTypes = new Class[1];
	    parameterTypes[0]
		= (stringClass != null ? stringClass
		   : (stringClass = loadClass("java.lang.String")));
	    setViewMethod = ((watchDataSourceClass != null
			      ? watchDataSourceClass
			      : (watchDataSourceClass
				 = loadClass("org.mellenor.rio.watch.WatchDataSource")))
			     .getMethod("setView", parameterTypes));
	} catch (NoSuchMethodException nosuchmethodexception) {
	    // Reached either when the reflective invoke form is absent or when an interface method
	    // cannot be resolved; every call then uses the newCall, invoke and done sequence with the
	    // operations table.
	    useNewInvoke = false;
	}
    }
}
