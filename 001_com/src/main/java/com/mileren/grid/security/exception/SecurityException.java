package com.mileren.grid.security.exception;

/**
 * A security error that denies a call. It is unchecked, so that it passes through calls that
 * declare only RemoteException and reaches a remote caller as it is.
 */
public class SecurityException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SecurityException(String message) {
        super(message);
    }

    public SecurityException(String message, Throwable cause) {
        super(message, cause);
    }
}
