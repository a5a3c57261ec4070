/*
 * Carries an aspect ratio. getRatio divides as float, so 16:9 gives about 1.78, and a zero height
 * with a nonzero width gives infinity instead of throwing.
 */
package ratio;

/** An aspect ratio width:height. */
public class RatioEvent {

    private final int width;
    private final int height;

    public RatioEvent(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getRatio() {
        return (float) width / height;
    }
}
