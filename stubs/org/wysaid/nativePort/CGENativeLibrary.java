// Stands in for org.wysaid.nativePort.CGENativeLibrary, the native filter engine's entry point
// (not served by a registry). Only the callback registration the collage makes; filters are done
// in plain Java by utils.ImageFilters.
package org.wysaid.nativePort;

public class CGENativeLibrary {

    /** The engine's loading callback; it declares nothing that the app calls. */
    public interface a_2 {
    }

    private static a_2 callback;
    private static Object callbackArg;

    /** Registers the callback and the argument handed with it. */
    public static void b(a_2 listener, Object arg) {
        callback = listener;
        callbackArg = arg;
    }
}
