/*
 * Pairs one collage cell's unit-square rectangle with the drawable shown in it. Both are held by
 * reference, so editing the passed RectF elsewhere moves this cell too.
 */
package grid;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/** One piece of a collage: its area in the unit square and the picture drawn into it. */
public class CollageGrid {

    private RectF area;
    private Drawable drawable;

    public CollageGrid(RectF area, Drawable drawable) {
        this.area = area;
        this.drawable = drawable;
    }

    public RectF getArea() {
        return area;
    }

    public void setArea(RectF area) {
        this.area = area;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
}
