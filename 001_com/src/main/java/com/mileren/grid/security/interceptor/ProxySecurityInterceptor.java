/*
 * Single hook that proxies call before a guarded operation: it returns normally to allow the call
 * and throws to refuse it.
 */
package com.mileren.grid.security.interceptor;

import com.mileren.grid.security.Credentials;
import com.mileren.grid.security.exception.AccessDeniedException;
import com.mileren.grid.security.exception.AuthenticationException;

public interface ProxySecurityInterceptor {

    void authorizeOnly(Credentials required) throws AuthenticationException, AccessDeniedException;

}
