/*
 * Applies colour filters described by small text commands. toMatrix parses each step into a
 * ColorMatrix and multiplies them together, and applyFilter draws the source once through the
 * combined matrix into a fresh ARGB_8888 bitmap. blur works apart from this: two box passes over
 * raw pixel arrays, first across, then down.
 */
package utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Colour filters on plain android.graphics. A command is a list of steps separated by ';', each
 * an operation and its numbers: "saturation s", "brightness offset" (-255..255), "contrast c",
 * "scale r g b", "sepia", "invert". The empty command is the original. Every call returns a new
 * bitmap and leaves its source untouched.
 */
public class ImageFilters {

    public static Bitmap applyFilter(Bitmap source, String command) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(toMatrix(command)));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }

    /** A separate copy of bitmap, so the caller may recycle its own. */
    public static Bitmap process(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** A new bitmap: source blurred by a box of radius pixels, across and then down. */
    public static Bitmap blur(Bitmap source, float radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        int[] across = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        // The radius is rounded and kept at least 1, so 0.3 gives a 3-pixel box. The first pass
        // writes into across, and the second writes back into pixels.
        boxPass(pixels, across, width, height, Math.max(1, Math.round(radius)), true);
        boxPass(across, pixels, width, height, Math.max(1, Math.round(radius)), false);
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static void boxPass(int[] from, int[] to, int width, int height, int radius, boolean horizontal) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Index 0 holds alpha and 1 to 3 hold red, green and blue, matching the shifts 24,
                // 16, 8 and 0.
                int[] sum = new int[4];
                int count = 0;
                for (int k = -radius; k <= radius; k++) {
                    int sx = horizontal ? x + k : x;
                    int sy = horizontal ? y : y + k;
                    // Near the edges only pixels inside the bitmap are averaged, so count shrinks
                    // there. The centre pixel always counts, so count never reaches 0.
                    if (sx >= 0 && sy >= 0 && sx < width && sy < height) {
                        int color = from[sy * width + sx];
                        for (int channel = 0; channel < 4; channel++) {
                            sum[channel] += (color >>> (24 - 8 * channel)) & 0xFF;
                        }
                        count++;
                    }
                }
                to[y * width + x] = (sum[0] / count) << 24 | (sum[1] / count) << 16 | (sum[2] / count) << 8 | sum[3] / count;
            }
        }
    }

    private static ColorMatrix toMatrix(String command) {
        ColorMatrix matrix = new ColorMatrix();
        // An empty command splits into one empty step, which falls to default and leaves the
        // identity matrix.
        for (String step : command.split(";")) {
            // Numbers are split on runs of whitespace. A missing one throws
            // ArrayIndexOutOfBoundsException and a malformed one NumberFormatException.
            String[] parts = step.trim().split("\\s+");
            // Each step starts from identity, so an unknown operation, or an empty step between
            // two ';', changes nothing.
            ColorMatrix next = new ColorMatrix();
            switch (parts[0]) {
                case "saturation":
                    // 0 turns the image grey, 1 leaves it as it is, and higher values strengthen
                    // colours.
                    next.setSaturation(Float.parseFloat(parts[1]));
                    break;
                case "brightness":
                    float offset = Float.parseFloat(parts[1]);
                    next.set(new float[]{1, 0, 0, 0, offset, 0, 1, 0, 0, offset, 0, 0, 1, 0, offset, 0, 0, 0, 1, 0});
                    break;
                case "contrast":
                    float c = Float.parseFloat(parts[1]);
                    // Pivots on mid-grey: with c = 1.5 the shift is -64, so 128 maps to 128*1.5 -
                    // 64 = 128, while darker and lighter values spread apart.
                    float shift = 128 * (1 - c);
                    next.set(new float[]{c, 0, 0, 0, shift, 0, c, 0, 0, shift, 0, 0, c, 0, shift, 0, 0, 0, 1, 0});
                    break;
                case "scale":
                    next.setScale(Float.parseFloat(parts[1]), Float.parseFloat(parts[2]), Float.parseFloat(parts[3]), 1);
                    break;
                case "sepia":
                    next.set(new float[]{
                            0.393f, 0.769f, 0.189f, 0, 0,
                            0.349f, 0.686f, 0.168f, 0, 0,
                            0.272f, 0.534f, 0.131f, 0, 0,
                            0, 0, 0, 1, 0});
                    break;
                case "invert":
                    // Each colour becomes 255 minus itself; alpha is unchanged.
                    next.set(new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0});
                    break;
                default:
                    break;
            }
            // postConcat applies next after the earlier steps, so "brightness 50; invert"
            // brightens and then inverts, which differs from the reverse order.
            matrix.postConcat(next);
        }
        return matrix;
    }
}
