package com.mileren.grid.security;

/**
 * What an authenticated user may do: nothing, read, or everything.
 */
public enum Credentials {
    NONE, READ_ONLY, FULL
}
