/*
 * A background-removal editor screen that takes the static importedBitmap, pads it with a
 * transparent 42 dp border on every side and scales it to the available area. It then hosts an
 * EraserView in which the user erases, restores, auto-erases, lasso-cuts or zooms. onCreate waits
 * one second, sets a checkerboard background and calls importImage, which works on a worker
 * thread; closing the progress dialog calls setupEraserView, and only after that do the tool
 * buttons act. On save, the edited bitmap is scaled back, the padding is cropped off and the
 * result is merged with the unpadded source. The result goes into the static cutoutBitmap of the
 * layout that sourceType names.
 */
package com.zalraren.thelastedcamera.oppocamerastyle.eraser;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalraren.thelastedcamera.oppocamerastyle.R;
import com.zalraren.thelastedcamera.oppocamerastyle.layout.ArtLayout;
import com.zalraren.thelastedcamera.oppocamerastyle.layout.DripLayout;
import com.zalraren.thelastedcamera.oppocamerastyle.layout.MotionLayout;
import com.zalraren.thelastedcamera.oppocamerastyle.layout.NeonLayout;
import com.zalraren.thelastedcamera.oppocamerastyle.layout.WingLayout;

import base.BaseActivity;
import utils.CrashHandler;
import common.EditorConstants;
import utils.BitmapUtils;
import utils.ImageStore;
import views.EraserView;
import views.ZoomTouchListener;

