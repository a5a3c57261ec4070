/*
 * Drives the home screen and the editor end to end under Robolectric with native graphics, so the
 * bitmaps hold real pixels. Each test starts from a fresh home activity with storage read
 * permission granted. It follows a button press through the started intents, the photo picker, the
 * editor or the settings screen, and checks what ends up shown or started. Helpers seed the media
 * store, tap grid or list items, and read the bitmap behind an ImageView. The editor field is set
 * only by the editor test, and openTool and save read it.
 */
package com.zalraren.thelastedcamera.oppocamerastyle.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.*;
import android.view.View;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.karumi.dexter.DexterActivity;
import com.zalraren.thelastedcamera.oppocamerastyle.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PolishHomeActivityTest {

    /**
     * The application whose shadow records granted permissions and the queue of started activities
     * that the tests read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private PolishHomeActivity home;
    private PolishEditorActivity editor;

    @Before
    public void setUp() throws Exception {
        Device.createProviders();
        // Only storage read is granted here, so the camera stays denied unless a test grants it,
        // which the settings test relies on.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        home = Robolectric.buildActivity(PolishHomeActivity.class).setup().get();
    }

    /** n new photos in the media store. */
    private void gallery(int n) throws Exception {
        // Each photo gets a display name from its index (0.jpg, 1.jpg, ...) and a 40x30 JPEG
        // written through the returned content URI, the size that assertEditorShowsPhoto checks.
        for (int i = 0; i < n; i++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, i + ".jpg");
            Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Device.writeJpeg(app.getContentResolver().openOutputStream(uri), 40, 30);
        }
    }

    private static void tap(Activity picker, int position) {
        RecyclerView grid = picker.findViewById(R.id.recycler_view_photos);
        // RecyclerView creates view holders only after a layout pass, so without measuring and
        // laying out at 480x800 findViewHolderForAdapterPosition would return null.
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private void assertEditorShowsPhoto() {
        // The editor must show the gallery's photo at its full 40-pixel width, with a red channel
        // above 200 at the centre pixel (20, 15).
        Bitmap shown = shown(Device.open(PolishEditorActivity.class).photoView);
        assertEquals(40, shown.getWidth());
        assertTrue(Color.red(shown.getPixel(20, 15)) > 200);
    }

    @Test
    public void editPhotoPicksOnePhotoAndOpensTheEditor() throws Exception {
        gallery(1);
        home.findViewById(R.id.relative_layout_edit_photo).performClick();
        tap(Device.open(GridPickerActivity.class), 0);
        assertEditorShowsPhoto();
    }

    @Test
    public void collageNeedsTwoPhotosThenOpensTheCollage() throws Exception {
        gallery(3);
        home.findViewById(R.id.relative_layout_edit_collage).performClick();
        Intent intent = shadowOf(app).peekNextStartedActivity();
        // The collage picker is asked for at least 2 and at most 9 images.
        assertEquals(9, intent.getIntExtra("KEY_LIMIT_MAX_IMAGE", 0));
        assertEquals(2, intent.getIntExtra("KEY_LIMIT_MIN_IMAGE", 0));
        GridPickerActivity picker = Device.open(GridPickerActivity.class);
        // One pick followed by Done must be refused: a toast asks for at least 2 and the picker
        // stays open.
        tap(picker, 0);
        picker.findViewById(R.id.text_view_done).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("at least 2"));
        assertFalse(picker.isFinishing());
        // Picking position 2 as the second photo gives two distinct paths, so the HashSet built
        // from the result keeps both.
        tap(picker, 2);
        picker.findViewById(R.id.text_view_done).performClick();
        Intent collage = shadowOf(app).getNextStartedActivity();
        assertEquals(PolishCollageActivity.class.getName(), collage.getComponent().getClassName());
        List<String> paths = collage.getStringArrayListExtra("KEY_DATA_RESULT");
        assertEquals(2, new HashSet<>(paths).size());
        assertTrue(new File(paths.get(1)).exists());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void cameraCaptureOpensTheEditor() throws Exception {
        // Granted here so the tap starts the capture intent directly instead of going through the
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        home.findViewById(R.id.relative_layout_edit_camera).performClick();
        Intent capture = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 40x30 JPEG to the output URI, as a camera app would, and then returns RESULT_OK
        // with no data, so the editor must read the photo from the URI it handed out.
        Device.writeJpeg(app.getContentResolver().openOutputStream(output), 40, 30);
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
        assertEditorShowsPhoto();
    }

    @Test
    public void settingsOpenAndDeniedPermissionOffersThem() {
        home.findViewById(R.id.imageViewSettings).performClick();
        TextView version = Device.open(PolishSettingsActivity.class).findViewById(R.id.text_view_version);
        assertTrue(version.getText().toString().endsWith("1.0"));

        // Camera permission was never granted in setUp, so this tap goes to the permission
        // activity, where the request is answered as denied.
        home.findViewById(R.id.relative_layout_edit_camera).performClick();
        Device.open(DexterActivity.class).onRequestPermissionsResult(42, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(getMainLooper()).idle();
        // Cleared so that the next started activity checked below can only come from the dialog's
        // positive button.
        shadowOf(app).clearNextStartedActivities();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void downloadedUpdateOffersRestart() {
        FakeAppUpdateManager manager = new FakeAppUpdateManager(home);
        // The fake replaces the activity's update manager and receives its install listener, so
        // download state changes reach the activity through that listener.
        home.appUpdateManager = manager;
        manager.registerListener(home.installStateListener);
        manager.setUpdateAvailable(2);
        // Starts the update flow with request code 17326, the same code passed to onActivityResult
        // two lines later.
        manager.startUpdateFlowForResult(manager.getAppUpdateInfo().getResult(), 0, home, 17326);
        manager.userAcceptsUpdate();
        home.onActivityResult(17326, Activity.RESULT_OK, null); // the flow's result carries no intent
        manager.downloadStarts();
        manager.downloadCompletes();
        // Idled so that the download-complete callback has posted its snackbar before the action
        // is clicked.
        shadowOf(getMainLooper()).idle();
        home.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // The fake shows the install splash once completing the update is requested, so this
        // proves the snackbar action triggers the install.
        assertTrue(manager.isInstallSplashScreenVisible());
    }

    private static Bitmap shown(ImageView view) {
        // Assumes the view holds a BitmapDrawable; any other drawable fails the cast.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Taps a tool in the row; the view of the dialog it opens. */
    private View openTool(int position) {
        ((RecyclerView) editor.findViewById(R.id.recycler_view_tools)).findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idled so the dialog fragment opened by the tool is attached; the last fragment in the
        // manager is taken to be that newest dialog.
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
        // Compares references, so only a new bitmap object counts as a change; the wait ends once
        // the editor swaps in the saved result.
        Device.waitFor(() -> shown(editor.photoView) != before);
        Bitmap after = shown(editor.photoView);
        assertNotSame(before, after);
        return after;
    }

    @Test
    public void editorToolsChangeThePhotoAndSaveSharesIt() throws Exception {
        File photo = new File(app.getCacheDir(), "p.jpg");
        Device.writeJpeg(new FileOutputStream(photo), 60, 40);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        Intent intent = new Intent(app, PolishEditorActivity.class)
                .putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(photo.getPath())));
        editor = Robolectric.buildActivity(PolishEditorActivity.class, intent).setup().get();
        // Worked: the file is 60x40, and EXIF orientation 6 means a quarter turn, so the editor
        // shows the photo 40 wide and 60 high.
        assertEquals(60, shown(editor.photoView).getHeight()); // turned upright by its EXIF orientation
        View crop = openTool(0);
        tapSecond(crop, R.id.recycler_view_ratio); // 1:1
        // Cropping the upright 40x60 photo to 1:1 leaves a 40x40 square.
        assertEquals(40, save(crop, R.id.imageViewSaveCrop).getWidth());
        View filter = openTool(1);
        ImageView preview = filter.findViewById(R.id.image_view_preview);
        Bitmap unfiltered = shown(preview);
        tapSecond(filter, R.id.recycler_view_filter_all); // mono
        // The preview changes apart from the editor's photo, so the test waits for the preview
        // before saving.
        Device.waitFor(() -> shown(preview) != unfiltered);
        int gray = save(filter, R.id.imageViewSaveFilter).getPixel(20, 20);
        // A mono result has equal red and blue channels at any pixel.
        assertEquals(Color.red(gray), Color.blue(gray));
        // The frame tool is only required to produce a new bitmap.
        save(openTool(2), R.id.imageViewSaveFrame);

        editor.findViewById(R.id.text_view_save).performClick();
        PhotoShareActivity share = Device.open(PhotoShareActivity.class);
        BitmapFactory.Options jpeg = new BitmapFactory.Options();
        BitmapFactory.decodeFile(share.getIntent().getStringExtra("path"), jpeg);
        assertEquals("image/jpeg", jpeg.outMimeType);
        // The saved JPEG must keep the size the editor shows after crop, filter and frame.
        assertEquals(shown(editor.photoView).getWidth(), jpeg.outWidth);
        assertNotNull(((ImageView) share.findViewById(R.id.image_view_preview)).getDrawable());
        share.findViewById(R.id.text_view_share).performClick();
        // The started intent wraps the send intent in EXTRA_INTENT, as a chooser does; the stream
        // must be a content URI, not a file path.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }
}
