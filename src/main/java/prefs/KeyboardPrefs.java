/*
 * Stores keyboard metrics in a private preferences file named keyboard, so they outlast the
 * process.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/** The keyboard's height and the screen's bottom offset, kept in SharedPreferences. */
public class KeyboardPrefs {
    private static final String KEYBOARD_HEIGHT = "keyboard_height";
    private static final String BOTTOM_OFFSET = "bottom_offset";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("keyboard", Context.MODE_PRIVATE);
    }

    public static int getKeyboardHeight(Context context) {
        // Returns 0 until a height has been stored.
        return prefs(context).getInt(KEYBOARD_HEIGHT, 0);
    }

    public static void setKeyboardHeight(Context context, int height) {
        // apply writes in the background but updates the in-memory value at once, so a following
        // get already sees it.
        prefs(context).edit().putInt(KEYBOARD_HEIGHT, height).apply();
    }

    public static void setBottomOffset(Context context, int offset) {
        prefs(context).edit().putInt(BOTTOM_OFFSET, offset).apply();
    }
}
