/*
 * Pairs display names with filter command strings by index. Builds one preview per filter by
 * running each command through ImageFilters.applyFilter on the same thumbnail. The two arrays must
 * keep the same length and order, because one index picks from both.
 */
package data;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import utils.ImageFilters;

/** The filters offered: names[i] is shown for commands[i] (see ImageFilters); the first is the original. */
public class FilterNames {

    public static final String[] names = {
            "Original", "Mono", "Noir", "Sepia", "Vivid", "Fade",
            "Bright", "Dark", "Contrast", "Warm", "Cool", "Invert"};

    public static final String[] commands = {
            "", "saturation 0", "saturation 0;contrast 1.5", "sepia", "saturation 1.8", "saturation 0.5;brightness 30",
            "brightness 40", "brightness -40", "contrast 1.5", "scale 1.15 1 0.85", "scale 0.85 1 1.15", "invert"};

    /** One filtered copy of thumbnail per filter, in the order of names. */
    public static List<Bitmap> createThumbnails(Bitmap thumbnail) {
        List<Bitmap> thumbnails = new ArrayList<>();
        for (String command : commands) {
            thumbnails.add(ImageFilters.applyFilter(thumbnail, command));
        }
        return thumbnails;
    }
}
