/*
 * Builder for starting the gallery grid. photoCount becomes the maximum selection, the minimum is
 * fixed at 1, and showGif is passed through. The chosen photos come back to the caller's
 * onActivityResult under REQUEST_CODE.
 */
package picker;

import android.app.Activity;
import android.content.Intent;

import com.zalraren.thelastedcamera.oppocamerastyle.activities.GridPickerActivity;

/**
 * Opens the gallery grid (GridPickerActivity) for the given number of photos. It is started for a
 * result so the grid knows its caller (getCallingActivity). There is no camera tile and no preview
 * screen in the grid.
 */
public class ImagePicker {

    public static final int REQUEST_CODE = 233;
    /**
     * Defaults when no setter is called: up to nine photos, GIFs shown.
     */
    private int photoCount = 9;
    private boolean showGif = true;

    public static ImagePicker builder() {
        return new ImagePicker();
    }

    /**
     * Passed on unchanged as the grid's maximum.
     */
    public ImagePicker setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
        return this;
    }

    public ImagePicker setShowCamera(boolean showCamera) {
        return this;
    }

    public ImagePicker setShowGif(boolean showGif) {
        this.showGif = showGif;
        return this;
    }

    public ImagePicker setPreviewEnabled(boolean previewEnabled) {
        return this;
    }

    public void start(Activity activity) {
        Intent intent = new Intent(activity, GridPickerActivity.class);
        intent.putExtra(GridPickerActivity.KEY_LIMIT_MAX_IMAGE, photoCount);
        intent.putExtra(GridPickerActivity.KEY_LIMIT_MIN_IMAGE, 1);
        intent.putExtra(GridPickerActivity.KEY_SHOW_GIF, showGif);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
