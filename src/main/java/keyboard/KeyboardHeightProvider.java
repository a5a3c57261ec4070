/*
 * Reports the soft keyboard's height through a zero-width, full-height popup whose window resizes
 * with the keyboard. onResume shows the popup once the content view has a window, and onPause
 * dismisses it. Every layout pass of the popup runs measure, which reports only changes, so the
 * observer hears each new height once.
 */
package keyboard;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Measures the soft keyboard while the screen is resumed: an invisible popup, as tall as the
 * screen, is resized by the keyboard, and the screen height less its visible bottom is the
 * keyboard's height. Each change is reported to the observer.
 */
public class KeyboardHeightProvider {

    public interface KeyboardHeightObserver {
        void onKeyboardHeightChanged(int height);
    }

    private final Activity activity;
    private final PopupWindow popup;
    private final View popupView;
    private KeyboardHeightObserver observer;
    /**
     * Starts at a value no measurement yields, so the first measure always reports, even a height
     * of 0.
     */
    private int lastHeight = Integer.MIN_VALUE;

    public KeyboardHeightProvider(Activity activity) {
        this.activity = activity;
        popupView = new View(activity);
        // Zero width keeps the popup from covering anything, while full height lets the keyboard
        // shrink it.
        popup = new PopupWindow(popupView, 0, ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // ADJUST_RESIZE makes the popup's window shrink above the keyboard instead of being
        // covered, which is the change measure reads.
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupView.getViewTreeObserver().addOnGlobalLayoutListener(() -> measure());
    }

    public void setKeyboardHeightObserver(KeyboardHeightObserver observer) {
        this.observer = observer;
    }

    /** Starts measuring once the screen's window is attached. */
    public void onResume() {
        View parent = activity.findViewById(android.R.id.content);
        parent.post(() -> {
            // Posting lets the window attach first. If it still has no token, nothing is shown and
            // nothing retries until the next onResume.
            if (!popup.isShowing() && parent.getWindowToken() != null) {
                popup.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
            }
        });
    }

    public void onPause() {
        popup.dismiss();
    }

    private void measure() {
        Point screen = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screen);
        Rect visible = new Rect();
        popupView.getWindowVisibleDisplayFrame(visible);
        // Example: a 2400 px tall screen whose visible frame ends at 1500 gives 900.
        int height = screen.y - visible.bottom;
        // lastHeight is updated even with no observer set, so a change seen before
        // setKeyboardHeightObserver is not replayed.
        if (height != lastHeight) {
            lastHeight = height;
            if (observer != null) {
                observer.onKeyboardHeightChanged(height);
            }
        }
    }
}
