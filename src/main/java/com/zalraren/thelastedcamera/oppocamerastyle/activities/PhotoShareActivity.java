/*
 * Displays the image file named by the "path" extra together with where it was saved, and lets the
 * user send it to other apps. A null path means saving failed: the screen then shows only a
 * message, and the share button does nothing.
 */
package com.zalraren.thelastedcamera.oppocamerastyle.activities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.zalraren.thelastedcamera.oppocamerastyle.R;

import java.io.File;

import photo.PhotoPicker;

/** Shows the saved image (extra "path") and shares it. */
public class PhotoShareActivity extends AppCompatActivity {

    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_share);
        path = getIntent().getStringExtra("path");
        findViewById(R.id.text_view_back).setOnClickListener(view -> finish());
        findViewById(R.id.text_view_share).setOnClickListener(view -> share());
        TextView messageView = findViewById(R.id.text_view_message);
        if (path == null) {
            messageView.setText("The image could not be saved.");
            return;
        }
        messageView.setText("Saved to " + path);
        ((ImageView) findViewById(R.id.image_view_preview)).setImageBitmap(BitmapFactory.decodeFile(path));
    }

    private void share() {
        // No path means nothing was saved, so there is nothing to share.
        if (path == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        // The file is exposed through a FileProvider content URI under PhotoPicker.AUTHORITY, and
        // the read-grant flag lets the receiving app open it.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, PhotoPicker.AUTHORITY, new File(path)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Share image"));
    }
}
