/*
 * Loads a native library by name through a static loader that calls System.loadLibrary; a missing
 * library throws UnsatisfiedLinkError to the caller.
 */
package com.brineria.gwjniutils.gwcoreutils.apk;

public class NDKUtils {
    private static ILibLoader libLoader = new ILibLoader() {
        @Override
        public void loadLibrary(String library_name) throws UnsatisfiedLinkError, SecurityException {
            System.loadLibrary(library_name);
        }
    };

    public static void loadLibraryByName(String name) {
        libLoader.loadLibrary(name);
    }
}
