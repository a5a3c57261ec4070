/*
 * Circle preview of the splash brush, drawn at the centre of the view in white with the brush's
 * opacity. Its radius follows the canvas zoom, and it is left out while a stroke is under way or
 * when the size is 0.
 */
package com.zalraren.thelastedcamera.oppocamerastyle.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zalraren.thelastedcamera.oppocamerastyle.layout.SplashLayout;

/** Brush preview over the splash canvas: a circle of the brush's screen size and opacity, hidden while a stroke is under way. */
public class SplashBrushView extends View {

    public final BrushShape brushShape = new BrushShape();
    /** Whether a stroke is under way. */
    public boolean touching;
    private float radius;

    public SplashBrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** size: the brush width in image pixels (0 hides the preview). */
    public void setShapeRadiusRatio(float size) {
        // Half the width, scaled by the canvas zoom. Example: size 30 at zoom 2 gives a radius of
        // 30, a 60-pixel circle.
        radius = size * SplashLayout.drawingView.scaleFactor / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // PolishSplashView sets a zero size when a stroke starts, so the preview stays hidden
        // after it until the size is set again.
        if (!touching && radius > 0) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, brushShape.paint);
        }
    }

    public static class BrushShape {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        BrushShape() {
            paint.setColor(Color.WHITE);
        }

        /**
         * alpha runs 0 to 255. It is applied after the white colour is set, so it is not reset by
         * it.
         */
        public void setOpacity(int alpha) {
            paint.setAlpha(alpha);
        }
    }
}
