/*
 * Builds the collage layouts for a photo count from equal strips. split spreads the count over two
 * or three strips, and grid turns those per-strip counts into unit-square rectangles. Counts of 2
 * or fewer get the two halves, side by side and stacked.
 */
package utils;

import java.util.ArrayList;
import java.util.List;

import grid.CollageLayout;

/** The layouts offered for a number of photos (2 to 9); the first is the one a collage starts with. */
public class CollageLayouts {

    public static List<CollageLayout> getLayouts(int count) {
        List<CollageLayout> layouts = new ArrayList<>();
        if (count <= 2) {
            layouts.add(grid(false, 1, 1));
            layouts.add(grid(true, 1, 1));
            return layouts;
        }
        // Example: 5 photos give [2, 3] for two strips and [1, 2, 2] for three, so each layout has
        // exactly count areas.
        int[] two = split(count, 2);
        int[] three = split(count, 3);
        layouts.add(grid(true, two));
        layouts.add(grid(false, two));
        layouts.add(grid(true, three));
        layouts.add(grid(false, three));
        return layouts;
    }

    /** count cells spread over lines lines, the later lines taking the remainder. */
    private static int[] split(int count, int lines) {
        int[] cells = new int[lines];
        for (int i = 0; i < lines; i++) {
            // The last count % lines strips get one extra. Example: 5 over 3 is 1 each with
            // remainder 2, so strips 1 and 2 get 2.
            cells[i] = count / lines + (i >= lines - count % lines ? 1 : 0);
        }
        return cells;
    }

    /** Equal rows (or columns when rows is false), line i cut into cells[i] equal parts. */
    private static CollageLayout grid(boolean rows, int... cells) {
        List<Float> edges = new ArrayList<>();
        for (int line = 0; line < cells.length; line++) {
            float a0 = (float) line / cells.length, a1 = (float) (line + 1) / cells.length;
            for (int cell = 0; cell < cells[line]; cell++) {
                float b0 = (float) cell / cells[line], b1 = (float) (cell + 1) / cells[line];
                if (rows) {
                    // With rows, a runs down the square and b across it, so strip 0 of two is the
                    // top half, split into equal columns.
                    edges.add(b0); edges.add(a0); edges.add(b1); edges.add(a1);
                } else {
                    edges.add(a0); edges.add(b0); edges.add(a1); edges.add(b1);
                }
            }
        }
        float[] values = new float[edges.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = edges.get(i);
        }
        return new CollageLayout(CollageLayout.infoOf(values));
    }
}
