/*
 * Checks authorizeOnly on three interceptors. The trusted one passes FULL, and the untrusted one
 * fails authentication whatever is required. The privileged one holding READ_ONLY passes READ_ONLY
 * but denies FULL.
 */
package com.mileren.grid.security.interceptor;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mileren.grid.security.Credentials;
import com.mileren.grid.security.exception.AccessDeniedException;
import com.mileren.grid.security.exception.AuthenticationException;

import org.junit.Test;

public class ProxySecurityInterceptorTest {

    @Test
    public void trustedPassesFull() {
        new TrustedProxySecurityInterceptor().authorizeOnly(Credentials.FULL);
    }

    @Test
    public void untrustedFailsAuthenticationForAnyRequirement() {
        // Goes through every Credentials value, so each one must fail with
        // AuthenticationException.
        for (Credentials required : Credentials.values()) {
            try {
                new UntrustedProxySecurityInterceptor().authorizeOnly(required);
                fail("untrusted passed " + required);
            } catch (AuthenticationException expected) {
            }
        }
    }

    @Test
    public void privilegedReadOnlyIsDeniedFullNamingIt() {
        ProxySecurityInterceptor readOnly = new PrivilegedProxySecurityInterceptor(Credentials.READ_ONLY);
        readOnly.authorizeOnly(Credentials.READ_ONLY);
        try {
            readOnly.authorizeOnly(Credentials.FULL);
            fail("READ_ONLY passed FULL");
        } catch (AccessDeniedException expected) {
            // The denial message must name the required credentials in brackets, here [FULL].
            assertTrue(expected.getMessage(), expected.getMessage().contains("[FULL]"));
        }
    }
}
