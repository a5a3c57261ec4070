/*
 * Small bitmap helpers. dpToPx converts density-independent sizes, decodeScaledResource decodes a
 * resource and then fits it, and mergeBitmaps combines an edited mask with its source.
 */
package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/** Bitmap helpers of the eraser: dp to pixels, resource decoding, fitting and the final merge. */
public class BitmapUtils {

    public static int dpToPx(Context context, float dp) {
        // Rounded to the nearest pixel: 10 dp at density 2.75 is 27.5, giving 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static Bitmap decodeResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /** The resource scaled to fit inside width x height. */
    public static Bitmap decodeScaledResource(Context context, int resId, int width, int height) {
        return scaleToFit(decodeResource(context, resId), width, height);
    }

    /** A copy scaled to fit inside width x height, keeping the aspect ratio. */
    public static Bitmap scaleToFit(Bitmap bitmap, int width, int height) {
        // The smaller ratio wins so both sides fit, and small bitmaps are enlarged. Example:
        // 400x200 into 100x100 gives scale 0.25 and 100x50.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }

    /** The source's pixels where edited (same size) is opaque, clear where it is clear. */
    public static Bitmap mergeBitmaps(Bitmap source, Bitmap edited) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // edited goes down first, so its alpha decides where the source may show.
        canvas.drawBitmap(edited, 0, 0, null);
        Paint paint = new Paint();
        // SRC_IN keeps the source colour scaled by edited's alpha: a half-transparent edited pixel
        // over an opaque source yields a half-transparent source pixel.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        return result;
    }
}
