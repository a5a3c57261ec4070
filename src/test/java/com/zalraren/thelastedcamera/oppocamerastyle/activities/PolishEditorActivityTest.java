package com.zalraren.thelastedcamera.oppocamerastyle.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zalraren.thelastedcamera.oppocamerastyle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import utils.DpUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PolishEditorActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private PolishEditorActivity editor;

    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** Opens the tool at position in the row; its dialog's view. */
    private View openTool(int position) {
        ((RecyclerView) editor.findViewById(R.id.recycler_view_tools)).findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(getMainLooper()).idle();
        List<Fragment> dialogs = editor.getSupportFragmentManager().getFragments();
        return dialogs.get(dialogs.size() - 1).getView();
    }

    private static void tapSecond(View dialog, int listId) {
        ((RecyclerView) dialog.findViewById(listId)).findViewHolderForAdapterPosition(1).itemView.performClick();
    }

    /** Saves the dialog; the photo the editor then shows. */
    private Bitmap save(View dialog, int saveId) throws InterruptedException {
        Bitmap before = shown(editor.photoView);
        dialog.findViewById(saveId).performClick();
        waitFor(() -> shown(editor.photoView) != before);
        assertNotSame(before, shown(editor.photoView));
        return shown(editor.photoView);
    }

    @Test
    public void toolsChangeThePhotoAndSaveSharesIt() throws Exception {
        Device.createProviders();
        File photo = new File(app.getCacheDir(), "p.jpg");
        Device.writeJpeg(new FileOutputStream(photo), 60, 40);
        Intent intent = new Intent(app, PolishEditorActivity.class)
                .putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Collections.singletonList(photo.getPath())));
        editor = Robolectric.buildActivity(PolishEditorActivity.class, intent).setup().get();
        View crop = openTool(0);
        tapSecond(crop, R.id.recycler_view_ratio); // 1:1
        assertEquals(40, save(crop, R.id.imageViewSaveCrop).getWidth());
        View filter = openTool(1);
        ImageView preview = filter.findViewById(R.id.image_view_preview);
        Bitmap unfiltered = shown(preview);
        tapSecond(filter, R.id.recycler_view_filter_all); // mono
        waitFor(() -> shown(preview) != unfiltered);
        int gray = save(filter, R.id.imageViewSaveFilter).getPixel(20, 20);
        assertEquals(Color.red(gray), Color.blue(gray));
        save(openTool(2), R.id.imageViewSaveFrame);

        editor.findViewById(R.id.text_view_save).performClick();
        Intent saved = shadowOf(app).getNextStartedActivity();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getStringExtra("path"), options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(shown(editor.photoView).getWidth(), options.outWidth);
        PhotoShareActivity share = Robolectric.buildActivity(PhotoShareActivity.class, saved).setup().get();
        assertNotNull(((ImageView) share.findViewById(R.id.image_view_preview)).getDrawable());
        share.findViewById(R.id.text_view_share).performClick();
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void exifOrientationTurnsThePhotoUpright() {
        Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.RED);
        Bitmap turned = DpUtils.rotateBitmap(bitmap, 6);
        assertEquals(2, turned.getWidth());
        assertEquals(Color.RED, turned.getPixel(1, 0));
        assertEquals(Color.RED, DpUtils.rotateBitmap(bitmap, 8).getPixel(0, 3));
        assertSame(bitmap, DpUtils.rotateBitmap(bitmap, 1));
    }
}
