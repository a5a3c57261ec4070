/*
 * Exercises FrameFragment on a solid blue 100 x 80 image. The gradient and colour buttons switch
 * which list is visible, and a pick from either list sets the frame layout's background. A drag on
 * the seek bar sets one margin on all four sides of the image. Save hands back the image enlarged
 * by that margin and filled with the chosen background. A second test checks that closing during a
 * save dismisses the dialog without a result.
 */
package app.editor.fragments;

import static app.editor.fragments.Dialogs.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.zalraren.thelastedcamera.oppocamerastyle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameFragmentTest {

    private FrameFragment fragment;

    /**
     * A position of -1 clicks the view with that id; any other value clicks that adapter position
     * of the list with that id. The looper is idled so the click's effects land.
     */
    private void tap(int id, int position) {
        View view = fragment.getView().findViewById(id);
        if (position >= 0) {
            view = ((RecyclerView) view).findViewHolderForAdapterPosition(position).itemView;
        }
        view.performClick();
        idle();
    }

    @Test
    public void backgroundAndMarginFrameTheImageThatSaveHandsBack() throws Exception {
        Bitmap src = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.BLUE);
        Bitmap[] saved = new Bitmap[1];
        fragment = FrameFragment.newInstance(Dialogs.host(), bitmap -> saved[0] = bitmap, src, null);
        idle();

        assertEquals(View.GONE, fragment.gradientList.getVisibility());
        tap(R.id.relativeLayoutGradient, -1);
        assertEquals(View.GONE, fragment.colorList.getVisibility());
        tap(R.id.recyclerViewGradient, 0);
        assertTrue(fragment.frameLayout.getBackground() instanceof GradientDrawable);
        tap(R.id.relativeLayoutColor, -1);
        assertEquals(View.GONE, fragment.gradientList.getVisibility());
        tap(R.id.recyclerViewColor, 3);
        // Colour list position 3 is #F44336, so the background becomes a ColorDrawable of that
        // colour.
        int red = Color.parseColor("#F44336");
        assertEquals(red, ((ColorDrawable) fragment.frameLayout.getBackground()).getColor());

        View seekBar = fragment.getView().findViewById(R.id.seekbarOverlay);
        // Presses at x 200, then moves and lifts at x 120, all at y 10 in the seek bar's own
        // coordinates. The test needs only a positive margin, not a particular value.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 200}, {MotionEvent.ACTION_MOVE, 120}, {MotionEvent.ACTION_UP, 120}}) {
            seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], e[1], 10, 0));
        }
        idle();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fragment.frameImage.getLayoutParams();
        int margin = params.leftMargin;
        assertTrue(margin > 0);
        assertArrayEquals(new int[]{margin, margin, margin}, new int[]{params.topMargin, params.rightMargin, params.bottomMargin});

        tap(R.id.imageViewSaveFrame, -1);
        Dialogs.waitFor(() -> saved[0] != null);
        // For example, a margin of 12 gives a 124 x 104 result.
        assertEquals(100 + 2 * margin, saved[0].getWidth());
        assertEquals(80 + 2 * margin, saved[0].getHeight());
        // Pixel (1, 1) lies in the margin and shows the background. The image centre, shifted by
        // the margin, shows the blue image.
        assertEquals(red, saved[0].getPixel(1, 1));
        assertEquals(Color.BLUE, saved[0].getPixel(50 + margin, 40 + margin));
        assertFalse(fragment.isAdded());
    }

    @Test
    public void saveBlocksTheDialogsTouchesAndClosingMeanwhileHandsNothingBack() throws Exception {
        Bitmap[] saved = new Bitmap[1];
        fragment = FrameFragment.newInstance(Dialogs.host(), bitmap -> saved[0] = bitmap, Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888), null);
        idle();
        fragment.getView().findViewById(R.id.imageViewSaveFrame).performClick();
        // While the save task runs, the dialog's window ignores touches.
        assertTrue(Dialogs.untouchable(fragment));
        fragment.getView().findViewById(R.id.imageViewCloseFrame).performClick();
        fragment.getParentFragmentManager().executePendingTransactions();
        // The full 2 s wait lets the save finish against the closed dialog, which must not call
        // back.
        Dialogs.waitFor(() -> false); // the task ends on the closed dialog
        assertFalse(fragment.isAdded());
        assertNull(saved[0]);
    }
}
