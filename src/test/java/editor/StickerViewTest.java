/*
 * These tests run StickerView in a 300x300 activity with four icons and a listener proxy that
 * records the name of every onSticker callback in order. Touches go straight to dispatchTouchEvent
 * with times 10 ms apart. Colours are read from createStickerBitmap, which renders all stickers. A
 * 40x40 sticker added to the view is expected to be centred at (150, 150), spanning 130 to 170 on
 * both axes. The tests locate icons by tapping its corners: gravity 0 at the top-left (130, 130),
 * 1 at the top-right (170, 130), and 3 at the bottom-right (170, 170).
 */
package editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.zalraren.thelastedcamera.oppocamerastyle.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import event.DeleteIconEvent;
import event.EditIconEvent;
import event.FlipIconEvent;
import event.ZoomIconEvent;
import sticker.DrawableSticker;
import sticker.Sticker;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {
    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private StickerView view;
    private long time;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new StickerView(activity, null);
        activity.setContentView(view, new FrameLayout.LayoutParams(300, 300));
        shadowOf(Looper.getMainLooper()).idle();
        view.setIcons(Arrays.asList(icon(0, "DELETE", new DeleteIconEvent()), icon(3, "SCALE", new ZoomIconEvent()),
                icon(1, "FLIP", new FlipIconEvent()), icon(1, "EDIT", new EditIconEvent())));
        // The handler appends a callback's name only when it starts with onSticker, and it returns
        // null in every case.
        view.setOnStickerOperationListener((StickerView.OnStickerOperationListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{StickerView.OnStickerOperationListener.class},
                (proxy, method, args) -> method.getName().startsWith("onSticker") && calls.add(method.getName()) ? null : null));
    }

    private StickerIcon icon(int gravity, String name, event.StickerIconEvent event) {
        // All four icons share one drawable and differ only in gravity, name and event.
        StickerIcon icon = new StickerIcon(ContextCompat.getDrawable(activity, R.drawable.ic_outline_close), gravity, name);
        icon.setIconEvent(event);
        return icon;
    }

    /** A 40x40 sticker, red on its left half and blue on its right. */
    private Sticker addRedBlue() {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // Columns 20 to 39 are repainted blue, so after centring, screen x 140 falls in red and x
        // 160 in blue.
        for (int x = 20; x < 40; x++) {
            for (int y = 0; y < 40; y++) {
                bitmap.setPixel(x, y, Color.BLUE);
            }
        }
        Sticker sticker = new DrawableSticker(new BitmapDrawable(activity.getResources(), bitmap));
        view.addSticker(sticker);
        return sticker;
    }

    private void touch(int action, float x, float y) {
        // Every event has down time 0 and an event time 10 ms after the previous one, so one drag
        // spans 30 ms and the next drag's down comes 10 ms after the last up.
        view.dispatchTouchEvent(MotionEvent.obtain(0, time += 10, action, x, y, 0));
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    private int pixel(int x, int y) {
        // Renders a new bitmap on each call; 0 means nothing is drawn at that pixel.
        return view.createStickerBitmap().getPixel(x, y);
    }

    @Test
    public void addedStickerIsDrawnInTheCentreAndHandled() {
        Sticker sticker = addRedBlue();
        assertEquals(Color.RED, pixel(140, 150));
        assertEquals(Color.BLUE, pixel(160, 150));
        assertEquals(0, pixel(100, 150));
        assertEquals(sticker, view.getCurrentSticker());
        assertEquals(Arrays.asList("onStickerAdded"), calls);
    }

    @Test
    public void dragMovesStickerAndTouchOutsideLetsGo() {
        Sticker sticker = addRedBlue();
        // Moving by (+50, -30) puts the centre at (200, 120), so the red half now spans x 180 to
        // 199 and the old spot at (140, 150) is empty.
        drag(150, 150, 200, 120);
        assertEquals(Color.RED, pixel(190, 120));
        assertEquals(0, pixel(140, 150));
        assertTrue(calls.contains("onStickerDragFinished"));
        touch(MotionEvent.ACTION_DOWN, 20, 20);
        assertEquals(null, view.getCurrentSticker());
        // A touch outside clears the current sticker but keeps it as the last one handled.
        assertEquals(sticker, view.getLastHandlingSticker());
        assertTrue(calls.contains("onStickerTouchedOutside"));
    }

    @Test
    public void deleteIconRemovesSticker() {
        addRedBlue();
        // A tap on the top-left corner hits the gravity-0 delete icon.
        drag(130, 130, 130, 130);
        assertTrue(view.getStickers().isEmpty());
        assertEquals(null, view.getCurrentSticker());
        assertTrue(calls.contains("onStickerDeleted"));
    }

    @Test
    public void zoomIconDragScalesAboutTheCentre() {
        Sticker sticker = addRedBlue();
        // Dragging the bottom-right scale icon from (170, 170) to (190, 190) doubles the half-size
        // from 20 to 40 while the centre stays at 150, so the sticker's (40, 40) corner maps to
        // (190, 190).
        drag(170, 170, 190, 190);
        PointF corner = sticker.mapPoint(40, 40);
        assertEquals(190, corner.x, 0.01);
        assertEquals(190, corner.y, 0.01);
        assertEquals(150, sticker.getMappedCenterPoint().x, 0.01);
        assertTrue(calls.contains("onStickerZoomFinished"));
    }

    @Test
    public void flipIconMirrorsSticker() {
        addRedBlue();
        // The top-right corner holds the flip icon, which mirrors the sticker so its blue half now
        // lies on the left.
        drag(170, 130, 170, 130);
        assertEquals(Color.BLUE, pixel(140, 150));
        assertEquals(Color.RED, pixel(160, 150));
        assertTrue(calls.contains("onStickerFlipped"));
    }

    @Test
    public void alphaChangesWhatIsDrawn() {
        addRedBlue().setAlpha(0);
        assertEquals(0, pixel(140, 150));
    }

    @Test
    public void doubleTapOrEditIconOnTextStickerAsksForEdit() {
        TextSticker text = new TextSticker(activity, new TextInfo("Hi", Color.WHITE));
        view.addSticker(text);
        drag(150, 150, 150, 150);
        drag(150, 150, 150, 150);
        // The two taps are 20 ms apart: the first is reported as a click and the second as a
        // double tap.
        assertEquals(Arrays.asList("onStickerAdded", "onStickerTouchedDown", "onStickerClicked",
                "onStickerTouchedDown", "onStickerDoubleTapped"), calls);
        PointF rightTop = text.mapPoint(text.getWidth(), 0);
        // Both flip and edit sit at gravity 1, the top-right; tapping there on a text sticker adds
        // one more double-tap callback and leaves the sticker unflipped.
        drag(rightTop.x, rightTop.y, rightTop.x, rightTop.y);
        assertEquals(6, calls.size());
        assertEquals("onStickerDoubleTapped", calls.get(5));
        assertTrue(!text.isFlipped());
    }

    @Test
    public void constrainedKeepsCentreInside() {
        view.setConstrained(true);
        Sticker sticker = addRedBlue();
        // A drag by (+450, -250) would carry the centre to (600, -100), but constrained mode
        // clamps it to the view's edge at (300, 0).
        drag(150, 150, 600, -100);
        assertEquals(300, sticker.getMappedCenterPoint().x, 0.01);
        assertEquals(0, sticker.getMappedCenterPoint().y, 0.01);
    }
}
