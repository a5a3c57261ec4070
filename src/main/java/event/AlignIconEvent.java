/*
 * Acts on release only: lifting the finger off this icon centres the handled sticker.
 */
package event;

import android.view.MotionEvent;

import editor.StickerView;

/** Moves the handled sticker to the centre of the view. */
public class AlignIconEvent implements StickerIconEvent {
    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        view.centerCurrentSticker();
    }
}
