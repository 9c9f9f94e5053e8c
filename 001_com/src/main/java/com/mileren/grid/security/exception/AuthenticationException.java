package com.mileren.grid.security.exception;

/**
 * The user is not authenticated, or its password is wrong.
 */
public class AuthenticationException extends SecurityException {

    private static final long serialVersionUID = 1L;

    public AuthenticationException(String message) {
        super(message);
    }

    public AuthenticationException(String message, Throwable cause) {
        super(message, cause);
    }
}
