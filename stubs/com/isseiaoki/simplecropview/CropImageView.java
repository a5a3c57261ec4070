/*
 * Stand-in for com.isseiaoki.simplecropview.CropImageView (SimpleCropView), which no registry
 * serves. Written from this app's calls: an image with a crop frame the user moves (drag inside)
 * and resizes (drag a corner), free or at a fixed ratio (g0), rotation by +-90 degrees, and
 * getCroppedBitmap() with the image pixels under the frame. The frame always stays inside the image.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    /**
     * Only FREE exists here, while the library's CropMode also offers fixed ratios, fit-image,
     * square, custom and circle modes.
     */
    public enum CropMode { FREE }

    /**
     * Only the two quarter turns exist here, while the library's RotateDegrees also has half and
     * three-quarter turns in both directions.
     */
    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_M90D(-90);

        final int degrees;

        RotateDegrees(int degrees) {
            this.degrees = degrees;
        }
    }

    private Bitmap bitmap;
    /** The frame in image pixels. */
    private final RectF frame = new RectF();
    /** 0 and 0 for free cropping. */
    private int ratioX;
    private int ratioY;
    private final float handleSize;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF imageRect = new RectF();
    private final RectF frameRect = new RectF();
    private float scale;
    /** Corner being dragged: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left; -1 none. */
    private int corner = -1;
    private boolean moving;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleSize = 16 * getResources().getDisplayMetrics().density;
    }

    /**
     * The mode argument is ignored, and the frame always becomes free and covers the whole image,
     * while the library applies whichever mode it is given.
     */
    public void setCropMode(CropMode mode) {
        ratioX = 0;
        ratioY = 0;
        resetFrame();
    }

    /** Fixes the frame to the ratio x:y, centred and as large as the image allows. */
    public void g0(int x, int y) {
        ratioX = x;
        ratioY = y;
        resetFrame();
    }

    public void rotateImage(RotateDegrees degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees.degrees);
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetFrame();
    }

    public Bitmap getImageBitmap() {
        return bitmap;
    }

    public Bitmap getCroppedBitmap() {
        Rect rect = new Rect();
        frame.round(rect);
        return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
    }

    private void resetFrame() {
        if (bitmap == null) {
            return;
        }
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        float frameWidth = width;
        float frameHeight = height;
        if (ratioX > 0 && ratioY > 0) {
            if (width * ratioY > height * ratioX) {
                frameWidth = height * ratioX / ratioY;
            } else {
                frameHeight = width * ratioY / ratioX;
            }
        }
        frame.set((width - frameWidth) / 2, (height - frameHeight) / 2, (width + frameWidth) / 2, (height + frameHeight) / 2);
        invalidate();
    }

    /** Fits the image in the view, inside a margin for the corner handles. */
    private void updateRects() {
        float inset = handleSize;
        scale = Math.min((getWidth() - 2 * inset) / bitmap.getWidth(), (getHeight() - 2 * inset) / bitmap.getHeight());
        float left = (getWidth() - bitmap.getWidth() * scale) / 2;
        float top = (getHeight() - bitmap.getHeight() * scale) / 2;
        imageRect.set(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale);
        frameRect.set(left + frame.left * scale, top + frame.top * scale, left + frame.right * scale, top + frame.bottom * scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        updateRects();
        canvas.drawBitmap(bitmap, null, imageRect, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frameRect.top, paint);
        canvas.drawRect(imageRect.left, frameRect.bottom, imageRect.right, imageRect.bottom, paint);
        canvas.drawRect(imageRect.left, frameRect.top, frameRect.left, frameRect.bottom, paint);
        canvas.drawRect(frameRect.right, frameRect.top, imageRect.right, frameRect.bottom, paint);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(handleSize / 8);
        canvas.drawRect(frameRect, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(frameRect.left, frameRect.top, handleSize / 2, paint);
        canvas.drawCircle(frameRect.right, frameRect.top, handleSize / 2, paint);
        canvas.drawCircle(frameRect.right, frameRect.bottom, handleSize / 2, paint);
        canvas.drawCircle(frameRect.left, frameRect.bottom, handleSize / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        updateRects();
        float x = (event.getX() - imageRect.left) / scale;
        float y = (event.getY() - imageRect.top) / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                corner = cornerAt(event.getX(), event.getY());
                moving = corner < 0 && frameRect.contains(event.getX(), event.getY());
                lastX = x;
                lastY = y;
                if (corner < 0 && !moving) {
                    return false;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (moving) {
                    moveFrame(x - lastX, y - lastY);
                } else if (corner >= 0) {
                    resizeFrame(x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                corner = -1;
                moving = false;
                return true;
            default:
                return true;
        }
    }

    private int cornerAt(float x, float y) {
        float[] xs = {frameRect.left, frameRect.right, frameRect.right, frameRect.left};
        float[] ys = {frameRect.top, frameRect.top, frameRect.bottom, frameRect.bottom};
        for (int i = 0; i < 4; i++) {
            if (Math.hypot(x - xs[i], y - ys[i]) <= handleSize) {
                return i;
            }
        }
        return -1;
    }

    private void moveFrame(float dx, float dy) {
        dx = Math.max(-frame.left, Math.min(dx, bitmap.getWidth() - frame.right));
        dy = Math.max(-frame.top, Math.min(dy, bitmap.getHeight() - frame.bottom));
        frame.offset(dx, dy);
    }

    /** Moves the dragged corner to (x, y) in image pixels; the opposite corner stays put. */
    private void resizeFrame(float x, float y) {
        boolean left = corner == 0 || corner == 3;
        boolean top = corner == 0 || corner == 1;
        float anchorX = left ? frame.right : frame.left;
        float anchorY = top ? frame.bottom : frame.top;
        float maxWidth = left ? anchorX : bitmap.getWidth() - anchorX;
        float maxHeight = top ? anchorY : bitmap.getHeight() - anchorY;
        float min = 2 * handleSize / scale;
        float width = Math.max(left ? anchorX - x : x - anchorX, min);
        float height = Math.max(top ? anchorY - y : y - anchorY, min);
        boolean fixed = ratioX > 0 && ratioY > 0;
        float ratio = fixed ? (float) ratioX / ratioY : 0;
        if (fixed) {
            if (width / height > ratio) {
                height = width / ratio;
            } else {
                width = height * ratio;
            }
        }
        if (width > maxWidth) {
            width = maxWidth;
            if (fixed) {
                height = width / ratio;
            }
        }
        if (height > maxHeight) {
            height = maxHeight;
            if (fixed) {
                width = height * ratio;
            }
        }
        frame.set(left ? anchorX - width : anchorX, top ? anchorY - height : anchorY,
                left ? anchorX : anchorX + width, top ? anchorY : anchorY + height);
    }
}
