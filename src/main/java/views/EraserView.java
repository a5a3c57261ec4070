/*
 * Edits a bitmap in place by touch. A Canvas bound to the working copy receives erase and restore
 * strokes, lasso cuts and flood-filled clears, while an unchanged copy of the import feeds the
 * restore brush. Each draw and each touch recompute a fit matrix, and touches go through its
 * inverse into bitmap pixels. saveUndo stores a full copy before each change, and undo and redo
 * move bitmaps between the two stacks. The auto mode's flood fill runs on a worker thread and
 * hands its pixels back to the UI thread.
 */
package views;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import com.zalraren.thelastedcamera.oppocamerastyle.R;

import java.util.ArrayList;

/**
 * Shows a bitmap fitted to the view and edits it by touch. Modes: 0 none, 1 erase, 2 auto (a tap
 * clears the connected region of a like colour), 3 extract (lasso), 4 restore. Brush and tap act
 * offset pixels above the finger; radius and offset are in view pixels. Every change can be undone.
 */
public class EraserView extends View {

    public interface UndoRedoListener {
        void onUndoChanged(boolean enabled, int count);

        void onRedoChanged(boolean enabled, int count);
    }

    public interface ActionListener {
        /** 0 when a stroke starts, 1 when it ends. */
        void onAction(int mode);

        /** After an auto or lasso change. */
        void onActionDone(int mode);
    }

