package com.mileren.grid.security.exception;

/**
 * The user named is not enrolled, or is enrolled already.
 */
public class NamingException extends SecurityException {

    private static final long serialVersionUID = 1L;

    public NamingException(String message) {
        super(message);
    }
}
