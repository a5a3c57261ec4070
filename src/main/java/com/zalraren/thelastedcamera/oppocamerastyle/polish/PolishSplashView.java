/*
 * Colour-splash canvas. resetDrawing copies SplashLayout's grey bitmap into a mutable picture and
 * uses the original photo as the brush's shader. fitImage centres that picture in the view. In
 * mode 0 each touch is mapped into picture coordinates and drawn as a live path. The path is burnt
 * into the picture when the finger lifts, with every point also added to SplashLayout.strokes. In
 * mode 1 drags pan and pinches zoom about the fingers. The brush preview view is hidden during a
 * stroke.
 */
package com.zalraren.thelastedcamera.oppocamerastyle.polish;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.zalraren.thelastedcamera.oppocamerastyle.layout.SplashLayout;

/**
 * The colour splash canvas: shows the grey copy of the photo and, in touch mode 0, paints the
 * overlay bitmap into it along the finger; touch mode 1 pans (drag) and zooms (pinch).
 */
public class PolishSplashView extends View {

    /** Brush width in pixels of the fitted picture; on screen it is brushSize * scaleFactor. */
    public float brushSize = 30;
    public int brushAlpha = 255;
    /** 0 paints, 1 pans and zooms. */
    public int touchMode = 0;
    /** Zoom relative to the fitted picture: 1 = fitted, pinch multiplies it. */
    public float scaleFactor = 1;
    public int splashColor = -1;
    /** What a stroke paints into the picture: the photo, its grey copy or a tinted copy. */
    public Bitmap overlayBitmap;
    /** The painted picture at image resolution; null until something is painted. */
    public Bitmap resultBitmap;

    /**
     * The mutable bitmap that strokes are burnt into, drawn through pictureCanvas.
     */
    private Bitmap picture;
    private Canvas pictureCanvas;
    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /** Screen pixels per image pixel when the picture is fitted. */
    private float fitScale = 1;
    private float offsetX, offsetY, lastX, lastY;
    /**
     * painting: a stroke started with a down in paint mode. rebase: skip the next pan step because
     * more than one finger was down.
     */
    private boolean painting, rebase;
    private final ScaleGestureDetector scaleDetector;

    public PolishSplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        updateBrush();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float f = detector.getScaleFactor();
                // Zooms about the focus point so the picture point under the fingers stays put.
                // Example: focus 500, offset 100 and f 2 give offset -300, and (500 - 100) / s
                // equals (500 + 300) / 2s.
                offsetX = detector.getFocusX() - (detector.getFocusX() - offsetX) * f;
                offsetY = detector.getFocusY() - (detector.getFocusY() - offsetY) * f;
                scaleFactor *= f;
                invalidate();
                return true;
            }
        });
    }

    /** Starts again from the grey copy, painting the photo's colours. */
    public void resetDrawing() {
        // The copy is mutable because Canvas can only draw into mutable bitmaps.
        picture = SplashLayout.workingBitmap.copy(Bitmap.Config.ARGB_8888, true);
        pictureCanvas = new Canvas(picture);
        resultBitmap = null;
        overlayBitmap = SplashLayout.originalBitmap;
        refreshOverlay();
        invalidate();
    }

    public void refreshOverlay() {
        // The shader uses picture coordinates, so a stroke reveals the overlay pixel at the same
        // place. Outside the overlay, CLAMP repeats its edge pixels.
        brushPaint.setShader(new BitmapShader(overlayBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    public void redraw() {
        invalidate();
    }

    public void updateBrush() {
        // Call this after changing brushSize or brushAlpha. Example: a 2000-pixel picture in a
        // 1000-pixel view has fitScale 0.5, so brushSize 30 strokes 60 picture pixels, which shows
        // as 30 screen pixels at zoom 1.
        brushPaint.setStrokeWidth(brushSize / fitScale);
        brushPaint.setAlpha(brushAlpha);
    }

    /** Clears pan and zoom and goes back to painting. */
    public void resetTransform() {
        offsetX = 0;
        offsetY = 0;
        scaleFactor = 1;
        touchMode = 0;
        invalidate();
    }

    /** Fits the picture into the view, centred. */
    public void fitImage() {
        // Does nothing before resetDrawing or layout. Once both have happened, call it again so
        // fitScale and the brush width match.
        if (picture == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        fitScale = Math.min((float) getWidth() / picture.getWidth(), (float) getHeight() / picture.getHeight());
        // Centring uses the current zoom as well, so the picture is centred at whatever zoom is
        // set.
        offsetX = (getWidth() - picture.getWidth() * fitScale * scaleFactor) / 2;
        offsetY = (getHeight() - picture.getHeight() * fitScale * scaleFactor) / 2;
        updateBrush();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (picture == null) {
            return;
        }
        canvas.save();
        canvas.translate(offsetX, offsetY);
        // Path coordinates are in picture pixels, so the live stroke is scaled together with the
        // picture.
        canvas.scale(fitScale * scaleFactor, fitScale * scaleFactor);
        canvas.drawBitmap(picture, 0, 0, null);
        if (painting) {
            canvas.drawPath(path, brushPaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (touchMode == 1) {
            scaleDetector.onTouchEvent(event);
            // Single-finger moves pan by the change since the last event. During a pinch the
            // detector moves the offset instead.
            if (action == MotionEvent.ACTION_MOVE && !rebase) {
                offsetX += event.getX() - lastX;
                offsetY += event.getY() - lastY;
                invalidate();
            }
            // After a multi-finger event the first move only updates lastX and lastY. This keeps
            // the pan from jumping when the tracked finger changes.
            rebase = event.getPointerCount() > 1;
            lastX = event.getX();
            lastY = event.getY();
            return true;
        }
        if (picture == null) {
            return false;
        }
        // Screen to picture coordinates. Example: touch 300, offset 100, fitScale 0.5 and zoom 2
        // give 200.
        float x = (event.getX() - offsetX) / (fitScale * scaleFactor);
        float y = (event.getY() - offsetY) / (fitScale * scaleFactor);
        if (action == MotionEvent.ACTION_DOWN) {
            path.reset();
            path.moveTo(x, y);
            painting = true;
            // The preview size is set to 0 here, so the circle is hidden once the stroke ends too.
            SplashLayout.brushView.touching = true;
            SplashLayout.brushView.setShapeRadiusRatio(0);
        } else if (!painting) {
            // Moves that did not start with a down in paint mode are refused.
            return false;
        } else {
            path.lineTo(x, y);
        }
        SplashLayout.strokes.add(new PointF(x, y));
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // The stroke is only burnt in on lift or cancel. Until then onDraw shows it as the
            // live path. resultBitmap refers to the picture itself.
            pictureCanvas.drawPath(path, brushPaint);
            resultBitmap = picture;
            painting = false;
            SplashLayout.brushView.touching = false;
        }
        SplashLayout.brushView.invalidate();
        invalidate();
        return true;
    }
}
