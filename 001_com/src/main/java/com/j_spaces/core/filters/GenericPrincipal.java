/*
 * Holds one account as MemoryRealm reads it from the user file and writes it back: the name is
 * fixed once made, while the password text and roles can be replaced.
 */
package com.j_spaces.core.filters;

/**
 * A user account: its name, encrypted password and roles. A hidden account is not listed.
 */
public class GenericPrincipal {

    private final String userName;
    private String password;
    /**
     * Starts as an empty array, so toString and MemoryRealm.flush give an empty role list before
     * setRoles is called.
     */
    private String[] roles = new String[0];
    /**
     * Package-private with no setter; MemoryRealm.init, in the same package, sets it from the
     * file's third field.
     */
    boolean hidden;

    public GenericPrincipal(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String[] getRoles() {
        return roles;
    }

    public void setRoles(String[] roles) {
        this.roles = roles;
    }

    public boolean isHidden() {
        return hidden;
    }

    @Override
    public String toString() {
        // A user "admin" with roles {"a", "b"} prints as "admin[a, b]".
        return userName + java.util.Arrays.toString(roles);
    }
}
