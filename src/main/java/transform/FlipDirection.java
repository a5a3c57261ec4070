/*
 * The two mirror axes that ImageFlipper.flip can apply.
 */
package transform;

public enum FlipDirection {
    HORIZONTAL, VERTICAL
}
