/*
 * Static fields share the chosen image between screens until overwritten.
 */
package utils;

import android.graphics.Bitmap;

/** The image picked for an effect screen. */
public class ImageStore {
    public static String selectedPath = "";
    public static String selectedName = "";
    public static Bitmap selectedImage;
}
