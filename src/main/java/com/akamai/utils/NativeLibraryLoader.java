package com.akamai.utils;

/**
 * Loads the native libraries of the engines.
 */
public class NativeLibraryLoader {

    /**
     * @return false, after logging it, when the library cannot be loaded
     */
    public static boolean load(String library, String tag) {
        try {
            System.loadLibrary(library);
            LogManager.log(tag, "Loaded library " + library);
            return true;
        } catch (UnsatisfiedLinkError e) {
            // UnsatisfiedLinkError is an Error, not an Exception, so it needs its own catch to
            // become a false return.
            LogManager.error(tag, "Could not load library " + library + ": " + e.getMessage());
            return false;
        }
    }
}
