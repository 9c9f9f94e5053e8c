/*
 * A checked exception with a message and an optional cause, declared by the deployment calls and
 * the manager's calls.
 */
package org.mellenor.rio.core;

public class OperationalStringException extends Exception {

    private static final long serialVersionUID = 1L;

    public OperationalStringException(String message) {
        super(message);
    }

    public OperationalStringException(String message, Throwable cause) {
        super(message, cause);
    }
}