public class StickerEraseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Index of the background image now shown, cycling 1 to 6 in cycleBackground; it is static, so
     * onCreate resets it to 1 for each new screen.
     */
    public static int backgroundIndex = 1;
    /**
     * Input image read by importImage, which replaces it with the padded and scaled copy; if it is
     * null when the import runs, the screen shows an error and closes.
     */
    public static Bitmap importedBitmap;
    /**
     * Holds the final cutout built on save, before it is handed to one of the layouts.
     */
    public static Bitmap resultBitmap;
    /**
     * Size of the imported image before padding, recorded in importImage and used by
     * buildPatternShader and on save to undo the padding and scaling.
     */
    public static int originalWidth;
    public static int originalHeight;
    /**
     * Full-size decode of the background currently shown, refreshed on each background change.
     */
    public static Bitmap backgroundBitmap;
    /**
     * Repeating shader over the padded, untinted source scaled to the view, built in
     * buildPatternShader.
     */
    public static BitmapShader patternShader;
    public EraserView eraserView;
    /**
     * Mutable, unpadded copy of the imported image; buildPatternShader draws from it and save
     * merges the edited result into it.
     */
    public Bitmap sourceBitmap;
    RelativeLayout backgroundLayout;
    ImageView redoButton;
    ImageView undoButton;
    public Animation scaleAnimation;
    public Animation slideDownAnimation;
    public Animation slideUpAnimation;
    public ImageView backButton, saveButton, previewImage, coverImage;
    public RelativeLayout autoButton, eraserButton, restoreButton,
            extractButton, zoomButton, mainLayout, seekBarLayout, insideCutLayout, outsideCutLayout;
    /**
     * importFailed is written on the import thread and read in the dialog's dismiss listener to
     * choose between closing with an error and opening the editor.
     */
    public boolean defaultBackground = true, importFailed = false;
    /**
     * Drawing area in pixels: full screen width, and screen height minus 120 dp, both set in
     * onCreate before the import starts.
     */
    public int viewHeight;
    public int viewWidth;
    private LinearLayout autoOptionsLayout, eraserOptionsLayout, lassoLayout;
    private SeekBar brushOffsetBar, brushSizeBar, offsetBar, thresholdBar, extractOffsetBar;
    /**
     * Intent extra that picks which layout receives the cutout on save; an unmatched value still
     * finishes with RESULT_OK but assigns nothing.
     */
    private String sourceType;
    private TextView brushSizeText, brushOffsetText, offsetText, extractOffsetText;
    /**
     * Kept so onDestroy can cancel the delayed import if the screen closes within its first
     * second.
     */
    private Runnable importRunnable;

    /**
     * Advances the background one step, wrapping after six: index 1 shows tbg1 and becomes 2, and
     * so on to index 6, which shows tbg and becomes 1. Each step clears the cover image first,
     * then sets a copy decoded at the view size, and stores a full-size decode in
     * backgroundBitmap.
     */
    private void cycleBackground() {
        if (backgroundIndex == 1) {
            backgroundIndex = 2;
            this.coverImage.setImageBitmap(null);
            this.coverImage.setImageBitmap(BitmapUtils.decodeScaledResource(this, R.drawable.tbg1, this.viewWidth, this.viewHeight));
            backgroundBitmap = BitmapUtils.decodeResource(this, R.drawable.tbg1);
            return;
        }

        if (backgroundIndex == 2) {
            backgroundIndex = 3;
            this.coverImage.setImageBitmap(null);
            this.coverImage.setImageBitmap(BitmapUtils.decodeScaledResource(this, R.drawable.tbg2, this.viewWidth, this.viewHeight));
            backgroundBitmap = BitmapUtils.decodeResource(this, R.drawable.tbg2);
            return;
        }

        if (backgroundIndex == 3) {
            backgroundIndex = 4;
            this.coverImage.setImageBitmap(null);
            this.coverImage.setImageBitmap(BitmapUtils.decodeScaledResource(this, R.drawable.tbg3, this.viewWidth, this.viewHeight));
            backgroundBitmap = BitmapUtils.decodeResource(this, R.drawable.tbg3);
            return;
        }

        if (backgroundIndex == 4) {
            backgroundIndex = 5;
            this.coverImage.setImageBitmap(null);
            this.coverImage.setImageBitmap(BitmapUtils.decodeScaledResource(this, R.drawable.tbg4, this.viewWidth, this.viewHeight));
            backgroundBitmap = BitmapUtils.decodeResource(this, R.drawable.tbg4);
            return;
        }

        if (backgroundIndex == 5) {
            backgroundIndex = 6;
            this.coverImage.setImageBitmap(null);
            this.coverImage.setImageBitmap(BitmapUtils.decodeScaledResource(this, R.drawable.tbg5, this.viewWidth, this.viewHeight));
            backgroundBitmap = BitmapUtils.decodeResource(this, R.drawable.tbg5);
            return;
        }
        if (backgroundIndex == 6) {
            backgroundIndex = 1;
            this.coverImage.setImageBitmap(null);
            this.coverImage.setImageBitmap(BitmapUtils.decodeScaledResource(this, R.drawable.tbg, this.viewWidth, this.viewHeight));
            backgroundBitmap = BitmapUtils.decodeResource(this, R.drawable.tbg);
        }
    }

    /**
     * Looks up every control, routes all clicks to onClick, and starts undo and redo disabled
     * until the eraser view reports history through its listener. The seek bar listeners check for
     * a null eraserView because a bar can move before setupEraserView has run.
     */
    private void bindViews() {
        this.seekBarLayout = findViewById(R.id.relativeLayoutSeekBar);
        this.autoButton = findViewById(R.id.relativeLayoutAuto);
        this.eraserButton = findViewById(R.id.relativeLayoutEraser);
        this.restoreButton = findViewById(R.id.relativeLayoutRestore);
        this.extractButton = findViewById(R.id.relativeLayoutExtract);
        this.zoomButton = findViewById(R.id.relativeLayoutZoom);
        this.mainLayout = findViewById(R.id.main_rel);
        this.autoOptionsLayout = findViewById(R.id.linearLayoutAuto);
        this.eraserOptionsLayout = findViewById(R.id.linearLayoutEraser);
        this.lassoLayout = findViewById(R.id.lay_lasso_cut);
        this.insideCutLayout = findViewById(R.id.inside_cut_lay);
        this.outsideCutLayout = findViewById(R.id.outside_cut_lay);
        this.undoButton = findViewById(R.id.imageViewUndo);
        this.redoButton = findViewById(R.id.imageViewRedo);
        this.backButton = findViewById(R.id.btn_back);
        this.saveButton = findViewById(R.id.save_image_btn);
        this.backgroundLayout = findViewById(R.id.relativeLayoutBackground);
        this.coverImage = findViewById(R.id.imageViewBackgroundCover);
        this.brushSizeText = findViewById(R.id.textViewBrushSize);
        this.brushOffsetText = findViewById(R.id.textViewBrushOffset);
        this.offsetText = findViewById(R.id.textViewOffset);
        this.extractOffsetText = findViewById(R.id.textViewExtractOffset);
        this.backButton.setOnClickListener(this);
        this.undoButton.setOnClickListener(this);
        this.redoButton.setOnClickListener(this);
        this.undoButton.setEnabled(false);
        this.redoButton.setEnabled(false);
        this.saveButton.setOnClickListener(this);
        this.backgroundLayout.setOnClickListener(this);
        this.eraserButton.setOnClickListener(this);
        this.autoButton.setOnClickListener(this);
        this.extractButton.setOnClickListener(this);
        this.zoomButton.setOnClickListener(this);
        this.restoreButton.setOnClickListener(this);
        this.insideCutLayout.setOnClickListener(this);
        this.outsideCutLayout.setOnClickListener(this);
        this.brushOffsetBar = findViewById(R.id.seekBarBrushOffset);
        this.offsetBar = findViewById(R.id.seekBarOffset);
        this.extractOffsetBar = findViewById(R.id.seekBarExtractOffset);
        this.brushOffsetBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (StickerEraseActivity.this.eraserView != null) {
                    // The bar is centred on 150, so progress maps to a signed offset: 225 gives
                    // +75 and 0 gives -150. showToolOptions applies the inverse, offset + 150,
                    // when a tool is opened.
                    StickerEraseActivity.this.eraserView.setOffset(progress - 150);
                    StickerEraseActivity.this.eraserView.invalidate();
                    StickerEraseActivity.this.brushOffsetText.setText(String.valueOf(progress));
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Same mapping as the brush offset bar; all three offset bars feed the eraser view's
        // single offset value.
        this.offsetBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (StickerEraseActivity.this.eraserView != null) {
                    StickerEraseActivity.this.eraserView.setOffset(progress - 150);
                    StickerEraseActivity.this.eraserView.invalidate();
                    StickerEraseActivity.this.offsetText.setText(String.valueOf(progress));
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.extractOffsetBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (StickerEraseActivity.this.eraserView != null) {
                    StickerEraseActivity.this.eraserView.setOffset(progress - 150);
                    StickerEraseActivity.this.eraserView.invalidate();
                    StickerEraseActivity.this.extractOffsetText.setText(String.valueOf(progress));
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Adding 2 keeps the brush radius at least 2 even at progress 0; the default progress of
        // 18 gives a radius of 20, while the label shows the raw 18.
        this.brushSizeBar = findViewById(R.id.seekBarSize);
        this.brushSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (StickerEraseActivity.this.eraserView != null) {
                    StickerEraseActivity.this.eraserView.setRadius(progress + 2);
                    StickerEraseActivity.this.eraserView.invalidate();
                    StickerEraseActivity.this.brushSizeText.setText(String.valueOf(progress));
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The threshold is applied only when the user lifts a finger off the bar, not on each
        // progress step, so applyThreshold runs once per drag. Progress 20 gives a threshold of
        // 30. setProgress alone never applies it, because it does not fire onStopTrackingTouch.
        this.thresholdBar = findViewById(R.id.seekBarThreshold);
        this.thresholdBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                if (StickerEraseActivity.this.eraserView != null) {
                    StickerEraseActivity.this.eraserView.setThreshold(seekBar.getProgress() + 10);
                    StickerEraseActivity.this.eraserView.applyThreshold();
                }
            }
        });
    }

    /**
     * Builds two padded canvases of the pre-padding size plus 42 dp on each side, each with
     * sourceBitmap drawn inside the border. The first also gets a translucent green rectangle over
     * the image area and is returned, scaled to the view, for the preview image. The second stays
     * plain and becomes the repeating patternShader. bitmapIn supplies only the pixel config, so
     * sourceBitmap and the original size must already be set, as importImage does.
     */
    public Bitmap buildPatternShader(Bitmap bitmapIn) {
        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setAlpha(80);
        int padding = BitmapUtils.dpToPx(this, 42.0F);
        // Green at alpha 80 of 255 lets the image show through the tint over the original image
        // rectangle only.
        Bitmap bitmap = Bitmap.createBitmap(originalWidth + padding + padding, originalHeight + padding + padding, bitmapIn.getConfig());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawBitmap(this.sourceBitmap, padding, padding, null);
        canvas.drawRect(padding, padding, originalWidth + padding, originalHeight + padding, paint);
        Bitmap bitmap1 = Bitmap.createBitmap(originalWidth + padding + padding, originalHeight + padding + padding, bitmapIn.getConfig());
        canvas = new Canvas(bitmap1);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawBitmap(this.sourceBitmap, padding, padding, null);
        // Tiling in both directions repeats the image if the shader is sampled outside the
        // bitmap's bounds.
        patternShader = new BitmapShader(BitmapUtils.scaleToFit(bitmap1, this.viewWidth, this.viewHeight), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        return BitmapUtils.scaleToFit(bitmap, this.viewWidth, this.viewHeight);
    }

    /**
     * Opens a modal, non-cancelable dialog and does the bitmap work on a worker thread. The
     * dialog's dismiss listener then continues on the main thread, so every later step waits until
     * the worker dismisses the dialog. An OutOfMemoryError or any exception marks the import as
     * failed rather than crashing.
     */
    public void importImage() {
        this.importFailed = false;
        Resources resources = getResources();
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", resources.getString(R.string.importing_image), true);
        progressDialog.setCancelable(false);
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (StickerEraseActivity.importedBitmap == null) {
                        StickerEraseActivity.this.importFailed = true;
                    } else {
                        // The mutable copy is taken before padding, so sourceBitmap keeps the
                        // original pixels for merging on save.
                        StickerEraseActivity.this.sourceBitmap = StickerEraseActivity.importedBitmap.copy(StickerEraseActivity.importedBitmap.getConfig(), true);
                        int padding = BitmapUtils.dpToPx(StickerEraseActivity.this, 42.0F);
                        // The size is recorded before the padded bitmap replaces importedBitmap,
                        // so these hold the unpadded size.
                        StickerEraseActivity.originalWidth = StickerEraseActivity.importedBitmap.getWidth();
                        StickerEraseActivity.originalHeight = StickerEraseActivity.importedBitmap.getHeight();
                        // Pad the imported image with a transparent border on every side
                        Bitmap bitmap = Bitmap.createBitmap(StickerEraseActivity.importedBitmap.getWidth() + padding + padding, StickerEraseActivity.importedBitmap.getHeight() + padding + padding, StickerEraseActivity.importedBitmap.getConfig());
                        Canvas canvas = new Canvas(bitmap);
                        canvas.drawColor(Color.TRANSPARENT);
                        canvas.drawBitmap(StickerEraseActivity.importedBitmap, padding, padding, null);
                        // From here importedBitmap is the padded image, not the caller's original.
                        StickerEraseActivity.importedBitmap = bitmap;
                        // The image is scaled when either side exceeds the view, or when both
                        // sides are smaller. For a 1080x1800 view, a padded 1052x852 image is
                        // smaller on both sides and is scaled up. A 1080x700 image matches the
                        // width exactly, so neither test holds and it is kept at its own size.
                        if (StickerEraseActivity.importedBitmap.getWidth() > StickerEraseActivity.this.viewWidth ||
                                StickerEraseActivity.importedBitmap.getHeight() > StickerEraseActivity.this.viewHeight ||
                                StickerEraseActivity.importedBitmap.getWidth() < StickerEraseActivity.this.viewWidth && StickerEraseActivity.importedBitmap
                                        .getHeight() < StickerEraseActivity.this.viewHeight)
                            StickerEraseActivity.importedBitmap = BitmapUtils.scaleToFit(StickerEraseActivity.importedBitmap, StickerEraseActivity.this.viewWidth, StickerEraseActivity.this.viewHeight);
                    }
                    // The pause keeps the progress dialog on screen for at least a second,
                    // including when importedBitmap was null.
                    Thread.sleep(1000L);
                } catch (OutOfMemoryError outOfMemoryError) {
                    outOfMemoryError.printStackTrace();
                    StickerEraseActivity.this.importFailed = true;
                    progressDialog.dismiss();
                } catch (Exception exception) {
                    exception.printStackTrace();
                    StickerEraseActivity.this.importFailed = true;
                    progressDialog.dismiss();
                }

                // Dismissing from the worker thread fires the dismiss listener below, which holds
                // all follow-up work.
                progressDialog.dismiss();
            }
        }).start();
        // On failure the screen shows an error and closes. On success it clears the shared
        // selection fields in ImageStore and builds the editor.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @SuppressLint("WrongConstant")
            public void onDismiss(DialogInterface dialogInterface) {
                if (StickerEraseActivity.this.importFailed) {
                    Toast.makeText(StickerEraseActivity.this, StickerEraseActivity.this.getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
                    StickerEraseActivity.this.finish();
                } else {
                    ImageStore.selectedPath = "";
                    ImageStore.selectedName = "";
                    ImageStore.selectedImage = null;
                    StickerEraseActivity.this.setupEraserView();
                }
            }
        });
    }

    /**
     * Replaces the contents of mainLayout with a hidden preview image beneath a new eraser view
     * holding the padded image. It starts in mode 0 with touch off, so no tool draws until one is
     * picked.
     */
    @SuppressLint("WrongConstant")
    public void setupEraserView() {
        this.eraserView = new EraserView(this);
        this.previewImage = new ImageView(this);

        // The view gets the bitmap before importedBitmap is recycled at the end of this method.
        this.eraserView.setImageBitmap(importedBitmap);
        // Needs sourceBitmap and the original size that importImage set.
        this.previewImage.setImageBitmap(buildPatternShader(importedBitmap));
        this.eraserView.setTouchEnabled(false);
        this.eraserView.setMode(0);
        this.eraserView.invalidate();
        // These setProgress calls reach the listeners above with eraserView already non-null. If
        // the value changes, this sets an offset of +75 and a radius of 20; the threshold waits
        // for a user drag.
        this.brushOffsetBar.setProgress(225);
        this.brushSizeBar.setProgress(18);
        this.thresholdBar.setProgress(20);
        // The layout is cleared and its scale set back to 1, so the editor starts unzoomed with
        // only these two views.
        this.mainLayout.removeAllViews();
        this.mainLayout.setScaleX(1.0F);
        this.mainLayout.setScaleY(1.0F);

        // Adding previewImage first places it under the eraser view; it then starts hidden with
        // GONE.
        this.mainLayout.addView(this.previewImage);
        this.mainLayout.addView(this.eraserView);
        this.eraserView.invalidate();
        this.previewImage.setVisibility(View.GONE);
        // Both callbacks pass the enabled flag straight to updateUndoRedoButton, so the buttons
        // follow the view's undo and redo state.
        this.eraserView.setUndoRedoListener(new EraserView.UndoRedoListener() {
            @Override
            public void onUndoChanged(boolean enabled, int count) {
                if (enabled) {
                    StickerEraseActivity.this.updateUndoRedoButton(count, StickerEraseActivity.this.undoButton, R.drawable.ic_undo, enabled);
                } else {
                    StickerEraseActivity.this.updateUndoRedoButton(count, StickerEraseActivity.this.undoButton, R.drawable.ic_undo, enabled);
                }
            }

            @Override
            public void onRedoChanged(boolean enabled, int count) {
                if (enabled) {
                    StickerEraseActivity.this.updateUndoRedoButton(count, StickerEraseActivity.this.redoButton, R.drawable.ic_redo, enabled);
                } else {
                    StickerEraseActivity.this.updateUndoRedoButton(count, StickerEraseActivity.this.redoButton, R.drawable.ic_redo, enabled);
                }
            }
        });
        importedBitmap.recycle();

        // Actions are posted to the main thread because they change view visibility. Mode 0 hides
        // the seek bar panel, mode 1 shows it, and any other mode leaves it as it is.
        this.eraserView.setActionListener(new EraserView.ActionListener() {
            @Override
            public void onAction(final int mode) {
                StickerEraseActivity.this.runOnUiThread(new Runnable() {
                    @SuppressLint("WrongConstant")
                    public void run() {
                        if (mode == 0) {
                            StickerEraseActivity.this.seekBarLayout.setVisibility(RelativeLayout.GONE);
                        }

                        if (mode == 1)
                            StickerEraseActivity.this.seekBarLayout.setVisibility(RelativeLayout.VISIBLE);
                    }
                });
            }

            @Override
            public void onActionDone(final int mode) {
                StickerEraseActivity.this.runOnUiThread(new Runnable() {
                    @SuppressLint("WrongConstant")
                    public void run() {
                    }
                });
            }
        });
    }

    /**
     * Shows the options panel that matches the chosen tool and hides the other two. The eraser and
     * restore tools share one panel; zoom shows none. Before showing a panel, its bar is set to
     * the view's current offset plus 150, so the one shared offset carries over between tools.
     */
    @SuppressLint("WrongConstant")
    public void showToolOptions(int toolId) {
        // Eraser and restore both use the brush offset bar, so switching between them keeps the
        // same offset.
        if (toolId == R.id.relativeLayoutEraser) {
            this.brushOffsetBar.setProgress(this.eraserView.getOffset() + 150);
            this.eraserOptionsLayout.setVisibility(RelativeLayout.VISIBLE);
            this.autoOptionsLayout.setVisibility(RelativeLayout.GONE);
            this.lassoLayout.setVisibility(RelativeLayout.GONE);
        }

        if (toolId == R.id.relativeLayoutAuto) {
            this.offsetBar.setProgress(this.eraserView.getOffset() + 150);
            this.eraserOptionsLayout.setVisibility(RelativeLayout.GONE);
            this.autoOptionsLayout.setVisibility(RelativeLayout.VISIBLE);
            this.lassoLayout.setVisibility(RelativeLayout.GONE);
        }
        if (toolId == R.id.relativeLayoutExtract) {
            this.extractOffsetBar.setProgress(this.eraserView.getOffset() + 150);
            this.eraserOptionsLayout.setVisibility(RelativeLayout.GONE);
            this.autoOptionsLayout.setVisibility(RelativeLayout.GONE);
            this.lassoLayout.setVisibility(RelativeLayout.VISIBLE);
        }
        if (toolId == R.id.relativeLayoutRestore) {
            this.brushOffsetBar.setProgress(this.eraserView.getOffset() + 150);
            this.eraserOptionsLayout.setVisibility(RelativeLayout.VISIBLE);
            this.autoOptionsLayout.setVisibility(RelativeLayout.GONE);
            this.lassoLayout.setVisibility(RelativeLayout.GONE);
        }
        // Zoom has no options, so all three panels are hidden.
        if (toolId == R.id.relativeLayoutZoom) {
            this.eraserOptionsLayout.setVisibility(RelativeLayout.GONE);
            this.autoOptionsLayout.setVisibility(RelativeLayout.GONE);
            this.lassoLayout.setVisibility(RelativeLayout.GONE);
        }
    }

    /**
     * Dispatches every button. Each tool sets its own mode on the eraser view: zoom 0, eraser 1,
     * auto 2, extract 3, restore 4. The zoom button turns off touch on the eraser view and hands
     * touch to a ZoomTouchListener on mainLayout; the other tools take that listener off again so
     * strokes reach the eraser view.
     */
    @SuppressLint("WrongConstant")
    public void onClick(View view) {
        // Until setupEraserView has created the eraser view, only the back button works; any other
        // button shows a warning.
        if (this.eraserView == null &&
                view.getId() != R.id.btn_back) {
            Toast.makeText(this, getResources().getString(R.string.import_img_warning), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                return;
            case R.id.save_image_btn:
                // Save reverses the import: scale to the padded size, crop the 42 dp border, force
                // the original size, then merge with sourceBitmap.
                resultBitmap = this.eraserView.getFinalBitmap();
                // A null result closes the screen without setting RESULT_OK.
                if (resultBitmap != null) {
                    try {
                        int padding = BitmapUtils.dpToPx(this, 42.0F);

                        // Scale back to the padded size, strip the padding, then restore the original size
                        resultBitmap = BitmapUtils.scaleToFit(resultBitmap, originalWidth + padding + padding, originalHeight + padding + padding);
                        // This crop must use the same 42 dp padding that importImage and
                        // buildPatternShader add. A different value takes the wrong rectangle, or
                        // throws once width minus twice the padding is not positive.
                        resultBitmap = Bitmap.createBitmap(resultBitmap, padding, padding, resultBitmap.getWidth() - padding - padding, resultBitmap.getHeight() - padding - padding);
                        // Example: an 800x600 original with a padding of 126 px is 1052x852 padded.
                        // Cropping at (126,126) leaves 800x600, and createScaledBitmap forces
                        // exactly originalWidth x originalHeight even if scaleToFit rounded a
                        // side.
                        resultBitmap = Bitmap.createScaledBitmap(resultBitmap, originalWidth, originalHeight, true);
                        // The merge pairs the unpadded source with the cropped result, both of the
                        // original size.
                        resultBitmap = BitmapUtils.mergeBitmaps(this.sourceBitmap, resultBitmap);
                        // The match ignores case, and at most one layout receives the bitmap.
                        if (this.sourceType.equalsIgnoreCase(EditorConstants.NEON)) {
                            NeonLayout.cutoutBitmap = resultBitmap;
                        } else if (this.sourceType.equalsIgnoreCase(EditorConstants.DRIP)) {
                            DripLayout.cutoutBitmap = resultBitmap;
                        } else if (this.sourceType.equalsIgnoreCase(EditorConstants.MOTION)) {
                            MotionLayout.cutoutBitmap = resultBitmap;
                        } else if (this.sourceType.equalsIgnoreCase(EditorConstants.ART)) {
                            ArtLayout.cutoutBitmap = resultBitmap;
                        } else if (this.sourceType.equalsIgnoreCase(EditorConstants.WING)) {
                            WingLayout.cutoutBitmap = resultBitmap;
                        }
                        // On an OutOfMemoryError in this block, the screen neither sets a result
                        // nor closes, so the user can retry.
                        setResult(RESULT_OK);
                        finish();
                    } catch (OutOfMemoryError outOfMemoryError) {
                        outOfMemoryError.printStackTrace();
                    }
                } else {
                    finish();
                }
                return;
            // Zoom disables eraser touch before installing the zoom listener, so a gesture does
            // not also erase.
            case R.id.relativeLayoutZoom:
                this.eraserView.setTouchEnabled(false);
                this.mainLayout.setOnTouchListener(new ZoomTouchListener());
                showToolOptions(R.id.relativeLayoutZoom);
                this.eraserView.setMode(0);
                this.eraserView.invalidate();
                return;
            case R.id.relativeLayoutRestore:
                showToolOptions(R.id.relativeLayoutRestore);
                this.eraserView.setTouchEnabled(true);
                this.mainLayout.setOnTouchListener(null);
                this.eraserView.setMode(4);
                this.eraserView.invalidate();
                return;
            case R.id.relativeLayoutAuto:
                showToolOptions(R.id.relativeLayoutAuto);
                this.eraserView.setTouchEnabled(true);
                this.mainLayout.setOnTouchListener(null);
                this.eraserView.setMode(2);
                this.eraserView.invalidate();
                return;
            case R.id.relativeLayoutExtract:
                showToolOptions(R.id.relativeLayoutExtract);
                this.eraserView.setTouchEnabled(true);
                this.mainLayout.setOnTouchListener(null);
                this.eraserView.setMode(3);
                this.eraserView.invalidate();
                return;
            case R.id.relativeLayoutEraser:
                showToolOptions(R.id.relativeLayoutEraser);
                this.eraserView.setTouchEnabled(true);
                this.mainLayout.setOnTouchListener(null);
                this.eraserView.setMode(1);
                this.eraserView.invalidate();
                return;
            // Cuts along the lasso path: true for the inside cut, false for the outside cut. Any
            // running animation is then cleared from both cut buttons.
            case R.id.inside_cut_lay:
                this.eraserView.cutLasso(true);
                this.insideCutLayout.clearAnimation();
                this.outsideCutLayout.clearAnimation();
                return;
            case R.id.outside_cut_lay:
                this.eraserView.cutLasso(false);
                this.insideCutLayout.clearAnimation();
                this.outsideCutLayout.clearAnimation();
                return;
            case R.id.relativeLayoutBackground:
                cycleBackground();
                return;
            // Undo runs on the main thread through runOnUiThread. The worker then sleeps 500 ms,
            // so the blocking dialog shows for at least half a second before the worker dismisses
            // it.
            case R.id.imageViewUndo: {
                final ProgressDialog progress = ProgressDialog.show(this, "", getString(R.string.undoing) + "...", true);
                progress.setCancelable(false);

                new Thread(new Runnable() {
                    public void run() {
                        try {
                            StickerEraseActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    StickerEraseActivity.this.eraserView.undo();
                                }
                            });
                            Thread.sleep(500L);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }

                        progress.dismiss();
                    }
                }).start();
                return;
            }
            // Same sequence as undo, calling redo on the eraser view.
            case R.id.imageViewRedo: {
                final ProgressDialog progress = ProgressDialog.show(this, "", getString(R.string.redoing) + "...", true);
                progress.setCancelable(false);

                new Thread(new Runnable() {
                    public void run() {
                        try {
                            StickerEraseActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    StickerEraseActivity.this.eraserView.redo();
                                }
                            });
                            Thread.sleep(500L);

                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }

                        progress.dismiss();
                    }
                }).start();
                return;
            }
            default:
                break;
        }
    }

    /**
     * Sets up a full-screen window with no title, loads the animations, binds the views and
     * measures the drawing area. It then schedules the first background and the import one second
     * later on mainLayout's queue.
     */
    @SuppressLint("WrongConstant")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_polish_eraser);
        // The crash handler is installed as the process-wide default, not just for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        // Read once here; the save path calls equalsIgnoreCase on it, so it must be present in the
        // intent.
        this.sourceType = getIntent().getStringExtra(EditorConstants.EXTRA_SOURCE_TYPE);

        this.slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_slide_up);
        this.slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_slide_down);
        this.scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_scale_anim);
        bindViews();
        // The delayed runnable reads this flag; with it false, as here, the first background is
        // tbg, which matches backgroundIndex 1 in cycleBackground.
        this.defaultBackground = false;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.viewWidth = displayMetrics.widthPixels;
        // Example: at density 3 on a 1080x2340 screen, 120 dp is 360 px, so the area is 1080x1980.
        this.viewHeight = displayMetrics.heightPixels - BitmapUtils.dpToPx(this, 120.0F);

        backgroundIndex = 1;
        // The import starts one second after creation, and only after the first background is set.
        // onDestroy removes it, so a screen closed sooner imports nothing.
        this.mainLayout.postDelayed(this.importRunnable = new Runnable() {
            // Sets the first background, then calls importImage, which shows its dialog from the
            // main thread because this runnable is posted to the view's queue.
            public void run() {
                if (StickerEraseActivity.this.defaultBackground) {
                    StickerEraseActivity.this.coverImage.setImageBitmap(BitmapUtils.decodeScaledResource(StickerEraseActivity.this, R.drawable.tbg3, StickerEraseActivity.this.viewWidth, StickerEraseActivity.this.viewHeight));
                    StickerEraseActivity.backgroundBitmap = BitmapUtils.decodeResource(StickerEraseActivity.this, R.drawable.tbg3);
                } else {
                    StickerEraseActivity.this.coverImage.setImageBitmap(BitmapUtils.decodeScaledResource(StickerEraseActivity.this, R.drawable.tbg, StickerEraseActivity.this.viewWidth, StickerEraseActivity.this.viewHeight));
                    StickerEraseActivity.backgroundBitmap = BitmapUtils.decodeResource(StickerEraseActivity.this, R.drawable.tbg);
                }
                StickerEraseActivity.this.importImage();
            }
        }, 1000L);
    }

    /**
     * Cancels a pending import and recycles the static input, setting it to null, so a later
     * launch does not reuse this screen's bitmap. It then closes the eraser view's progress dialog
     * if it is still showing.
     */
    public void onDestroy() {
        this.mainLayout.removeCallbacks(this.importRunnable);
        if (importedBitmap != null) {
            importedBitmap.recycle();
            importedBitmap = null;
        }
        // If the screen closes before setupEraserView, eraserView is null; the catch for
        // NullPointerException absorbs that, so super.onDestroy still runs.
        try {
            if (!isFinishing() &&
                    this.eraserView.progressDialog != null && this.eraserView.progressDialog.isShowing())
                this.eraserView.progressDialog.dismiss();
        } catch (NullPointerException nullPointerException) {
            nullPointerException.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Posts the change to the main thread, so the undo and redo listener may call this from any
     * thread; the icon is reset and the button enabled or disabled from the flag.
     */
    public void updateUndoRedoButton(int count, final ImageView btn, final int resid, final boolean enabled) {
        runOnUiThread(new Runnable() {
            public void run() {
                btn.setImageResource(resid);
                btn.setEnabled(enabled);
            }
        });
    }
}
