/*
 * Loads the first path in the SELECTED_PHOTOS extra, scaled down and turned upright, and shows it
 * as the photo being edited. Every tool receives currentBitmap. Crop, filter and frame answer
 * through the listener callbacks. Splash and eraser run as separate activities that pass bitmaps
 * through static fields and report back in onActivityResult. Every result goes through showBitmap,
 * so the field and the view hold the same bitmap, and saving writes whatever that bitmap is at the
 * time.
 */
package com.zalraren.thelastedcamera.oppocamerastyle.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalraren.thelastedcamera.oppocamerastyle.R;
import com.zalraren.thelastedcamera.oppocamerastyle.eraser.StickerEraseActivity;
import com.zalraren.thelastedcamera.oppocamerastyle.layout.SplashLayout;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import adapter.ToolsAdapter;
import app.editor.fragments.CropFragment;
import app.editor.fragments.FilterFragment;
import app.editor.fragments.FrameFragment;
import base.BaseActivity;
import common.EditorConstants;
import data.BitmapHolder;
import data.FilterNames;
import model.ToolType;
import utils.DpUtils;
import utils.SaveUtils;

/**
 * Single-photo editor for SELECTED_PHOTOS[0]. Each tool works on currentBitmap and its result
 * becomes the new current photo (showBitmap). Save writes a JPEG and opens the share screen.
 */
public class PolishEditorActivity extends BaseActivity implements ToolsAdapter.OnToolClickListener,
        CropFragment.OnCropListener, FilterFragment.OnFilterListener, FrameFragment.OnFrameListener {

    /**
     * Upper bound in pixels for the longer side after sampling. Sampling only divides by powers of
     * two, so the decoded side can end up anywhere above half of this.
     */
    private static final int MAX_SIDE = 2048;
    /**
     * Request codes tell onActivityResult which activity is answering.
     */
    private static final int REQUEST_SPLASH = 5;
    private static final int REQUEST_ERASER = 6;
    public Bitmap currentBitmap;
    public ImageView photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_polish_editor);
        photoView = findViewById(R.id.image_view_photo);
        findViewById(R.id.text_view_back).setOnClickListener(view -> finish());
        findViewById(R.id.text_view_save).setOnClickListener(view -> save());
        RecyclerView toolsRecycler = findViewById(R.id.recycler_view_tools);
        toolsRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        toolsRecycler.setAdapter(new ToolsAdapter(this, false));
        List<String> paths = getIntent().getStringArrayListExtra("SELECTED_PHOTOS");
        // A missing or empty extra is handled like an unreadable file: toast and close.
        Bitmap bitmap = paths == null || paths.isEmpty() ? null : loadBitmap(paths.get(0));
        if (bitmap == null) {
            Toast.makeText(this, "Cannot open this photo", Toast.LENGTH_SHORT).show();
            finish();
            // finish only schedules closing, so the return is needed to keep showBitmap from
            // running with a null bitmap.
            return;
        }
        showBitmap(bitmap);
    }

    /** Decodes the file at most MAX_SIDE on its longer side, turned upright by its EXIF orientation. */
    private Bitmap loadBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into options and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Example: 6000 x 4000 gives 6000 > 2048, then 3000 > 2048, then 1500, so the sample size
        // is 4 and the decode is about 1500 x 1000.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        try {
            // An absent tag reads as 1, the EXIF value for no rotation, and DpUtils.rotateBitmap
            // receives the raw EXIF value.
            return DpUtils.rotateBitmap(bitmap, new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1));
        } catch (IOException e) {
            // If the EXIF data cannot be read, the photo is kept as decoded, without rotation.
            return bitmap;
        }
    }

    /**
     * Tool results all come through here, which keeps currentBitmap and the view in step.
     */
    public void showBitmap(Bitmap bitmap) {
        currentBitmap = bitmap;
        photoView.setImageBitmap(bitmap);
    }

    @Override
    public void onToolSelected(ToolType toolType) {
        switch (toolType) {
            case CROP:
                CropFragment.newInstance(this, this, currentBitmap);
                break;
            case FILTER:
                FilterFragment.newInstance(this, this, currentBitmap,
                        FilterNames.createThumbnails(ThumbnailUtils.extractThumbnail(currentBitmap, 150, 150)));
                break;
            case FRAME:
                FrameFragment.newInstance(this, this, currentBitmap, null);
                break;
            case SPLASH:
                // The splash screen reads its input from this static field and writes its result
                // back into the same field, which onActivityResult then shows.
                BitmapHolder.bitmap = currentBitmap;
                startActivityForResult(new Intent(this, SplashLayout.class), REQUEST_SPLASH);
                break;
            case ERASER:
                // The eraser recycles what it imports: it gets a copy.
                StickerEraseActivity.importedBitmap = currentBitmap.copy(currentBitmap.getConfig(), true);
                startActivityForResult(new Intent(this, StickerEraseActivity.class).putExtra(EditorConstants.EXTRA_SOURCE_TYPE, EditorConstants.EDITOR), REQUEST_ERASER);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCropped(Bitmap bitmap) {
        showBitmap(bitmap);
    }

    @Override
    public void onFilterApplied(Bitmap bitmap) {
        showBitmap(bitmap);
    }

    @Override
    public void onFrameApplied(Bitmap bitmap) {
        showBitmap(bitmap);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as backing out, leaves the current photo as it was.
        if (requestCode == REQUEST_SPLASH && resultCode == RESULT_OK) {
            showBitmap(BitmapHolder.bitmap);
        } else if (requestCode == REQUEST_ERASER && resultCode == RESULT_OK) {
            showBitmap(StickerEraseActivity.resultBitmap);
        }
    }

    /** The share screen opens with a null path when the save failed, and says so. */
    private void save() {
        String path = null;
        try {
            path = SaveUtils.saveBitmap(this, currentBitmap,
                    new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()), null).getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        startActivity(new Intent(this, PhotoShareActivity.class).putExtra("path", path));
    }
}
