/*
 * Client-side proxy for an EventConsumer reached over Java RMI: each interface method packs its
 * arguments, sends them through the RemoteRef held in the inherited ref field, and unpacks the
 * reply. The static initializer decides once, for all instances, between two wire protocols: the
 * method-based invoke with a per-method hash, or the older newCall, invoke and done sequence keyed
 * by an index into the operations table plus interfaceHash. Both paths share one exception policy:
 * runtime and remote exceptions, and any checked exception the method declares, pass through
 * unchanged, while every other checked exception is wrapped in UnexpectedException.
 */
package org.mellenor.rio.event;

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

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.UnknownEventException;

public final class BasicEventConsumer_Stub extends RemoteStub implements EventConsumer {
  /**
   * Order matters: the operation-number path picks entries by position, so deregister is 0,
   * getEventRegistrationSource 1, notify 2, the one-argument register 3, the two-argument register
   * 4 and terminate 5.
   */
  private static final Operation[] operations = { new Operation("boolean deregister(org.mellenor.rio.event.RemoteServiceEventListener)"), new Operation("java.lang.Object getEventRegistrationSource(long)"), new Operation("void notify(net.jini.core.event.RemoteEvent)"), new Operation("boolean register(org.mellenor.rio.event.RemoteServiceEventListener)"), new Operation("boolean register(org.mellenor.rio.event.RemoteServiceEventListener, java.rmi.MarshalledObject)"), new Operation("void terminate()") };
  /**
   * Sent with each operation-number call so the server can reject a stub built for a different
   * interface.
   */
  private static final long interfaceHash = 6295814905719420789L;
  private static final long serialVersionUID = 2L;
  /**
   * Written only by the static initializer and read on every call to choose the protocol.
   */
  private static boolean useNewInvoke;
  /**
   * Method handles used only by the method-based path; if the fallback is chosen, none of them is
   * ever read.
   */
  private static Method $method_deregister_0;
  private static Method $method_getEventRegistrationSource_1;
  private static Method $method_notify_2;
  private static Method $method_register_3;
  private static Method $method_register_4;
  private static Method $method_terminate_5;
  /**
   * Lazily filled caches, so each class is resolved through loadClass at most once even though
   * several lookups below ask for the same type.
   */
  static Class remoteRefClass;
  static Class remoteClass;
  static Class methodClass;
  static Class objectArrayClass;
  static Class eventConsumerClass;
  static Class remoteServiceEventListenerClass;
  static Class remoteEventListenerClass;
  static Class remoteEventClass;
  static Class marshalledObjectClass;

  // Use the method-based invoke protocol when RemoteRef offers it, else fall back to operation numbers
  static {
    try {
      (remoteRefClass == null ? (remoteRefClass = loadClass("java.rmi.server.RemoteRef")) : remoteRefClass).getMethod("invoke", new Class[] { remoteClass == null ? (remoteClass = loadClass("java.rmi.Remote")) : remoteClass, methodClass == null ? (methodClass = loadClass("java.lang.reflect.Method")) : methodClass, objectArrayClass == null ? (objectArrayClass = loadClass("[Ljava.lang.Object;")) : objectArrayClass, long.class });
      // The flag is set before the interface methods are looked up; if any of those lookups also
      // throws NoSuchMethodException, the catch resets it to false, so a partly filled set of
      // Method fields is never used.
      useNewInvoke = true;
      $method_deregister_0 = (eventConsumerClass == null ? (eventConsumerClass = loadClass("org.mellenor.rio.event.EventConsumer")) : eventConsumerClass).getMethod("deregister", new Class[] { remoteServiceEventListenerClass == null ? (remoteServiceEventListenerClass = loadClass("org.mellenor.rio.event.RemoteServiceEventListener")) : remoteServiceEventListenerClass });
      $method_getEventRegistrationSource_1 = (eventConsumerClass == null ? (eventConsumerClass = loadClass("org.mellenor.rio.event.EventConsumer")) : eventConsumerClass).getMethod("getEventRegistrationSource", new Class[] { long.class });
      // notify is resolved from RemoteEventListener instead of EventConsumer.
      $method_notify_2 = (remoteEventListenerClass == null ? (remoteEventListenerClass = loadClass("net.jini.core.event.RemoteEventListener")) : remoteEventListenerClass).getMethod("notify", new Class[] { remoteEventClass == null ? (remoteEventClass = loadClass("net.jini.core.event.RemoteEvent")) : remoteEventClass });
      $method_register_3 = (eventConsumerClass == null ? (eventConsumerClass = loadClass("org.mellenor.rio.event.EventConsumer")) : eventConsumerClass).getMethod("register", new Class[] { remoteServiceEventListenerClass == null ? (remoteServiceEventListenerClass = loadClass("org.mellenor.rio.event.RemoteServiceEventListener")) : remoteServiceEventListenerClass });
      $method_register_4 = (eventConsumerClass == null ? (eventConsumerClass = loadClass("org.mellenor.rio.event.EventConsumer")) : eventConsumerClass).getMethod("register", new Class[] { remoteServiceEventListenerClass == null ? (remoteServiceEventListenerClass = loadClass("org.mellenor.rio.event.RemoteServiceEventListener")) : remoteServiceEventListenerClass, marshalledObjectClass == null ? (marshalledObjectClass = loadClass("java.rmi.MarshalledObject")) : marshalledObjectClass });
      $method_terminate_5 = (eventConsumerClass == null ? (eventConsumerClass = loadClass("org.mellenor.rio.event.EventConsumer")) : eventConsumerClass).getMethod("terminate", new Class[0]);
    } catch (NoSuchMethodException e) {
      useNewInvoke = false;
    }
  }

