/*
 * A checked exception with a message and an optional cause, declared by the control calls of
 * ProvisionMonitorAdmin.
 */
package org.mellenor.rio.core;

public class JSBControlException extends Exception {

    private static final long serialVersionUID = 1L;

    public JSBControlException(String message) {
        super(message);
    }

    public JSBControlException(String message, Throwable cause) {
        super(message, cause);
    }
}
