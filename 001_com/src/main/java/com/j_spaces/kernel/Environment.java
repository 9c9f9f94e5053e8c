package com.j_spaces.kernel;

/**
 * Where the grid keeps its files.
 */
public class Environment {

    /** The system property naming the home directory. */
    public static final String HOME_PROPERTY = "grid.home";

    /**
     * @return the directory that {@link #HOME_PROPERTY} names, else the working directory
     */
    public static String getHomeDirectory() {
        return System.getProperty(HOME_PROPERTY, System.getProperty("user.dir"));
    }
}
