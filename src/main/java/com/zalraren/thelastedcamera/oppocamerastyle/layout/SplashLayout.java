/*
 * Runs a color-splash editing screen over a bitmap handed in through BitmapHolder. It keeps the
 * source in originalBitmap, builds grayscale or color-tinted copies of it, and gives them to
 * PolishSplashView as overlay bitmaps, switching among color, gray and manual modes from three tab
 * buttons. Two seek bars map their progress onto the view's brush size and alpha, and each color
 * picked in the adapter is kept in a history that Undo walks back. Save writes the view's result
 * bitmap back to BitmapHolder and finishes with RESULT_OK. The public statics are shared with
 * other classes, so onCreate must fill them before any of those classes read them.
 */
package com.zalraren.thelastedcamera.oppocamerastyle.layout;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalraren.thelastedcamera.oppocamerastyle.R;
import com.zalraren.thelastedcamera.oppocamerastyle.activities.PolishEditorActivity;
import com.zalraren.thelastedcamera.oppocamerastyle.draw.SplashBrushView;
import com.zalraren.thelastedcamera.oppocamerastyle.polish.PolishSplashView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import adapter.ColorAdapter;
import base.BaseActivity;
import data.BitmapHolder;
import utils.CrashHandler;
import utils.PathUtils;

public class SplashLayout extends BaseActivity implements SeekBar.OnSeekBarChangeListener, ColorAdapter.OnColorSelectedListener {

    /**
     * These fields are static, so they are shared by every instance of this screen and outlive a
     * single activity instance. onDestroy clears the views, which would keep the screen alive.
     */
    public static Bitmap workingBitmap = null;
    public static int displayWidth = 0;
    public static int displayHeight = 0;
    /**
     * Created fresh in each onCreate and cleared by reloadImage and resetEditor, so it only holds
     * points for the current image.
     */
    public static Vector<PointF> strokes;
    public static PolishSplashView drawingView;
    public static SplashBrushView brushView;
    public static SeekBar opacitySeekBar, sizeSeekBar;
    public static Bitmap originalBitmap = null;
    private RelativeLayout containerLayout, viewLayout;

    private RecyclerView colorList;
    public String filePath;
    public String pendingPath;
    public Uri imageUri;
    private ImageView colorIcon, grayIcon, manualIcon;
    private TextView colorLabel, grayLabel, manualLabel;
    private Runnable delayedRunnable;
    private Handler handler;
    ColorAdapter colorAdapter;
    /**
     * Grows by one entry for each color selection, in order. The Undo button reads from its end;
     * applyColor never adds to it.
     */
    private final List<ColorAdapter.ColorItem> colorHistory = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        // Must come before setContentView: Android rejects window feature requests once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_splash);
        // Replaces the default handler for every thread in the process, not just for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        containerLayout = (RelativeLayout) findViewById(R.id.relativeLayoutContainer);
        brushView = (SplashBrushView) findViewById(R.id.brushView);

        strokes = new Vector<PointF>();
        // The window's display size is kept in the shared statics for other classes to read.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        displayWidth = size.x;
        displayHeight = size.y;
        //The display bitmap

        drawingView = (PolishSplashView) findViewById(R.id.drawingImageView);
        //our source bitmap

        if (BitmapHolder.bitmap != null) {
            // If BitmapHolder has no bitmap, the value left in the static by an earlier instance
            // is used. With neither, toGrayscale below throws on the null source.
            originalBitmap = BitmapHolder.bitmap;
        }
        workingBitmap = toGrayscale(originalBitmap);
        colorIcon = (ImageView) findViewById(R.id.imageViewColor);
        grayIcon = (ImageView) findViewById(R.id.imageViewGray);
        manualIcon = (ImageView) findViewById(R.id.imageViewManual);
        colorLabel = (TextView) findViewById(R.id.textViewColor);
        grayLabel = (TextView) findViewById(R.id.textViewGray);
        manualLabel = (TextView) findViewById(R.id.textViewManual);
        viewLayout = (RelativeLayout) findViewById(R.id.relativeLayoutView);
        sizeSeekBar = (SeekBar) findViewById(R.id.seekBarSize);
        opacitySeekBar = (SeekBar) findViewById(R.id.seekBarOpacity);

