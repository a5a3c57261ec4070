/*
 * Reads every image path from MediaStore, newest first, and shows the images in a three-column
 * grid of square cells sized from the screen width. Intent extras set the maximum and minimum
 * counts and whether GIFs are listed. Taps go to onPhotoClick: in multi-select mode it toggles the
 * path in selected and refreshes that cell and the title; in single mode it delivers at once.
 * deliver either hands the path to the running collage screen or starts the collage or editor
 * screen with the list, then finishes.
 */
package com.zalraren.thelastedcamera.oppocamerastyle.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.zalraren.thelastedcamera.oppocamerastyle.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Gallery grid of the photos in MediaStore. With more than one photo allowed the selection goes to
 * the collage; with one, a tap opens the editor with it, or hands it to the collage that asked for it.
 */
public class GridPickerActivity extends AppCompatActivity {

    public static final String KEY_LIMIT_MAX_IMAGE = "KEY_LIMIT_MAX_IMAGE";
    public static final String KEY_LIMIT_MIN_IMAGE = "KEY_LIMIT_MIN_IMAGE";
    public static final String KEY_SHOW_GIF = "KEY_SHOW_GIF";
    public static final String KEY_DATA_RESULT = "KEY_DATA_RESULT";
    /**
     * All image file paths in query order; grid positions index into this list.
     */
    private final List<String> photos = new ArrayList<>();
    /**
     * Selected paths in tap order. It is an ArrayList because it goes into the intent as a string
     * array list extra.
     */
    private final ArrayList<String> selected = new ArrayList<>();
    private int maxCount;
    private int minCount;
    private int cellSize;
    private TextView titleView;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid_picker);
        // Without extras, the picker allows 1 to 9 photos and includes GIFs.
        maxCount = getIntent().getIntExtra(KEY_LIMIT_MAX_IMAGE, 9);
        minCount = getIntent().getIntExtra(KEY_LIMIT_MIN_IMAGE, 1);
        loadPhotos(getIntent().getBooleanExtra(KEY_SHOW_GIF, true));
        // Cells are square and one third of the screen width, filling three columns; a
        // 1080-pixel-wide screen gives 360.
        cellSize = getResources().getDisplayMetrics().widthPixels / 3;
        titleView = findViewById(R.id.text_view_title);
        findViewById(R.id.text_view_back).setOnClickListener(view -> finish());
        View doneView = findViewById(R.id.text_view_done);
        // The done button appears only in multi-select mode; with a maximum of 1, a tap delivers
        // directly.
        doneView.setVisibility(maxCount > 1 ? View.VISIBLE : View.GONE);
        doneView.setOnClickListener(view -> onDone());
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView imageView = new ImageView(parent.getContext());
                // Width fills the column and height is fixed at cellSize, so every cell is square.
                imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                return new RecyclerView.ViewHolder(imageView) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ImageView imageView = (ImageView) holder.itemView;
                String path = photos.get(position);
                // A selected photo is framed in the accent colour.
                boolean isSelected = selected.contains(path);
                // The frame is padding over the accent background: cellSize/12, or 30 px for a
                // 360-px cell, against 2 px when not selected.
                int pad = isSelected ? cellSize / 12 : 2;
                imageView.setPadding(pad, pad, pad, pad);
                imageView.setBackgroundColor(isSelected ? ContextCompat.getColor(GridPickerActivity.this, R.color.mainColor) : Color.TRANSPARENT);
                // Picasso loads and scales the file to the cell size asynchronously; centerCrop
                // requires the resize that comes before it.
                Picasso.get().load(new File(path)).resize(cellSize, cellSize).centerCrop().into(imageView);
                // The click reads the holder's adapter position at tap time, so it still points at
                // this cell if rows have moved.
                imageView.setOnClickListener(view -> onPhotoClick(holder.getAdapterPosition()));
            }

            @Override
            public int getItemCount() {
                return photos.size();
            }
        };
        RecyclerView recyclerView = findViewById(R.id.recycler_view_photos);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter);
        updateTitle();
    }

    private void loadPhotos(boolean showGif) {
        // When GIFs are excluded, rows with the GIF MIME type are filtered out; when they are
        // shown, no filter is applied.
        String selection = showGif ? null : MediaStore.Images.Media.MIME_TYPE + " != ?";
        String[] args = showGif ? null : new String[]{"image/gif"};
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, selection, args, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // A null cursor leaves the list empty; try-with-resources closes a cursor that was
            // returned.
            while (cursor != null && cursor.moveToNext()) {
                photos.add(cursor.getString(0));
            }
        }
    }

    private void onPhotoClick(int position) {
        String path = photos.get(position);
        // Single-select skips toggling: the tapped path is added and delivered straight away.
        if (maxCount == 1) {
            selected.add(path);
            deliver();
            return;
        }
        // A second tap on a selected photo deselects it. A new photo is refused once maxCount is
        // reached, leaving the selection and the cell unchanged.
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= maxCount) {
            Toast.makeText(this, "You can select up to " + maxCount + " photos", Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(path);
        }
        // Only the tapped cell is rebound, since only its frame changes; the title then shows the
        // new count.
        adapter.notifyItemChanged(position);
        updateTitle();
    }

    private void onDone() {
        // minCount is checked only here, on the done button; single-select delivery never passes
        // through this check.
        if (selected.size() < minCount) {
            Toast.makeText(this, "Please select at least " + minCount + " photos", Toast.LENGTH_SHORT).show();
            return;
        }
        deliver();
    }

    private void deliver() {
        Intent intent;
        // When the collage screen started this picker for a result in single mode, the path goes
        // back through that screen's running instance and no new screen is started.
        if (maxCount == 1 && getCallingActivity() != null
                && PolishCollageActivity.class.getName().equals(getCallingActivity().getClassName())) {
            PolishCollageActivity.getInstance().loadImageFromPath(selected.get(0));
            finish();
            return;
        }
        // With several photos allowed, a new collage screen gets the list under KEY_DATA_RESULT;
        // otherwise the editor gets it under its own key.
        if (maxCount > 1) {
            intent = new Intent(this, PolishCollageActivity.class);
            intent.putStringArrayListExtra(KEY_DATA_RESULT, selected);
        } else {
            intent = new Intent(this, PolishEditorActivity.class);
            intent.putStringArrayListExtra("SELECTED_PHOTOS", selected);
        }
        startActivity(intent);
        // The picker finishes in every branch, so Back from the next screen doesn't return to it.
        finish();
    }

    private void updateTitle() {
        // In multi-select mode the title shows the count against the limit, for example "Select
        // photos 2/9".
        titleView.setText(maxCount > 1 ? "Select photos " + selected.size() + "/" + maxCount : "Select a photo");
    }
}
