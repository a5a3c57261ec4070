package com.zalraren.thelastedcamera.oppocamerastyle.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.karumi.dexter.DexterActivity;
import com.zalraren.thelastedcamera.oppocamerastyle.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PolishHomeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private PolishHomeActivity home;

    @Before
    public void setUp() throws Exception {
        Device.createProviders();
        home = Robolectric.buildActivity(PolishHomeActivity.class).setup().get();
    }

    /** n new photos in the media store. */
    private void gallery(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, i + ".jpg");
            Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Device.writeJpeg(app.getContentResolver().openOutputStream(uri), 40, 30);
        }
    }

    private <T extends Activity> T open(Class<T> type) {
        shadowOf(getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void tap(Activity picker, int position) {
        RecyclerView grid = picker.findViewById(R.id.recycler_view_photos);
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private void assertEditorShowsPhoto() {
        ImageView photo = open(PolishEditorActivity.class).findViewById(R.id.image_view_photo);
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertTrue(Color.red(shown.getPixel(20, 15)) > 200);
    }

    @Test
    public void editPhotoPicksOnePhotoAndOpensTheEditor() throws Exception {
        gallery(1);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        home.findViewById(R.id.relative_layout_edit_photo).performClick();
        tap(open(GridPickerActivity.class), 0);
        assertEditorShowsPhoto();
    }

    @Test
    public void collageNeedsTwoPhotosThenOpensTheCollage() throws Exception {
        gallery(3);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        home.findViewById(R.id.relative_layout_edit_collage).performClick();
        Intent intent = shadowOf(app).peekNextStartedActivity();
        assertEquals(9, intent.getIntExtra("KEY_LIMIT_MAX_IMAGE", 0));
        assertEquals(2, intent.getIntExtra("KEY_LIMIT_MIN_IMAGE", 0));
        GridPickerActivity picker = open(GridPickerActivity.class);
        tap(picker, 0);
        picker.findViewById(R.id.text_view_done).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("at least 2"));
        assertFalse(picker.isFinishing());
        tap(picker, 2);
        picker.findViewById(R.id.text_view_done).performClick();
        Intent collage = shadowOf(app).getNextStartedActivity();
        assertTrue(collage.getComponent().getClassName().endsWith(".activities.PolishCollageActivity"));
        List<String> paths = collage.getStringArrayListExtra("KEY_DATA_RESULT");
        assertEquals(2, paths.size());
        assertTrue(new File(paths.get(0)).exists() && new File(paths.get(1)).exists() && !paths.get(0).equals(paths.get(1)));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void tappingPastTheLimitShowsToast() throws Exception {
        gallery(3);
        Intent intent = new Intent(app, GridPickerActivity.class).putExtra("KEY_LIMIT_MAX_IMAGE", 2);
        GridPickerActivity picker = Robolectric.buildActivity(GridPickerActivity.class, intent).setup().get();
        for (int i = 0; i < 3; i++) {
            tap(picker, i);
        }
        assertTrue(ShadowToast.getTextOfLatestToast().contains("up to 2"));
        assertEquals("Select photos 2/2", ((TextView) picker.findViewById(R.id.text_view_title)).getText().toString());
    }

    @Test
    public void cameraCaptureOpensTheEditor() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        home.findViewById(R.id.relative_layout_edit_camera).performClick();
        Intent capture = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Device.writeJpeg(app.getContentResolver().openOutputStream(output), 40, 30);
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
        assertEditorShowsPhoto();
    }

    @Test
    public void settingsOpenAndDeniedPermissionOffersThem() {
        home.findViewById(R.id.imageViewSettings).performClick();
        TextView version = open(PolishSettingsActivity.class).findViewById(R.id.text_view_version);
        assertTrue(version.getText().toString().endsWith("1.0"));

        home.findViewById(R.id.relative_layout_edit_camera).performClick();
        open(DexterActivity.class).onRequestPermissionsResult(42, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void downloadedUpdateOffersRestart() {
        FakeAppUpdateManager manager = new FakeAppUpdateManager(home);
        home.appUpdateManager = manager;
        manager.registerListener(home.installStateListener);
        manager.setUpdateAvailable(2);
        manager.startUpdateFlowForResult(manager.getAppUpdateInfo().getResult(), 0, home, 17326);
        manager.userAcceptsUpdate();
        manager.downloadStarts();
        manager.downloadCompletes();
        shadowOf(getMainLooper()).idle();
        home.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertTrue(manager.isInstallSplashScreenVisible());
    }
}