        // Size runs 0..100 and opacity 0..240. The progress is set before the listeners are
        // attached, so these first values never reach onProgressChanged.
        sizeSeekBar.setMax(100);
        opacitySeekBar.setMax(240);
        sizeSeekBar.setProgress((int) drawingView.brushSize);
        opacitySeekBar.setProgress(drawingView.brushAlpha);

        sizeSeekBar.setOnSeekBarChangeListener(this);
        opacitySeekBar.setOnSeekBarChangeListener(this);

        drawingView.resetDrawing();
        // Created on the main thread, so delayedRunnable runs there.
        handler = new Handler();

        delayedRunnable = new Runnable() {

            @Override
            public void run() {
                // Keeps re-posting itself every two seconds until onDestroy removes it.
                handler.postDelayed(this, 2000);
            }
        };

// Start the initial runnable task by posting through the handler
        handler.post(delayedRunnable);
        // The adapter reports picks back through onColorSelected, because this activity is passed
        // as the listener.
        colorList = (RecyclerView) findViewById(R.id.recyclerViewColor);
        colorList.setLayoutManager(new LinearLayoutManager(SplashLayout.this, LinearLayoutManager.HORIZONTAL, false));
        colorList.setAdapter(new ColorAdapter(this, this));
        colorList.setVisibility(View.VISIBLE);
        findViewById(R.id.imageViewSaveSplash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the view has no result yet, BitmapHolder keeps whatever it already held, and
                // the caller still gets RESULT_OK.
                if (drawingView.resultBitmap != null) {
                    BitmapHolder.bitmap = drawingView.resultBitmap;
                }
                Intent intent = new Intent(SplashLayout.this, PolishEditorActivity.class);
                intent.putExtra("MESSAGE", "done");
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // No result is set here, so the caller gets the activity's default canceled result.
        findViewById(R.id.imageViewCloseSplash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });
        // Manual mode works like gray mode but hides viewLayout and moves the adapter selection
        // back to its first item.
        findViewById(R.id.relativeLayoutManual).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorIcon.setColorFilter(ContextCompat.getColor(SplashLayout.this, R.color.white));
                grayIcon.setColorFilter(ContextCompat.getColor(SplashLayout.this, R.color.white));
                manualIcon.setColorFilter(ContextCompat.getColor(SplashLayout.this, R.color.mainColor));
                colorLabel.setTextColor(ContextCompat.getColor(SplashLayout.this, R.color.white));
                grayLabel.setTextColor(ContextCompat.getColor(SplashLayout.this, R.color.white));
                manualLabel.setTextColor(ContextCompat.getColor(SplashLayout.this, R.color.mainColor));
                viewLayout.setVisibility(View.GONE);
                drawingView.touchMode = 0;
                drawingView.overlayBitmap = toGrayscale(originalBitmap);
                drawingView.refreshOverlay();
                drawingView.redraw();
                drawingView.splashColor = -2;

