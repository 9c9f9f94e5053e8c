package com.mileren.grid.security.exception;

/**
 * The credentials granted do not include the required ones.
 */
public class AccessDeniedException extends SecurityException {

    private static final long serialVersionUID = 1L;

    public AccessDeniedException(String message) {
        super(message);
    }
}
