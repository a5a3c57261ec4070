/*
 * Holds one corner handle of a sticker: its drawable, its corner index, its name, and the
 * StickerIconEvent that acts on touches starting on it. StickerView uses the gravity to pick the
 * corner and the name to decide whether the icon is shown.
 */
package editor;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import event.StickerIconEvent;

/**
 * A handle drawn at one corner of the handled sticker. Gravity: 0 left-top, 1 right-top,
 * 2 left-bottom, 3 right-bottom.
 */
public class StickerIcon {
    private final Drawable drawable;
    private final int gravity;
    private final String name;
    private StickerIconEvent iconEvent;

    public StickerIcon(Drawable drawable, int gravity, String name) {
        this.drawable = drawable;
        this.gravity = gravity;
        this.name = name;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    public StickerIconEvent getIconEvent() {
        return iconEvent;
    }

    public int getGravity() {
        return gravity;
    }

    public String getName() {
        return name;
    }

    /** Draws the icon centred on (x, y). */
    public void draw(Canvas canvas, float x, float y, float radius) {
        // Bounds are set on every draw because the icon follows the sticker's corner. The bounds
        // form a square 2 × radius wide.
        drawable.setBounds((int) (x - radius), (int) (y - radius), (int) (x + radius), (int) (y + radius));
        drawable.draw(canvas);
    }
}
