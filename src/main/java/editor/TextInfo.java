/*
 * An immutable pair passed between the text editor and TextSticker; a change makes a new one.
 */
package editor;

/** A text sticker's content as the text editor sets it: the text and its colour. */
public class TextInfo {
    private final String text;
    private final int textColor;

    public TextInfo(String text, int textColor) {
        this.text = text;
        this.textColor = textColor;
    }

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }
}
