/*
 * These tests open TextEditorFragment with show or showForEdit on a plain AppCompatActivity. They
 * register a listener that logs the returned TextInfo, or "back", into results, so each test
 * checks what reached the caller and in what order. open() idles the main looper so the fragment's
 * view exists before find() calls requireView().
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zalraren.thelastedcamera.oppocamerastyle.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import editor.TextInfo;

@RunWith(RobolectricTestRunner.class)
public class TextEditorFragmentTest {
    private final List<Object> results = new ArrayList<>();
    private AppCompatActivity activity;
    private TextEditorFragment editor;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private void open(TextEditorFragment fragment) {
        editor = fragment;
        editor.setOnTextEditorListener(new TextEditorFragment.TextEditorListener() {
            @Override
            public void onDone(TextInfo textInfo) {
                results.add(textInfo);
            }

            @Override
            public void onBackButton() {
                results.add("back");
            }
        });
        // Runs the pending fragment transaction; without this, requireView would have no view to
        // return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View find(int id) {
        return editor.requireView().findViewById(id);
    }

    private void click(int id) {
        find(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void doneReturnsTypedTextAndChosenColour() {
        open(TextEditorFragment.show(activity));
        ((EditText) find(R.id.editTextInput)).setText("Hello");
        RecyclerView colors = (RecyclerView) find(R.id.recyclerViewTextColor);
        // The colour list gets an explicit measure and layout so it creates item views; otherwise
        // getChildAt(3) would have nothing to return.
        colors.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), 100);
        colors.layout(0, 0, 400, 100);
        View swatch = colors.getChildAt(3);
        swatch.performClick();
        click(R.id.textViewDone);
        TextInfo info = (TextInfo) results.get(0);
        assertEquals("Hello", info.getText());
        // The expected colour is read from the clicked swatch's own background, so the test holds
        // whatever palette the adapter supplies.
        assertEquals(((ColorDrawable) swatch.findViewById(R.id.viewSwatch).getBackground()).getColor(), info.getTextColor());
        // Done passes the result and then removes the fragment.
        assertFalse(editor.isAdded());
    }

    @Test
    public void doneWithEmptyTextActsAsBack() {
        open(TextEditorFragment.show(activity));
        ((EditText) find(R.id.editTextInput)).setText("  ");
        click(R.id.textViewDone);
        assertEquals(Collections.singletonList("back"), results);
        assertFalse(editor.isAdded());
    }

    @Test
    public void editModeStartsWithGivenTextAndBackReports() {
        // In edit mode the input starts filled with the given text and shows it in the given
        // colour.
        open(TextEditorFragment.showForEdit(activity, new TextInfo("Old", Color.RED)));
        EditText input = (EditText) find(R.id.editTextInput);
        assertEquals("Old", input.getText().toString());
        assertEquals(Color.RED, input.getCurrentTextColor());
        click(R.id.textViewBack);
        assertEquals("back", results.get(0));
    }
}
