/*
 * Drives CropFragment on a 200 x 100 bitmap whose colour encodes each pixel's own coordinates.
 * Reading the top-left pixel of the shown or returned bitmap therefore tells which source pixel
 * ended up there after a rotation, flip or crop. Each test shows the dialog on a fresh host
 * activity from Dialogs, and the save callback stores its result in the cropped array. The helpers
 * click buttons by id, tap rows of the ratio list, drag on the crop view and compare frame sizes
 * and corners.
 */
package app.editor.fragments;

import static app.editor.fragments.Dialogs.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalraren.thelastedcamera.oppocamerastyle.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropFragmentTest {

    /**
     * A one-element array lets the callback lambda store its result; null means nothing was handed
     * back.
     */
    private final Bitmap[] cropped = new Bitmap[1];
    private CropFragment fragment;

    /** A 200 x 100 image, pixel red = x, green = y. */
    @Before
    public void show() {
        int[] pixels = new int[200 * 100];
        for (int i = 0; i < pixels.length; i++) {
            // i % 200 is x and i / 200 is y, both below 256, so each fits a colour channel; for
            // example i = 201 gives rgb(1, 1, 0).
            pixels[i] = Color.rgb(i % 200, i / 200, 0);
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, 200, 100, Bitmap.Config.ARGB_8888);
        fragment = CropFragment.newInstance(Dialogs.host(), result -> cropped[0] = result, bitmap);
        idle();
        // The crop view starts on the very bitmap that was passed in.
        assertEquals(bitmap, fragment.cropImageView.getImageBitmap());
    }

    private void click(int id) {
        fragment.getView().findViewById(id).performClick();
    }

    private void assertCorner(int x, int y) {
        assertEquals(Color.rgb(x, y, 0), fragment.cropImageView.getImageBitmap().getPixel(0, 0));
    }

    private void tapRatio(int position) {
        idle();
        RecyclerView ratios = fragment.getView().findViewById(R.id.recycler_view_ratio);
        // The looper is idled first so the list has laid out and bound the row; otherwise no
        // holder exists at that position.
        ratios.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private void assertFrame(int x, int y, int width, int height, Bitmap frame) {
        assertEquals(width, frame.getWidth());
        assertEquals(height, frame.getHeight());
        assertEquals(Color.rgb(x, y, 0), frame.getPixel(0, 0));
    }

    @Test
    public void ratiosRotationsAndFlipsShapeTheCropThatSaveHandsBack() throws Exception {
        // Each expected corner names the source pixel now at the top left. After the first
        // rotation it is (0, 99), and the second rotate button brings back (0, 0). The horizontal
        // flip then brings x = 199, and the vertical flip brings y = 99.
        click(R.id.relativeLayouRotate90);
        assertCorner(0, 99);
        click(R.id.relativeLayoutRotate);
        assertCorner(0, 0);
        click(R.id.relativeLayoutHFlip);
        assertCorner(199, 0);
        click(R.id.relativeLayoutVFlip);
        assertCorner(199, 99);

        // The largest 5:4 frame with the full height of 100 is 125 wide.
        tapRatio(3); // 5:4
        assertEquals(125, fragment.cropImageView.getCroppedBitmap().getWidth());
        tapRatio(0); // 10:10, free: the whole image
        assertEquals(200, fragment.cropImageView.getCroppedBitmap().getWidth());
        // A centred 1:1 frame is 100 x 100 at x 50..150. Because the image is now flipped both
        // ways, its top-left pixel comes from source x = 199 - 50 = 149 and y = 99.
        tapRatio(1); // 1:1, centred
        click(R.id.imageViewSaveCrop);
        // Saving runs off the main thread, so the looper is pumped until the callback fires.
        Dialogs.waitFor(() -> cropped[0] != null);
        assertFrame(149, 99, 100, 100, cropped[0]);
        // A successful save also dismisses the dialog.
        assertFalse(fragment.isAdded());
    }

    @Test
    public void closeHandsNothingBack() {
        click(R.id.imageViewCloseCrop);
        idle();
        assertFalse(fragment.isAdded());
        assertNull(cropped[0]);
    }

    @Test
    public void saveBlocksTheDialogsTouchesAndClosingMeanwhileHandsNothingBack() throws Exception {
        // While the save task runs, the dialog's window ignores touches. performClick still
        // reaches the close button because it calls the click listener directly.
        click(R.id.imageViewSaveCrop);
        assertTrue(Dialogs.untouchable(fragment));
        click(R.id.imageViewCloseCrop);
        // This commits the dismissal now, so the fragment is already removed when the task
        // finishes.
        fragment.getParentFragmentManager().executePendingTransactions();
        // A condition that never holds makes waitFor run its full 2 s, so the save task finishes
        // against a closed dialog and must not call back.
        Dialogs.waitFor(() -> false); // the task ends on the closed dialog
        assertFalse(fragment.isAdded());
        assertNull(cropped[0]);
    }

    /** Drags between image points (the view fits the image inside 16 dp); checks the frame. */
    private void drag(float fromX, float fromY, float toX, float toY, int x, int y, int width, int height) {
        View view = fragment.cropImageView;
        // Maps image coordinates to view pixels; 32 is the 16 on each side. For example, a 432 x
        // 232 view gives scale min(2, 2) = 2 and offsets of 16.
        float scale = Math.min((view.getWidth() - 32f) / 200, (view.getHeight() - 32f) / 100);
        float left = (view.getWidth() - 200 * scale) / 2;
        float top = (view.getHeight() - 100 * scale) / 2;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // DOWN lands on the from point, and MOVE and UP land on the to point.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i],
                    left + (i == 0 ? fromX : toX) * scale, top + (i == 0 ? fromY : toY) * scale, 0));
        }
        assertFrame(x, y, width, height, fragment.cropImageView.getCroppedBitmap());
    }

    @Test
    public void theFrameStaysInsideTheImageWhenMovedOrResized() {
        tapRatio(1); // 1:1: x 50..150
        // Grabbing the centre of the frame at x 50..150 and dragging it far out clamps it at x
        // 100, y 0, still 100 x 100.
        drag(100, 50, 1000, 1000, 100, 0, 100, 100);
        // The bottom-right corner stays at (200, 100) while the top-left corner moves to (150,
        // 50), leaving a 50 x 50 frame.
        drag(100, 0, 150, 50, 150, 50, 50, 50); // top-left corner inwards, ratio kept
        tapRatio(0); // free
        // Free mode starts from the whole 200 x 100 image, so moving its bottom-right corner to
        // (150, 90) leaves 150 x 90.
        drag(200, 100, 150, 90, 0, 0, 150, 90); // bottom-right corner, any shape
        // A corner dragged past the image stops at its edges, which restores the full 200 x 100.
        drag(150, 90, 1000, 1000, 0, 0, 200, 100);
    }
}
