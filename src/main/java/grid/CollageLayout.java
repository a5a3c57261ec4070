/*
 * Holds a collage layout as a list of unit-square rectangles, plus padding and radian, which stay
 * 0 until set. infoOf turns a flat run of edge values into an Info. getArea hands out the stored
 * RectF itself, so a caller who edits it edits the layout; CollageLayoutFactory copies the areas
 * for that reason.
 */
package grid;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/** A collage layout: its areas as rectangles in the view's unit square, with padding and corner radius in pixels. */
public class CollageLayout {

    /** What a layout is made of: its areas in the unit square. */
    public static class Info {
        public final List<RectF> areas;

        public Info(List<RectF> areas) {
            this.areas = areas;
        }
    }

    private final Info info;
    private float padding;
    private float radian;

    public CollageLayout(Info info) {
        this.info = info;
    }

    public int getAreaCount() {
        return info.areas.size();
    }

    /** Area i in the unit square. */
    public RectF getArea(int index) {
        return info.areas.get(index);
    }

    public Info getInfo() {
        return info;
    }

    public void setPadding(float padding) {
        this.padding = padding;
    }

    public float getPadding() {
        return padding;
    }

    public void setRadian(float radian) {
        this.radian = radian;
    }

    public float getRadian() {
        return radian;
    }

    /** Areas given as left, top, right, bottom quadruples in the unit square. */
    public static Info infoOf(float... edges) {
        List<RectF> areas = new ArrayList<>();
        // The loop stops once fewer than four values remain, so trailing values are dropped: six
        // values give one area.
        for (int i = 0; i + 3 < edges.length; i += 4) {
            areas.add(new RectF(edges[i], edges[i + 1], edges[i + 2], edges[i + 3]));
        }
        return new Info(areas);
    }
}
