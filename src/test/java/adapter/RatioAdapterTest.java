/*
 * Checks the two ratio lists by binding every position of a RatioAdapter and reading the text each
 * row shows. The crop list, built with false, must be "Free" followed by exactly the collage list,
 * built with true, in the same order.
 */
package adapter;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RatioAdapterTest {

    /**
     * One fresh holder is created per position under a throwaway FrameLayout parent. The row's
     * itemView is taken to be the TextView itself.
     */
    private List<String> labels(RatioAdapter adapter) {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RatioAdapter.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, i);
            labels.add(((TextView) holder.itemView).getText().toString());
        }
        return labels;
    }

    @Test
    public void theCropListPutsTheFreeEntryBeforeTheCollageRatios() {
        List<String> crop = labels(new RatioAdapter(false));
        List<String> collage = labels(new RatioAdapter(true));
        assertEquals("Free", crop.get(0));
        // Beyond the first entry, the two lists must match item for item and in order.
        assertEquals(collage, crop.subList(1, crop.size()));
        assertEquals("1:1", collage.get(0));
    }
}
