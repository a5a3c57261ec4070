/*
 * On release, passes the handled sticker to onStickerDoubleTapped, so editing shares the
 * double-tap path; does nothing without a listener or a handled sticker.
 */
package event;

import android.view.MotionEvent;

import editor.StickerView;

/** Asks for the handled sticker to be edited, as a double tap on it does. */
public class EditIconEvent implements StickerIconEvent {
    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        if (view.getOnStickerOperationListener() != null && view.getCurrentSticker() != null) {
            view.getOnStickerOperationListener().onStickerDoubleTapped(view.getCurrentSticker());
        }
    }
}
