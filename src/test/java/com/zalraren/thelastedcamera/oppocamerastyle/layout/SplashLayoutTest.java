/*
 * Each test starts the real editor on a 100x100 JPEG written to the cache folder, clicks the tool
 * at position 3, and takes the intent the editor started for a result. It then builds SplashLayout
 * from that intent, so the splash screen gets exactly what the editor sends. The helpers read
 * SplashLayout's static drawingView, seek bars and strokes, so they work only after setup has run.
 * They turn photo coordinates into screen coordinates with the view's fit scale, then either read
 * the painted resultBitmap or render the view to a bitmap. Results go back to the editor through
 * returnToEditor, which replays the captured intent.
 */
package com.zalraren.thelastedcamera.oppocamerastyle.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.zalraren.thelastedcamera.oppocamerastyle.R;
import com.zalraren.thelastedcamera.oppocamerastyle.activities.Device;
import com.zalraren.thelastedcamera.oppocamerastyle.activities.PolishEditorActivity;
import com.zalraren.thelastedcamera.oppocamerastyle.polish.PolishSplashView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/** The colour splash screen as the editor's SPLASH tool opens it, on a 100x100 red photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashLayoutTest {

    private PolishEditorActivity editor;
    private Intent splashIntent;
    private SplashLayout splash;
    private ActivityController<SplashLayout> controller;

    @Before
    public void openSplashFromEditor() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Device.writeJpeg(new FileOutputStream(photo), 100, 100);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getPath());
        editor = Robolectric.buildActivity(PolishEditorActivity.class, new Intent()
                .putStringArrayListExtra("SELECTED_PHOTOS", paths)).setup().get();
        // Runs the work posted during setup so the tools list is laid out and has a view holder at
        // position 3 to click.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView tools = editor.findViewById(R.id.recycler_view_tools);
        tools.findViewHolderForAdapterPosition(3).itemView.performClick(); // SPLASH
        // The editor's start request is recorded here instead of launching anything;
        // returnToEditor later passes this same intent back so the editor can match the result to
        // its request.
        splashIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        controller = Robolectric.buildActivity(SplashLayout.class, splashIntent).setup();
        splash = controller.get();
        // Lets the splash screen lay out, so drawingView has a real width and height before
        // scale() divides by them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Screen pixels per photo pixel: the fit scale times the view's zoom. */
    private static float scale() {
        // The square photo is fitted to the view's shorter side, hence the min; for example a
        // 400x300 view with scaleFactor 1 gives 1 * 300 / 100 = 3 screen pixels per photo pixel.
        PolishSplashView view = SplashLayout.drawingView;
        return view.scaleFactor * Math.min(view.getWidth(), view.getHeight()) / 100f;
    }

    private void touch(int action, float x, float y) {
        float s = scale();
        // The fitted photo is centred, so its left edge sits half the spare width in; with width
        // 400 and s = 3 that is (400 - 300) / 2 = 50, and photo x 10 lands at screen x 80.
        float left = (SplashLayout.drawingView.getWidth() - 100 * s) / 2;
        float top = (SplashLayout.drawingView.getHeight() - 100 * s) / 2;
        long t = SystemClock.uptimeMillis();
        SplashLayout.drawingView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, left + x * s, top + y * s, 0));
    }

    /** A finger stroke from (x1, y) to (x2, y) in image pixels of the fitted photo. */
    private void stroke(float x1, float x2, float y) {
        touch(MotionEvent.ACTION_DOWN, x1, y);
        // A midpoint move gives the stroke one move segment between the down and the up.
        touch(MotionEvent.ACTION_MOVE, (x1 + x2) / 2, y);
        touch(MotionEvent.ACTION_UP, x2, y);
    }

    private void click(int id) {
        splash.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pick(int position) {
        RecyclerView palette = splash.findViewById(R.id.recyclerViewColor);
        palette.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen pixel where the fitted view shows image pixel (x, y). */
    private int shown(float x, float y) {
        // Renders the whole view into a fresh bitmap on each call, so the result follows the
        // current zoom and pan; a screen pixel where nothing is drawn reads 0.
        Bitmap screen = Bitmap.createBitmap(SplashLayout.drawingView.getWidth(), SplashLayout.drawingView.getHeight(), Bitmap.Config.ARGB_8888);
        SplashLayout.drawingView.draw(new Canvas(screen));
        float s = scale();
        return screen.getPixel((int) ((screen.getWidth() - 100 * s) / 2 + x * s), (int) ((screen.getHeight() - 100 * s) / 2 + y * s));
    }

    private int painted(int x, int y) {
        // Reads the painted bitmap directly in photo pixels, with no scaling; after Reset it is
        // null.
        return SplashLayout.drawingView.resultBitmap.getPixel(x, y);
    }

    /** How many pixels of column 50 from y on, stepping by step, the photo's colour covers. */
    private int reach(int y, int step, int red) {
        // Counts consecutive pixels beyond y that equal red and stops at the first that does not;
        // if rows 21 to 40 are red and row 41 is grey, reach(20, 1, red) returns 20.
        int d = 0;
        while (painted(50, y + step * (d + 1)) == red) {
            d++;
        }
        return d;
    }

    private static void assertGrey(int pixel) {
        // A pixel counts as grey only when its three channels are exactly equal; the hex string is
        // the failure message.
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) == Color.green(pixel) && Color.green(pixel) == Color.blue(pixel));
    }

    private static void assertRgb(int r, int g, int b, int pixel) {
        String s = Integer.toHexString(pixel);
        // A tolerance of 3 per channel absorbs rounding in the blend.
        assertEquals(s, r, Color.red(pixel), 3);
        assertEquals(s, g, Color.green(pixel), 3);
        assertEquals(s, b, Color.blue(pixel), 3);
    }

    private void returnToEditor() {
        // Delivers the splash screen's result code and data to the editor as the result of the
        // captured request.
        shadowOf(editor).receiveResult(splashIntent, shadowOf(splash).getResultCode(), shadowOf(splash).getResultIntent());
    }

    @Test
    public void colourStrokeRevealsThePhotoAndSaveShowsItInTheEditor() {
        // The colour is sampled from the editor's decoded bitmap rather than a constant, because a
        // JPEG round trip can shift it.
        int red = editor.currentBitmap.getPixel(50, 50);
        stroke(10, 90, 50);
        assertEquals(red, painted(50, 50));
        // Row 10 lies far from the stroke on row 50, so it must still show the grey base.
        assertGrey(painted(50, 10));
        click(R.id.imageViewSaveSplash);
        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
        returnToEditor();
        Bitmap shown = ((BitmapDrawable) editor.photoView.getDrawable()).getBitmap();
        assertEquals(red, shown.getPixel(50, 50));
        assertGrey(shown.getPixel(50, 10));
    }

    @Test
    public void greyPaintsGreyBackPaletteColoursPaintTheirTintAndUndoGoesBackToThePreviousOne() {
        stroke(10, 90, 50);
        // In Gray mode a stroke over x 40 to 60 turns those pixels grey again, while x 20 keeps
        // the colour from the first stroke.
        click(R.id.relativeLayoutGray);
        stroke(40, 60, 50);
        assertGrey(painted(50, 50));
        assertEquals(editor.currentBitmap.getPixel(20, 50), painted(20, 50));
        int grey = painted(50, 10);
        click(R.id.relativeLayoutManual);
        pick(5); // #9C27B0
        pick(3); // #F44336
        stroke(10, 90, 20);
        // A tinted pixel is the grey level times the palette channel / 256; for example g = 128
        // gives a red channel of 128 * 244 / 256 = 122.
        int g = Color.red(grey);
        assertRgb(g * 244 / 256, g * 67 / 256, g * 54 / 256, painted(50, 20));
        click(R.id.relativeLayoutGray);
        // After Gray and Undo, the next stroke is expected in the tint picked before #F44336, as
        // the assertion below checks.
        click(R.id.imageViewUndo);
        stroke(10, 90, 80);
        assertRgb(g * 0x9C / 256, g * 0x27 / 256, g * 0xB0 / 256, painted(50, 80));
    }

    @Test
    public void barsSetWidthAndAlphaZoomPansFitAndResetRestoreCloseGivesNoResult() {
        int red = editor.currentBitmap.getPixel(50, 50);
        SplashLayout.sizeSeekBar.setProgress(0);
        SplashLayout.opacitySeekBar.setProgress(0);
        stroke(10, 90, 50);
        int grey = painted(50, 10);
        // At opacity 0 the revealed colour is blended in at 15 of 255; for example grey 100 and
        // red 250 give 100 + 150 * 15 / 255 = 108.
        int r = Color.red(grey) + (Color.red(red) - Color.red(grey)) * 15 / 255;
        assertRgb(r, Color.green(grey) * 240 / 255, Color.green(grey) * 240 / 255, painted(50, 50));
        // Row 55 keeps the plain grey, so a size-0 brush reaches less than 5 pixels from its line.
        assertEquals(grey, painted(50, 55));
        SplashLayout.sizeSeekBar.setProgress(100);
        SplashLayout.opacitySeekBar.setProgress(240);
        stroke(10, 90, 20);
        // With size 100 and opacity 240, a stroke on row 20 reveals the full colour as far down as
        // row 38.
        assertEquals(red, painted(50, 38));

        int at = shown(80, 50);
        // In zoom mode a drag pans the view instead of painting: no stroke points are added, row
        // 80 stays grey, and the screen pixel that showed photo (80, 50) is left empty.
        click(R.id.imageViewZoom);
        int points = SplashLayout.strokes.size();
        stroke(90, -90, 80);
        assertEquals(points, SplashLayout.strokes.size());
        assertEquals(grey, painted(50, 80));
        assertEquals(0, shown(80, 50));
        click(R.id.imageViewFit);
        // Fit must bring back exactly the rendering from before the zoom.
        assertEquals(at, shown(80, 50));
        stroke(10, 90, 80);
        assertEquals(red, painted(50, 80));
        // reach(20, 1) measures downward from row 20 and reach(80, -1) upward from row 80, so both
        // give the brush's half-width on the same scale.
        assertEquals(reach(20, 1, red), reach(80, -1, red), 1); // the bar's brush as wide as before Fit

        click(R.id.imageViewReset);
        // Reset drops the painted bitmap entirely, and the screen shows the grey photo again.
        assertNull(SplashLayout.drawingView.resultBitmap);
        assertGrey(shown(50, 80));

        Bitmap before = editor.currentBitmap;
        click(R.id.imageViewCloseSplash);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(splash).getResultCode());
        returnToEditor();
        // Close leaves the editor holding the very same bitmap object, not just an equal one.
        assertSame(before, editor.currentBitmap);
        // Once closed, the screen leaves nothing behind: no views in the statics, nothing on the looper.
        controller.destroy();
        assertNull(SplashLayout.drawingView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After three seconds of idling, the next scheduled time is expected to be ZERO, meaning
        // nothing is still queued on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
