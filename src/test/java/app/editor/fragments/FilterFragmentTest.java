/*
 * Shows FilterFragment for a solid red 40 x 30 bitmap with thumbnails from FilterNames, then taps
 * rows and inspects the preview. Each tap waits until the preview holds a different bitmap object,
 * because filtering finishes in the background. Save must hand back the exact bitmap on screen,
 * dismiss the dialog and empty the thumbnail list it was given.
 */
package app.editor.fragments;

import static app.editor.fragments.Dialogs.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalraren.thelastedcamera.oppocamerastyle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import data.FilterNames;
import utils.ImageFilters;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterFragmentTest {

    private FilterFragment fragment;
    private RecyclerView list;

    private Bitmap shown() {
        // The preview's drawable is cast to BitmapDrawable.
        return ((BitmapDrawable) fragment.previewView.getDrawable()).getBitmap();
    }

    private void tap(int position) throws InterruptedException {
        // Comparing by reference works because each new filter result is a new bitmap object.
        Bitmap before = shown();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Dialogs.waitFor(() -> shown() != before);
    }

    @Test
    public void eachTapFiltersTheOriginalAndSaveHandsBackWhatIsShown() throws Exception {
        Bitmap original = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        original.eraseColor(Color.RED);
        List<Bitmap> thumbnails = FilterNames.createThumbnails(original);
        Bitmap[] saved = new Bitmap[1];
        fragment = FilterFragment.newInstance(Dialogs.host(), bitmap -> saved[0] = bitmap, original, thumbnails);
        idle();

        list = fragment.getView().findViewById(R.id.recycler_view_filter_all);
        // There is one row per filter name.
        assertEquals(FilterNames.names.length, list.getAdapter().getItemCount());
        ImageView mono = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageViewFilter);
        // The row shows the same thumbnail object that was passed in.
        assertSame(thumbnails.get(1), ((BitmapDrawable) mono.getDrawable()).getBitmap());

        tap(1);
        // The filter at position 1 must give a grey pixel, with equal red and blue.
        int gray = shown().getPixel(0, 0);
        assertEquals(Color.red(gray), Color.blue(gray));
        tap(3); // sepia of the red original, not of the gray
        // Filters always start from the original: the preview must equal applying commands[3]
        // straight to the red bitmap.
        assertEquals(ImageFilters.applyFilter(original, FilterNames.commands[3]).getPixel(0, 0), shown().getPixel(0, 0));

        Bitmap onScreen = shown();
        fragment.getView().findViewById(R.id.imageViewSaveFilter).performClick();
        idle();
        assertSame(onScreen, saved[0]);
        assertFalse(fragment.isAdded());
        // The fragment empties the list of thumbnails it was given when it saves.
        assertTrue(thumbnails.isEmpty());
    }
}
