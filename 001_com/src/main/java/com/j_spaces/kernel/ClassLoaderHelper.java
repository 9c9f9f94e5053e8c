package com.j_spaces.kernel;

/**
 * Loads classes by name through the thread's context class loader, else this class's own.
 */
public class ClassLoaderHelper {

    public static Class<?> loadClass(String className) throws ClassNotFoundException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return Class.forName(className, true, loader != null ? loader : ClassLoaderHelper.class.getClassLoader());
    }
}
