/*
 * A checked exception with a message and an optional cause, declared by
 * ServiceBeanInstantiator.instantiate.
 */
package org.mellenor.rio.core;

public class JSBInstantiationException extends Exception {

    private static final long serialVersionUID = 1L;

    public JSBInstantiationException(String message) {
        super(message);
    }

    public JSBInstantiationException(String message, Throwable cause) {
        super(message, cause);
    }
}
