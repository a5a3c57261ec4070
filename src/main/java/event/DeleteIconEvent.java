/*
 * On release over the icon, removes the handled sticker and notifies the listener.
 */
package event;

import android.view.MotionEvent;

import editor.StickerView;

/** Removes the handled sticker. */
public class DeleteIconEvent implements StickerIconEvent {
    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        view.removeCurrentSticker();
    }
}
