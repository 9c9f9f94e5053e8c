/*
 * Interceptor with null credentials, so every authorizeOnly call throws AuthenticationException
 * before any grant check.
 */
package com.mileren.grid.security.interceptor;

public class UntrustedProxySecurityInterceptor extends PrivilegedProxySecurityInterceptor {

    private final static long serialVersionUID = 1;
    
    public UntrustedProxySecurityInterceptor() {
        super(null);
    }

}
