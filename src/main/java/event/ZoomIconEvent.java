/*
 * Each move rescales and rotates the sticker from its matrix at touch-down. The release tells the
 * listener the zoom finished, when a sticker is handled.
 */
package event;

import android.view.MotionEvent;

import editor.StickerView;

/** Dragging scales and rotates the handled sticker about its centre. */
public class ZoomIconEvent implements StickerIconEvent {
    @Override
    public void onActionMove(StickerView view, MotionEvent event) {
        view.zoomAndRotateCurrentSticker(event);
    }

    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        if (view.getOnStickerOperationListener() != null && view.getCurrentSticker() != null) {
            view.getOnStickerOperationListener().onStickerZoomFinished(view.getCurrentSticker());
        }
    }
}
