/*
 * Checks the four static checks of Authorize, each taking the granted credentials first and the
 * required ones second.
 */
package com.mileren.grid.security;

import static com.mileren.grid.security.Credentials.FULL;
import static com.mileren.grid.security.Credentials.NONE;
import static com.mileren.grid.security.Credentials.READ_ONLY;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AuthorizeTest {

    /**
     * Only turns its varargs into an array, so of() gives an empty one.
     */
    private static Credentials[] of(Credentials... credentials) {
        return credentials;
    }

    @Test
    public void ifGrantedNeedsTheSameCredentials() {
        assertTrue(Authorize.ifGranted(FULL, FULL));
        assertFalse(Authorize.ifGranted(READ_ONLY, FULL));
    }

    @Test
    public void ifAllGrantedNeedsEveryRequiredOne() {
        // Order does not matter, and with nothing required nothing need be granted.
        assertTrue(Authorize.ifAllGranted(of(READ_ONLY, FULL), of(FULL, READ_ONLY)));
        assertFalse(Authorize.ifAllGranted(of(READ_ONLY), of(READ_ONLY, FULL)));
        assertTrue(Authorize.ifAllGranted(of(), of()));
    }

    @Test
    public void ifAnyGrantedNeedsOneRequiredOneOrNoneRequired() {
        // Nothing required passes even with only NONE granted, while NONE and READ_ONLY do not
        // stand in for FULL.
        assertTrue(Authorize.ifAnyGranted(of(NONE), of()));
        assertTrue(Authorize.ifAnyGranted(of(READ_ONLY), of(FULL, READ_ONLY)));
        assertFalse(Authorize.ifAnyGranted(of(NONE, READ_ONLY), of(FULL)));
    }

    @Test
    public void ifNotGrantedIsTheOppositeOfAny() {
        // Holds when none of the required credentials is granted.
        assertTrue(Authorize.ifNotGranted(of(READ_ONLY), of(FULL)));
        assertFalse(Authorize.ifNotGranted(of(FULL), of(FULL)));
    }
}
