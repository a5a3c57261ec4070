/*
 * A single static slot: the sender sets it and the receiving screen reads it.
 */
package data;

import android.graphics.Bitmap;

/** Hands a bitmap between screens, too large for an Intent extra. */
public class BitmapHolder {
    public static Bitmap bitmap;
}
