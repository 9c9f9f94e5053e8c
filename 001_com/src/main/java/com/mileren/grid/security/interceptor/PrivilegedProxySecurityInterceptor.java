/*
 * Decides authorization from credentials fixed at construction. authorizeOnly first throws
 * AuthenticationException when no credentials were given. It then asks Authorize.ifGranted whether
 * those credentials cover the required ones, and throws AccessDeniedException if they do not. The
 * class is Serializable, so it can be serialized along with a proxy that holds it.
 */
package com.mileren.grid.security.interceptor;

import com.mileren.grid.security.Authorize;
import com.mileren.grid.security.Credentials;
import com.mileren.grid.security.exception.AccessDeniedException;
import com.mileren.grid.security.exception.AuthenticationException;

import java.io.Serializable;

public class PrivilegedProxySecurityInterceptor implements Serializable, ProxySecurityInterceptor {

    private final static long serialVersionUID = 1;
    /**
     * Null means unauthenticated, and every authorizeOnly call then fails before any grant check.
     */
    private final Credentials credentials;

    public PrivilegedProxySecurityInterceptor(Credentials credentials) {
        this.credentials = credentials;
    }
    
    private void ifNotAuthenticatedThrowAuthenticationException() throws AuthenticationException {
        if (credentials == null)
            throw new AuthenticationException("Not authenticated"); 
    }

    /**
     * The required credentials go into the message so the refusal shows which authority was
     * missing.
     */
    private void ifNotAuthorizedThrowAccessDeniedException(boolean authorized, Credentials required) throws AccessDeniedException {
        if (!authorized) 
            throw new AccessDeniedException("Access denied; Not granted required authority: [" + required + "]");
    }

    /* (non-Javadoc)
     * @see com.mileren.grid.security.interceptor.ProxySecurityInterceptor#authorizeOnly(com.mileren.grid.security.Credentials)
     */
    public void authorizeOnly(Credentials required) throws AuthenticationException, AccessDeniedException {
        // Authentication is checked first, so Authorize.ifGranted is never reached with null
        // credentials from here.
        ifNotAuthenticatedThrowAuthenticationException();
        ifNotAuthorizedThrowAccessDeniedException(Authorize.ifGranted(credentials,required), required);
    }
}
