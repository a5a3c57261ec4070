/*
 * Draws a collage on top of a sticker view. Layout areas are fractions of the view, turned into
 * pixels by pieceRect, and piece i always goes into area i. Each piece is clipped to a rounded
 * rect and scaled to cover it. Touches reach the stickers first. A touch that hits no sticker and
 * stays within the touch slop counts as a tap on the pieces: it selects the piece under it with a
 * fading-in outline and handle bars, or releases the selection. Padding, radius, flips and
 * rotation act on the layout or on the selected piece and redraw.
 */
package com.zalraren.thelastedcamera.oppocamerastyle.polish;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import editor.StickerView;
import grid.CollageGrid;
import grid.CollageLayout;
import ratio.RatioEvent;

/**
 * The collage: each piece is drawn centre-cropped into its layout area, inset by the padding and
 * rounded by the radius, with the view's background between them; the stickers lie on top. A tap
 * on a piece selects it, a tap on it again or off the pieces lets it go.
 */
public class PolishGridView extends StickerView {

    /**
     * Receives the newly selected piece and its index in the piece list.
     */
    public interface OnQueShotSelectedListener {
        void onQueShotSelected(CollageGrid grid, int index);
    }

    public interface OnQueShotUnSelectedListener {
        void onQueShotUnSelected();
    }

    /**
     * Order matters: a piece's index picks its layout area.
     */
    private final List<CollageGrid> grids = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Distance in pixels a finger may move before a touch stops counting as a tap.
     */
    private final int touchSlop;
    private CollageLayout layout;
    private CollageGrid handlingGrid;
    /**
     * The selection as it was when the finger went down. A tap on that same piece releases it.
     */
    private CollageGrid prevHandlingGrid;
    private OnQueShotSelectedListener selectedListener;
    private OnQueShotUnSelectedListener unSelectedListener;
    private boolean touchEnable = true;
    private boolean gridHandlingEnabled = true;
    private boolean needDrawLine;
    private boolean needDrawOuterLine;
    private int lineSize = 4;
    private int lineColor = Color.WHITE;
    private int selectedLineColor = Color.WHITE;
    private int handleBarColor = Color.WHITE;
    private int animateDuration = 300;
    /**
     * Animated from 0 to 255 on each new selection. Applied to the selected outline and the handle
     * bars.
     */
    private int outlineAlpha = 255;
    private RatioEvent aspectRatio;
    private int backgroundResourceMode;
    /**
     * Whether the current touch still counts as a tap on the pieces.
     */
    private boolean gridTap;
    private float downX;
    private float downY;

    public PolishGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Makes sure onDraw runs even if the parent class marked the view as not drawing itself.
        setWillNotDraw(false);
        linePaint.setStyle(Paint.Style.STROKE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The new layout takes over the current padding and corner radius. */
    public void setQueShotLayout(CollageLayout layout) {
        // The old values are copied before the swap. On the first call the new layout keeps its
        // own values.
        if (this.layout != null) {
            layout.setPadding(this.layout.getPadding());
            layout.setRadian(this.layout.getRadian());
        }
        this.layout = layout;
        // Pieces beyond the area count get no area and are neither drawn nor hit-tested. Example:
        // with 4 pieces in a 3-area layout, the fourth is kept hidden and comes back under a
        // layout with 4 or more areas.
        for (int i = 0; i < grids.size(); i++) {
            grids.get(i).setArea(i < layout.getAreaCount() ? layout.getArea(i) : null);
        }
        invalidate();
    }

    public CollageLayout getQueShotLayout() {
        return layout;
    }

    /** Puts the pieces, in their order, into the new layout's areas. */
    public void updateLayout(CollageLayout layout) {
        setQueShotLayout(layout);
    }

    /**
     * Needs a layout set first. The index is the current count, so the third piece added takes
     * area 2.
     */
    public void addPiece(Bitmap bitmap) {
        int index = grids.size();
        grids.add(new CollageGrid(index < layout.getAreaCount() ? layout.getArea(index) : null,
                new BitmapDrawable(getResources(), bitmap)));
        invalidate();
    }

    public void addPieces(List<Bitmap> bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            addPiece(bitmap);
        }
    }

    /**
     * Returns the list itself, so changes to it change what is drawn and hit-tested.
     */
    public List<CollageGrid> getQueShotGrids() {
        return grids;
    }

    /** The selected piece, or null. */
    public CollageGrid getQueShotGrid() {
        return handlingGrid;
    }

    /**
     * No listener is called and no fade-in starts; the outline keeps its current alpha.
     */
    public void setQueShotGrid(CollageGrid grid) {
        handlingGrid = grid;
        invalidate();
    }

    public void setPrevHandlingQueShotGrid(CollageGrid grid) {
        prevHandlingGrid = grid;
    }

