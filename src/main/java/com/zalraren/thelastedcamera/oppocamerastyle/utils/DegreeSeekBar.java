/*
 * Scrolls an integer value across a ruler drawn around the view's centre. Touch moves shift a
 * float value, clamped to min and max. onDraw places each tick by its distance from that value.
 * The listener hears the start of a drag, each change of the rounded value, and the end. The value
 * stays a float so that slow drags, moving less than a unit per event, still add up; only its
 * rounded form is shown and reported.
 */
package com.zalraren.thelastedcamera.oppocamerastyle.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal ruler: dragging it sideways scrolls the value through the range, one unit per
 * 8 dp. The value stands above the centre mark in the centre colour; ticks are drawn in the point
 * colour, every tenth labelled in the text colour.
 */
public class DegreeSeekBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels per dp, read once; every length in touch handling and drawing is given in dp and
     * multiplied by it.
     */
    private final float density;
    private int min = 0;
    private int max = 100;
    /**
     * The ruler position under the centre mark, fractional between ticks. It starts at 0 and is
     * clamped only by setRange and by drags.
     */
    private float value;
    private int centerTextColor = Color.WHITE;
    private int textColor = Color.WHITE;
    private int pointColor = Color.WHITE;
    private ScrollingListener listener;
    /**
     * X of the previous touch event, so each move adds only the distance since the last one.
     */
    private float lastX;

    public DegreeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * density);
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setPointColor(int color) {
        pointColor = color;
        invalidate();
    }

    public void setRange(int min, int max) {
        this.min = min;
        this.max = max;
        // Pulls the current value into the new range: a value of 50 after setRange(-45, 45)
        // becomes 45.
        value = Math.max(min, Math.min(value, max));
        invalidate();
    }

    public void setScrollingListener(ScrollingListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                // Keeps parents such as scrolling containers from taking the sideways drag as
                // their own.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onScrollStart();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // The rounded value before this move. With density 2, one unit is 16 px, so a 40
                // px drag left from 10.0 lands on 12.5. That rounds to 13, and onScroll(13) fires
                // once although 12 was passed.
                int before = Math.round(value);
                // Dragging to the left brings higher values to the centre.
                value = Math.max(min, Math.min(value - (event.getX() - lastX) / (8 * density), max));
                lastX = event.getX();
                // onScroll fires only when the rounded value changes, not on every move event.
                if (Math.round(value) != before && listener != null) {
                    listener.onScroll(Math.round(value));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onScrollEnd();
                }
                return true;
            default:
                // Other actions are consumed too, so the gesture stays with this view.
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        // The ruler sits at 60% of the height, leaving room above it for the centre value.
        float rulerY = getHeight() * 0.6f;
        paint.setStrokeWidth(density);
        for (int i = min; i <= max; i++) {
            // Tick i lies 8 dp per unit from the centre, offset by the fractional value. With
            // value 12.5 and density 2, tick 10 is drawn at centerX - 40.
            float x = centerX + (i - value) * 8 * density;
            // Ticks outside the view are skipped, but the loop still walks the whole range.
            if (x < 0 || x > getWidth()) {
                continue;
            }
            // Half-length: 6 dp on every tenth tick, 4 dp on every fifth, 2 dp otherwise. In Java,
            // -10 % 10 is 0, so negative multiples get the long ticks too.
            float half = (i % 10 == 0 ? 6 : i % 5 == 0 ? 4 : 2) * density;
            paint.setColor(pointColor);
            canvas.drawLine(x, rulerY - half, x, rulerY + half, paint);
            if (i % 10 == 0) {
                paint.setColor(textColor);
                // The label sits one text size below the lower end of its tick.
                canvas.drawText(String.valueOf(i), x, rulerY + half + paint.getTextSize(), paint);
            }
        }
        // The centre mark and value are drawn last, so they lie over the ticks.
        paint.setColor(centerTextColor);
        paint.setStrokeWidth(2 * density);
        canvas.drawLine(centerX, rulerY - 10 * density, centerX, rulerY + 10 * density, paint);
        canvas.drawText(String.valueOf(Math.round(value)), centerX, rulerY - 14 * density, paint);
    }

    /**
     * onScroll receives the rounded value, and only when it changes during a drag.
     */
    public interface ScrollingListener {
        void onScrollStart();

        void onScroll(int value);

        void onScrollEnd();
    }
}
