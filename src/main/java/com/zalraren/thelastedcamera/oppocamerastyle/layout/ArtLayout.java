/*
 * Keeps one cut-out bitmap in a static field shared app-wide.
 */
package com.zalraren.thelastedcamera.oppocamerastyle.layout;

import android.graphics.Bitmap;

/** Holds the cut-out the eraser hands back to this effect. */
public class ArtLayout {
    public static Bitmap cutoutBitmap;
}
