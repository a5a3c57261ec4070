/*
 * Treats null and empty alike; a path made only of spaces still passes.
 */
package utils;

public class PathUtils {

    /** A usable path is a non-empty one. */
    public static boolean isValid(String path) {
        return path != null && !path.isEmpty();
    }
}
