package com.zalraren.thelastedcamera.oppocamerastyle.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PolishHomeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private PolishHomeActivity home;

    /** The device's media store, holding the photos in paths. */
    public static class Media extends ContentProvider {
        static List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : paths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        Device.createProviders();
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        home = Robolectric.buildActivity(PolishHomeActivity.class).setup().get();
    }

    private String photo(String name) throws IOException {
        File file = new File(app.getCacheDir(), name);
        Device.writeJpeg(new FileOutputStream(file), 40, 30);
        return file.getPath();
    }

    private <T extends Activity> T open(Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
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
        PolishEditorActivity editor = open(PolishEditorActivity.class);
        Bitmap shown = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.image_view_photo)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertTrue(Color.red(shown.getPixel(20, 15)) > 200);
    }

    @Test
    public void editPhotoPicksOnePhotoAndOpensTheEditor() throws Exception {
        Media.paths = Arrays.asList(photo("a.jpg"));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        home.findViewById(R.id.relative_layout_edit_photo).performClick();
        tap(open(GridPickerActivity.class), 0);
        assertEditorShowsPhoto();
    }

    @Test
    public void collageNeedsTwoPhotosThenOpensTheCollage() throws Exception {
        Media.paths = Arrays.asList(photo("a.jpg"), photo("b.jpg"), photo("c.jpg"));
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
        assertEquals(getClass().getPackage().getName() + ".PolishCollageActivity", collage.getComponent().getClassName());
        assertEquals(Arrays.asList(Media.paths.get(0), Media.paths.get(2)), collage.getStringArrayListExtra("KEY_DATA_RESULT"));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void tappingPastTheLimitShowsToast() throws Exception {
        Media.paths = Arrays.asList("/a.jpg", "/b.jpg", "/c.jpg");
        Intent intent = new Intent(app, GridPickerActivity.class).putExtra("KEY_LIMIT_MAX_IMAGE", 2);
        GridPickerActivity picker = Robolectric.buildActivity(GridPickerActivity.class, intent).setup().get();
        tap(picker, 0);
        tap(picker, 1);
        tap(picker, 2);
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
        PolishSettingsActivity settings = open(PolishSettingsActivity.class);
        assertTrue(((TextView) settings.findViewById(R.id.text_view_version)).getText().toString().endsWith("1.0"));

        home.findViewById(R.id.relative_layout_edit_camera).performClick();
        DexterActivity dexter = open(DexterActivity.class);
        dexter.onRequestPermissionsResult(42, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        shadowOf(app).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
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
        shadowOf(Looper.getMainLooper()).idle();
        View restart = home.findViewById(com.google.android.material.R.id.snackbar_action);
        assertNotNull(restart);
        restart.performClick();
        assertTrue(manager.isInstallSplashScreenVisible());
    }
}