    /** The selected piece shows the bitmap from now on. */
    public void replaceGridBitmap(Bitmap bitmap, String path) {
        // Does nothing when no piece is selected or the bitmap is null.
        if (handlingGrid != null && bitmap != null) {
            handlingGrid.setDrawable(new BitmapDrawable(getResources(), bitmap));
            invalidate();
        }
    }

    public void flipHorizontally() {
        transformPiece(new Matrix(), -1f, 1f, 0);
    }

    public void flipVertically() {
        transformPiece(new Matrix(), 1f, -1f, 0);
    }

    public void rotate(int degrees) {
        transformPiece(new Matrix(), 1f, 1f, degrees);
    }

    /**
     * Only pieces backed by a BitmapDrawable can be transformed. Scale, then rotation, act about
     * the origin. createBitmap moves the result back into positive coordinates, so a 400 x 300
     * piece flips to 400 x 300 and turns 90 degrees to 300 x 400, and the result is a new
     * full-size bitmap each time.
     */
    private void transformPiece(Matrix matrix, float scaleX, float scaleY, int degrees) {
        if (handlingGrid == null || !(handlingGrid.getDrawable() instanceof BitmapDrawable)) {
            return;
        }
        Bitmap source = ((BitmapDrawable) handlingGrid.getDrawable()).getBitmap();
        matrix.setScale(scaleX, scaleY);
        matrix.postRotate(degrees);
        replaceGridBitmap(Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true), "");
    }

    /**
     * Padding in view pixels, taken off each side of every area by pieceRect.
     */
    public void setCollagePadding(float padding) {
        layout.setPadding(padding);
        invalidate();
    }

    public float getCollagePadding() {
        return layout.getPadding();
    }

    /**
     * Corner radius in view pixels, used by both the clip and the outlines.
     */
    public void setCollageRadian(float radian) {
        layout.setRadian(radian);
        invalidate();
    }

    public float getCollageRadian() {
        return layout.getRadian();
    }

    public void setAspectRatio(RatioEvent aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public RatioEvent getAspectRatio() {
        return aspectRatio;
    }

    /** 0 a colour, 1 a drawable or resource, 2 a blurred piece: what the background currently is. */
    public void setBackgroundResourceMode(int mode) {
        backgroundResourceMode = mode;
    }

    public int getBackgroundResourceMode() {
        return backgroundResourceMode;
    }

    /** Drops the pieces and the selection. */
    public void reset() {
        grids.clear();
        handlingGrid = null;
        prevHandlingGrid = null;
        invalidate();
    }

    /** With false, taps no longer select pieces; stickers are still handled. */
    public void setTouchEnable(boolean touchEnable) {
        this.touchEnable = touchEnable;
    }

    /**
     * Both this and touchEnable must be true for taps to select pieces.
     */
    public void setGridHandlingEnabled(boolean gridHandlingEnabled) {
        this.gridHandlingEnabled = gridHandlingEnabled;
    }

    public void setNeedDrawLine(boolean needDrawLine) {
        this.needDrawLine = needDrawLine;
        invalidate();
    }

    public void setNeedDrawOuterLine(boolean needDrawOuterLine) {
        this.needDrawOuterLine = needDrawOuterLine;
        invalidate();
    }

    public void setLineSize(int lineSize) {
        this.lineSize = lineSize;
        invalidate();
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        invalidate();
    }

    public void setSelectedLineColor(int selectedLineColor) {
        this.selectedLineColor = selectedLineColor;
        invalidate();
    }

    public void setHandleBarColor(int handleBarColor) {
        this.handleBarColor = handleBarColor;
        invalidate();
    }

    /** How long the outline of a newly selected piece takes to fade in, in milliseconds. */
    public void setAnimateDuration(int animateDuration) {
        this.animateDuration = animateDuration;
    }

    public void setOnQueShotSelectedListener(OnQueShotSelectedListener listener) {
        selectedListener = listener;
    }

    public void setOnQueShotUnSelectedListener(OnQueShotUnSelectedListener listener) {
        unSelectedListener = listener;
    }

    /** The piece's area in view pixels, inset by the padding; null when it has no area. */
    private RectF pieceRect(CollageGrid grid) {
        RectF area = grid.getArea();
        if (area == null) {
            return null;
        }
        float padding = layout.getPadding();
        return new RectF(area.left * getWidth() + padding, area.top * getHeight() + padding,
                area.right * getWidth() - padding, area.bottom * getHeight() - padding);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radian = layout == null ? 0 : layout.getRadian();
        for (CollageGrid grid : grids) {
            RectF rect = pieceRect(grid);
            Drawable drawable = grid.getDrawable();
            if (rect == null || rect.isEmpty() || drawable == null) {
                continue;
            }
            // The larger ratio makes the drawable cover the whole rect. Example: 1000 x 500 into
            // 480 x 780 scales by 1.56 to 1560 x 780, centred, and the clip cuts 540 pixels off
            // each side.
            float scale = Math.max(rect.width() / drawable.getIntrinsicWidth(), rect.height() / drawable.getIntrinsicHeight());
            float width = drawable.getIntrinsicWidth() * scale;
            float height = drawable.getIntrinsicHeight() * scale;
            Path clip = new Path();
            clip.addRoundRect(rect, radian, radian, Path.Direction.CW);
            // Save and restore keep each piece's rounded clip from affecting the next piece or the
            // outlines.
            canvas.save();
            canvas.clipPath(clip);
            drawable.setBounds(Math.round(rect.centerX() - width / 2), Math.round(rect.centerY() - height / 2),
                    Math.round(rect.centerX() + width / 2), Math.round(rect.centerY() + height / 2));
            drawable.draw(canvas);
            canvas.restore();
            if (needDrawLine) {
                drawOutline(canvas, rect, lineColor, 255);
            }
        }
        // The outer line runs along the view's own edge, not the pieces' edges.
        if (needDrawOuterLine) {
            drawOutline(canvas, new RectF(0, 0, getWidth(), getHeight()), lineColor, 255);
        }
        // Drawn after every piece and line, so the selection stays on top.
        RectF selected = handlingGrid == null ? null : pieceRect(handlingGrid);
        if (selected != null) {
            drawOutline(canvas, selected, selectedLineColor, outlineAlpha);
            drawHandleBars(canvas, selected);
        }
    }

    private void drawOutline(Canvas canvas, RectF rect, int color, int alpha) {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineSize);
        linePaint.setColor(color);
        // setColor also sets alpha, so the fade is applied after it. Example: outlineAlpha 128
        // with a colour of alpha 128 gives 64.
        linePaint.setAlpha(alpha * Color.alpha(color) / 255);
        canvas.drawRoundRect(rect, layout.getRadian(), layout.getRadian(), linePaint);
    }

    /** A short bar in the middle of each side of the selected piece. */
    private void drawHandleBars(Canvas canvas, RectF rect) {
        // Bars are twice as thick as the outline.
        linePaint.setStrokeWidth(lineSize * 2);
        linePaint.setColor(handleBarColor);
        linePaint.setAlpha(outlineAlpha * Color.alpha(handleBarColor) / 255);
        // Each bar is a quarter of the shorter side long. A 480 x 780 piece gets bars of 120
        // pixels.
        float half = Math.min(rect.width(), rect.height()) / 8;
        canvas.drawLine(rect.centerX() - half, rect.top, rect.centerX() + half, rect.top, linePaint);
        canvas.drawLine(rect.centerX() - half, rect.bottom, rect.centerX() + half, rect.bottom, linePaint);
        canvas.drawLine(rect.left, rect.centerY() - half, rect.left, rect.centerY() + half, linePaint);
        canvas.drawLine(rect.right, rect.centerY() - half, rect.right, rect.centerY() + half, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stickers get the event first. Their result is returned unchanged, so piece handling
        // never changes whether the event counts as consumed.
        boolean handled = super.onTouchEvent(event);
        // A tap that was pending is dropped when handling is switched off mid-touch.
        if (!touchEnable || !gridHandlingEnabled) {
            gridTap = false;
            return handled;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch that found no sticker (nor an icon of one) may be a tap on a piece.
                gridTap = getCurrentSticker() == null;
                downX = event.getX();
                downY = event.getY();
                // Captured here so onGridTap can tell a tap on the piece that was already
                // selected.
                prevHandlingGrid = handlingGrid;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: with a slop of 24 pixels, drifting 30 pixels from the down point turns
                // the touch into a drag.
                if (Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    gridTap = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (gridTap) {
                    onGridTap(event.getX(), event.getY());
                }
                gridTap = false;
                break;
            default:
        }
        return handled;
    }

    private void onGridTap(float x, float y) {
        int index = -1;
        // The first piece in list order that contains the point wins, and the loop stops there.
        for (int i = 0; i < grids.size() && index < 0; i++) {
            RectF rect = pieceRect(grids.get(i));
            if (rect != null && rect.contains(x, y)) {
                index = i;
            }
        }
        // A tap off every piece, or on the piece selected at touch-down, releases the selection.
        // The listener is only called if something was selected.
        if (index < 0 || grids.get(index) == prevHandlingGrid) {
            if (handlingGrid != null) {
                setQueShotGrid(null);
                if (unSelectedListener != null) {
                    unSelectedListener.onQueShotUnSelected();
                }
            }
            return;
        }
        setQueShotGrid(grids.get(index));
        // The outline fades in from transparent over animateDuration milliseconds, redrawing on
        // each frame.
        ValueAnimator fadeIn = ValueAnimator.ofInt(0, 255).setDuration(animateDuration);
        fadeIn.addUpdateListener(animation -> {
            outlineAlpha = (int) animation.getAnimatedValue();
            invalidate();
        });
        fadeIn.start();
        // Called after the selection is set, so handlingGrid is already the new piece.
        if (selectedListener != null) {
            selectedListener.onQueShotSelected(handlingGrid, index);
        }
    }
}
