/*
 * Deep-copies an Info's rectangles into a new layout. Padding and radian are not carried over, so
 * the result starts with both at 0.
 */
package grid;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/** Builds a fresh layout from an info, so a layout shown in a list is never the one the view changes. */
public class CollageLayoutFactory {

    public static CollageLayout create(CollageLayout.Info info) {
        List<RectF> areas = new ArrayList<>();
        for (RectF area : info.areas) {
            areas.add(new RectF(area));
        }
        return new CollageLayout(new CollageLayout.Info(areas));
    }
}
