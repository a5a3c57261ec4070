/*
 * Converts dp sizes to pixels and turns bitmaps upright according to their EXIF orientation tag.
 */
package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

/** Unit conversion for sizes given in dp, and EXIF orientation. */
public class DpUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** The bitmap turned upright for its EXIF orientation (1 to 8); the same bitmap when already upright. */
    public static Bitmap rotateBitmap(Bitmap bitmap, int exifOrientation) {
        Matrix matrix = new Matrix();
        // Values follow the EXIF standard: 2 and 4 mirror; 3, 6 and 8 rotate; 5 and 7 rotate and
        // then mirror. Positive angles turn clockwise on Android's y-down canvas.
        switch (exifOrientation) {
            case 2: matrix.setScale(-1, 1); break;
            case 3: matrix.setRotate(180); break;
            case 4: matrix.setScale(1, -1); break;
            case 5: matrix.setRotate(90); matrix.postScale(-1, 1); break;
            case 6: matrix.setRotate(90); break;
            case 7: matrix.setRotate(-90); matrix.postScale(-1, 1); break;
            case 8: matrix.setRotate(-90); break;
            // 1 and unknown values return the input instance itself, not a copy.
            default: return bitmap;
        }
        // A 90 degree turn swaps the sides: a 4000x3000 bitmap with orientation 6 becomes
        // 3000x4000.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
