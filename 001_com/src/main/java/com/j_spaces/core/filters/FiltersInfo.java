package com.j_spaces.core.filters;

/**
 * Says where a filter's file is.
 */
public class FiltersInfo {

    /** The resource URL of the file, as MemoryRealm.getResourceUrl names it. */
    public String paramURL;
}
