package app.editor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zalraren.thelastedcamera.oppocamerastyle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropFragmentTest {

    private final Bitmap[] cropped = new Bitmap[1];
    private CropFragment fragment;

    /** 200 x 100, each pixel coloured by its place: red = x, green = y. */
    private CropFragment show() {
        int[] pixels = new int[200 * 100];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = Color.rgb(i % 200, i / 200, 0);
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, 200, 100, Bitmap.Config.ARGB_8888);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        fragment = CropFragment.newInstance(activity, result -> cropped[0] = result, bitmap);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(bitmap, fragment.cropImageView.getImageBitmap());
        return fragment;
    }

    private void click(int id) {
        fragment.getView().findViewById(id).performClick();
    }

    private int pixel(int x, int y) {
        return fragment.cropImageView.getImageBitmap().getPixel(x, y);
    }

    private void tapRatio(int position) {
        RecyclerView ratios = fragment.getView().findViewById(R.id.recycler_view_ratio);
        shadowOf(Looper.getMainLooper()).idle();
        ratios.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void ratiosRotationsAndFlipsShapeTheCropThatSaveHandsBack() throws Exception {
        show();
        click(R.id.relativeLayouRotate90);
        assertEquals(100, fragment.cropImageView.getImageBitmap().getWidth());
        assertEquals(Color.rgb(0, 99, 0), pixel(0, 0));
        click(R.id.relativeLayoutRotate);
        assertEquals(Color.rgb(0, 0, 0), pixel(0, 0));
        click(R.id.relativeLayoutHFlip);
        assertEquals(Color.rgb(199, 0, 0), pixel(0, 0));
        click(R.id.relativeLayoutVFlip);
        assertEquals(Color.rgb(199, 99, 0), pixel(0, 0));

        tapRatio(3); // 5:4
        Bitmap wide = fragment.cropImageView.getCroppedBitmap();
        assertEquals(5f / 4, (float) wide.getWidth() / wide.getHeight(), 0.02f);
        tapRatio(0); // 10:10, free: the whole image again
        assertEquals(200, fragment.cropImageView.getCroppedBitmap().getWidth());
        tapRatio(1); // 1:1, centred
        click(R.id.imageViewSaveCrop);
        for (int i = 0; i < 200 && cropped[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(100, cropped[0].getWidth());
        assertEquals(100, cropped[0].getHeight());
        assertEquals(Color.rgb(149, 99, 0), cropped[0].getPixel(0, 0));
        assertFalse(fragment.isAdded());
    }

    @Test
    public void closeHandsNothingBack() {
        show();
        click(R.id.imageViewCloseCrop);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fragment.isAdded());
        assertNull(cropped[0]);
    }

    /** Drags on the crop view from one image point to another (the view fits the image inside 16 dp). */
    private void drag(float fromX, float fromY, float toX, float toY) {
        View view = fragment.cropImageView;
        float scale = Math.min((view.getWidth() - 32f) / 200, (view.getHeight() - 32f) / 100);
        float left = (view.getWidth() - 200 * scale) / 2;
        float top = (view.getHeight() - 100 * scale) / 2;
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            float x = left + (i == 0 ? fromX : toX) * scale;
            float y = top + (i == 0 ? fromY : toY) * scale;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], x, y, 0));
        }
    }

    private void assertFrame(int x, int y, int width, int height) {
        Bitmap frame = fragment.cropImageView.getCroppedBitmap();
        assertEquals(width, frame.getWidth());
        assertEquals(height, frame.getHeight());
        assertEquals(Color.rgb(x, y, 0), frame.getPixel(0, 0));
    }

    @Test
    public void theFrameStaysInsideTheImageWhenMovedOrResized() {
        show();
        tapRatio(1); // 1:1: x 50..150
        drag(100, 50, 1000, 1000);
        assertFrame(100, 0, 100, 100);
        drag(100, 0, 150, 50); // top-left corner inwards, ratio kept
        assertFrame(150, 50, 50, 50);
        drag(150, 50, -1000, -900);
        assertFrame(100, 0, 100, 100);
        tapRatio(0); // free
        drag(200, 100, 150, 90); // bottom-right corner, any shape
        assertFrame(0, 0, 150, 90);
        drag(150, 90, 1000, 1000);
        assertFrame(0, 0, 200, 100);
    }
}
