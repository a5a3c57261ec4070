/*
 * Shared helpers for the editor dialog tests. They host each dialog on a freshly set-up
 * AppCompatActivity, run work queued on Robolectric's main looper, and poll for results that
 * background tasks post.
 */
package app.editor.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** The dialog tests' host activity and main looper. */
class Dialogs {

    static AppCompatActivity host() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    static void idle() {
        // Runs everything queued on the main looper now; queued posts do not run until this is
        // called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the dialog's own window ignores touches. */
    static boolean untouchable(DialogFragment dialog) {
        // Tests only the FLAG_NOT_TOUCHABLE bit of the window's layout flags.
        return (dialog.getDialog().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0;
    }

    /** The dialogs' tasks post their results to the main looper. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs at most 200 rounds of 10 ms, about 2 s. It returns quietly on timeout, so callers
        // assert afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }
}
