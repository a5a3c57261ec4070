/*
 * Builds a photo collage from the file paths passed in the "KEY_DATA_RESULT" intent extra, lets
 * the user edit it through a set of tool panels, and saves the flattened result before opening a
 * share screen. Layouts are chosen by image count, the images are loaded with Picasso into a
 * single PolishGridView, and every tool reads and writes that one view. The field currentMode
 * names the open panel. onToolSelected opens a panel and snapshots the layout, padding, radian,
 * ratio, background or piece drawables; the panel's save button in onToolClick keeps the changes,
 * and onBackPressed or a close button puts the snapshot back. Heavy bitmap work runs in AsyncTask
 * inner classes, which cover the screen with setLoading(true) before they start and clear it when
 * they finish.
 */
package com.zalraren.thelastedcamera.oppocamerastyle.activities;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.aliendroid.alienads.e_2;
import com.aliendroid.alienads.l_2;
import com.zalraren.thelastedcamera.oppocamerastyle.R;
import com.zalraren.thelastedcamera.oppocamerastyle.adapters.RecyclerTabLayout;
import com.zalraren.thelastedcamera.oppocamerastyle.adapters.StickerTabAdapter;
import com.zalraren.thelastedcamera.oppocamerastyle.polish.PolishGridView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import listener.OnFilterSelectedListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import base.BaseActivity;

import adapter.BackgroundAdapter;
import adapter.ColorAdapter;
import adapter.CollageAdapter;
import adapter.CollageToolsAdapter;
import adapter.FilterAdapter;
import adapter.RatioAdapter;
import adapter.StickerAdapter;
import adapter.ToolsAdapter;

import ui.styles.AdConfig;

import data.FilterNames;
import data.StickerSets;

import picker.ImagePicker;
import editor.StickerIcon;
import editor.StickerView;
import editor.TextInfo;
import editor.TextSticker;

import event.AlignIconEvent;
import event.DeleteIconEvent;
import event.EditIconEvent;
import event.FlipIconEvent;
import event.ZoomIconEvent;

import app.editor.fragments.CropFragment;
import app.editor.fragments.FilterFragment;
import fragment.TextEditorFragment;

import grid.CollageGrid;
import grid.CollageLayout;
import grid.CollageLayoutFactory;

import keyboard.KeyboardHeightProvider;

import model.ToolType;

import permission.PermissionHelper;

import prefs.KeyboardPrefs;

import ratio.RatioEvent;

import sticker.DrawableSticker;
import sticker.Sticker;

import utils.CollageLayouts;
import utils.DpUtils;
import utils.ImageFilters;
import utils.SaveUtils;

import org.wysaid.nativePort.CGENativeLibrary;

/**
 * Each implemented interface lets an adapter or fragment call straight back into this activity, so
 * a pick in any list or editor arrives as one of the on...Selected, on...Applied or on...Cropped
 * methods below. The lint suppression covers the static references to the activity and the
 * non-static AsyncTask inner classes, which hold the activity while they run.
 */
