/*
 * Keeps an ordered list of stickers, drawn after the child views with later ones on top, and
 * tracks one handled sticker. A touch goes through onDown. It picks either an icon of the handled
 * sticker (mode ICON, which hands the gesture to that icon's StickerIconEvent) or the topmost
 * shown sticker under the finger (mode DRAG). Each move rebuilds the sticker's matrix from
 * downMatrix, the matrix saved at touch-down, so changes never compound. onUp turns a drag into
 * drag-finished, click or double-tap callbacks. Icon events call back into the public
 * current-sticker methods.
 */
package editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.zalraren.thelastedcamera.oppocamerastyle.R;

import java.util.ArrayList;
import java.util.List;

import sticker.Sticker;

/**
 * A layout that draws its stickers over its own content. Touching a sticker makes it the handled
 * one, which shows a frame and the icons at its corners; dragging moves it.
 */
public class StickerView extends FrameLayout {

    public interface OnStickerOperationListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerTouchedDown(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);

        void onStickerTouchedOutside();

        void onTouchDown(float x, float y);

        void onTouchMove(float x, float y);

        void onTouchUp(float x, float y);
    }

    /**
     * NONE: no sticker is being acted on. DRAG: the touched sticker follows the finger. ICON: an
     * icon's event owns the gesture.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ICON = 2;
    /**
     * Drawing order; later entries are drawn over earlier ones and are searched first on touch.
     */
    private final List<Sticker> stickers = new ArrayList<>();
    private final List<StickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A copy of the sticker's matrix at touch-down. Each move restarts from it and applies the
     * total change since touch-down.
     */
    private final Matrix downMatrix = new Matrix();
    /**
     * Both the drawn size and the hit radius of the corner icons.
     */
    private final float iconRadius;
    /**
     * A drag starts only once the finger is farther than this from the down point, so a slightly
     * shaky tap still counts as a click.
     */
    private final int touchSlop;
    private Sticker handlingSticker;
    /**
     * Never cleared by setHandlingSticker(null), so it still names the sticker after the view lets
     * go of it.
     */
    private Sticker lastHandlingSticker;
    /**
     * Together with lastClickTime, detects a second tap on the same sticker within the double-tap
     * timeout.
     */
    private Sticker lastClickedSticker;
    private long lastClickTime;
    private StickerIcon currentIcon;
    private OnStickerOperationListener listener;
    private boolean constrained;
    private int mode = NONE;
    /**
     * Set once the slop is passed and kept for the rest of the gesture, so coming back within the
     * slop still drags.
     */
    private boolean moved;
    private float downX;
    private float downY;
    /**
     * Distance and angle from the sticker's centre to the down point, the baselines for zooming
     * with an icon.
     */
    private float oldDistance;
    private float oldRotation;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        iconRadius = 14 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setColor(ContextCompat.getColor(context, R.color.mainColor));
        borderPaint.setStrokeWidth(2 * density);
    }

    /**
     * Copies the list, so later changes to the caller's list do not reach the view.
     */
    public void setIcons(List<StickerIcon> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    /** When true, a sticker's centre is kept inside the view. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    public OnStickerOperationListener getOnStickerOperationListener() {
        return listener;
    }

    /** The live list: changes to it change what the view holds. */
    public List<Sticker> getStickers() {
        return stickers;
    }

    /** Adds the sticker in the centre, at most half the view in size, as the handled one. */
    public void addSticker(Sticker sticker) {
        // Fits the sticker within half the view in each dimension and never enlarges it. For a
        // 1000×800 view and an 800×200 sticker: min(1, 500/800, 400/200) = 0.625. It uses the
        // view's size, so it expects to run after layout.
        float scale = Math.min(1f, Math.min(getWidth() / 2f / sticker.getWidth(), getHeight() / 2f / sticker.getHeight()));
        // setScale replaces whatever the matrix held before.
        sticker.getMatrix().setScale(scale, scale);
        // Offsets by half the leftover space to centre the sticker. In the example: (1000 − 500) /
        // 2 = 250 and (800 − 125) / 2 = 337.5.
        sticker.getMatrix().postTranslate((getWidth() - sticker.getWidth() * scale) / 2f,
                (getHeight() - sticker.getHeight() * scale) / 2f);
        stickers.add(sticker);
        setHandlingSticker(sticker);
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
    }

    public void setHandlingSticker(Sticker sticker) {
        handlingSticker = sticker;
        // null only clears the handled sticker; the last one is kept.
        if (sticker != null) {
            lastHandlingSticker = sticker;
        }
        invalidate();
    }

    public Sticker getCurrentSticker() {
        return handlingSticker;
    }

    /** The last sticker that was handled, kept when the view lets go of it. */
    public Sticker getLastHandlingSticker() {
        return lastHandlingSticker;
    }

    /**
     * Expects some sticker to have been handled before.
     */
    public void showLastHandlingSticker() {
        lastHandlingSticker.setShow(true);
        invalidate();
    }

    /** The shown stickers alone on a clear bitmap of the view's size. */
    public Bitmap createStickerBitmap() {
        // Only the stickers are drawn, without child views, frame or icons.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        drawStickers(new Canvas(bitmap));
        return bitmap;
    }

    public void removeCurrentSticker() {
        Sticker sticker = handlingSticker;
        // Removes the sticker from the list only; lastHandlingSticker may still refer to it, and
        // the listener receives it.
        stickers.remove(sticker);
        setHandlingSticker(null);
        if (listener != null) {
            listener.onStickerDeleted(sticker);
        }
    }

    public void flipCurrentSticker() {
        handlingSticker.setFlipped(!handlingSticker.isFlipped());
        invalidate();
        if (listener != null) {
            listener.onStickerFlipped(handlingSticker);
        }
    }

    public void centerCurrentSticker() {
        PointF center = handlingSticker.getMappedCenterPoint();
        // Moves the sticker so its mapped centre lands on the view's centre; scale and rotation
        // are untouched.
        handlingSticker.getMatrix().postTranslate(getWidth() / 2f - center.x, getHeight() / 2f - center.y);
        invalidate();
    }

    /** Scales and rotates the handled sticker about its centre as the touch moves from where it went down. */
    public void zoomAndRotateCurrentSticker(MotionEvent event) {
        // Scaling and rotating about the centre leave the centre in place, so the current centre
        // equals the one from touch-down.
        PointF center = handlingSticker.getMappedCenterPoint();
        // Ratio of the current to the down distance from the centre: down at 100 px and now at 150
        // px gives 1.5 times the size at touch-down.
        float scale = distance(center, event.getX(), event.getY()) / oldDistance;
        Matrix matrix = handlingSticker.getMatrix();
        // Restarting from downMatrix makes scale and angle totals since touch-down rather than
        // products of every move.
        matrix.set(downMatrix);
        matrix.postScale(scale, scale, center.x, center.y);
        // With screen y pointing down, moving the finger from 0° to 90° around the centre turns
        // the sticker 90° clockwise.
        matrix.postRotate(rotation(center, event.getX(), event.getY()) - oldRotation, center.x, center.y);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Stickers are drawn after the children, so they appear over them.
        drawStickers(canvas);
        if (handlingSticker != null && handlingSticker.isShow()) {
            PointF[] corners = corners(handlingSticker);
            // Corners are indexed left-top, right-top, left-bottom, right-bottom, so 0→1→3→2→0
            // walks the edge instead of crossing a diagonal.
            int[] outline = {0, 1, 3, 2, 0};
            for (int i = 0; i < 4; i++) {
                PointF from = corners[outline[i]];
                PointF to = corners[outline[i + 1]];
                canvas.drawLine(from.x, from.y, to.x, to.y, borderPaint);
            }
            for (StickerIcon icon : icons) {
                if (isIconShown(icon)) {
                    PointF point = corners[icon.getGravity()];
                    icon.draw(canvas, point.x, point.y, iconRadius);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true, so the view receives the whole gesture even when the touch misses
        // every sticker.
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onTouchDown(x, y);
                }
                onDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (listener != null) {
                    listener.onTouchMove(x, y);
                }
                // In ICON mode every move goes to the icon's event; for the zoom icon that is
                // zoomAndRotateCurrentSticker.
                if (mode == ICON) {
                    currentIcon.getIconEvent().onActionMove(this, event);
                } else if (mode == DRAG && (moved || distance(new PointF(downX, downY), x, y) > touchSlop)) {
                    moved = true;
                    handlingSticker.getMatrix().set(downMatrix);
                    // The sticker is translated by the total offset from the down point, applied
                    // to the saved matrix.
                    handlingSticker.getMatrix().postTranslate(x - downX, y - downY);
                    if (constrained) {
                        PointF center = handlingSticker.getMappedCenterPoint();
                        // Clamps the mapped centre into the view: a centre at x = −30 is shifted
                        // right by 30.
                        handlingSticker.getMatrix().postTranslate(Math.min(Math.max(center.x, 0), getWidth()) - center.x,
                                Math.min(Math.max(center.y, 0), getHeight()) - center.y);
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onTouchUp(x, y);
                }
                onUp(event);
                // The mode and icon are reset after onUp, so the next gesture starts fresh.
                mode = NONE;
                currentIcon = null;
                break;
            default:
        }
        return true;
    }

    private void onDown(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        moved = false;
        // Icons are tested before stickers, so a handle lying over another sticker wins.
        currentIcon = findIcon(downX, downY);
        if (currentIcon != null) {
            mode = ICON;
            // findIcon returns an icon only when a sticker is handled and shown, so
            // handlingSticker is set here.
            PointF center = handlingSticker.getMappedCenterPoint();
            downMatrix.set(handlingSticker.getMatrix());
            oldDistance = distance(center, downX, downY);
            oldRotation = rotation(center, downX, downY);
            currentIcon.getIconEvent().onActionDown(this, event);
            return;
        }
        Sticker touched = null;
        // Searches from the end, so the topmost shown sticker under the finger wins.
        for (int i = stickers.size() - 1; i >= 0 && touched == null; i--) {
            if (stickers.get(i).isShow() && stickers.get(i).contains(downX, downY)) {
                touched = stickers.get(i);
            }
        }
        // Touching empty space clears the handled sticker, which hides its frame and icons.
        setHandlingSticker(touched);
        if (touched != null) {
            mode = DRAG;
            downMatrix.set(touched.getMatrix());
            if (listener != null) {
                listener.onStickerTouchedDown(touched);
            }
        } else {
            mode = NONE;
            if (listener != null) {
                listener.onStickerTouchedOutside();
            }
        }
    }

    private void onUp(MotionEvent event) {
        if (mode == ICON) {
            currentIcon.getIconEvent().onActionUp(this, event);
        } else if (mode == DRAG && listener != null) {
            if (moved) {
                listener.onStickerDragFinished(handlingSticker);
            } else if (handlingSticker == lastClickedSticker
                    && event.getEventTime() - lastClickTime <= ViewConfiguration.getDoubleTapTimeout()) {
                lastClickedSticker = null;
                listener.onStickerDoubleTapped(handlingSticker);
            } else {
                lastClickedSticker = handlingSticker;
                lastClickTime = event.getEventTime();
                listener.onStickerClicked(handlingSticker);
            }
        }
    }

    private void drawStickers(Canvas canvas) {
        for (Sticker sticker : stickers) {
            if (sticker.isShow()) {
                sticker.draw(canvas);
            }
        }
    }

    /** The handled sticker's icon under (x, y); the one drawn last wins. */
    private StickerIcon findIcon(float x, float y) {
        // No icon can be hit when no sticker is handled or the handled one is hidden.
        if (handlingSticker == null || !handlingSticker.isShow()) {
            return null;
        }
        PointF[] corners = corners(handlingSticker);
        for (int i = icons.size() - 1; i >= 0; i--) {
            StickerIcon icon = icons.get(i);
            if (isIconShown(icon) && distance(corners[icon.getGravity()], x, y) <= iconRadius) {
                return icon;
            }
        }
        return null;
    }

    /** EDIT and FLIP share a corner: a text sticker gets EDIT, any other sticker FLIP. */
    private boolean isIconShown(StickerIcon icon) {
        // Names other than FLIP and EDIT are always shown. With no handled sticker, null is not a
        // TextSticker, so EDIT is hidden.
        return !(handlingSticker instanceof TextSticker ? "FLIP" : "EDIT").equals(icon.getName());
    }

    /** Left-top, right-top, left-bottom, right-bottom, matching the icons' gravity. */
    private static PointF[] corners(Sticker sticker) {
        PointF[] corners = new PointF[4];
        for (int i = 0; i < 4; i++) {
            // i % 2 chooses x (0 or the width) and i / 2 chooses y (0 or the height); i = 3 maps
            // (width, height), the right-bottom corner.
            corners[i] = sticker.mapPoint(i % 2 * sticker.getWidth(), i / 2 * sticker.getHeight());
        }
        return corners;
    }

    private static float distance(PointF from, float x, float y) {
        return (float) Math.hypot(x - from.x, y - from.y);
    }

    private static float rotation(PointF from, float x, float y) {
        // Degrees in the range −180 to 180; with screen y pointing down, a larger angle means
        // clockwise.
        return (float) Math.toDegrees(Math.atan2(y - from.y, x - from.x));
    }
}