                // The adapter is fetched from the list each time and cached in the field. The null
                // checks let the mode switch still work if no adapter is set.
                colorAdapter = (ColorAdapter) colorList.getAdapter();
                if (colorAdapter != null) {

                    colorAdapter.setSelectedPosition(0);
                }
                if (colorAdapter != null) {
                    colorAdapter.notifyDataSetChanged();
                }

            }
        });
        // Color mode uses the untouched source as the overlay and marks splashColor with -1, where
        // the gray and manual modes use -2.
        findViewById(R.id.relativeLayoutColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorIcon.setColorFilter(ContextCompat.getColor(SplashLayout.this, R.color.mainColor));
                grayIcon.setColorFilter(ContextCompat.getColor(SplashLayout.this, R.color.white));
                manualIcon.setColorFilter(ContextCompat.getColor(SplashLayout.this, R.color.white));
                colorLabel.setTextColor(ContextCompat.getColor(SplashLayout.this, R.color.mainColor));
                grayLabel.setTextColor(ContextCompat.getColor(SplashLayout.this, R.color.white));
                manualLabel.setTextColor(ContextCompat.getColor(SplashLayout.this, R.color.white));
                viewLayout.setVisibility(View.VISIBLE);
                drawingView.touchMode = 0;
                drawingView.overlayBitmap = originalBitmap;
                drawingView.refreshOverlay();
                drawingView.redraw();
                drawingView.splashColor = -1;

            }
        });
        findViewById(R.id.relativeLayoutGray).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorIcon.setColorFilter(ContextCompat.getColor(SplashLayout.this, R.color.white));
                grayIcon.setColorFilter(ContextCompat.getColor(SplashLayout.this, R.color.mainColor));
                manualIcon.setColorFilter(ContextCompat.getColor(SplashLayout.this, R.color.white));
                colorLabel.setTextColor(ContextCompat.getColor(SplashLayout.this, R.color.white));
                grayLabel.setTextColor(ContextCompat.getColor(SplashLayout.this, R.color.mainColor));
                manualLabel.setTextColor(ContextCompat.getColor(SplashLayout.this, R.color.white));
                viewLayout.setVisibility(View.VISIBLE);
                drawingView.touchMode = 0;
                drawingView.overlayBitmap = toGrayscale(originalBitmap);
                drawingView.refreshOverlay();
                drawingView.redraw();
                drawingView.splashColor = -2;
            }
        });
        findViewById(R.id.imageViewUndo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing Undo before any color has been picked does nothing.
                if (colorHistory.isEmpty()) {
                    return;
                }
                // Undo drops the newest history entry and re-applies the one before it; the first
                // color is kept and re-applied. applyColor does not add to the history.
                if (colorHistory.size() > 1) {
                    colorHistory.remove(colorHistory.size() - 1);
                }
                applyColor(colorHistory.get(colorHistory.size() - 1));
            }
        });
        findViewById(R.id.imageViewRedo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        findViewById(R.id.imageViewReset).setOnClickListener(v -> {
            resetEditor(v);
        });
        findViewById(R.id.imageViewFit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The scale is reset before the brush size is worked out, so the brush becomes
                // progress + 10, e.g. 40 gives 50.
                drawingView.scaleFactor = 1;
                drawingView.brushSize = (sizeSeekBar.getProgress() + 10) / drawingView.scaleFactor;
                drawingView.resetTransform();
                drawingView.fitImage();
            }
        });
        findViewById(R.id.imageViewZoom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button sets touchMode to 1; every mode tab puts it back to 0.
                drawingView.touchMode = 1;

            }
        });
    }

    /**
     * Called for both seek bars, including for changes made in code. The branch is chosen by view
     * id.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int id = seekBar.getId();
        // The preview brushView gets the raw progress (0..240) as its opacity, while the drawing
        // view gets the offset alpha below.
        if (id == R.id.seekBarOpacity) {
            brushView.touching = false;
            brushView.setShapeRadiusRatio(drawingView.brushSize);
            brushView.brushShape.setOpacity(opacitySeekBar.getProgress());
            brushView.invalidate();


            // Maps 0..240 onto 15..255, so the brush never becomes fully transparent. For example,
            // progress 100 gives alpha 115.
            drawingView.brushAlpha = 15 + progress;
            drawingView.updateBrush();

        } else if (id == R.id.seekBarSize) {
            Log.wtf("radious :", "" + sizeSeekBar.getProgress());
            // The size is divided by the current zoom so the stroke stays the same size on screen.
            // For example, progress 40 at scale 2 gives (40 + 10) / 2 = 25.
            drawingView.brushSize = (sizeSeekBar.getProgress() + 10) / drawingView.scaleFactor;
            drawingView.updateBrush();
        }


    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Rebuilds the grayscale copy from originalBitmap, not from a newly picked file. It resets
     * zoom, fit and brush, and clears the stroke points.
     */
    public void reloadImage() {


        // Queued on the UI thread through the container view, so the reset runs after the current
        // callback returns.
        containerLayout.post(new Runnable() {
            @Override
            public void run() {
                workingBitmap = toGrayscale(originalBitmap);
                drawingView.resetDrawing();
                drawingView.scaleFactor = 1;
                drawingView.resetTransform();
                drawingView.fitImage();
                drawingView.updateBrush();
                strokes.clear();
            }
        });


    }

    // Returns a grayscale copy of sourceBitmap.
    public Bitmap toGrayscale(Bitmap sourceBitmap) {
        // The copy matches the source size but uses ARGB_4444, so each channel keeps 4 bits. The
        // source's own config is not carried over.
        Bitmap grayBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(grayBitmap);
        Paint grayColor = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        // Saturation 0 collapses each pixel's RGB to one gray level, and alpha is left unchanged.
        colorMatrix.setSaturation(0);
        grayColor.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(sourceBitmap, 0, 0, grayColor);
        return grayBitmap;


    }

    /**
     * Both branches rebuild the tinted overlay from a fresh grayscale copy and push the pick onto
     * colorHistory, whatever value.selected is.
     */
    @Override
    public void onColorSelected(ColorAdapter.ColorItem value) {
        if (value.selected) {
            workingBitmap = toGrayscale(originalBitmap);
            // Tints the grayscale copy in place with the chosen color.
            Canvas canvas = new Canvas(workingBitmap);
            Paint paint = new Paint();
            // The & 0xFF masks undo sign extension from >> on a negative ARGB int. For example,
            // 0xFFFF8000 gives r = 255/256 ≈ 0.996, g = 128/256 = 0.5, b = 0 and a ≈ 0.996.
            float r = (float) (value.color >> 16 & 0xFF) / 256.0f;
            float g = (float) (value.color >> 8 & 0xFF) / 256.0f;
            float b = (float) (value.color & 0xFF) / 256.0f;
            float a = (float) (value.color >> 24 & 0xFF) / 256.0f;
            // This diagonal matrix only scales each channel and has no offsets. With the color
            // above, a gray pixel of 200 becomes about (199, 100, 0).
            ColorMatrix ma = new ColorMatrix(new float[]{
                    r, 0, 0, 0, 0,
                    0, g, 0, 0, 0,
                    0, 0, b, 0, 0,
                    0, 0, 0, a, 0});
            paint.setColorFilter(new ColorMatrixColorFilter(ma));
            canvas.drawBitmap(workingBitmap, 0, 0, paint);
            drawingView.overlayBitmap = workingBitmap;
            drawingView.refreshOverlay();
            drawingView.redraw();
            drawingView.splashColor = value.color;
            // Each pick is stored even if it repeats the last one, so Undo may step through equal
            // colors.
            colorHistory.add(value);
        } else {
            workingBitmap = toGrayscale(originalBitmap);
            Canvas canvas = new Canvas(workingBitmap);
            Paint paint = new Paint();
            float r = (float) (value.color >> 16 & 0xFF) / 256.0f;
            float g = (float) (value.color >> 8 & 0xFF) / 256.0f;
            float b = (float) (value.color & 0xFF) / 256.0f;
            float a = (float) (value.color >> 24 & 0xFF) / 256.0f;
            ColorMatrix ma = new ColorMatrix(new float[]{
                    r, 0, 0, 0, 0,
                    0, g, 0, 0, 0,
                    0, 0, b, 0, 0,
                    0, 0, 0, a, 0});
            paint.setColorFilter(new ColorMatrixColorFilter(ma));
            canvas.drawBitmap(workingBitmap, 0, 0, paint);
            drawingView.overlayBitmap = workingBitmap;
            drawingView.refreshOverlay();
            drawingView.redraw();
            drawingView.splashColor = value.color;
            colorHistory.add(value);

        }
    }

    /**
     * Does the same tinting as onColorSelected but leaves colorHistory alone, so Undo can replay
     * an entry without pushing it again.
     */
    private void applyColor(ColorAdapter.ColorItem value) {
        workingBitmap = toGrayscale(originalBitmap);
        Canvas canvas = new Canvas(workingBitmap);
        Paint paint = new Paint();
        float r = (float) (value.color >> 16 & 0xFF) / 256.0f;
        float g = (float) (value.color >> 8 & 0xFF) / 256.0f;
        float b = (float) (value.color & 0xFF) / 256.0f;
        float a = (float) (value.color >> 24 & 0xFF) / 256.0f;
        ColorMatrix ma = new ColorMatrix(new float[]{
                r, 0, 0, 0, 0,
                0, g, 0, 0, 0,
                0, 0, b, 0, 0,
                0, 0, 0, a, 0});
        paint.setColorFilter(new ColorMatrixColorFilter(ma));
        canvas.drawBitmap(workingBitmap, 0, 0, paint);
        drawingView.overlayBitmap = workingBitmap;
        drawingView.refreshOverlay();
        drawingView.redraw();
        drawingView.splashColor = value.color;
    }

    /**
     * Does the same reset as reloadImage, but straight away, and also highlights the color tab and
     * shows viewLayout again.
     */
    private void resetEditor(View view) {
        colorIcon.setColorFilter(ContextCompat.getColor(SplashLayout.this, R.color.mainColor));
        grayIcon.setColorFilter(ContextCompat.getColor(SplashLayout.this, R.color.white));
        manualIcon.setColorFilter(ContextCompat.getColor(SplashLayout.this, R.color.white));
        colorLabel.setTextColor(ContextCompat.getColor(SplashLayout.this, R.color.mainColor));
        grayLabel.setTextColor(ContextCompat.getColor(SplashLayout.this, R.color.white));
        manualLabel.setTextColor(ContextCompat.getColor(SplashLayout.this, R.color.white));
        viewLayout.setVisibility(View.VISIBLE);
        workingBitmap = toGrayscale(originalBitmap);
        drawingView.resetDrawing();
        drawingView.scaleFactor = 1;
        drawingView.resetTransform();
        drawingView.fitImage();
        drawingView.updateBrush();
        strokes.clear();
    }

    /**
     * Request 2 with RESULT_OK treats pendingPath as a captured file. Any other result carrying a
     * data URI is handled in the second branch, and everything else is only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // pendingPath has to be set before the other activity was started, because it is the only
        // place the path comes from here.
        if (resultCode == RESULT_OK && requestCode == 2) {
            filePath = pendingPath;


            if (PathUtils.isValid(filePath)) {
                File f = new File(this.filePath);
                if (f.exists()) {

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        imageUri = Uri.fromFile(f);
                    } else {
                        // The authority string has to match a provider declared in the manifest,
                        // or getUriForFile throws.
                        imageUri = FileProvider.getUriForFile(SplashLayout.this, "com.zalraren.thelastedcamera.oppocamerastyle.provider", f);
                    }
                    reloadImage();
                }
            }
        } else if (data != null && data.getData() != null) {
            // Request 3 only stores the returned URI and leaves filePath as it was; other requests
            // take pendingPath instead.
            if (requestCode == 3) {

                imageUri = data.getData();

            } else {

                this.filePath = pendingPath;
            }

            // The reload depends on filePath only, so request 3 reloads only if an earlier path
            // was already valid.
            if (PathUtils.isValid(filePath)) {

                reloadImage();
            }
        } else {
            Log.e("TAG", "");
        }

    }

    /**
     * These overrides only delegate. Nothing is saved or restored, so the editing state lives in
     * the fields and statics.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Clears the static view references so no other class can reach a destroyed screen through
     * them. The bitmaps and strokes stay set.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the runnable that re-posts itself every two seconds. Without this line the handler
        // would keep posting it after the screen is gone.
        handler.removeCallbacks(delayedRunnable);
        drawingView = null;
        brushView = null;
        opacitySeekBar = sizeSeekBar = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
