/*
 * Replaces a crop view's bitmap with a copy mirrored along the chosen axis.
 */
package transform;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.isseiaoki.simplecropview.CropImageView;

/** Mirrors the image shown in a crop view. */
public class ImageFlipper {

    public static void flip(CropImageView view, FlipDirection direction) {
        Bitmap source = view.getImageBitmap();
        Matrix matrix = new Matrix();
        if (direction == FlipDirection.HORIZONTAL) {
            matrix.preScale(-1, 1);
        } else {
            matrix.preScale(1, -1);
        }
        // createBitmap shifts the mirrored pixels back into place, so the copy keeps the source's
        // size and the source itself is left as it was.
        view.setImageBitmap(Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true));
    }
}
