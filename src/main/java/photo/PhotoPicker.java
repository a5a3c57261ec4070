/*
 * Prepares a camera capture. createCaptureIntent makes an empty JPEG file, remembers its path as
 * the sole selection and returns an intent telling the camera to write there through a content
 * URI. After the camera returns, getSelectedPhotos gives that path and clearSelectedPhotos forgets
 * it.
 */
package photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/** Camera capture: the camera app writes the photo to a new file of ours, shared through the FileProvider. */
public class PhotoPicker {

    public static final String AUTHORITY = "com.zalraren.thelastedcamera.oppocamerastyle.provider";
    private final Activity activity;
    private final ArrayList<String> selectedPhotos = new ArrayList<>();

    public PhotoPicker(Activity activity) {
        this.activity = activity;
    }

    public Intent createCaptureIntent() throws IOException {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Locale.ENGLISH keeps the timestamp's digits ASCII whatever the device language.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()) + "_";
        // createTempFile adds random characters after the prefix, so two captures in the same
        // second still get distinct files.
        File file = File.createTempFile(name, ".jpg", dir);
        selectedPhotos.clear();
        selectedPhotos.add(file.getAbsolutePath());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, AUTHORITY, file));
        // These grants let the camera app write the file behind the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /** A copy, so clearing the selection later leaves the list handed on untouched. */
    public ArrayList<String> getSelectedPhotos() {
        return new ArrayList<>(selectedPhotos);
    }

    public void clearSelectedPhotos() {
        selectedPhotos.clear();
    }
}
