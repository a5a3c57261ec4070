/*
 * Drives PolishCollageActivity end to end. Photos are written to the media store, and the grid
 * picker runs on them to produce the collage's start intent. The collage is built from that intent
 * and awaited until every area of its layout holds a piece. Tests then work tools, lists and
 * buttons and read results from the view tree, from a drawing of the collage view or from piece
 * bitmaps. JPEG round trips shift colours, so colour checks allow a tolerance.
 */
package com.zalraren.thelastedcamera.oppocamerastyle.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zalraren.thelastedcamera.oppocamerastyle.R;
import com.zalraren.thelastedcamera.oppocamerastyle.adapters.RecyclerTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

import editor.TextSticker;
import model.ToolType;
import utils.CollageLayouts;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PolishCollageActivityTest {
    private static final int RED = Color.RED, BLUE = Color.BLUE, GREEN = Color.GREEN;
    /**
     * Set by open. pick uses it as the calling activity when the picker is opened again for a
     * replacement.
     */
    private PolishCollageActivity activity;

    /** A photo in the media store: the colour fills its top left two thirds, the rest is white, so flips show. */
    private static void photo(int color) throws Exception {
        // The rectangle spans x 0..40 and y 0..26.67, two thirds of each side, so either flip
        // moves colour away from a corner.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColor(color);
        new Canvas(bitmap).drawRect(0, 0, 40, 80 / 3f, paint);
        ContentValues values = new ContentValues();
        // The name comes from the colour value, which keeps each photo's name distinct.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, color + ".jpg");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try (OutputStream out = resolver.openOutputStream(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        // Runs at most 1000 rounds of idle plus 10 ms. Unlike the Device helper, it fails the test
        // on timeout. The assignment keeps the last answer for the assertion.
        for (int i = 0; i < 1000 && !(ok = done.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(ok);
    }

    /** The grid picker on the media store's photos: every photo tapped, then Done (or the single pick). */
    private GridPickerActivity pick(Intent intent) {
        // Only created at first, so the calling activity can be set before start. It is set only
        // when a collage activity already exists; the first pick in open has none.
        ActivityController<GridPickerActivity> grid = Robolectric.buildActivity(GridPickerActivity.class, intent).create();
        if (activity != null) shadowOf(grid.get()).setCallingActivity(new ComponentName(activity, PolishCollageActivity.class));
        grid.start().resume().visible();
        RecyclerView photos = grid.get().findViewById(R.id.recycler_view_photos);
        // Walks the photos from last to first and stops once the picker finishes, as it does after
        // a single pick.
        for (int i = photos.getAdapter().getItemCount() - 1; i >= 0 && !grid.get().isFinishing(); i--) click(photos, i);
        if (!grid.get().isFinishing()) grid.get().findViewById(R.id.text_view_done).performClick();
        return grid.get();
    }

    /** Opens the collage the way the grid picker starts it, on layout (when given) and waits for its pieces. */
    private void open(List<grid.CollageLayout> layout, int... colors) throws Exception {
        Device.createProviders();
        for (int color : colors) photo(color);
        // With limits of 2 to 9 images, Done starts the collage.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GridPickerActivity.class)
                .putExtra(GridPickerActivity.KEY_LIMIT_MAX_IMAGE, 9).putExtra(GridPickerActivity.KEY_LIMIT_MIN_IMAGE, 2);
        Intent intent = shadowOf(pick(start)).getNextStartedActivity();
        ActivityController<PolishCollageActivity> controller = Robolectric.buildActivity(PolishCollageActivity.class, intent).create();
        activity = controller.get();
        // The layout is set after create but before start, replacing savedLayout with the first of
        // the given layouts.
        if (layout != null) {
            activity.savedLayout = layout.get(0);
            activity.collageView.setQueShotLayout(activity.savedLayout);
        }
        controller.start().resume().visible();
        // Pieces load in the background, so this waits until there is one grid per area of the
        // layout.
        waitFor(() -> activity.collageView.getQueShotGrids().size() == activity.savedLayout.getAreaCount());
    }

    private static void click(RecyclerView list, int position) {
        // Scrolling and idling first give the row a holder, and idling again lets the click take
        // effect.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tool(ToolType tool) {
        // The list position is the tool's ordinal minus 2; for example, ordinal 5 is position 3.
        click(activity.toolsRecycler, tool.ordinal() - 2);
    }

    private void pieceTool(int position) {
        click(activity.collageToolsRecycler, position);
    }

    /** A tap through the window at a point of the view given as fractions of its size. */
    private void tap(View view, float fx, float fy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + fx * view.getWidth(), y = at[1] + fy * view.getHeight();
        long t = SystemClock.uptimeMillis();
        // Window coordinates dispatched from the root view go through the normal touch path, with
        // DOWN and UP 10 ms apart.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The colour the collage shows at a point given as fractions of its size. */
    private int shown(float fx, float fy) {
        View view = activity.collageView;
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot.getPixel((int) (fx * view.getWidth()), (int) (fy * view.getHeight()));
    }

    private static boolean near(int expected, int actual) {
        // Each channel may differ by up to 23, which absorbs JPEG rounding.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 24
                && Math.abs(Color.green(expected) - Color.green(actual)) < 24 && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24;
    }

    private static void assertColor(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), near(expected, actual));
    }

    private Bitmap piece(int index) {
        return ((BitmapDrawable) activity.collageView.getQueShotGrids().get(index).getDrawable()).getBitmap();
    }

    @Test
    public void loadShowsThePhotosAndSaveWritesTheCollageWithEachStickerOnce() throws Exception {
        // Either photo may land on the left, so both orders are accepted; the right side must show
        // the other colour.
        open(null, RED, BLUE);
        int left = shown(0.25f, 0.5f);
        assertTrue(left == RED || left == BLUE);
        assertColor(left == RED ? BLUE : RED, shown(0.75f, 0.5f));
        Bitmap green = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        green.eraseColor(GREEN);
        activity.onStickerSelected(0, green);
        activity.collageView.getStickers().get(0).setAlpha(128);
        activity.findViewById(R.id.text_view_save).performClick();
        Intent[] share = new Intent[1];
        // Saving opens the share screen, so this waits until its intent is recorded.
        waitFor(() -> (share[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(PhotoShareActivity.class.getName(), share[0].getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeStream(new java.io.FileInputStream(share[0].getStringExtra("path")));
        // The saved image's longer side is 1920.
        assertEquals(1920, Math.max(saved.getWidth(), saved.getHeight()));
        // The quarter point lies inside the left piece.
        assertColor(left, saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 4));
        // The sticker covers the white border in the middle at half alpha: drawn once, half green.
        assertColor(Color.rgb(127, 255, 127), saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
    }

    @Test
    public void threePhotosOnFourAreasAreRepeated() throws Exception {
        open(CollageLayouts.getLayouts(4), RED, GREEN, BLUE);
        // With three photos on four areas, the fourth area reuses the first photo's bitmap, so
        // opposite quarters look alike.
        assertSame(piece(0), piece(3));
        assertEquals(shown(0.25f, 0.25f), shown(0.75f, 0.75f));
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void layoutBorderAndRatioChangeTheCollageBackRestoresSaveKeeps() throws Exception {
        open(null, RED, BLUE);
        View collage = activity.collageView;
        tool(ToolType.LAYER);
        // Layout 1 splits the collage into top and bottom, so area 0 ends at half height.
        click((RecyclerView) view(R.id.recycler_view_collage), 1);
        assertEquals(0.5f, activity.collageView.getQueShotLayout().getArea(0).bottom, 0.01f);
        assertNotEquals(shown(0.5f, 0.25f), shown(0.5f, 0.75f));
        view(R.id.linearLayoutBorder).performClick();
        ((SeekBar) view(R.id.seekbar_border)).setProgress(20);
        ((SeekBar) view(R.id.seekbar_radius)).setProgress(40);
        assertEquals(20f, activity.collageView.getCollagePadding(), 0f);
        // x 0.04 falls in the 20 padding, which shows the white background.
        assertEquals(Color.WHITE, shown(0.04f, 0.25f));
        // This point near the corner lies inside the piece's square corner but is cut off by
        // radius 40.
        assertEquals(Color.WHITE, shown(0.075f, 0.075f)); // the rounded corner
        assertNotEquals(Color.WHITE, shown(0.075f, 0.2f));
        view(R.id.linearLayoutRatio).performClick();
        // Ratio position 8 is 16:9.
        click((RecyclerView) view(R.id.recycler_view_ratio), 8);
        assertEquals(16f / 9, (float) collage.getWidth() / collage.getHeight(), 0.02f);
        // Back drops the unsaved layout, border and ratio, bringing back the left and right split,
        // padding 6 and a square view.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.5f, activity.collageView.getQueShotLayout().getArea(0).right, 0.01f);
        assertEquals(6f, activity.collageView.getCollagePadding(), 0f);
        assertEquals(collage.getWidth(), collage.getHeight());
        tool(ToolType.LAYER);
        click((RecyclerView) view(R.id.recycler_view_collage), 1);
        // Saving keeps the re-chosen layout as savedLayout, and the view holds that same object.
        view(R.id.imageViewSaveLayer).performClick();
        assertEquals(0.5f, activity.savedLayout.getArea(0).bottom, 0.01f);
        assertSame(activity.savedLayout, activity.collageView.getQueShotLayout());
    }

    @Test
    public void colourGradientAndBlurBecomeTheBackgroundBackRestoresSaveKeeps() throws Exception {
        open(null, RED, BLUE);
        View collage = activity.collageView;
        tool(ToolType.GRADIENT);
        // Colour position 1 is black.
        click((RecyclerView) view(R.id.recycler_view_color), 1);
        assertEquals(Color.BLACK, shown(0.01f, 0.01f));
        view(R.id.linearLayoutGradient).performClick();
        click((RecyclerView) view(R.id.recycler_view_gradient), 0);
        assertTrue(collage.getBackground() instanceof GradientDrawable);
        view(R.id.linearLayoutBlur).performClick();
        click((RecyclerView) view(R.id.recycler_view_blur), 0);
        // The blur is built in the background and ends up as a BitmapDrawable.
        waitFor(() -> collage.getBackground() instanceof BitmapDrawable);
        assertEquals(2, activity.collageView.getBackgroundResourceMode());
        activity.onBackPressed();
        // Back restores the white colour background.
        assertEquals(Color.WHITE, ((ColorDrawable) collage.getBackground()).getColor());
        tool(ToolType.GRADIENT);
        click((RecyclerView) view(R.id.recycler_view_color), 1);
        view(R.id.imageViewSavebackground).performClick();
        assertEquals(Color.BLACK, ((ColorDrawable) collage.getBackground()).getColor());
        // Saving stores the colour in backgroundState.
        assertEquals(Color.BLACK, activity.backgroundState.color);
    }

    @Test
    public void stickersFromTheTabsAndTextStickers() throws Exception {
        open(null, RED, BLUE);
        tool(ToolType.STICKER);
        RecyclerView tabs = (RecyclerView) view(R.id.recycler_tab_layout);
        ViewPager pager = (ViewPager) view(R.id.stickerViewpaper);
        assertEquals(15, tabs.getAdapter().getItemCount());
        pager.setCurrentItem(5);
        // Paging the pager moves the tab indicator.
        assertEquals(5, ((RecyclerTabLayout.Adapter<?>) tabs.getAdapter()).getCurrentIndicatorPosition());
        click(tabs, 3);
        // Tapping a tab moves the pager.
        assertEquals(3, pager.getCurrentItem());
        // The first page's list adds its first sticker.
        click((RecyclerView) pager.getChildAt(0), 0);
        assertEquals(1, activity.collageView.getStickers().size());
        assertEquals(View.VISIBLE, activity.addStickerButton.getVisibility());
        // A tap at 60 % of the alpha bar gives about 0.6 × 255 = 153.
        tap(activity.stickerAlphaSeekBar, 0.6f, 0.5f);
        assertEquals(153, activity.collageView.getStickers().get(0).getAlpha(), 10);
        activity.addStickerButton.performClick();
        activity.onBackPressed(); // the list closes, the panel stays
        assertEquals(View.VISIBLE, activity.stickerLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.addStickerButton.getVisibility());
        activity.onBackPressed();
        // The second back closes the panel and removes the unsaved sticker.
        assertTrue(activity.collageView.getStickers().isEmpty());

        tool(ToolType.TEXT);
        // The keyboard shown a second time lifts the editor by its height, not by the sum.
        java.lang.reflect.Method keyboard = PolishCollageActivity.class.getDeclaredMethod("onKeyboardHeightChanged", int.class);
        keyboard.setAccessible(true);
        // Heights 800, 0 and 800 must leave a padding of 800, not 1600.
        for (int height : new int[]{800, 0, 800}) keyboard.invoke(activity, height);
        assertEquals(800, activity.stickerEditor.getView().getPaddingBottom());
        ((EditText) activity.stickerEditor.getView().findViewById(R.id.editTextInput)).setText("Hi");
        activity.stickerEditor.getView().findViewById(R.id.textViewDone).performClick();
        assertTrue(activity.collageView.getStickers().get(0) instanceof TextSticker);
        Object first = activity.stickerEditor;
        // Two taps on the centred text sticker open a new editor instance and hide the sticker
        // while it is being edited.
        tap(activity.collageView, 0.5f, 0.5f);
        tap(activity.collageView, 0.5f, 0.5f);
        assertNotSame(first, activity.stickerEditor);
        assertFalse(activity.collageView.getStickers().get(0).isShow());
        ((EditText) activity.stickerEditor.getView().findViewById(R.id.editTextInput)).setText("");
        // Done with empty text shows the sticker again.
        activity.stickerEditor.getView().findViewById(R.id.textViewDone).performClick();
        assertTrue(activity.collageView.getStickers().get(0).isShow());
    }

    @Test
    public void wholeCollageFilterAppliesToEveryPieceAndBackRestores() throws Exception {
        open(null, RED, BLUE);
        // The original piece objects are kept for the identity checks below.
        Bitmap first = piece(0), second = piece(1);
        tool(ToolType.FILTER);
        waitFor(() -> view(R.id.constraint_layout_filter_layout).getVisibility() == View.VISIBLE);
        click((RecyclerView) view(R.id.recycler_view_filter), 11);
        waitFor(() -> piece(0) != first && piece(1) != second);
        // Filter 11 inverts colours; for example, red 0xFFFF0000 gives ~ 0x0000FFFF, cyan in the
        // channels near() compares.
        assertColor(~first.getPixel(0, 0), piece(0).getPixel(0, 0));
        assertColor(~second.getPixel(0, 0), piece(1).getPixel(0, 0));
        activity.onBackPressed();
        // Back puts back the very bitmaps the pieces had before.
        assertSame(first, piece(0));
        assertSame(second, piece(1));

        // A piece replaced after that is what the next filter works on, and a saved filter stays when stickers open.
        tap(activity.collageView, 0.25f, 0.5f);
        // The tap selects the left piece, and loading the second path replaces it.
        activity.loadImageFromPath(activity.imagePaths.get(1));
        waitFor(() -> piece(0) != first);
        Bitmap replaced = piece(0); // Robolectric's media store decodes it as a 100 x 100 stand-in
        activity.onBackPressed();
        tool(ToolType.FILTER);
        waitFor(() -> view(R.id.constraint_layout_filter_layout).getVisibility() == View.VISIBLE);
        click((RecyclerView) view(R.id.recycler_view_filter), 11);
        waitFor(() -> piece(1) != second);
        Bitmap filtered = piece(0);
        assertNotSame(replaced, filtered);
        // The filter works on the replacement piece and keeps its size.
        assertEquals(replaced.getWidth(), filtered.getWidth());
        assertEquals(replaced.getHeight(), filtered.getHeight());
        view(R.id.imageViewSaveFilter).performClick();
        tool(ToolType.STICKER);
        // After saving, opening the sticker tool keeps the filtered piece.
        assertSame(filtered, piece(0));
    }

    @Test
    public void pieceToolsChangeOnlyTheSelectedPiece() throws Exception {
        open(null, RED, BLUE);
        Bitmap other = piece(1);
        // A tap on the left quarter selects piece 0 and shows the per-piece tools.
        tap(activity.collageView, 0.25f, 0.5f);
        assertSame(activity.collageView.getQueShotGrids().get(0), activity.collageView.getQueShotGrid());
        assertEquals(View.VISIBLE, activity.collageToolsRecycler.getVisibility());
        assertNotEquals(Color.WHITE, piece(0).getPixel(0, 0));
        pieceTool(1);
        // Tool 1 flips horizontally, so the coloured top-left corner turns white.
        assertEquals(Color.WHITE, piece(0).getPixel(0, 0));
        pieceTool(2);
        // Tool 2 flips vertically, so the bottom-left corner shows white.
        assertEquals(Color.WHITE, piece(0).getPixel(0, piece(0).getHeight() - 1));
        pieceTool(3);
        // Tool 3 rotates the 60 x 40 photo, making it taller than it is wide.
        assertTrue(piece(0).getHeight() > piece(0).getWidth());
        Bitmap before = piece(0);
        pieceTool(4);
        // Tool 4 opens the crop dialog, which is found by its tag and saved unchanged.
        View crop = activity.getSupportFragmentManager().findFragmentByTag("CropFragment").getView();
        crop.findViewById(R.id.imageViewSaveCrop).performClick();
        waitFor(() -> piece(0) != before);
        Bitmap cropped = piece(0);
        pieceTool(5);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("FilterFragment") != null);
        View filter = activity.getSupportFragmentManager().findFragmentByTag("FilterFragment").getView();
        click((RecyclerView) filter.findViewById(R.id.recycler_view_filter_all), 11);
        // Gives the background filter time to post its preview before save.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        filter.findViewById(R.id.imageViewSaveFilter).performClick();
        waitFor(() -> piece(0) != cropped);
        assertColor(~cropped.getPixel(0, 0), piece(0).getPixel(0, 0));
        // Replace: the single pick in the grid picker goes back to this collage's selected piece.
        Bitmap filtered = piece(0);
        // Tool 0 starts the picker for a result; the new green photo makes a single pick possible,
        // and only the selected piece changes.
        pieceTool(0);
        photo(GREEN);
        pick(shadowOf(activity).getNextStartedActivityForResult().intent);
        waitFor(() -> piece(0) != filtered);
        assertSame(other, piece(1));
    }

    @Test
    public void backWhenIdleAsksCancelStaysDiscardCloses() throws Exception {
        open(null, RED, BLUE);
        // Back with nothing open shows a dialog: Cancel closes it and stays, and Discard finishes
        // the activity.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewCancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewDiscard).performClick();
        assertTrue(activity.isFinishing());
    }
}
