/*
 * Lays out the text once, in the constructor, at 32 sp, with the layout as wide as the widest
 * line. The layout's size is reported as the sticker's size. draw applies the sticker's transform,
 * then paints with the stored colour, whose alpha is scaled by the sticker's alpha.
 */
package editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

import sticker.Sticker;

/** A sticker drawing a TextInfo's text, one line per typed line, centred. */
public class TextSticker extends Sticker {
    private final TextInfo textInfo;
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final StaticLayout layout;

    public TextSticker(Context context, TextInfo textInfo) {
        this.textInfo = textInfo;
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32,
                context.getResources().getDisplayMetrics()));
        // Starts at 1 so that empty text still gets a layout at least 1 px wide.
        float width = 1;
        for (String line : textInfo.getText().split("\n")) {
            width = Math.max(width, paint.measureText(line));
        }
        // As wide as the widest typed line, rounded up, so no line wraps or loses a fraction of a
        // pixel.
        layout = new StaticLayout(textInfo.getText(), paint, (int) Math.ceil(width),
                Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
    }

    public TextInfo getTextInfo() {
        return textInfo;
    }

    @Override
    public void draw(Canvas canvas) {
        int color = textInfo.getTextColor();
        paint.setColor(color);
        // Colour alpha 255 with sticker alpha 128 gives 128; colour alpha 128 with sticker alpha
        // 128 gives 64.
        paint.setAlpha(Color.alpha(color) * alpha / 255);
        // save and restore keep the sticker's transform from reaching anything drawn after it.
        canvas.save();
        applyTransform(canvas);
        layout.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getWidth() {
        return layout.getWidth();
    }

    @Override
    public int getHeight() {
        return layout.getHeight();
    }
}
