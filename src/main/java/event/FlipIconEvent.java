/*
 * On release, toggles the handled sticker's flipped flag and notifies the listener.
 */
package event;

import android.view.MotionEvent;

import editor.StickerView;

/** Mirrors the handled sticker left to right. */
public class FlipIconEvent implements StickerIconEvent {
    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        view.flipCurrentSticker();
    }
}
