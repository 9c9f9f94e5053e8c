/*
 * Interceptor holding Credentials.FULL, so authorizeOnly always passes authentication and grants
 * whatever Authorize.ifGranted allows for FULL.
 */
package com.mileren.grid.security.interceptor;

import com.mileren.grid.security.Credentials;

public class TrustedProxySecurityInterceptor extends PrivilegedProxySecurityInterceptor {

    private final static long serialVersionUID = 1;
    
    public TrustedProxySecurityInterceptor() {
        super(Credentials.FULL);
    }

}
