package com.mileren.grid.security;

/**
 * Holds static utility methods to authorize credentials and authorities.
 * 
 */
public class Authorize {

    /**
     * This method verifies whether the {@link Credentials} that has been granted ({@code granted})
     * is equal to the <i>required</i> {@link Credentials}.
     * 
     * @param granted The {@link Credentials} that has been granted.
     * @param required The {@link Credentials} to check against.
     * @return {@code true} if the granted {@link Credentials} equals the required one.
     */
    public static boolean ifGranted(Credentials granted, Credentials required) {
        return granted.equals(required);
    }

    /**
     * This method verifies whether each of the <i>required</i> {@link Credentials} is contained
     * in the {@link Credentials}s that have been granted ({@code granted}).
     * 
     * @param granted The {@link Credentials} that have been granted.
     * @param required The authorities to check against.
     * @return {@code true} if every required {@link Credentials} has been granted.
     */
    public static boolean ifAllGranted(Credentials[] granted, Credentials[] required) {
        for (Credentials req : required) {
            boolean authz = false;
            for (Credentials grant : granted) {
                if (grant.equals(req)) {
                    authz = true;
                    break;
                }
            }
            if (!authz) {
                return false;
            }
        }
        return true;
    }

    /**
     * This method verifies if any of the authorities listed in the <i>required</i> array has been
     * granted in the <i>granted</i> array.
     * 
     * @param granted The {@link Credentials} that have been granted.
     * @param required The authorities to check against.
     * @return {@code true} if any required {@link Credentials} has been granted, or if none are
     *         required.
     */
    public static boolean ifAnyGranted(Credentials[] granted, Credentials[] required) {
        if (required.length == 0) {
            return true;
        }
        for (Credentials req : required) {
            for (Credentials grant : granted) {
                if (grant.equals(req)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * This method verifies if the <i>authorities</i> array has not been granted.
     * 
     * @param granted The {@link Credentials} that have been granted.
     * @param authorities The authorities to check against.
     * @return {@code true} if none of the authorities has been granted.
     */
    public static boolean ifNotGranted(Credentials[] granted, Credentials[] authorities) {
        return !ifAnyGranted(granted, authorities);
    }

}
