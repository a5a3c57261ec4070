/*
 * Exercises the sticker eraser, opened from the editor on a 200x150 photo whose left half is one
 * gray and right half a lighter gray. Tests drive the eraser view with synthetic touch strokes and
 * press its tool buttons. They read alpha either from a drawing of the view or from the bitmap the
 * editor shows after save hands the result back. open builds both activities and start also waits
 * for the photo import; the fields they fill are what stroke, click, shown and save use.
 */
package com.zalraren.thelastedcamera.oppocamerastyle.eraser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.zalraren.thelastedcamera.oppocamerastyle.R;
import com.zalraren.thelastedcamera.oppocamerastyle.activities.PolishEditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerEraseActivityTest {
    /**
     * Two opaque grays for the photo's halves; saved results are compared to them exactly.
     */
    private static final int GRAY = 0xFF646464, LIGHT = 0xFF969696;
    private StickerEraseActivity activity;
    private PolishEditorActivity editor;
    private Intent started;
    private ActivityController<StickerEraseActivity> controller;

    /**
     * Polls up to 100 times with 50 ms sleeps, about 5 s in all, idling the main looper each
     * round, then fails if the condition still does not hold.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens a 200x150 photo, gray left, lighter right, in the editor and taps its eraser tool. */
    private void open() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(GRAY);
        for (int x = 100; x < 200; x++) for (int y = 0; y < 150; y++) bitmap.setPixel(x, y, LIGHT);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
        editor = Robolectric.buildActivity(PolishEditorActivity.class, new Intent()
                .putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Collections.singletonList(file.getPath())))).setup().get();
        RecyclerView tools = editor.findViewById(R.id.recycler_view_tools);
        // Tool position 4 opens the eraser; its intent is captured so the eraser runs with the
        // same extras and save can answer that exact request.
        tools.findViewHolderForAdapterPosition(4).itemView.performClick();
        started = shadowOf(editor).getNextStartedActivityForResult().intent;
        controller = Robolectric.buildActivity(StickerEraseActivity.class, started).setup();
        activity = controller.get();
    }

    /** Opens the eraser from the editor (with no imported bitmap unless photo) and waits for the import. */
    private void start(boolean photo) throws Exception {
        open();
        // Cleared after setup but before the looper is idled, so the pending import finds no
        // bitmap and the activity reports an error.
        if (!photo) StickerEraseActivity.importedBitmap = null;
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Ends on either outcome: the eraser view exists once the import succeeds, or the activity
        // finishes on failure.
        waitFor(() -> activity.eraserView != null || activity.isFinishing());
    }

    /** Saves and hands the result to the editor; returns the photo the editor then shows. */
    private Bitmap save() {
        click(R.id.save_image_btn);
        // The editor receives the eraser's result code with no data intent.
        shadowOf(editor).receiveResult(started, shadowOf(activity).getResultCode(), null);
        return ((BitmapDrawable) editor.photoView.getDrawable()).getBitmap();
    }

    /** A stroke through the given finger points; the view is 320x350, the photo's centre at (160, 175), the brush 75 px above the finger. */
    private void stroke(float... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // The first point is DOWN, the last is UP and any between are MOVE; repeating the end
            // point, as the tests do, yields one MOVE to it before the lift.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            activity.eraserView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, xy[i], xy[i + 1], 0));
        }
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** The alpha the view shows at (x, y). */
    private int shown(int x, int y) {
        View view = activity.eraserView;
        // Renders the whole view into a fresh bitmap, so the alpha covers everything the view
        // draws, not just the photo.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return Color.alpha(shot.getPixel(x, y));
    }

    @Test
    public void importShowsThePhotoOrClosesWithAnError() throws Exception {
        start(true);
        assertEquals(255, shown(160, 175));
        // Point (160, 20) lies above the photo, where the view draws nothing.
        assertEquals(0, shown(160, 20));
        start(false);
        assertEquals(activity.getString(R.string.import_error), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eraseStrokeThenSave() throws Exception {
        start(true);
        click(R.id.relativeLayoutEraser);
        // Worked: the finger runs along y 250, so the brush at 250 - 75 = 175 crosses the photo's
        // centre row from x 100 to 220, erasing the photo's centre pixel (100, 75) while the
        // corners keep their colours.
        stroke(100, 250, 220, 250, 220, 250);
        Bitmap result = save();
        assertEquals(200, result.getWidth());
        assertEquals(150, result.getHeight());
        assertEquals(0, Color.alpha(result.getPixel(100, 75)));
        assertEquals(GRAY, result.getPixel(10, 10));
        assertEquals(LIGHT, result.getPixel(190, 140));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void restoreBringsErasedPixelsBack() throws Exception {
        start(true);
        click(R.id.relativeLayoutEraser);
        stroke(100, 250, 220, 250, 220, 250);
        click(R.id.relativeLayoutRestore);
        stroke(100, 250, 220, 250, 220, 250);
        // Pixel (80, 75) lies in the gray half on the stroke's path; after restoring along the
        // same line it must hold the original gray again.
        assertEquals(GRAY, save().getPixel(80, 75));
    }

    @Test
    public void autoClearsAPlainAreaAndAHigherThresholdMore() throws Exception {
        start(true);
        click(R.id.relativeLayoutAuto);
        // Worked: the brush lands at (120, 175), inside the gray half, so auto clears the gray
        // while the lighter half at (220, 175) stays opaque.
        stroke(120, 250, 120, 250);
        waitFor(() -> !activity.eraserView.progressDialog.isShowing());
        assertEquals(0, shown(120, 175));
        assertEquals(255, shown(220, 175));
        Bitmap result = save();
        for (int[] edge : new int[][]{{0, 0}, {0, 75}, {50, 0}, {50, 149}}) {
            assertEquals(0, Color.alpha(result.getPixel(edge[0], edge[1]))); // no frame left at the photo's edges
        }
        SeekBar threshold = activity.findViewById(R.id.seekBarThreshold);
        threshold.setProgress(60);
        // setProgress reports only a progress change, so the test calls the listener's
        // onStopTrackingTouch itself to finish the drag.
        shadowOf(threshold).getOnSeekBarChangeListener().onStopTrackingTouch(threshold);
        waitFor(() -> !activity.eraserView.progressDialog.isShowing());
        // With the threshold at 60 the lighter half at (220, 175) is cleared too.
        assertEquals(0, shown(220, 175));
    }

    @Test
    public void lassoKeepsOrClearsWhatItEncloses() throws Exception {
        start(true);
        click(R.id.relativeLayoutExtract);
        // Worked: the closed square spans finger x 130 to 190 and y 220 to 280, so with the 75 px
        // lift the lasso covers y 145 to 205 around the point (160, 175).
        float[] square = {130, 220, 190, 220, 190, 280, 130, 280, 130, 220};
        stroke(square);
        click(R.id.inside_cut_lay);
        assertEquals(255, shown(160, 175));
        // After an inside cut, (80, 120) lies outside the lasso and is cleared.
        assertEquals(0, shown(80, 120));
        stroke(square);
        // The same square is drawn again, and an outside cut now clears the enclosed centre.
        click(R.id.outside_cut_lay);
        assertEquals(0, shown(160, 175));
    }

    @Test
    public void undoAndRedo() throws Exception {
        start(true);
        click(R.id.relativeLayoutEraser);
        stroke(100, 250, 220, 250, 220, 250);
        assertTrue(activity.findViewById(R.id.imageViewUndo).isEnabled());
        click(R.id.imageViewUndo);
        // Undo and redo are polled with waitFor rather than checked at once.
        waitFor(() -> shown(160, 175) == 255);
        assertTrue(activity.findViewById(R.id.imageViewRedo).isEnabled());
        click(R.id.imageViewRedo);
        waitFor(() -> shown(160, 175) == 0);
    }

    @Test
    public void backgroundButtonCyclesSixBackgrounds() throws Exception {
        start(true);
        // Expected colours in click order: the first click already gives black and the sixth gives
        // white.
        int[] colors = {Color.BLACK, 0xFF9E9E9E, 0xFFE53935, 0xFF43A047, 0xFF1E88E5, Color.WHITE};
        for (int color : colors) {
            click(R.id.relativeLayoutBackground);
            assertEquals(color, ((BitmapDrawable) activity.coverImage.getDrawable()).getBitmap().getPixel(5, 5));
        }
    }

    @Test
    public void toolBeforeImportShowsWarningAndBackThenImportsNothing() throws Exception {
        open();
        // The looper has not been idled, so the import has not run and the tool refuses with a
        // warning.
        click(R.id.relativeLayoutEraser);
        assertEquals(activity.getString(R.string.import_img_warning), ShadowToast.getTextOfLatestToast());
        click(R.id.btn_back);
        // Destroys the activity before the pending import runs; idling afterwards must show no
        // dialog.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
