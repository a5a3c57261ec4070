/*
 * Base for stickers: content lives in its own coordinates from (0,0) to (width,height), and one
 * Matrix maps it into the view. applyTransform prepares a canvas for drawing, mapPoint goes from
 * content to view, and contains goes back from view to content. Hit tests therefore follow
 * whatever the matrix holds.
 */
package sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * Something drawn over a StickerView: its content is width x height, placed by its matrix.
 * A hidden sticker is neither drawn nor touched.
 */
public abstract class Sticker {
    private final Matrix matrix = new Matrix();
    private boolean show = true;
    private boolean flipped;
    protected int alpha = 255;

    public abstract void draw(Canvas canvas);

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * Returns the live matrix, not a copy: callers move, scale and rotate the sticker by changing
     * it in place.
     */
    public Matrix getMatrix() {
        return matrix;
    }

    /** 0 (clear) to 255 (opaque). */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getAlpha() {
        return alpha;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public boolean isFlipped() {
        return flipped;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    /** Sets the canvas up for drawing the content: the matrix, then the mirror when flipped. */
    protected void applyTransform(Canvas canvas) {
        canvas.concat(matrix);
        if (flipped) {
            // Mirrors about the content's centre after the matrix, so a flip neither moves the
            // sticker nor changes the matrix.
            canvas.scale(-1f, 1f, getWidth() / 2f, getHeight() / 2f);
        }
    }

    /** Where the content point (x, y) lands in the view. */
    public PointF mapPoint(float x, float y) {
        float[] point = {x, y};
        matrix.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    public PointF getMappedCenterPoint() {
        return mapPoint(getWidth() / 2f, getHeight() / 2f);
    }

    /** True when the view point (x, y) falls on the content. */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix that cannot be inverted, such as one scaled to 0, hits nothing.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        // Example: with the matrix translating by (100, 50) and 200x100 content, view point (150,
        // 80) maps to (50, 30), which is inside.
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }
}
