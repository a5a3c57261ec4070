/*
 * StickerView calls these in order: down, then moves, then up. Each does nothing by default, so an
 * icon overrides only the phases it uses.
 */
package event;

import android.view.MotionEvent;

import editor.StickerView;

/** What a sticker icon does with the touch that starts on it. */
public interface StickerIconEvent {
    default void onActionDown(StickerView view, MotionEvent event) {
    }

    default void onActionMove(StickerView view, MotionEvent event) {
    }

    default void onActionUp(StickerView view, MotionEvent event) {
    }
}
