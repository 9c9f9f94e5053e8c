package com.j_spaces.kernel;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Finds the files the grid keeps under a root directory.
 */
public class ResourceLoader {

    /**
     * @return the URL of the file at that path under the root directory, or null when there is none
     */
    public static URL getResourceURL(String path, String rootDir) throws MalformedURLException {
        File file = new File(rootDir, path);
        return file.isFile() ? file.toURI().toURL() : null;
    }
}
