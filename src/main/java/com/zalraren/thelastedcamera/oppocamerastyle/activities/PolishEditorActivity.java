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

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import adapter.ToolsAdapter;
import base.BaseActivity;
import common.EditorConstants;
import data.FilterNames;
import model.ToolType;
import utils.DpUtils;
import utils.SaveUtils;

/**
 * Single-photo editor for SELECTED_PHOTOS[0]. Each tool works on currentBitmap and its result
 * becomes the new current photo (showBitmap). Save writes a JPEG and opens the share screen.
 */
public class PolishEditorActivity extends BaseActivity implements ToolsAdapter.OnToolClickListener {

    private static final int MAX_SIDE = 2048;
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
        Bitmap bitmap = paths == null || paths.isEmpty() ? null : loadBitmap(paths.get(0));
        if (bitmap == null) {
            Toast.makeText(this, "Cannot open this photo", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        showBitmap(bitmap);
    }

    /** Decodes the file at most MAX_SIDE on its longer side, turned upright by its EXIF orientation. */
    private Bitmap loadBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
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
            return DpUtils.rotateBitmap(bitmap, new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1));
        } catch (IOException e) {
            return bitmap;
        }
    }

    public void showBitmap(Bitmap bitmap) {
        currentBitmap = bitmap;
        photoView.setImageBitmap(bitmap);
    }

    @Override
    public void onToolSelected(ToolType toolType) {
        switch (toolType) {
            case ERASER:
                // The eraser recycles what it imports: it gets a copy.
                StickerEraseActivity.importedBitmap = currentBitmap.copy(currentBitmap.getConfig(), true);
                startActivityForResult(new Intent(this, StickerEraseActivity.class).putExtra(EditorConstants.EXTRA_SOURCE_TYPE, EditorConstants.EDITOR), ToolType.ERASER.ordinal());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ToolType.ERASER.ordinal() && resultCode == RESULT_OK) {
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
