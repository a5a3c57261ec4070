/*
 * Intent extra key, and the values naming which screen opened the eraser; the receiver compares
 * the extra with these to route its result back.
 */
package common;

/** Who started the eraser (extra EXTRA_SOURCE_TYPE), so the result goes back to that screen. */
public class EditorConstants {
    public static final String EXTRA_SOURCE_TYPE = "source_type";
    public static final String NEON = "neon";
    public static final String DRIP = "drip";
    public static final String MOTION = "motion";
    public static final String ART = "art";
    public static final String WING = "wing";
    public static final String EDITOR = "editor";
}