@SuppressLint("StaticFieldLeak")
public class PolishCollageActivity extends BaseActivity
        implements
        ToolsAdapter.OnToolClickListener,
        RatioAdapter.OnRatioClickListener,
        StickerAdapter.OnStickerClickListener,
        BackgroundAdapter.OnBackgroundClickListener,
        OnFilterSelectedListener,
        CropFragment.OnCropListener,
                ColorAdapter.OnColorSelectedListener,
        FilterFragment.OnFilterListener,
                CollageToolsAdapter.OnCollageToolClickListener,
        CollageAdapter.OnCollageItemClickListener{
    /**
     * Set to this activity near the end of onCreate, together with instance, so both point at the
     * same object once onCreate has run.
     */
    public static PolishCollageActivity activeInstance;
    /**
     * The one view every tool acts on: it holds the grid pieces, the stickers, the background, and
     * the padding and corner radian values that the two seek bars drive.
     */
    public PolishGridView collageView;
    public ToolsAdapter toolsAdapter;
    public RecyclerView toolsRecycler;
    public RecyclerView filterRecycler;
    public ConstraintLayout filterLayout;
    private LinearLayout paddingLinearLayout;
    public ConstraintLayout changeLayoutContainer;
    public ConstraintLayout backgroundLayout;
    public ConstraintLayout stickerLayout;
    public SeekBar stickerAlphaSeekBar;
    /**
     * Filled from a worker thread by LoadFilterThumbnailsTask, then handed to a new FilterAdapter
     * on the main thread; it is cleared and refilled each time the filter tool opens.
     */
    public ArrayList<Bitmap> filterThumbnails = new ArrayList<>();
    /**
     * Holds the grid drawables as they were when the filter tool opened, with index i matching
     * grid i. ApplyFilterTask filters these entries, and both the filter Back and the sticker tool
     * copy them back into the grids; an empty list means there is nothing to restore.
     */
    public List<Drawable> filterArr = new ArrayList<>();
    /**
     * Picasso keeps only a weak reference to a Target, so each load's target is held here until
     * its bitmap arrives and onBitmapLoaded removes it. A failed load runs onBitmapFailed, which
     * does nothing, so that target stays in the list.
     */
    public List<Target> targets = new ArrayList<>();
    /**
     * Registered in the constructor, because an ActivityResultLauncher must be registered before
     * the activity reaches the started state. A RESULT_OK return makes the main tools bar visible
     * again.
     */
    ActivityResultLauncher<Intent> launcher;
    /**
     * Read from the intent in onCreate. Its size picks the layout list for both the grid view and
     * the layout picker, so if the extra is missing, onCreate throws when size() is called.
     */
    public List<String> imagePaths;
    @SuppressLint("NonConstantResourceId")
    public View.OnClickListener onClickListener;
    private TextView paddingTextView;
    private TextView radiusTextView;
    public SeekBar.OnSeekBarChangeListener seekBarChangeListener;
    private int screenHeight = 0;
    /**
     * Display width in pixels, read in onCreate. loadCollageImages uses it both as the Picasso
     * resize box and as the longest side a loaded piece may keep.
     */
    public int screenWidth = 0;
    private RecyclerView ratioRecycler;
    private TextView saveTextView;
    private RelativeLayout loadingLayout;
    private RelativeLayout addTextLayout;
    public LinearLayout stickerListWrapper;
    public ImageView addStickerButton;
    public TextEditorFragment stickerEditor;
    public TextEditorFragment.TextEditorListener stickerListener;
    private RecyclerView collageRecycler;
    /**
     * The layout, ratio, radian and padding in force when the layout, border or ratio panel last
     * opened or was saved. Back from those panels and opening the sticker tool write these values
     * back into collageView, so this is the state that survives an unsaved edit.
     */
    public CollageLayout savedLayout;
    public RatioEvent savedAspectRatio;
    public float savedRadian;
    public float savedPadding;
    private ConstraintLayout saveControlLayout;
    private ConstraintLayout collageLayoutContainer;
    private ConstraintLayout collageViewWrapper;
    private Guideline toolsGuideline;
    private Guideline collageGuideline;
    private ConstraintLayout confirmSaveTextLayout;
    private ConstraintLayout confirmSaveStickerLayout;
    /**
     * Names the open panel. onBackPressed dispatches on it: NONE opens the exit dialog, null
     * passes Back straight to the system, and each tool value undoes that tool's unsaved changes.
     */
    public ToolType currentMode;
    public RecyclerView collageToolsRecycler;
    /**
     * Created in the constructor with this activity as its listener, so per-piece tool picks
     * arrive in onCollageToolSelected.
     */
    private final CollageToolsAdapter collageToolsAdapter;
    private LinearLayout collageTabLayout;
    private TextView collageTabText;
    private View collageTabIndicator;
    private LinearLayout borderTabLayout;
    private TextView borderTabText;
    private View borderTabIndicator;
    private LinearLayout ratioTabLayout;
    private TextView ratioTabText;
    private View ratioTabIndicator;
    private LinearLayout colorTabLayout;
    private LinearLayout gradientTabLayout;
    private LinearLayout blurTabLayout;
    private TextView colorTabText;
    private TextView gradientTabText;
    private TextView blurTabText;
    private View colorTabIndicator;
    private View gradientTabIndicator;
    private View blurTabIndicator;
    /**
     * The background that the background panel returns to on Back: a plain color, a blur drawable
     * or another drawable, told apart by isColor and isBlur. It is captured when the panel opens
     * and refreshed by the panel's save button.
     */
    public BackgroundAdapter.BackgroundItem backgroundState;
    private TextView titleTextView;
    private RecyclerView colorRecycler;
    private RecyclerView gradientRecycler;
    private RecyclerView blurRecycler;
    private SeekBar radiusSeekBar;
    private SeekBar borderSeekBar;
    private ConstraintLayout confirmTextLayout;
    public TextView cancelTextView;
    public TextView discardTextView;
    private static PolishCollageActivity instance;
    /**
     * Created in onCreate and paused and resumed together with the activity; it reports keyboard
     * heights to onKeyboardHeightChanged.
     */
    private KeyboardHeightProvider keyboardHeightProvider;

    /**
     * Builds the two tool adapters, the result launcher and both listeners before onCreate runs.
     * The listeners touch views such as collageView and paddingTextView that are only assigned in
     * onCreate, so they must not fire before it runs. The lambda reads its fields when a click
     * happens, not when it is created.
     */
    public PolishCollageActivity() {
        toolsAdapter = new ToolsAdapter(this, true);
        collageToolsAdapter = new CollageToolsAdapter(this);
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                toolsRecycler.setVisibility(View.VISIBLE);
            }
        });
        onClickListener = view -> onToolClick(view);
        seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int currentProgress, boolean fromUser) {
                // Progress goes straight to the view as a float. Dragging the border bar to 12
                // sets padding 12 and shows "12"; dragging the radius bar to 20 sets radian 20 and
                // shows "20". Both bars share this listener, so the view id decides which value
                // changes.
                switch (seekBar.getId()) {
                    case R.id.seekbar_border:
                        collageView.setCollagePadding(currentProgress);
                        paddingTextView.setText(String.valueOf(currentProgress));
                        break;
                    case R.id.seekbar_radius:
                        collageView.setCollageRadian(currentProgress);
                        radiusTextView.setText(String.valueOf(currentProgress));
                        break;
                }
                // Runs for either bar, and for any other id, so the grid redraws at once with the
                // new padding or radian.
                collageView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        };
    }

    /**
     * Wires every view and adapter, loads the pieces once the view is attached, and starts with a
     * square 1:1 collage, padding 6 and radian 15. The order of steps matters in places.
     * loadingLayout must be found before setLoading(false) runs, imagePaths must be read before
     * the layout lists are built, and collageToolsRecycler must exist before its slide and reveal
     * are posted.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_polish_collage);
        // Below API level R the soft input mode is set to 72; from R on, this call is skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            getWindow().setSoftInputMode(72);
        }
        this.screenWidth = getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = getResources().getDisplayMetrics().heightPixels;
        // The exit icon acts like the system Back, so it first undoes an open panel and only asks
        // to leave when no panel is open.
        findViewById(R.id.image_view_exit).setOnClickListener(view -> onExitClick(view));

        this.collageView = (PolishGridView) findViewById(R.id.collage_view);
        this.confirmSaveTextLayout = (ConstraintLayout) findViewById(R.id.constraint_layout_confirm_save_text);

        this.confirmSaveStickerLayout = (ConstraintLayout) findViewById(R.id.constraint_layout_confirm_save_sticker);
        this.collageViewWrapper = (ConstraintLayout) findViewById(R.id.constraint_layout_wrapper_collage_view);
        this.filterLayout = (ConstraintLayout) findViewById(R.id.constraint_layout_filter_layout);
        this.toolsRecycler = (RecyclerView) findViewById(R.id.recycler_view_tools);
        this.toolsRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        this.toolsRecycler.setAdapter(this.toolsAdapter);
        this.collageToolsRecycler = (RecyclerView) findViewById(R.id.recycler_view_tools_collage);
        this.collageToolsRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        this.collageToolsRecycler.setAdapter(this.collageToolsAdapter);
        this.borderSeekBar = (SeekBar) findViewById(R.id.seekbar_border);
        this.borderSeekBar.setOnSeekBarChangeListener(this.seekBarChangeListener);
        this.radiusSeekBar = (SeekBar) findViewById(R.id.seekbar_radius);
        this.radiusSeekBar.setOnSeekBarChangeListener(this.seekBarChangeListener);
        this.imagePaths = getIntent().getStringArrayListExtra("KEY_DATA_RESULT");

        this.loadingLayout = (RelativeLayout) findViewById(R.id.relative_layout_loading);
        this.filterRecycler = (RecyclerView) findViewById(R.id.recycler_view_filter);


        this.paddingLinearLayout = (LinearLayout) findViewById(R.id.linearLayoutPadding);
        this.toolsGuideline = (Guideline) findViewById(R.id.guidelineTools);
        this.collageGuideline = (Guideline) findViewById(R.id.guideline);
        this.addTextLayout = (RelativeLayout) findViewById(R.id.relative_layout_add_text);
        this.addTextLayout.setVisibility(View.GONE);


        this.confirmTextLayout = (ConstraintLayout) findViewById(R.id.constraint_layout_confirm_text);

        // The first layout for this image count becomes both the view's starting layout and
        // savedLayout, so Back from the layout panel before any save returns to it.
        List<CollageLayout> layoutList = CollageLayouts.getLayouts(this.imagePaths.size());
        this.savedLayout = layoutList.get(0);
        this.collageView.setQueShotLayout(this.savedLayout);
        this.collageView.setTouchEnable(true);
        this.collageView.setNeedDrawLine(false);
        this.collageView.setNeedDrawOuterLine(false);
        this.collageView.setLineSize(4);
        // Starting values that showBorderTab later copies into the border and radius seek bars,
        // cut down to whole numbers.
        this.collageView.setCollagePadding(6f);
        this.collageView.setCollageRadian(15f);
        this.collageView.setLineColor(ContextCompat.getColor(this, R.color.white));
        this.collageView.setSelectedLineColor(ContextCompat.getColor(this, R.color.mainColor));
        this.collageView.setHandleBarColor(ContextCompat.getColor(this, R.color.mainColor));
        this.collageView.setAnimateDuration(300);
        // Selecting a piece opens the per-piece tools bar and sets currentMode to COLLAGE;
        // unselecting closes that bar and sets the mode back to NONE.
        this.collageView.setOnQueShotSelectedListener((grid, index) -> onCollageSelected(grid, index));
        this.collageView.setOnQueShotUnSelectedListener(() -> closeCollageTools());
        this.saveControlLayout = (ConstraintLayout) findViewById(R.id.constraint_save_control);

        // Posted to the view's message queue so the pieces load after onCreate returns and
        // collageView is attached.
        this.collageView.post(() -> startLoadingImages());
        // Each save and close button shares onClickListener; onToolClick decides by id whether to
        // commit the panel's changes or go Back.
        findViewById(R.id.imageViewSaveLayer).setOnClickListener(this.onClickListener);
        findViewById(R.id.imageViewCloseLayer).setOnClickListener(this.onClickListener);
        findViewById(R.id.imageViewSaveText).setOnClickListener(this.onClickListener);
        findViewById(R.id.imageViewCloseText).setOnClickListener(this.onClickListener);
        findViewById(R.id.imageViewClosebackground).setOnClickListener(this.onClickListener);
        findViewById(R.id.image_view_close_sticker).setOnClickListener(this.onClickListener);
        findViewById(R.id.imageViewSaveFilter).setOnClickListener(this.onClickListener);
        findViewById(R.id.imageViewSavebackground).setOnClickListener(this.onClickListener);
        findViewById(R.id.image_view_save_sticker).setOnClickListener(this.onClickListener);
        findViewById(R.id.imageViewCloseFilter).setOnClickListener(this.onClickListener);

        this.collageTabLayout = (LinearLayout) findViewById(R.id.linearLayoutCollage);
        this.borderTabLayout = (LinearLayout) findViewById(R.id.linearLayoutBorder);
        this.ratioTabLayout = (LinearLayout) findViewById(R.id.linearLayoutRatio);
        this.collageTabText = (TextView) findViewById(R.id.text_view_collage);
        this.borderTabText = (TextView) findViewById(R.id.text_view_border);
        this.ratioTabText = (TextView) findViewById(R.id.text_view_ratio);
        this.collageTabIndicator = findViewById(R.id.view_collage);
        this.borderTabIndicator = findViewById(R.id.view_border);
        this.ratioTabIndicator = findViewById(R.id.view_ratio);
        this.collageTabLayout.setOnClickListener(view -> onCollageTabClick(view));
        this.borderTabLayout.setOnClickListener(view -> onBorderTabClick(view));
        this.ratioTabLayout.setOnClickListener(view -> onRatioTabClick(view));
        this.colorTabLayout = (LinearLayout) findViewById(R.id.linearLayoutColor);
        this.gradientTabLayout = (LinearLayout) findViewById(R.id.linearLayoutGradient);
        this.blurTabLayout = (LinearLayout) findViewById(R.id.linearLayoutBlur);
        this.colorTabText = (TextView) findViewById(R.id.text_view_color);
        this.gradientTabText = (TextView) findViewById(R.id.text_view_gradient);
        this.blurTabText = (TextView) findViewById(R.id.text_view_blur);
        this.gradientTabIndicator = findViewById(R.id.view_gradient);
        this.blurTabIndicator = findViewById(R.id.view_blur);
        this.colorTabIndicator = findViewById(R.id.view_color);
        this.colorTabLayout.setOnClickListener(view -> onColorTabClick(view));
        this.gradientTabLayout.setOnClickListener(view -> onGradientTabClick(view));
        this.blurTabLayout.setOnClickListener(view -> onBlurTabClick(view));
        this.changeLayoutContainer = (ConstraintLayout) findViewById(R.id.constrant_layout_change_Layout);
        this.titleTextView = (TextView) findViewById(R.id.textViewTitle);
        this.paddingTextView = (TextView) findViewById(R.id.seekbarPadding);
        this.radiusTextView = (TextView) findViewById(R.id.seekbarRadius);
        // The layout picker lists the same layouts as the starting list for this image count; a
        // pick comes back through onCollageItemSelected.
        CollageAdapter collageAdapter = new CollageAdapter();
        this.collageRecycler = (RecyclerView) findViewById(R.id.recycler_view_collage);
        this.collageRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        this.collageRecycler.setAdapter(collageAdapter);
        collageAdapter.refreshData(CollageLayouts.getLayouts(this.imagePaths.size()), null);
        collageAdapter.setListener(this);
        RatioAdapter ratioAdapter = new RatioAdapter(true);
        ratioAdapter.setListener(this);
        this.ratioRecycler = (RecyclerView) findViewById(R.id.recycler_view_ratio);
        this.ratioRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        this.ratioRecycler.setAdapter(ratioAdapter);
        this.stickerListWrapper = (LinearLayout) findViewById(R.id.linear_layout_wrapper_sticker_list);
        ViewPager stickerViewPager = (ViewPager) findViewById(R.id.stickerViewpaper);
        this.stickerLayout = (ConstraintLayout) findViewById(R.id.constraint_layout_sticker);
        this.stickerAlphaSeekBar = (SeekBar) findViewById(R.id.seekbarStickerAlpha);
        this.stickerAlphaSeekBar.setVisibility(View.GONE);
        // Sets the alpha of the sticker being handled and does nothing when no sticker is current.
        // The bar stays hidden until shapeListener shows it for an added or touched sticker.
        this.stickerAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Sticker currentSticker = collageView.getCurrentSticker();
                if (currentSticker != null) {
                    currentSticker.setAlpha(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Tapping the add-text strip clears the sticker selection and opens a fresh text editor.
        this.addTextLayout.setOnClickListener(
                view -> onAddTextClick(view));
        RelativeLayout bannerLayout = findViewById(R.id.bannerContainer);

        // The string in AdConfig.selectMainAds picks which e_2 call receives bannerLayout, along
        // with the backup choice and the banner ids. Only the first branch also passes the five
        // keyword values, and a value that matches no case makes no call.
        switch (AdConfig.selectMainAds) {
            case "ADMOB": {
                e_2.a(this, bannerLayout,
                        AdConfig.selectBackupAds,
                        AdConfig.mainAdsBanner,
                        AdConfig.backupAdsBanner,
                        AdConfig.highPayingKeyword1, AdConfig.highPayingKeyword2, AdConfig.highPayingKeyword3, AdConfig.highPayingKeyword4, AdConfig.highPayingKeyword5);
                break;
            }
            case "STARTAPP": {
                e_2.f(this, bannerLayout,
                        AdConfig.selectBackupAds,
                        AdConfig.mainAdsBanner,
                        AdConfig.backupAdsBanner);
                break;
            }
            case "IRON": {
                e_2.d(this, bannerLayout,
                        AdConfig.selectBackupAds,
                        AdConfig.mainAdsBanner,
                        AdConfig.backupAdsBanner);
                break;
            }
            case "APPLOVIN-M": {
                e_2.c(this, bannerLayout,
                        AdConfig.selectBackupAds,
                        AdConfig.mainAdsBanner,
                        AdConfig.backupAdsBanner);
                break;
            }
            case "APPLOVIN-D": {
                e_2.b(this, bannerLayout,
                        AdConfig.selectBackupAds,
                        AdConfig.mainAdsBanner,
                        AdConfig.backupAdsBanner);
                break;
            }
            case "MOPUB": {
                e_2.e(this, bannerLayout,
                        AdConfig.selectBackupAds,
                        AdConfig.mainAdsBanner,
                        AdConfig.backupAdsBanner);
                break;
            }
        }
        this.saveTextView = (TextView) findViewById(R.id.text_view_save);
        this.saveTextView.setOnClickListener(
                view -> onSaveClick(view));
        this.addStickerButton = (ImageView) findViewById(R.id.imageViewAddSticker);
        this.addStickerButton.setVisibility(View.GONE);
        // The add button starts hidden; onStickerSelected shows it after a pick, and
        // onAddStickerClick hides it again when it reopens the sticker list.
        this.addStickerButton.setOnClickListener(view -> onAddStickerClick(view));
        // create custom sticker icons
        StickerIcon deleteIcon =
                new StickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_outline_close), 0, "DELETE");
        deleteIcon.setIconEvent(new DeleteIconEvent());
        StickerIcon zoomIcon =
                new StickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_outline_scale), 3, "SCALE");
        zoomIcon.setIconEvent(new ZoomIconEvent());
        StickerIcon flipIcon =
                new StickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_outline_flip), 1, "FLIP");
        flipIcon.setIconEvent(new FlipIconEvent());
        StickerIcon alignIcon =
                new StickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_outline_center), 2, "ALIGN");
        alignIcon.setIconEvent(new AlignIconEvent());
        StickerIcon resizeIcon =
                new StickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_outline_rotate), 3, "ROTATE");
        resizeIcon.setIconEvent(new ZoomIconEvent());

        StickerIcon editIcon =
                new StickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_outline_edit), 1, "EDIT");
        editIcon.setIconEvent(new EditIconEvent());
        // The second StickerIcon argument takes the values 0, 3, 1, 2, 3 and 1 in creation order.
        // The SCALE and ROTATE icons share 3 and both use ZoomIconEvent, while FLIP and EDIT share
        // 1. The list passed here runs delete, scale, flip, edit, rotate, align.
        collageView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon, editIcon, resizeIcon, alignIcon));
        collageView.setConstrained(true);
        // shapeListener is an instance field initializer further down, and those run at
        // construction, so it already holds its listener when onCreate runs.
        collageView.setOnStickerOperationListener(this.shapeListener);
        // One page per sticker set. getCount returns 15, so positions 0 to 14 each map to one
        // StickerSets method and the default branch never gets a position. Each page is a
        // seven-column grid whose picks come back through onStickerSelected.
        stickerViewPager.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Inflated without a parent and added to the container by hand. The view itself is
                // returned as the page key, which is why isViewFromObject compares the two and
                // destroyItem removes that same object.
                View v = LayoutInflater.from(getBaseContext()).inflate(R.layout.list_sticker, null, false);
                RecyclerView recyclerViewSticker = (RecyclerView) v.findViewById(R.id.recyclerViewSticker);
                recyclerViewSticker.setHasFixedSize(true);
                recyclerViewSticker.setLayoutManager(new GridLayoutManager(getApplicationContext(), 7));
                switch (position) {
                    case 0: {
                        StickerAdapter stickerAdapter = new StickerAdapter(getApplicationContext(), StickerSets.firstStickerSet(), position, PolishCollageActivity.this);
                        recyclerViewSticker.setAdapter(stickerAdapter);
                        break;
                    }
                    case 1: {
                        StickerAdapter stickerAdapter = new StickerAdapter(getApplicationContext(), StickerSets.secondStickerSet(), position, PolishCollageActivity.this);
                        recyclerViewSticker.setAdapter(stickerAdapter);
                        break;
                    }
                    case 2: {
                        StickerAdapter stickerAdapter = new StickerAdapter(getApplicationContext(), StickerSets.thirdStickerSet(), position, PolishCollageActivity.this);
                        recyclerViewSticker.setAdapter(stickerAdapter);
                        break;
                    }
                    case 3: {
                        StickerAdapter stickerAdapter = new StickerAdapter(getApplicationContext(), StickerSets.fourthStickerSet(), position, PolishCollageActivity.this);
                        recyclerViewSticker.setAdapter(stickerAdapter);
                        break;
                    }
                    case 4: {
                        StickerAdapter stickerAdapter = new StickerAdapter(getApplicationContext(), StickerSets.fifthStickerSet(), position, PolishCollageActivity.this);
                        recyclerViewSticker.setAdapter(stickerAdapter);
                        break;
                    }
                    case 5: {
                        StickerAdapter stickerAdapter = new StickerAdapter(getApplicationContext(), StickerSets.sixthStickerSet(), position, PolishCollageActivity.this);
                        recyclerViewSticker.setAdapter(stickerAdapter);
                        break;
                    }
                    case 6: {
                        StickerAdapter stickerAdapter = new StickerAdapter(getApplicationContext(), StickerSets.seventhStickerSet(), position, PolishCollageActivity.this);
                        recyclerViewSticker.setAdapter(stickerAdapter);
                        break;
                    }
                    case 7: {
                        StickerAdapter stickerAdapter = new StickerAdapter(getApplicationContext(), StickerSets.eighthStickerSet(), position, PolishCollageActivity.this);
                        recyclerViewSticker.setAdapter(stickerAdapter);
                        break;
                    }
                    case 8: {
                        StickerAdapter stickerAdapter = new StickerAdapter(getApplicationContext(), StickerSets.ninthStickerSet(), position, PolishCollageActivity.this);
                        recyclerViewSticker.setAdapter(stickerAdapter);
                        break;
                    }
                    case 9: {
                        StickerAdapter stickerAdapter = new StickerAdapter(getApplicationContext(), StickerSets.tenthStickerSet(), position, PolishCollageActivity.this);
                        recyclerViewSticker.setAdapter(stickerAdapter);
                        break;
                    }
                    case 10: {
                        StickerAdapter stickerAdapter = new StickerAdapter(getApplicationContext(), StickerSets.eleventhStickerSet(), position, PolishCollageActivity.this);
                        recyclerViewSticker.setAdapter(stickerAdapter);
                        break;
                    }
                    case 11: {
                        StickerAdapter stickerAdapter = new StickerAdapter(getApplicationContext(), StickerSets.twelfthStickerSet(), position, PolishCollageActivity.this);
                        recyclerViewSticker.setAdapter(stickerAdapter);
                        break;
                    }
                    case 12: {
                        StickerAdapter stickerAdapter = new StickerAdapter(getApplicationContext(), StickerSets.thirteenthStickerSet(), position, PolishCollageActivity.this);
                        recyclerViewSticker.setAdapter(stickerAdapter);
                        break;
                    }
                    case 13: {
                        StickerAdapter stickerAdapter = new StickerAdapter(getApplicationContext(), StickerSets.fourteenthStickerSet(), position, PolishCollageActivity.this);
                        recyclerViewSticker.setAdapter(stickerAdapter);
                        break;
                    }
                    case 14: {
                        StickerAdapter stickerAdapter = new StickerAdapter(getApplicationContext(), StickerSets.fifteenthStickerSet(), position, PolishCollageActivity.this);
                        recyclerViewSticker.setAdapter(stickerAdapter);
                        break;
                    }
                    default: {
                        break;
                    }

                }
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object view) {
                container.removeView((View) view);
            }

            @Override
            public int getCount() {
                return 15;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view.equals(object);
            }
        });

        // The tab strip gets its adapter from the same pager that shows the sticker pages.
        RecyclerTabLayout recyclerTabLayout = (RecyclerTabLayout)
                findViewById(R.id.recycler_tab_layout);
        recyclerTabLayout.setUpWithAdapter(new StickerTabAdapter(
                stickerViewPager,
                getApplicationContext()));
        recyclerTabLayout.setPositionThreshold(0.5f);

        recyclerTabLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.TabColor));
        // Resets the stored keyboard height to 0 for this screen.
        KeyboardPrefs.setKeyboardHeight(getApplicationContext(), 0);
        this.keyboardHeightProvider = new KeyboardHeightProvider(this);
        // Height changes go to onKeyboardHeightChanged, which passes positive heights to the text
        // editor when one is open.
        this.keyboardHeightProvider.setKeyboardHeightObserver((int height) -> onKeyboardHeightChanged(height));
        // Clears any leftover not-touchable flag and hides the loading overlay, so the screen
        // starts interactive; this is why loadingLayout is looked up earlier in onCreate.
        setLoading(false);
        this.backgroundLayout = (ConstraintLayout) findViewById(R.id.constrant_layout_change_background);
        this.collageLayoutContainer = (ConstraintLayout) findViewById(R.id.constraint_layout_collage_layout);
        // The starting background state is built from the color parsed from "#ffffff". The sticker
        // tool reapplies this state until the background panel captures or saves a newer one.
        this.backgroundState = new BackgroundAdapter.BackgroundItem(Color.parseColor("#ffffff"), "", true);

        this.colorRecycler = (RecyclerView) findViewById(R.id.recycler_view_color);
        this.colorRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false));
        this.colorRecycler.setHasFixedSize(true);
        this.colorRecycler.setAdapter(new ColorAdapter(getApplicationContext(), this));
        this.gradientRecycler = (RecyclerView) findViewById(R.id.recycler_view_gradient);
        this.gradientRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false));
        this.gradientRecycler.setHasFixedSize(true);
        // The gradient and blur lists start with the same kind of adapter; showBlurTab later swaps
        // the blur list's adapter for one built from the current piece drawables.
        this.gradientRecycler.setAdapter(new BackgroundAdapter(getApplicationContext(), this, true));
        this.blurRecycler = (RecyclerView) findViewById(R.id.recycler_view_blur);
        this.blurRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false));
        this.blurRecycler.setHasFixedSize(true);
        this.blurRecycler.setAdapter(new BackgroundAdapter(getApplicationContext(), this, true));

        // Makes collageView a square as wide as the display, for example 1080 by 1080 pixels on a
        // 1080-pixel-wide screen, to match the 1:1 ratio set below and stored in savedAspectRatio.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) this.collageView.getLayoutParams();
        params.width = params.height = size.x;
        this.collageView.setLayoutParams(params);
        this.savedAspectRatio = new RatioEvent(1, 1);
        this.collageView.setAspectRatio(new RatioEvent(1, 1));
        PolishCollageActivity.activeInstance = this;
        // The screen starts with no panel open, so the first Back opens the exit dialog.
        this.currentMode = ToolType.NONE;
        CGENativeLibrary.b(this.nativeLibraryListener, null);
        PolishCollageActivity.instance = this;
        // The per-piece tools bar is made transparent, slid down by its own height once laid out,
        // and made opaque again after 1000 ms. It is still shifted down by then, and
        // onCollageSelected's slideUp moves it from there back to its place.
        this.collageToolsRecycler.setAlpha(0f);
        collageLayoutContainer.post(
                () -> hideCollageToolsSlide());
        // A Handler built with no arguments uses the looper of the creating thread, here the main
        // thread, so the reveal runs on the UI thread.
        new Handler().postDelayed(() -> revealCollageTools(), 1000);
    }


    /**
     * Runs the chosen filter on every piece off the main thread; the loading overlay blocks
     * touches until the grids are updated.
     */
    @Override
    public void onFilterSelected(int position, String filterCode) {
        new ApplyFilterTask().execute(filterCode);
    }

    private void startLoadingImages() {
        this.loadCollageImages();
    }

    /**
     * The six tab handlers below only forward to the matching show method; the view argument comes
     * from the click listener's signature.
     */
    private void onCollageTabClick(View view) {
        this.showCollageTab();
    }

    private void onBorderTabClick(View view) {
        this.showBorderTab();
    }

    private void onRatioTabClick(View view) {
        this.showRatioTab();
    }

    private void onColorTabClick(View view) {
        this.showColorTab();
    }

    private void onGradientTabClick(View view) {
        this.showGradientTab();
    }

    private void onBlurTabClick(View view) {
        this.showBlurTab();
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * currentMode is set to null before finish, so any further Back goes straight to the system
     * handler instead of reopening this dialog.
     */
    private void discardAndExit(Dialog dialog, View view) {
        dialog.dismiss();
        this.currentMode = null;
        finish();
    }

    /**
     * Close buttons first show the save bar and then run onBackPressed, so what they undo depends
     * on currentMode. Save buttons close their own panel and set currentMode to NONE, so nothing
     * is rolled back later.
     */
    private void onToolClick(View view) {
        switch (view.getId()) {
            case R.id.imageViewCloseText:
            case R.id.imageViewClosebackground:
            case R.id.imageViewCloseLayer:
            case R.id.imageViewCloseFilter:
            case R.id.image_view_close_sticker:
                showSaveControls();
                onBackPressed();
                return;
            case R.id.imageViewSaveLayer:
                // Saving the layout panel makes the current layout, radian, padding and ratio the
                // new snapshot, so a later Back or the sticker tool restores these instead of the
                // older values.
                constrainToToolsGuide();
                this.toolsRecycler.setVisibility(View.VISIBLE);
                this.changeLayoutContainer.setVisibility(View.GONE);
                showSaveControls();
                this.collageToolsRecycler.setVisibility(View.VISIBLE);
                this.savedLayout = this.collageView.getQueShotLayout();
                this.savedRadian = this.collageView.getCollageRadian();
                this.savedPadding = this.collageView.getCollagePadding();
                this.collageView.setGridHandlingEnabled(true);
                this.collageView.setTouchEnable(true);
                this.savedAspectRatio = this.collageView.getAspectRatio();
                this.currentMode = ToolType.NONE;
                return;
            case R.id.imageViewSaveFilter:
                constrainToToolsGuide();
                this.toolsRecycler.setVisibility(View.VISIBLE);
                this.filterLayout.setVisibility(View.GONE);
                this.collageToolsRecycler.setVisibility(View.VISIBLE);
                // The filtered pieces are kept; no later restore takes them back. A new list, as a
                // filter task may still be reading the old one.
                this.filterArr = new ArrayList<>();
                this.currentMode = ToolType.NONE;
                return;
            case R.id.imageViewSaveText:
                constrainToToolsGuide();
                this.toolsRecycler.setVisibility(View.VISIBLE);
                this.confirmTextLayout.setVisibility(View.GONE);
                this.confirmSaveTextLayout.setVisibility(View.GONE);
                this.collageView.setHandlingSticker(null);
                this.collageView.setGridHandlingEnabled(true);
                this.addTextLayout.setVisibility(View.GONE);
                showSaveControls();
                this.currentMode = ToolType.NONE;
                return;
            case R.id.imageViewSavebackground:
                constrainToToolsGuide();
                this.toolsRecycler.setVisibility(View.VISIBLE);
                this.backgroundLayout.setVisibility(View.GONE);
                this.collageToolsRecycler.setVisibility(View.VISIBLE);
                showSaveControls();
                this.collageView.setGridHandlingEnabled(true);
                this.collageView.setTouchEnable(true);
                // Mode 0 is a plain color set by onBackgroundSelected or onColorSelected, mode 1 a
                // resource or drawable, and mode 2 a blurred piece. In mode 0 the background is
                // cast to ColorDrawable, which is what View.setBackgroundColor produces.
                if (this.collageView.getBackgroundResourceMode() == 0) {
                    this.backgroundState.isColor = true;
                    this.backgroundState.isBlur = false;
                    this.backgroundState.color = ((ColorDrawable) this.collageView.getBackground()).getColor();
                    this.backgroundState.drawable = null;
                } else if (this.collageView.getBackgroundResourceMode() == 1) {
                    this.backgroundState.isColor = false;
                    this.backgroundState.isBlur = false;
                    this.backgroundState.drawable = this.collageView.getBackground();
                } else {
                    this.backgroundState.isColor = false;
                    this.backgroundState.isBlur = true;
                    this.backgroundState.drawable = this.collageView.getBackground();
                }
                this.currentMode = ToolType.NONE;
                return;
            // Clearing the handling sticker removes the selection handles, while the stickers
            // themselves stay on the collage.
            case R.id.image_view_save_sticker:
                constrainToToolsGuide();
                this.toolsRecycler.setVisibility(View.VISIBLE);
                this.stickerLayout.setVisibility(View.GONE);
                this.confirmSaveStickerLayout.setVisibility(View.GONE);
                this.collageView.setHandlingSticker(null);
                this.stickerAlphaSeekBar.setVisibility(View.GONE);
                this.addStickerButton.setVisibility(View.GONE);
                this.stickerListWrapper.setVisibility(View.VISIBLE);
                showSaveControls();
                this.collageView.setGridHandlingEnabled(true);
                this.collageView.setTouchEnable(true);
                this.currentMode = ToolType.NONE;
                this.stickerListWrapper.setVisibility(View.VISIBLE);
                this.collageToolsRecycler.setVisibility(View.VISIBLE);
                showSaveControls();
                return;
            default:
        }
    }

    /**
     * Undoes onCollageSelected: the per-piece bar hides, its bottom margin goes back from 10 dp to
     * 0, and the main tools return.
     */
    private void closeCollageTools() {
        this.collageToolsRecycler.setVisibility(View.GONE);
        this.toolsRecycler.setVisibility(View.VISIBLE);
        showSaveControls();
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.collageToolsRecycler.getLayoutParams();
        layoutParams.bottomMargin = 0;
        this.collageToolsRecycler.setLayoutParams(layoutParams);
        this.currentMode = ToolType.NONE;
    }

    /**
     * Runs when a piece is touched. The main tools give way to the per-piece bar, which slides up
     * from its own height into place with a 10 dp bottom margin, and COLLAGE mode lets Back clear
     * the selection.
     */
    private void onCollageSelected(CollageGrid grid, int index) {
        this.toolsRecycler.setVisibility(View.GONE);
        this.collageToolsRecycler.setVisibility(View.VISIBLE);
        slideUp(collageToolsRecycler);
        hideSaveControls();
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.collageToolsRecycler.getLayoutParams();
        layoutParams.bottomMargin = DpUtils.dpToPx(getApplicationContext(), 10);
        this.collageToolsRecycler.setLayoutParams(layoutParams);
        this.currentMode = ToolType.COLLAGE;
    }

    private void onAddTextClick(View view) {
        this.collageView.setHandlingSticker(null);
        initStickerEditor();
    }

    /**
     * Runs only when PermissionHelper reports the permission as granted. Both bitmaps are drawn
     * from the view on the main thread, with 1920 passed to SaveUtils.createBitmap, and
     * SaveCollageTask merges them in the background.
     */
    private void saveCollage() {
        if (PermissionHelper.checkPermission(this)) {
            Bitmap collageBitmap = SaveUtils.createBitmap(this.collageView, 1920);
            Bitmap stickerBitmap = this.collageView.createStickerBitmap();
            new SaveCollageTask().execute(collageBitmap, stickerBitmap);
        }
    }

    /**
     * The save starts first and runs in the background. The interstitial call chosen by
     * AdConfig.selectMainAds runs right after, while the share screen opens later from
     * SaveCollageTask.onPostExecute. Only the first branch passes the keywords, and an unmatched
     * value makes no call.
     */
    private void onSaveClick(View view) {
        this.saveCollage();
        switch (AdConfig.selectMainAds) {
            case "ADMOB": {
                l_2.g(this, AdConfig.selectBackupAds,
                        AdConfig.mainAdsInterstitial,
                        AdConfig.backupAdsInterstitial, 0, AdConfig.highPayingKeyword1, AdConfig.highPayingKeyword2, AdConfig.highPayingKeyword3, AdConfig.highPayingKeyword4, AdConfig.highPayingKeyword5);
                break;
            }
            case "STARTAPP": {
                l_2.l(this, AdConfig.selectBackupAds,
                        AdConfig.mainAdsInterstitial,
                        AdConfig.backupAdsInterstitial, 0);
                break;
            }
            case "IRON": {
                l_2.j(this, AdConfig.selectBackupAds,
                        AdConfig.mainAdsInterstitial,
                        AdConfig.backupAdsInterstitial, 0);
                break;
            }
            case "APPLOVIN-M": {
                l_2.i(this, AdConfig.selectBackupAds,
                        AdConfig.mainAdsInterstitial,
                        AdConfig.backupAdsInterstitial, 0);
                break;
            }
            case "APPLOVIN-D": {
                l_2.h(this, AdConfig.selectBackupAds,
                        AdConfig.mainAdsInterstitial,
                        AdConfig.backupAdsInterstitial, 0);
                break;
            }
            case "MOPUB": {
                l_2.k(this, AdConfig.selectBackupAds,
                        AdConfig.mainAdsInterstitial,
                        AdConfig.backupAdsInterstitial, 0);
                break;
            }
        }
   }

    private void onAddStickerClick(View view) {
        this.addStickerButton.setVisibility(View.GONE);
        this.stickerListWrapper.setVisibility(View.VISIBLE);
    }

    /**
     * A height of 0 or below stores its negation as the bottom offset. A positive height lifts the
     * editor and is stored as the keyboard height, which onCreate resets to 0. Each report of 800
     * stores 800.
     */
    private void onKeyboardHeightChanged(int height) {
        if (height <= 0) {
            KeyboardPrefs.setBottomOffset(getApplicationContext(), -height);
        } else if (this.stickerEditor != null) {
            this.stickerEditor.updateKeyboardHeight(height);
            KeyboardPrefs.setKeyboardHeight(getApplicationContext(), height);
        }
    }

    /**
     * A picked sticker is added at once, and the list gives way to the add button; onBackPressed
     * reads that button's visibility to decide what Back does in the sticker tool.
     */
    @Override
    public void onStickerSelected(int sectionPosition, Bitmap bitmap) {
        this.collageView.addSticker(new DrawableSticker(new BitmapDrawable(getResources(), bitmap)));
        this.stickerListWrapper.setVisibility(View.GONE);
        this.addStickerButton.setVisibility(View.VISIBLE);
    }

    /**
     * Loads at most as many images as the layout has areas. Picasso delivers each bitmap to its
     * Target on the main thread, and pieces are added only when the last expected bitmap arrives,
     * in the order the loads finished, which need not match imagePaths. With 2 paths and 3 areas,
     * bitmaps 0, 1 and 0 fill the areas; with 5 paths and 4 areas, only the first 4 paths load and
     * go in through addPieces. If any load fails, the count is never reached and no piece is
     * added.
     */
    public void loadCollageImages() {
        List<Bitmap> bitmaps = new ArrayList<>();
        int maxBitmapSize;
        if (this.imagePaths.size() > this.savedLayout.getAreaCount()) {
            maxBitmapSize = this.savedLayout.getAreaCount();
        } else {
            maxBitmapSize = this.imagePaths.size();
        }
        for (int i = 0; i < maxBitmapSize; i++) {
            final int finalMaxBitmapSize = maxBitmapSize;
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    float maxSize = screenWidth;
                    // Scales so the longer side fits screenWidth. On a 1080-pixel-wide screen, a
                    // 2160 by 1080 bitmap gives a ratio of max(2, 1) = 2 and becomes 1080 by 540,
                    // while a bitmap already within 1080 keeps its size.
                    float ratio = Math.max((float) bitmap.getWidth() / maxSize, (float) bitmap.getHeight() / maxSize);
                    Bitmap resizedBitmap = bitmap;
                    if (ratio > 1.0f) {
                        resizedBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / ratio), (int) (bitmap.getHeight() / ratio), false);
                    }
                    bitmaps.add(resizedBitmap);
                    if (bitmaps.size() == finalMaxBitmapSize) {
                        if (imagePaths.size() < savedLayout.getAreaCount()) {
                            // Repeat the loaded images to fill every area of the layout.
                            for (int j = 0; j < savedLayout.getAreaCount(); j++) {
                                collageView.addPiece(bitmaps.get(j % finalMaxBitmapSize));
                            }
                        } else {
                            collageView.addPieces(bitmaps);
                        }
                    }
                    // Dropping the target here lets it be collected now that its bitmap has been
                    // used.
                    targets.remove(this);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }

            };
            // RGB_565 uses two bytes per pixel instead of four and has no alpha channel. resize
            // with centerInside fits each image within a screenWidth square and keeps its
            // proportions.
            Picasso.get().load("file:///" + this.imagePaths.get(i)).resize(this.screenWidth, this.screenWidth).centerInside().config(Bitmap.Config.RGB_565).into(target);
            this.targets.add(target);
        }
    }

    /**
     * Handles three cases. A color item sets a plain color in mode 0. An item with a drawable is
     * blurred with radius 5 on a worker thread and set when done, in mode 2. Any other item's
     * color value goes to setBackgroundResource as a resource id, in mode 1. The blur path needs
     * the drawable to be a BitmapDrawable.
     */
    @Override
    public void onBackgroundSelected(int sectionPosition, BackgroundAdapter.BackgroundItem backgroundItem) {
        if (backgroundItem.isColor) {
            this.collageView.setBackgroundColor(backgroundItem.color);
            this.collageView.setBackgroundResourceMode(0);
        } else if (backgroundItem.drawable != null) {
            // The mode is recorded before the blurred bitmap arrives, so for a short time mode 2
            // is stored while the previous background still shows.
            this.collageView.setBackgroundResourceMode(2);
            new AsyncTask<Void, Bitmap, Bitmap>() {
                @Override
                public Bitmap doInBackground(Void... voids) {
                    return ImageFilters.blur(((BitmapDrawable) backgroundItem.drawable).getBitmap(), 5f);
                }

                @Override
                public void onPostExecute(Bitmap o) {
                    collageView.setBackground(new BitmapDrawable(getResources(), o));
                }
            }.execute();
        } else {
            this.collageView.setBackgroundResource(backgroundItem.color);
            this.collageView.setBackgroundResourceMode(1);
        }
    }

    /**
     * The blur choices are the pieces themselves: one entry per grid drawable, in grid order, with
     * index -1 leaving none highlighted. Picking one reaches onBackgroundSelected, which blurs
     * that piece.
     */
    public void showBlurTab() {
        ArrayList<Drawable> drawables = new ArrayList<>();
        for (CollageGrid grid : this.collageView.getQueShotGrids()) {
            drawables.add(grid.getDrawable());
        }
        BackgroundAdapter adapter = new BackgroundAdapter(this.getApplicationContext(), this, drawables);
        adapter.setSelectedIndex(-1);
        this.blurRecycler.setAdapter(adapter);
        this.colorRecycler.setVisibility(View.GONE);
        this.gradientRecycler.setVisibility(View.GONE);
        this.blurRecycler.setVisibility(View.VISIBLE);
        this.colorTabText.setTextColor(ContextCompat.getColor(this, R.color.grayText));
        this.gradientTabText.setTextColor(ContextCompat.getColor(this, R.color.grayText));
        this.blurTabText.setTextColor(ContextCompat.getColor(this, R.color.white));
        this.colorTabIndicator.setVisibility(View.INVISIBLE);
        this.gradientTabIndicator.setVisibility(View.INVISIBLE);
        this.blurTabIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Each opening scrolls back to the start and clears the highlight, so the list does not show
     * an earlier pick as the current one.
     */
    public void showColorTab() {
        this.colorRecycler.scrollToPosition(0);
        ((ColorAdapter) this.colorRecycler.getAdapter()).setSelectedPosition(-1);
        this.colorRecycler.getAdapter().notifyDataSetChanged();
        this.colorRecycler.setVisibility(View.VISIBLE);
        this.gradientRecycler.setVisibility(View.GONE);
        this.blurRecycler.setVisibility(View.GONE);
        this.colorTabText.setTextColor(ContextCompat.getColor(this, R.color.white));
        this.gradientTabText.setTextColor(ContextCompat.getColor(this, R.color.grayText));
        this.blurTabText.setTextColor(ContextCompat.getColor(this, R.color.grayText));
        this.colorTabIndicator.setVisibility(View.VISIBLE);
        this.gradientTabIndicator.setVisibility(View.INVISIBLE);
        this.blurTabIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     * Saves only when granted is true. The path argument is not used.
     */
    @Override
    public void onSaveRequested(boolean granted, String path) {
        if (granted) {
            // Same steps as saveCollage, without the PermissionHelper check.
            Bitmap collageBitmap = SaveUtils.createBitmap(this.collageView, 1920);
            Bitmap stickerBitmap = this.collageView.createStickerBitmap();
            new SaveCollageTask().execute(collageBitmap, stickerBitmap);
        }
    }

    public void showGradientTab() {
        this.gradientRecycler.scrollToPosition(0);
        ((BackgroundAdapter) this.gradientRecycler.getAdapter()).setSelectedIndex(-1);
        this.gradientRecycler.getAdapter().notifyDataSetChanged();
        this.colorRecycler.setVisibility(View.GONE);
        this.gradientRecycler.setVisibility(View.VISIBLE);
        this.blurRecycler.setVisibility(View.GONE);
        this.colorTabText.setTextColor(ContextCompat.getColor(this, R.color.grayText));
        this.gradientTabText.setTextColor(ContextCompat.getColor(this, R.color.white));
        this.blurTabText.setTextColor(ContextCompat.getColor(this, R.color.grayText));
        this.colorTabIndicator.setVisibility(View.INVISIBLE);
        this.gradientTabIndicator.setVisibility(View.VISIBLE);
        this.blurTabIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     * The seek bars are set from the view's float values cast to int. If a bar's progress changes,
     * its listener fires and writes the whole number back, so a radian of 15.7 would become 15.
     */
    public void showBorderTab() {
        this.collageRecycler.setVisibility(View.GONE);
        this.ratioRecycler.setVisibility(View.GONE);
        this.paddingLinearLayout.setVisibility(View.VISIBLE);
        this.collageTabText.setTextColor(ContextCompat.getColor(this, R.color.grayText));
        this.borderTabText.setTextColor(ContextCompat.getColor(this, R.color.white));
        this.ratioTabText.setTextColor(ContextCompat.getColor(this, R.color.grayText));
        this.collageTabIndicator.setVisibility(View.INVISIBLE);
        this.borderTabIndicator.setVisibility(View.VISIBLE);
        this.ratioTabIndicator.setVisibility(View.INVISIBLE);
        this.borderSeekBar.setProgress((int) this.collageView.getCollagePadding());
        this.radiusSeekBar.setProgress((int) this.collageView.getCollageRadian());
    }

    /**
     * Pins the collage wrapper's bottom to collageGuideline, the position used while a tool panel
     * is open; constrainToToolsGuide below pins it to toolsGuideline instead. Left and right stay
     * on the container in both.
     */
    public void constrainToCollageGuide() {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this.collageLayoutContainer);
        constraintSet.connect(this.collageViewWrapper.getId(), ConstraintSet.LEFT, this.collageLayoutContainer.getId(), ConstraintSet.LEFT, 0);
        constraintSet.connect(this.collageViewWrapper.getId(), ConstraintSet.BOTTOM, this.collageGuideline.getId(), ConstraintSet.TOP, 0);
        constraintSet.connect(this.collageViewWrapper.getId(), ConstraintSet.RIGHT, this.collageLayoutContainer.getId(), ConstraintSet.RIGHT, 0);
        constraintSet.applyTo(this.collageLayoutContainer);
    }

    public void constrainToToolsGuide() {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(collageLayoutContainer);
        constraintSet.connect(collageViewWrapper.getId(), ConstraintSet.LEFT, collageLayoutContainer.getId(), ConstraintSet.LEFT, 0);
        constraintSet.connect(collageViewWrapper.getId(), ConstraintSet.BOTTOM, toolsGuideline.getId(), ConstraintSet.TOP, 0);
        constraintSet.connect(collageViewWrapper.getId(), ConstraintSet.RIGHT, collageLayoutContainer.getId(), ConstraintSet.RIGHT, 0);
        constraintSet.applyTo(collageLayoutContainer);
    }

    public void showCollageTab() {
        this.collageRecycler.setVisibility(View.VISIBLE);
        this.ratioRecycler.setVisibility(View.GONE);
        this.paddingLinearLayout.setVisibility(View.GONE);
        this.collageTabText.setTextColor(ContextCompat.getColor(this, R.color.white));
        this.borderTabText.setTextColor(ContextCompat.getColor(this, R.color.grayText));
        this.ratioTabText.setTextColor(ContextCompat.getColor(this, R.color.grayText));
        this.collageTabIndicator.setVisibility(View.VISIBLE);
        this.borderTabIndicator.setVisibility(View.INVISIBLE);
        this.ratioTabIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the window ignore touches, so no tool can be tapped while the
     * overlay shows. Each inner task class calls this with true in onPreExecute and with false in
     * onPostExecute.
     */
    public void setLoading(boolean isLoading) {
        if (isLoading) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            this.loadingLayout.setVisibility(View.VISIBLE);
            return;
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        this.loadingLayout.setVisibility(View.GONE);
    }

    public void showRatioTab() {
        this.collageRecycler.setVisibility(View.GONE);
        this.ratioRecycler.setVisibility(View.VISIBLE);
        this.paddingLinearLayout.setVisibility(View.GONE);
        this.collageTabText.setTextColor(ContextCompat.getColor(this, R.color.grayText));
        this.borderTabText.setTextColor(ContextCompat.getColor(this, R.color.grayText));
        this.ratioTabText.setTextColor(ContextCompat.getColor(this, R.color.white));
        this.collageTabIndicator.setVisibility(View.INVISIBLE);
        this.borderTabIndicator.setVisibility(View.INVISIBLE);
        this.ratioTabIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Only color items change the background; a pick that is not a color leaves it unchanged.
     */
    @Override
    public void onColorSelected(ColorAdapter.ColorItem item) {
        if (item.isColor) {
            this.collageView.setBackgroundColor(item.color);
            this.collageView.setBackgroundResourceMode(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // reset is wrapped so that an exception during teardown is printed instead of thrown.
        try {
                this.collageView.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // The provider was created in onCreate, which runs before onPause and onResume, so it is
        // set by the time either is called.
        this.keyboardHeightProvider.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.keyboardHeightProvider.onResume();
    }

    /**
     * Resizes collageView to the largest size for the ratio that fits both the wrapper's height
     * and the display width, then pins it to all four wrapper edges so it stays centered. The view
     * gets fresh LayoutParams, which replace the square ones set in onCreate.
     */
    @Override
    public void onRatioSelected(RatioEvent aspectRatio) {
        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int[] size2 = computeCollageSize(aspectRatio, size);
        this.collageView.setLayoutParams(new ConstraintLayout.LayoutParams(size2[0], size2[1]));
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(collageViewWrapper);
        constraintSet.connect(collageView.getId(), ConstraintSet.TOP, collageViewWrapper.getId(), ConstraintSet.TOP, 0);
        constraintSet.connect(collageView.getId(), ConstraintSet.LEFT, collageViewWrapper.getId(), ConstraintSet.LEFT, 0);
        constraintSet.connect(collageView.getId(), ConstraintSet.BOTTOM, collageViewWrapper.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.connect(collageView.getId(), ConstraintSet.RIGHT, collageViewWrapper.getId(), ConstraintSet.RIGHT, 0);
        constraintSet.applyTo(collageViewWrapper);
        this.collageView.setAspectRatio(aspectRatio);
    }

    /**
     * Ratios with width above height start from the wrapper height, and all others from the
     * display width; each falls back to the other limit when it would overflow. With a 1200 px
     * wrapper, a 1080 px display and a landscape ratio value of 1.5, 1200 × 1.5 = 1800 exceeds
     * 1080, so the size is 1080 by 720. A ratio value of 0.5 gives 1080 / 0.5 = 2160, which
     * exceeds 1200, so the size is 600 by 1200, and a 1:1 value of 1.0 gives 1080 by 1080. The
     * wrapper must already be laid out, because a height of 0 yields 0 by 0 for a landscape ratio.
     */
    private int[] computeCollageSize(RatioEvent aspectRatio, Point size) {
        int height = this.collageViewWrapper.getHeight();
        if (aspectRatio.getWidth() > aspectRatio.getHeight()) {
            int potentialWidth = (int) (height * aspectRatio.getRatio());
            if (potentialWidth < size.x) {
                return new int[]{potentialWidth, height};
            }
            return new int[]{size.x, (int) (((float) size.x) / aspectRatio.getRatio())};
        }
        int potentialHeight = (int) (((float) size.x) / aspectRatio.getRatio());
        if (potentialHeight > height) {
            return new int[]{(int) (((float) height) * aspectRatio.getRatio()), height};
        }
        return new int[]{size.x, potentialHeight};
    }

    /**
     * A new layout is built from the picked item's info, so the view never shares the adapter's
     * instance; updateLayout receives that new instance.
     */
    @Override
    public void onCollageItemSelected(CollageLayout layout, int position) {
        CollageLayout queShotLayout = CollageLayoutFactory.create(layout.getInfo());
        layout.setRadian(this.collageView.getCollageRadian());
        layout.setPadding(this.collageView.getCollagePadding());
        this.collageView.updateLayout(queShotLayout);
    }

    @Override
    public void onToolSelected(ToolType mode) {
        // currentMode is set before anything else, so Back or a close button knows which panel to
        // undo.
        this.currentMode = mode;
        switch (mode) {
            case RATIO:
            case PADDING:
            case LAYER:
                // The layout, border and ratio tabs share one panel. Opening it snapshots the
                // view's current values, clears the highlights in both lists, and turns off grid
                // touches so the pieces cannot be moved while the panel is open.
                if (mode == ToolType.LAYER) {
                    this.showCollageTab();
                } else if (mode == ToolType.PADDING) {
                    this.showBorderTab();
                } else {
                    this.showRatioTab();
                }
                constrainToCollageGuide();
                this.changeLayoutContainer.setVisibility(View.VISIBLE);
                this.toolsRecycler.setVisibility(View.GONE);
                this.collageToolsRecycler.setVisibility(View.GONE);
                this.savedLayout = this.collageView.getQueShotLayout();
                this.savedAspectRatio = this.collageView.getAspectRatio();
                this.savedRadian = this.collageView.getCollageRadian();
                this.savedPadding = this.collageView.getCollagePadding();
                this.collageRecycler.scrollToPosition(0);
                ((CollageAdapter) this.collageRecycler.getAdapter()).setSelectedIndex(-1);
                this.collageRecycler.getAdapter().notifyDataSetChanged();
                this.ratioRecycler.scrollToPosition(0);
                ((RatioAdapter) this.ratioRecycler.getAdapter()).setSelectedIndex(-1);
                this.ratioRecycler.getAdapter().notifyDataSetChanged();
                this.collageView.setGridHandlingEnabled(false);
                this.collageView.setTouchEnable(false);
                this.hideSaveControls();
                return;
            case GRADIENT:
                constrainToCollageGuide();
                this.backgroundLayout.setVisibility(View.VISIBLE);
                this.toolsRecycler.setVisibility(View.GONE);
                this.collageToolsRecycler.setVisibility(View.GONE);
                this.collageView.setGridHandlingEnabled(false);
                this.collageView.setTouchEnable(false);
                this.hideSaveControls();
                this.showColorTab();
                // The background state is captured in this order: mode 0 as a color; mode 2, or
                // any other ColorDrawable background, as a blur drawable; a GradientDrawable as a
                // plain drawable. A background that matches none of these leaves the previous
                // state in place.
                if (this.collageView.getBackgroundResourceMode() == 0) {
                    this.backgroundState.isColor = true;
                    this.backgroundState.isBlur = false;
                    this.backgroundState.color = ((ColorDrawable) this.collageView.getBackground()).getColor();
                    return;
                } else if (this.collageView.getBackgroundResourceMode() == 2 || (this.collageView.getBackground() instanceof ColorDrawable)) {
                    this.backgroundState.isBlur = true;
                    this.backgroundState.isColor = false;
                    this.backgroundState.drawable = this.collageView.getBackground();
                    return;
                } else if (this.collageView.getBackground() instanceof GradientDrawable) {
                    this.backgroundState.isBlur = false;
                    this.backgroundState.isColor = false;
                    this.backgroundState.drawable = this.collageView.getBackground();
                    return;
                } else {
                    return;
                }
            case STICKER:
                constrainToCollageGuide();
                this.stickerLayout.setVisibility(View.VISIBLE);
                this.toolsRecycler.setVisibility(View.GONE);
                this.confirmSaveStickerLayout.setVisibility(View.VISIBLE);
                this.collageToolsRecycler.setVisibility(View.GONE);
                // Opening the sticker tool puts back the saved layout, padding, radian, ratio and
                // background, so any changes not saved from those panels are dropped before
                // stickers go on.
                this.collageView.updateLayout(this.savedLayout);
                this.collageView.setCollagePadding(this.savedPadding);
                this.collageView.setCollageRadian(this.savedRadian);
                Point size = new Point();
                getWindowManager().getDefaultDisplay().getSize(size);
                this.onRatioSelected(this.savedAspectRatio);
                this.collageView.setAspectRatio(this.savedAspectRatio);
                // This re-applies the filterArr drawables by index, which undoes any filter
                // preview that was not saved. Save and Back of the filter tool leave filterArr empty,
                // so saved filters and replaced or cropped pieces stay.
                for (int i = 0; i < this.filterArr.size(); i++) {
                    this.collageView.getQueShotGrids().get(i).setDrawable(this.filterArr.get(i));
                }
                this.collageView.invalidate();
                // A color state is restored in mode 0. Any other state goes in mode 1, using its
                // drawable if it has one and otherwise its color as a resource id.
                if (this.backgroundState.isColor) {
                    this.collageView.setBackgroundResourceMode(0);
                    this.collageView.setBackgroundColor(this.backgroundState.color);
                } else {
                    this.collageView.setBackgroundResourceMode(1);
                    if (this.backgroundState.drawable != null) {
                        this.collageView.setBackground(this.backgroundState.drawable);
                    } else {
                        this.collageView.setBackgroundResource(this.backgroundState.color);
                    }
                }
                this.hideSaveControls();
                this.collageView.setGridHandlingEnabled(false);
                this.collageView.setTouchEnable(false);
                this.stickerListWrapper.setVisibility(View.VISIBLE);
                return;
            case TEXT:
                // Grid touches stop, the text editor opens at once, and both confirm bars and the
                // add-text strip show.
                this.collageView.setTouchEnable(false);
                this.hideSaveControls();
                constrainToCollageGuide();
                this.collageView.setGridHandlingEnabled(false);
                this.initStickerEditor();
                this.confirmTextLayout.setVisibility(View.VISIBLE);
                this.toolsRecycler.setVisibility(View.GONE);
                this.confirmSaveTextLayout.setVisibility(View.VISIBLE);
                this.addTextLayout.setVisibility(View.VISIBLE);
                return;
            case FILTER:
                // The grid drawables are captured each time the filter tool opens, since its Save
                // and Back leave filterArr empty. Every filter is applied to these originals, so
                // filters replace each other instead of stacking.
                if (this.filterArr.isEmpty()) {
                    for (CollageGrid grid : this.collageView.getQueShotGrids()) {
                        this.filterArr.add(grid.getDrawable());
                    }
                }
                // The filter panel itself appears only in LoadFilterThumbnailsTask.onPostExecute,
                // after the thumbnails are ready.
                new LoadFilterThumbnailsTask().execute();
                this.hideSaveControls();
                return;
            default:
        }
    }

    /**
     * Each call shows a new editor with a new listener. Its Back leaves the text tool only when
     * the view holds no stickers at all, and Done adds the text as a new TextSticker.
     */
    private void initStickerEditor() {
        this.stickerEditor = TextEditorFragment.show(this);
        this.stickerListener = new TextEditorFragment.TextEditorListener() {
            @Override
            public void onBackButton() {
                if (collageView.getStickers().isEmpty()) {
                    onBackPressed();
                }
            }

            @Override
            public void onDone(TextInfo textInfo) {
                collageView.addSticker(new TextSticker(getApplicationContext(), textInfo));
            }
        };
        this.stickerEditor.setOnTextEditorListener(this.stickerListener);
    }

    /**
     * Back undoes whatever panel currentMode names and then sets it to NONE. The switch is wrapped
     * so that an exception in a restore step is printed and ends that restore at the step where it
     * happened.
     */
    @Override
    public void onBackPressed() {
        if (this.currentMode == null) {
            super.onBackPressed();
            return;
        }
        try {
        switch (this.currentMode) {
            case LAYER:
            case PADDING:
            case RATIO:
                constrainToToolsGuide();
                this.toolsRecycler.setVisibility(View.VISIBLE);
                this.changeLayoutContainer.setVisibility(View.GONE);
                this.collageToolsRecycler.setVisibility(View.VISIBLE);
                this.showSaveControls();
                // Puts back the snapshot taken when the panel opened or was last saved;
                // onRatioSelected resizes the view for the saved ratio before the ratio itself is
                // set again.
                this.collageView.updateLayout(this.savedLayout);
                this.collageView.setCollagePadding(this.savedPadding);
                this.collageView.setCollageRadian(this.savedRadian);
                this.currentMode = ToolType.NONE;
                Point size = new Point();
                this.getWindowManager().getDefaultDisplay().getSize(size);
                this.onRatioSelected(this.savedAspectRatio);
                this.collageView.setAspectRatio(this.savedAspectRatio);
                this.collageView.setGridHandlingEnabled(true);
                this.collageView.setTouchEnable(true);
                break;
            case TEXT:
                constrainToToolsGuide();
                this.toolsRecycler.setVisibility(View.VISIBLE);
                this.confirmTextLayout.setVisibility(View.GONE);
                this.confirmSaveTextLayout.setVisibility(View.GONE);
                // Leaving the text tool by Back clears the whole sticker list, not only the text
                // added in this visit.
                if (!this.collageView.getStickers().isEmpty()) {
                    this.collageView.getStickers().clear();
                    this.collageView.setHandlingSticker(null);
                }
                this.currentMode = ToolType.NONE;
                this.addTextLayout.setVisibility(View.GONE);
                this.collageView.setHandlingSticker(null);
                this.showSaveControls();
                this.collageView.setGridHandlingEnabled(true);
                this.collageView.setTouchEnable(true);
                break;
            case GRADIENT:
                constrainToToolsGuide();
                this.toolsRecycler.setVisibility(View.VISIBLE);
                this.backgroundLayout.setVisibility(View.GONE);
                this.collageToolsRecycler.setVisibility(View.VISIBLE);
                this.collageView.setGridHandlingEnabled(true);
                this.collageView.setTouchEnable(true);
                // Restores the state captured when the panel opened, using three modes: a color in
                // mode 0, a blur drawable in mode 2, and otherwise mode 1 with the drawable or,
                // lacking one, the color as a resource id.
                if (this.backgroundState.isColor) {
                    this.collageView.setBackgroundResourceMode(0);
                    this.collageView.setBackgroundColor(this.backgroundState.color);
                } else if (this.backgroundState.isBlur) {
                    this.collageView.setBackgroundResourceMode(2);
                    this.collageView.setBackground(this.backgroundState.drawable);
                } else {
                    this.collageView.setBackgroundResourceMode(1);
                    if (this.backgroundState.drawable != null) {
                        this.collageView.setBackground(this.backgroundState.drawable);
                    } else {
                        this.collageView.setBackgroundResource(this.backgroundState.color);
                    }
                }
                this.showSaveControls();
                this.currentMode = ToolType.NONE;
                break;
            case COLLAGE:
                showSaveControls();
                constrainToToolsGuide();
                this.toolsRecycler.setVisibility(View.VISIBLE);
                this.collageToolsRecycler.setVisibility(View.GONE);
                this.currentMode = ToolType.NONE;
                // Clearing both the current and the previous handled grid leaves no piece
                // selected.
                this.collageView.setQueShotGrid(null);
                this.collageView.setPrevHandlingQueShotGrid(null);
                this.collageView.invalidate();
                break;
            case STICKER:
                constrainToToolsGuide();
                this.confirmSaveStickerLayout.setVisibility(View.GONE);
                // The sticker Back has three cases. With no stickers it closes the panel. If the
                // add button is showing, it removes every sticker and closes the panel. Otherwise
                // the sticker list is open over existing stickers, and it returns to the add
                // button in the open panel.
                if (this.collageView.getStickers().size() <= 0) {
                    this.stickerListWrapper.setVisibility(View.VISIBLE);
                    this.addStickerButton.setVisibility(View.GONE);
                    this.collageView.setHandlingSticker(null);
                    this.toolsRecycler.setVisibility(View.VISIBLE);
                    this.stickerLayout.setVisibility(View.GONE);
                    this.collageToolsRecycler.setVisibility(View.VISIBLE);
                    this.collageView.setGridHandlingEnabled(true);
                    this.currentMode = ToolType.NONE;
                } else if (this.addStickerButton.getVisibility() == View.VISIBLE) {
                    this.collageView.getStickers().clear();
                    this.addStickerButton.setVisibility(View.GONE);
                    this.collageView.setHandlingSticker(null);
                    this.stickerListWrapper.setVisibility(View.VISIBLE);
                    this.collageToolsRecycler.setVisibility(View.VISIBLE);
                    this.toolsRecycler.setVisibility(View.VISIBLE);
                    this.stickerLayout.setVisibility(View.GONE);
                    this.collageView.setGridHandlingEnabled(true);
                    this.collageView.setTouchEnable(true);
                    this.currentMode = ToolType.NONE;
                } else {
                    this.stickerListWrapper.setVisibility(View.GONE);
                    this.addStickerButton.setVisibility(View.VISIBLE);
                    this.collageToolsRecycler.setVisibility(View.GONE);
                    this.toolsRecycler.setVisibility(View.GONE);
                    constrainToCollageGuide();
                    this.confirmSaveStickerLayout.setVisibility(View.VISIBLE);
                    return;
                }
                // Reached only from the first two branches; the third returns early and keeps the
                // sticker panel open.
                this.stickerListWrapper.setVisibility(View.VISIBLE);
                this.toolsRecycler.setVisibility(View.VISIBLE);
                this.stickerLayout.setVisibility(View.GONE);
                this.showSaveControls();
                break;
            case FILTER:
                constrainToToolsGuide();
                this.toolsRecycler.setVisibility(View.VISIBLE);
                this.filterLayout.setVisibility(View.GONE);
                this.collageToolsRecycler.setVisibility(View.VISIBLE);
                this.collageView.setGridHandlingEnabled(true);
                this.collageView.setTouchEnable(true);
                // Puts back the drawables captured when the filter tool opened, undoing any filter
                // previewed since, then empties the list so the next opening captures them again.
                for (int i = 0; i < this.filterArr.size(); i++) {
                    this.collageView.getQueShotGrids().get(i).setDrawable(this.filterArr.get(i));
                }
                this.filterArr = new ArrayList<>();
                this.collageView.invalidate();
                this.showSaveControls();
                this.currentMode = ToolType.NONE;
                break;
            case NONE:
                // With no panel open, Back asks for confirmation before leaving.
                showExitDialog();
                return;
            default:
                // Any mode without its own case goes to the system Back.
                super.onBackPressed();
                break;
        }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Discard clears currentMode and finishes the activity; Cancel, or the system Back because the
     * dialog is cancelable, only dismisses it. A new dialog is built on each call, and the two
     * button fields are rebound to it.
     */
    private void showExitDialog() {
        Dialog dialog = new Dialog(this, R.style.UploadDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_exit);
        dialog.setCancelable(true);
        dialog.show();

        this.cancelTextView = (TextView) dialog.findViewById(R.id.textViewCancel);
        this.discardTextView = (TextView) dialog.findViewById(R.id.textViewDiscard);
        this.discardTextView.setOnClickListener(view -> discardAndExit(dialog, view));
        this.cancelTextView.setOnClickListener(view -> dismissDialog(dialog, view));
    }

    /**
     * Any tool not listed here does nothing.
     */
    @Override
    public void onCollageToolSelected(ToolType mode) {
        switch (mode) {
            // Filters the selected piece: ExtractThumbnailTask makes the previews, and the chosen
            // result comes back through onFilterApplied.
            case PIECE_FILTER:
                new ExtractThumbnailTask().execute();
                return;
            case REPLACE:
                // Opens the picker for a single photo, with no camera entry and no GIFs.
                ImagePicker.builder().setPhotoCount(1).setShowCamera(false).setShowGif(false).setPreviewEnabled(true).start(this);
                return;
            case H_FLIP:
                this.collageView.flipHorizontally();
                return;
            case V_FLIP:
                this.collageView.flipVertically();
                return;
            case ROTATE:
                this.collageView.rotate(90);
                return;
            case CROP:
                // Opens the crop fragment on the selected piece's bitmap. This needs a selected
                // grid whose drawable is a BitmapDrawable, and the cropped result comes back
                // through onCropped.
                CropFragment.newInstance(this, this, ((BitmapDrawable) this.collageView.getQueShotGrid().getDrawable()).getBitmap());
                return;
            default:
                return;
        }
    }

    @Override
    public void onFilterApplied(Bitmap filteredBitmap) {
        // Called by FilterFragment with the filtered bitmap, which goes to replaceGridBitmap.
        this.collageView.replaceGridBitmap(filteredBitmap, "");
    }

    @Override
    public void onCropped(Bitmap croppedBitmap) {
        this.collageView.replaceGridBitmap(croppedBitmap, "");
    }

    private void onExitClick(View view) {
        onBackPressed();
    }

    /**
     * Returns the activity stored near the end of onCreate, or null before any instance has
     * reached that point.
     */
    public static PolishCollageActivity getInstance() {
        return instance;
    }

    /**
     * Merges the collage and sticker bitmaps, writes the result to storage, and opens
     * PhotoShareActivity with its path. The loading overlay covers the screen from onPreExecute
     * until onPostExecute.
     */
    class SaveCollageTask extends AsyncTask<Bitmap, String, String> {
        public void onPreExecute() {
            setLoading(true);
        }

        public String doInBackground(Bitmap... bitmaps) {
            Bitmap collageBitmap = bitmaps[0];
            Bitmap stickerBitmap = bitmaps[1];
            // The output takes the collage bitmap's size, and the sticker bitmap is drawn into the
            // same full rectangle, scaled to fit it. Both inputs are recycled once drawn, so
            // neither can be used after this task.
            Bitmap output = Bitmap.createBitmap(collageBitmap.getWidth(), collageBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            canvas.drawBitmap(collageBitmap, null, new RectF(0.0f, 0.0f, collageBitmap.getWidth(), collageBitmap.getHeight()), null);
            canvas.drawBitmap(stickerBitmap, null, new RectF(0.0f, 0.0f, collageBitmap.getWidth(), collageBitmap.getHeight()), null);
            collageBitmap.recycle();
            stickerBitmap.recycle();
            String finalPath = null;
            try {
                // The file name is the current time in the pattern yyyyMMdd_HHmmss, formatted with
                // the English locale so the digits stay ASCII.
                File finalImageFile = SaveUtils.saveBitmap(PolishCollageActivity.this, output,
                        new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()),
                        null);
                output.recycle();
                finalPath = finalImageFile.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // On IOException the path stays null, and onPostExecute still starts the share screen
            // with a null extra.
            return finalPath;
        }

        public void onPostExecute(String path) {
            PolishCollageActivity.this.setLoading(false);
            Intent shareIntent = new Intent(PolishCollageActivity.this, PhotoShareActivity.class);
            shareIntent.putExtra("path", path);
            PolishCollageActivity.this.startActivity(shareIntent);
        }
    }

    /**
     * Decodes a full image from a file path, turns it upright using its EXIF orientation, and caps
     * the longer side at 1280 pixels before replacing a piece; loadImageFromPath starts this task.
     */
    class LoadImageTask extends AsyncTask<String, Bitmap, Bitmap> {
        public void onPreExecute() {
            setLoading(true);
        }

        public Bitmap doInBackground(String... strings) {
            try {
                Uri bitmapUri = Uri.fromFile(new File(strings[0]));
                Bitmap originalBitmap =
                        MediaStore.Images.Media.getBitmap(getContentResolver(), bitmapUri);
                Bitmap rotateBitmap = DpUtils.rotateBitmap(originalBitmap,
                        new ExifInterface(strings[0]).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
                float rotateWidth, rotateHeight;
                rotateWidth = rotateBitmap.getWidth();
                rotateHeight = rotateBitmap.getHeight();
                float maxSize = 1280;
                // For a 4000 by 3000 photo the ratio is 4000 / 1280 = 3.125, which gives 1280 by
                // 960; smaller images keep their size.
                float ratio = Math.max(rotateWidth / maxSize, rotateHeight / maxSize);
                if (ratio > 1.0f) {
                    rotateBitmap = Bitmap.createScaledBitmap(rotateBitmap, (int) (rotateWidth / ratio),
                            (int) (rotateHeight / ratio), false);
                }
                return rotateBitmap;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        public void onPostExecute(Bitmap bitmap) {
            setLoading(false);
            PolishCollageActivity.this.collageView.replaceGridBitmap(bitmap, "");
        }
    }

    /**
     * Applies one filter code to every original drawable in filterArr on a worker thread and puts
     * the results into the grids by index. Each entry must be a BitmapDrawable.
     */
    class ApplyFilterTask extends AsyncTask<String, List<Bitmap>, List<Bitmap>> {
        public void onPreExecute() {
            setLoading(true);
        }

        public List<Bitmap> doInBackground(String... strings) {
            List<Bitmap> filteredBitmaps = new ArrayList<>();
            Iterator<Drawable> it = PolishCollageActivity.this.filterArr.iterator();
            while (it.hasNext()) {
                filteredBitmaps.add(ImageFilters.applyFilter(((BitmapDrawable) it.next()).getBitmap(),
                        strings[0]));
            }
            return filteredBitmaps;
        }

        public void onPostExecute(List<Bitmap> bitmaps) {
            // Result i goes to grid i, so the list sizes must agree. The results are new drawables
            // with anti-aliasing and bitmap filtering turned on, while filterArr keeps the
            // originals.
            for (int i = 0; i < bitmaps.size(); i++) {
                BitmapDrawable drawable = new BitmapDrawable(PolishCollageActivity.this.getResources(),
                        bitmaps.get(i));
                drawable.setAntiAlias(true);
                drawable.setFilterBitmap(true);
                PolishCollageActivity.this.collageView.getQueShotGrids().get(i).setDrawable(drawable);
            }
            PolishCollageActivity.this.collageView.invalidate();
            setLoading(false);
        }
    }

    /**
     * Builds filter thumbnails from a 100 by 100 reduction of the selected piece, then opens
     * FilterFragment on that piece's bitmap if a piece is still selected.
     */
    class ExtractThumbnailTask extends AsyncTask<Void, List<Bitmap>, List<Bitmap>> {

        public void onPostExecute(List<Bitmap> bitmaps) {
            setLoading(false);
            if (PolishCollageActivity.this.collageView.getQueShotGrid() != null) {
                FilterFragment.newInstance(PolishCollageActivity.this, PolishCollageActivity.this,
                        ((BitmapDrawable) PolishCollageActivity.this.collageView.getQueShotGrid().getDrawable()).getBitmap(), bitmaps);
            }
        }

        public void onPreExecute() {
            setLoading(true);
        }

        /**
         * The lint suppression covers reading collageView from the worker thread.
         */
        @SuppressLint("WrongThread")
        public List<Bitmap> doInBackground(Void... voids) {
            return FilterNames.createThumbnails(ThumbnailUtils.extractThumbnail(((BitmapDrawable) PolishCollageActivity.this.collageView.getQueShotGrid().getDrawable()).getBitmap(), 100, 100));
        }
    }

    /**
     * Builds the filter preview list from a 100 by 100 reduction of the first piece only, so every
     * thumbnail shows grid 0, then opens the filter panel.
     */
    class LoadFilterThumbnailsTask extends AsyncTask<Void, Void, Void> {
        public void onPreExecute() {
            setLoading(true);
        }

        @SuppressLint("WrongThread")
        public Void doInBackground(Void... voids) {
            PolishCollageActivity.this.filterThumbnails.clear();
            PolishCollageActivity.this.filterThumbnails.addAll(FilterNames.createThumbnails(ThumbnailUtils.extractThumbnail(((BitmapDrawable) PolishCollageActivity.this.collageView.getQueShotGrids().get(0).getDrawable()).getBitmap(), 100, 100)));
            return null;
        }
        public void onPostExecute(Void aVoid) {
            // A new FilterAdapter is made on each opening and binds the thumbnails to
            // FilterNames.names by position; picks reach onFilterSelected.
            PolishCollageActivity.this.filterRecycler.setAdapter(new FilterAdapter(PolishCollageActivity.this.filterThumbnails, PolishCollageActivity.this, getApplicationContext(), Arrays.asList(FilterNames.names)));
            PolishCollageActivity.this.collageToolsRecycler.setVisibility(View.GONE);
            PolishCollageActivity.this.collageView.setGridHandlingEnabled(false);
            PolishCollageActivity.this.collageView.setTouchEnable(false);
            PolishCollageActivity.this.constrainToCollageGuide();
            PolishCollageActivity.this.filterLayout.setVisibility(View.VISIBLE);
            PolishCollageActivity.this.toolsRecycler.setVisibility(View.GONE);
            setLoading(false);
        }
    }

    /**
     * Animates translationY from 0 to the view's height, moving the view down by its own height;
     * slideUp runs the reverse.
     */
    public void slideDown(View view) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", 0f, (float)
                view.getHeight());
        objectAnimator.start();
    }

    public void slideUp(View view) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", (float)
                view.getHeight(), 0f);
        objectAnimator.start();
    }
    private void hideCollageToolsSlide() {
        slideDown(collageToolsRecycler);
    }
    /**
     * Only restores opacity; the bar stays wherever its translation left it.
     */
    private void revealCollageTools() {
        this.collageToolsRecycler.setAlpha(1f);
    }

    /**
     * Replaces a piece with the image at the given path through LoadImageTask, with the loading
     * overlay shown meanwhile.
     */
    public void loadImageFromPath(String imagePath) {
        new LoadImageTask().execute(imagePath);
    }

    /**
     * The save bar hides whenever a tool panel or the per-piece bar is open, and returns when that
     * panel or bar closes.
     */
    public void hideSaveControls() {
        this.saveControlLayout.setVisibility(View.GONE);
    }

    public void showSaveControls() {
        this.saveControlLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Listens to sticker events on collageView. The alpha seek bar appears with the added or
     * touched sticker's alpha and hides on an outside touch or a delete, and a double tap on a
     * text sticker reopens it in the editor.
     */
    StickerView.OnStickerOperationListener shapeListener = new StickerView.OnStickerOperationListener() {


        @Override
        public void onStickerDoubleTapped(Sticker sticker) {
            // The sticker is hidden and deselected while the editor runs. Back shows it again
            // through showLastHandlingSticker, and Done removes it and adds a new TextSticker with
            // the edited info, so the edited text becomes a new sticker object.
            if (sticker instanceof TextSticker) {
                sticker.setShow(false);
                collageView.setHandlingSticker(null);
                stickerEditor = TextEditorFragment.showForEdit(PolishCollageActivity.this,
                        ((TextSticker) sticker).getTextInfo());
                stickerListener = new TextEditorFragment.TextEditorListener() {
                    @Override
                    public void onBackButton() {
                        collageView.showLastHandlingSticker();
                    }

                    @Override
                    public void onDone(TextInfo newTextInfo) {
                        collageView.getStickers().remove(collageView.getLastHandlingSticker());
                        collageView.addSticker(new TextSticker(PolishCollageActivity.this, newTextInfo));
                    }
                };
                stickerEditor.setOnTextEditorListener(stickerListener);
            }

        }

        @Override
        public void onStickerAdded(Sticker sticker) {
            stickerAlphaSeekBar.setVisibility(View.VISIBLE);
            // The seek bar is set to the sticker's current alpha, so dragging starts from that
            // value instead of the bar's previous one.
            stickerAlphaSeekBar.setProgress(sticker.getAlpha());
        }

        @Override
        public void onStickerTouchedDown(Sticker sticker) {
            stickerAlphaSeekBar.setVisibility(View.VISIBLE);
            stickerAlphaSeekBar.setProgress(sticker.getAlpha());
        }

        @Override
        public void onTouchDown(float x, float y) {

        }

        @Override
        public void onStickerClicked(Sticker sticker) {

        }

        @Override
        public void onStickerDragFinished(Sticker sticker) {

        }

        @Override
        public void onStickerTouchedOutside() {
            stickerAlphaSeekBar.setVisibility(View.GONE);
        }

        @Override
        public void onTouchMove(float x, float y) {

        }

        @Override
        public void onStickerDeleted(Sticker sticker) {
            stickerAlphaSeekBar.setVisibility(View.GONE);
        }

        @Override
        public void onStickerFlipped(Sticker sticker) {

        }

        @Override
        public void onTouchUp(float x, float y) {

        }

        @Override
        public void onStickerZoomFinished(Sticker sticker) {

        }

    };

    public CGENativeLibrary.a_2 nativeLibraryListener = new CGENativeLibrary.a_2() {


    };
}