    /**
     * Shown while fill works, and dismissed when its result is applied.
     */
    public ProgressDialog progressDialog;
    private Bitmap bitmap, original;
    /**
     * Bound to bitmap; setBitmap rebuilds it whenever bitmap is replaced, so strokes always land
     * on the bitmap being shown.
     */
    private Canvas canvas;
    /**
     * Full-size copies, one per change: at 2000x2000 pixels each takes 16 MB, at 4 bytes a pixel.
     */
    private final ArrayList<Bitmap> undoList = new ArrayList<>(), redoList = new ArrayList<>();
    private final Path lasso = new Path();
    private final Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG), outline = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix(), inverse = new Matrix();
    private UndoRedoListener undoRedoListener;
    private ActionListener actionListener;
    /**
     * autoX is -1 when there is no auto tap for applyThreshold to redo. threshold is a per-channel
     * colour difference.
     */
    private int mode, radius = 20, offset, threshold = 30, autoX = -1, autoY;
    private boolean touchEnabled = true;
    private float lastX, lastY, touchX = -1, touchY;

    public EraserView(Context context) {
        super(context);
        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeCap(Paint.Cap.ROUND);
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(3);
        outline.setColor(Color.RED);
    }

    /** Edits a copy of the bitmap; the caller may recycle its own. */
    public void setImageBitmap(Bitmap source) {
        // The copy flag false gives an immutable copy, which is enough for a shader. The working
        // copy must be mutable so a Canvas can draw into it.
        original = source.copy(Bitmap.Config.ARGB_8888, false);
        setBitmap(source.copy(Bitmap.Config.ARGB_8888, true));
        undoList.clear();
        redoList.clear();
        invalidate();
    }

    private void setBitmap(Bitmap edited) {
        bitmap = edited;
        canvas = new Canvas(edited);
    }

    public void setMode(int mode) {
        this.mode = mode;
        // A lasso drawn but not yet cut is dropped on a mode change.
        lasso.reset();
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void setUndoRedoListener(UndoRedoListener listener) {
        undoRedoListener = listener;
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    /** The edited bitmap at the size it is shown from (the imported one). */
    public Bitmap getFinalBitmap() {
        // A copy, so later edits do not alter the bitmap handed out.
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** Sets the bitmap-to-view matrix (fitted, centred) and its inverse; returns the scale. */
    private float fit() {
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        matrix.setScale(scale, scale);
        // Example: a 2000x1000 bitmap in a 1080x1440 view gives scale 0.54, a 1080x540 image and a
        // top offset of 450.
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        matrix.invert(inverse);
        return scale;
    }

    @Override
    protected void onDraw(Canvas viewCanvas) {
        if (bitmap == null) {
            return;
        }
        fit();
        viewCanvas.save();
        viewCanvas.concat(matrix);
        viewCanvas.drawBitmap(bitmap, 0, 0, null);
        // The lasso is drawn under the matrix, in bitmap pixels, so it stays on the image it
        // outlines.
        viewCanvas.drawPath(lasso, outline);
        viewCanvas.restore();
        if (touchX >= 0) {
            // The circle is drawn in view pixels, offset above the finger where the edit actually
            // lands.
            viewCanvas.drawCircle(touchX, touchY - offset, radius, outline);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || mode == 0 || bitmap == null) {
            // Returning false lets the parent handle the gesture.
            return false;
        }
        float scale = fit();
        // Shifting up by offset before mapping makes edits land under the circle rather than under
        // the finger.
        float[] point = {event.getX(), event.getY() - offset};
        inverse.mapPoints(point);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            if (actionListener != null) {
                // Sent on every mode's first touch, including auto taps and lasso starts.
                actionListener.onAction(0);
            }
            if (mode == 2) {
                autoErase((int) point[0], (int) point[1]);
            } else if (mode == 3) {
                lasso.reset();
                lasso.moveTo(point[0], point[1]);
            } else {
                saveUndo();
                // Dividing by scale keeps the stroke 2 x radius wide on screen: radius 20 at scale
                // 0.5 is 80 bitmap pixels.
                brush.setStrokeWidth(2 * radius / scale);
                // CLEAR empties pixels. SRC with the original as shader copies its pixels back,
                // and because both bitmaps share coordinates the restored pixels line up.
                brush.setXfermode(new PorterDuffXfermode(mode == 1 ? PorterDuff.Mode.CLEAR : PorterDuff.Mode.SRC));
                brush.setShader(mode == 1 ? null : new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                // Starting lastX at the down point makes the first drawLine zero-length, which the
                // round cap draws as a dot.
                lastX = point[0];
                lastY = point[1];
            }
        }
        if (mode == 1 || mode == 4) {
            // Runs for down, move and up alike, so every reported position extends the stroke.
            canvas.drawLine(lastX, lastY, point[0], point[1], brush);
        } else if (mode == 3 && action == MotionEvent.ACTION_MOVE) {
            lasso.lineTo(point[0], point[1]);
        }
        lastX = point[0];
        lastY = point[1];
        touchX = event.getX();
        touchY = event.getY();
        // CANCEL ends a gesture like UP: it hides the circle, closes the lasso and reports the
        // end.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchX = -1;
            lasso.close();
            if (actionListener != null) {
                actionListener.onAction(1);
            }
        }
        invalidate();
        return true;
    }

    /** A new auto tap at (x, y) in bitmap pixels. */
    private void autoErase(int x, int y) {
        // Taps in the margin around the fitted image fall outside the bitmap and change nothing,
        // not even the undo stack.
        if (x < 0 || y < 0 || x >= bitmap.getWidth() || y >= bitmap.getHeight()) {
            return;
        }
        saveUndo();
        // Set after saveUndo, because saveUndo resets autoX.
        autoX = x;
        autoY = y;
        fill();
    }

    /** Redoes the last auto tap, if it is the last change, with the current threshold. */
    public void applyThreshold() {
        if (autoX < 0) {
            return;
        }
        // The undo top is the state before the tap. Copying it keeps that entry intact, so undo
        // still returns there while the fill is redone with the new threshold.
        setBitmap(undoList.get(undoList.size() - 1).copy(Bitmap.Config.ARGB_8888, true));
        fill();
    }

    /** Clears, on a worker thread, the region around (autoX, autoY) within threshold of its colour. */
    private void fill() {
        // The pixels and threshold are captured on the UI thread, so later setThreshold calls or
        // edits do not affect the running fill.
        final int width = bitmap.getWidth(), height = bitmap.getHeight(), start = autoY * width + autoX, limit = threshold;
        final int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        progressDialog = ProgressDialog.show(getContext(), "", getContext().getString(R.string.erasing), true);
        new Thread(() -> {
            // Every pixel is compared with the seed colour, not with its neighbour, so the region
            // cannot creep through gradual shades.
            int color = pixels[start], count = 0;
            boolean[] seen = new boolean[pixels.length];
            // seen lets each index be pushed at most once, so a stack of pixels.length entries
            // never overflows.
            int[] stack = new int[pixels.length];
            stack[count++] = start;
            seen[start] = true;
            while (count > 0) {
                int i = stack[--count];
                // Pixels too far from the seed colour are neither cleared nor expanded, which
                // bounds the region.
                if (!near(pixels[i], color, limit)) {
                    continue;
                }
                pixels[i] = 0;
                int x = i % width;
                // Left and right are checked against the row, and up and down against the array
                // bounds. Example: with width 100, index 200 has x 0, so its left neighbour is
                // skipped instead of wrapping to 199 on the row above.
                for (int next : new int[]{x > 0 ? i - 1 : -1, x < width - 1 ? i + 1 : -1, i - width, i + width}) {
                    if (next >= 0 && next < pixels.length && !seen[next]) {
                        seen[next] = true;
                        stack[count++] = next;
                    }
                }
            }
            // Bitmap updates and listener calls go back to the UI thread, where the view draws.
            post(() -> {
                bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                progressDialog.dismiss();
                invalidate();
                if (actionListener != null) {
                    actionListener.onActionDone(2);
                }
            });
        }).start();
    }

    /** Whether the colour channels of a and b differ by at most limit; alpha is left out, as the import softens the photo's edges. */
    private static boolean near(int a, int b, int limit) {
        for (int shift = 0; shift < 24; shift += 8) {
            // Shifts 0, 8 and 16 read blue, green and red. With limit 30, seed (200,100,50) and
            // (220,90,70) differ by at most 20 and count as near; a red of 240 would differ by 40
            // and would not.
            if (Math.abs((a >>> shift & 255) - (b >>> shift & 255)) > limit) {
                return false;
            }
        }
        return true;
    }

    /** Keeps what the lasso encloses and clears the rest (true), or clears what it encloses (false). */
    public void cutLasso(boolean inside) {
        if (lasso.isEmpty()) {
            return;
        }
        saveUndo();
        // A copy, so the fill type set here does not alter the lasso.
        Path cut = new Path(lasso);
        // INVERSE_WINDING covers everything outside the path, so clearing it keeps the inside.
        cut.setFillType(inside ? Path.FillType.INVERSE_WINDING : Path.FillType.WINDING);
        Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPath(cut, clear);
        lasso.reset();
        invalidate();
        if (actionListener != null) {
            actionListener.onActionDone(3);
        }
    }

    /** Keeps the state before a change; a change ends redo and the last auto tap's rethreshold. */
    private void saveUndo() {
        // Copied before the change, since canvas keeps writing into bitmap itself.
        undoList.add(bitmap.copy(Bitmap.Config.ARGB_8888, true));
        redoList.clear();
        autoX = -1;
        notifyUndoRedo();
    }

    public void undo() {
        swap(undoList, redoList);
    }

    public void redo() {
        swap(redoList, undoList);
    }

    private void swap(ArrayList<Bitmap> from, ArrayList<Bitmap> to) {
        if (from.isEmpty()) {
            return;
        }
        // The current bitmap moves to the other stack without copying. Example: with undo [A, B]
        // and C shown, undo leaves B shown, undo [A] and redo [C].
        to.add(bitmap);
        setBitmap(from.remove(from.size() - 1));
        // After undo or redo, the last auto tap's undo entry no longer matches, so applyThreshold
        // is turned off.
        autoX = -1;
        notifyUndoRedo();
        invalidate();
    }

    private void notifyUndoRedo() {
        if (undoRedoListener != null) {
            undoRedoListener.onUndoChanged(!undoList.isEmpty(), undoList.size());
            undoRedoListener.onRedoChanged(!redoList.isEmpty(), redoList.size());
        }
    }
}
