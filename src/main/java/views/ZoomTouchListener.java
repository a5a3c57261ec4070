/*
 * Moves and scales the view it is set on from that view's own touch stream. ACTION_DOWN records
 * the raw screen point, and a one-finger ACTION_MOVE adds the raw delta to the translation. With
 * two or more fingers, a move multiplies the scale by the new finger span over the last span. Raw
 * screen coordinates are used for panning because view-local coordinates would shift as the view
 * itself moves.
 */
package views;

import android.view.MotionEvent;
import android.view.View;

/** One finger pans the view it is set on, two fingers pinch-zoom it. */
public class ZoomTouchListener implements View.OnTouchListener {

    /**
     * A NaN lastX means there is no pan anchor, so the next single-finger move only records a
     * position. lastSpan is only meaningful once ACTION_POINTER_DOWN or a two-finger move has set
     * it.
     */
    private float lastX = Float.NaN, lastY, lastSpan;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpan = span(view, event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left may be the one raw coordinates follow: pan starts again on the next move.
                lastX = Float.NaN;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float span = span(view, event);
                    // For example, at scale 1 a span growing from 100 to 150 screen pixels gives
                    // 1.5, applied equally on both axes.
                    float scale = view.getScaleX() * span / lastSpan;
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    lastSpan = span;
                } else {
                    if (!Float.isNaN(lastX)) {
                        view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                        view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                    }
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                }
                break;
            default:
                break;
        }
        // Every event is consumed so that the view keeps receiving the rest of the gesture's MOVE
        // and UP events.
        return true;
    }

    /** The distance between the first two fingers on screen (event coordinates are the view's own, so scaled). */
    private static float span(View view, MotionEvent event) {
        // Multiplying by the scale turns local distance into screen distance: at scale 2, 50 local
        // units are 100 pixels, so onTouch compares spans that do not depend on the zoom.
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) * view.getScaleX();
    }
}