  public BasicEventConsumer_Stub() {}

  /**
   * Every remote method sends its call through the ref given here, kept in the inherited ref
   * field.
   */
  public BasicEventConsumer_Stub(RemoteRef ref) {
    super(ref);
  }

  /**
   * A missing class is rethrown as NoClassDefFoundError; raised inside the static initializer, it
   * makes the stub class fail to initialize rather than quietly choosing a protocol.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  public boolean deregister(RemoteServiceEventListener listener) throws RemoteException {
    try {
      if (useNewInvoke) {
        // The boolean reply arrives boxed as a Boolean and is unwrapped here; the long argument is
        // the method hash that identifies deregister to the remote side.
        Object result = this.ref.invoke(this, $method_deregister_0, new Object[] { listener }, -3994250569625744022L);
        return ((Boolean)result).booleanValue();
      }
      // Older protocol: open a call for operation 0 with the interface hash, write the argument,
      // invoke, then read a primitive boolean reply.
      RemoteCall remoteCall = this.ref.newCall(this, operations, 0, interfaceHash);
      try {
        ObjectOutput objectOutput = remoteCall.getOutputStream();
        objectOutput.writeObject(listener);
      } catch (IOException e) {
        // MarshalException is a RemoteException, so the outer catch passes it through without
        // rewrapping.
        throw new MarshalException("error marshalling arguments", e);
      }
      this.ref.invoke(remoteCall);
      try {
        ObjectInput objectInput = remoteCall.getInputStream();
        return objectInput.readBoolean();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        // done releases the call after the reply is read, including when reading fails.
        this.ref.done(remoteCall);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      // Reached only by checked exceptions that are neither RemoteException nor declared by the
      // interface, which is why they are wrapped.
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public Object getEventRegistrationSource(long id) throws RemoteException {
    try {
      if (useNewInvoke) {
        // The primitive id is boxed into a Long because invoke takes an Object array; the reply
        // object is returned as it comes back.
        return this.ref.invoke(this, $method_getEventRegistrationSource_1, new Object[] { new Long(id) }, 8650123836795411791L);
      }
      RemoteCall remoteCall = this.ref.newCall(this, operations, 1, interfaceHash);
      try {
        ObjectOutput objectOutput = remoteCall.getOutputStream();
        // Written with writeLong as a primitive, not as an object.
        objectOutput.writeLong(id);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }
      this.ref.invoke(remoteCall);
      try {
        ObjectInput objectInput = remoteCall.getInputStream();
        return objectInput.readObject();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        this.ref.done(remoteCall);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public void notify(RemoteEvent event) throws RemoteException, UnknownEventException {
    try {
      if (useNewInvoke) {
        // notify has a void result, so the value returned by invoke is ignored.
        this.ref.invoke(this, $method_notify_2, new Object[] { event }, 1042791172444620860L);
      } else {
        RemoteCall remoteCall = this.ref.newCall(this, operations, 2, interfaceHash);
        try {
          ObjectOutput objectOutput = remoteCall.getOutputStream();
          objectOutput.writeObject(event);
        } catch (IOException e) {
          throw new MarshalException("error marshalling arguments", e);
        }
        this.ref.invoke(remoteCall);
        // There is no reply to read, so the call is released right after invoke.
        this.ref.done(remoteCall);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (UnknownEventException e) {
      // UnknownEventException is declared by notify, so it passes through instead of falling into
      // the generic wrapper below.
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public boolean register(RemoteServiceEventListener listener) throws RemoteException {
    try {
      if (useNewInvoke) {
        Object result = this.ref.invoke(this, $method_register_3, new Object[] { listener }, -2335950877188282772L);
        return ((Boolean)result).booleanValue();
      }
      RemoteCall remoteCall = this.ref.newCall(this, operations, 3, interfaceHash);
      try {
        ObjectOutput objectOutput = remoteCall.getOutputStream();
        objectOutput.writeObject(listener);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }
      this.ref.invoke(remoteCall);
      try {
        ObjectInput objectInput = remoteCall.getInputStream();
        return objectInput.readBoolean();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        this.ref.done(remoteCall);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public boolean register(RemoteServiceEventListener listener, MarshalledObject handback) throws RemoteException {
    try {
      if (useNewInvoke) {
        // Both arguments go in one array in parameter order, listener first, then handback.
        Object result = this.ref.invoke(this, $method_register_4, new Object[] { listener, handback }, 4673008009155758403L);
        return ((Boolean)result).booleanValue();
      }
      RemoteCall remoteCall = this.ref.newCall(this, operations, 4, interfaceHash);
      try {
        ObjectOutput objectOutput = remoteCall.getOutputStream();
        // Written in the same order as the parameters, listener first, then handback.
        objectOutput.writeObject(listener);
        objectOutput.writeObject(handback);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }
      this.ref.invoke(remoteCall);
      try {
        ObjectInput objectInput = remoteCall.getInputStream();
        return objectInput.readBoolean();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        this.ref.done(remoteCall);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public void terminate() throws RemoteException {
    try {
      if (useNewInvoke) {
        // terminate has no parameters, so null is passed as the argument array.
        this.ref.invoke(this, $method_terminate_5, null, -4555015157637028329L);
      } else {
        // Operation 5 carries no arguments, so nothing is written between opening the call and
        // invoking it.
        RemoteCall remoteCall = this.ref.newCall(this, operations, 5, interfaceHash);
        this.ref.invoke(remoteCall);
        this.ref.done(remoteCall);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
}
