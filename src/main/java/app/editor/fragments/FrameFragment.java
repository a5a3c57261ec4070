/*
 * Shows a full-screen dialog that places a bitmap on a coloured or gradient background and returns
 * the composed picture. The image sits inside the frameLayout wrapper; a tap in the colour or
 * gradient list sets the wrapper's background, and the seek bar sets equal margins around the
 * image so that background shows as a border of that width. Two tabs switch which list is visible.
 * Saving draws the wrapper into a new bitmap on the main thread, then SaveFrameTask runs
 * ImageFilters.process on it in the background and hands the result to OnFrameListener before
 * dismissing.
 */
package app.editor.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalraren.thelastedcamera.oppocamerastyle.R;
import com.zalraren.thelastedcamera.oppocamerastyle.utils.DegreeSeekBar;

import adapter.BackgroundAdapter;
import adapter.ColorAdapter;
import utils.DpUtils;
import utils.ImageFilters;

/**
 * Receives taps from both lists: BackgroundAdapter calls onBackgroundSelected and ColorAdapter
 * calls onColorSelected, and both paint the same wrapper.
 */
public class FrameFragment extends DialogFragment implements BackgroundAdapter.OnBackgroundClickListener, ColorAdapter.OnColorSelectedListener {

    public ImageView frameImage;
    public RecyclerView gradientList;
    public RecyclerView colorList;
    /**
     * Wrapper around frameImage; its drawn pixels, background and image together, are what Save
     * captures.
     */
    public FrameLayout frameLayout;
    public OnFrameListener listener;
    private RelativeLayout loadingLayout;
    /**
     * Recycled in onDestroyView, so the bitmap passed as frame to newInstance must not be used by
     * the caller once the dialog's view is gone.
     */
    private Bitmap frameBitmap;
    private Bitmap srcBitmap;
    private RelativeLayout colorTab;
    private RelativeLayout gradientTab;
    private TextView colorLabel;
    private TextView gradientLabel;
    private View colorIndicator;
    private View gradientIndicator;
    private DegreeSeekBar seekBar;
    private ConstraintLayout constraintLayout;

    public static FrameFragment newInstance(AppCompatActivity activity, OnFrameListener onFrameListener, Bitmap src, Bitmap frame) {
        FrameFragment frameFragment = new FrameFragment();
        frameFragment.setSrcBitmap(src);
        frameFragment.setFrameBitmap(frame);
        frameFragment.setListener(onFrameListener);
        // Source bitmap, frame bitmap and listener live only in fields and must be set before show
        // is called.
        frameFragment.show(activity.getSupportFragmentManager(), "FrameFragment");
        return frameFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes so srcBitmap, frameBitmap and listener, which live
        // only in fields, survive.
        setRetainInstance(true);
    }

    @Override
    @SuppressLint("WrongConstant")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before the dialog's content is set, so this comes
        // first.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View root = inflater.inflate(R.layout.fragment_frame, container, false);
        loadingLayout = root.findViewById(R.id.relative_layout_loading);
        loadingLayout.setVisibility(View.GONE);
        colorTab = root.findViewById(R.id.relativeLayoutColor);
        gradientTab = root.findViewById(R.id.relativeLayoutGradient);
        colorIndicator = root.findViewById(R.id.ViewColor);
        gradientIndicator = root.findViewById(R.id.ViewGradient);

        colorLabel = root.findViewById(R.id.textViewColor);
        gradientLabel = root.findViewById(R.id.textViewGradient);

        gradientList =  root.findViewById(R.id.recyclerViewGradient);
        gradientList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,false));
        gradientList.setAdapter(new BackgroundAdapter(getContext(), this, true));
        // The colour tab starts selected: colour list visible and gradient list GONE, the same
        // state the colour tab's click handler sets.
        gradientList.setVisibility(View.GONE);

        colorList = root.findViewById(R.id.recyclerViewColor);
        colorList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        colorList.setAdapter(new ColorAdapter(getContext(),this));
        colorList.setVisibility(View.VISIBLE);

        root.findViewById(R.id.relativeLayoutColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keeps the lists, label colours and indicators in step: exactly one list is
                // visible and only its indicator shows.
                colorList.setVisibility(View.VISIBLE);
                gradientList.setVisibility(View.GONE);
                colorLabel.setTextColor(getResources().getColor(R.color.white));
                gradientLabel.setTextColor(getResources().getColor(R.color.grayText));
                colorIndicator.setVisibility(View.VISIBLE);
                gradientIndicator.setVisibility(View.INVISIBLE);
            }
        });

        root.findViewById(R.id.relativeLayoutGradient).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                colorList.setVisibility(View.GONE);
                colorLabel.setTextColor(getResources().getColor(R.color.grayText));
                gradientLabel.setTextColor(getResources().getColor(R.color.white));
                gradientList.setVisibility(View.VISIBLE);
                colorIndicator.setVisibility(View.INVISIBLE);
                gradientIndicator.setVisibility(View.VISIBLE);
            }
        });
        seekBar = root.findViewById(R.id.seekbarOverlay);

        seekBar.setCenterTextColor(getResources().getColor(R.color.mainColor));
        seekBar.setTextColor(getResources().getColor(R.color.white));
        seekBar.setPointColor(getResources().getColor(R.color.white));
        // Scroll values run from 0 to 50; at 0 the image has no margin and no background shows
        // around it.
        seekBar.setRange(0, 50);

        seekBar.setScrollingListener(new DegreeSeekBar.ScrollingListener() {
            @Override
            public void onScrollStart() {
            }

            @Override
            public void onScroll(int v) {
                // The scroll value v goes through DpUtils.dpToPx and the result p becomes the
                // margin on all four sides, so a scroll to 20 gives an even border of dpToPx(20)
                // on each edge.
                int p = DpUtils.dpToPx(getContext(), v);
                // frameImage is assigned later in this method, but onScroll only fires on user
                // scrolling after onCreateView has returned, when it is set.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameImage.getLayoutParams();
                params.setMargins(p, p, p, p);
                frameImage.setLayoutParams(params);
            }

            @Override
            public void onScrollEnd() {

            }
        });
        frameImage =  root.findViewById(R.id.imageViewFrame);
        frameImage.setImageBitmap(srcBitmap);
        // Lets the ImageView's bounds follow the bitmap's aspect ratio instead of leaving empty
        // space inside it.
        frameImage.setAdjustViewBounds(true);
        Point point = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(point);
        constraintLayout =  root.findViewById(R.id.constraintLayoutFrame);
        frameLayout =  root.findViewById(R.id.frameLayoutWrapper);
        // Pin the wrapper to all four sides of the parent layout.
        ConstraintSet set = new ConstraintSet();
        // clone copies the layout's current constraints, so only the four connections below change
        // when applyTo writes them back.
        set.clone(constraintLayout);
        set.connect(frameLayout.getId(), ConstraintSet.TOP, constraintLayout.getId(), ConstraintSet.TOP, 0);
        set.connect(frameLayout.getId(), ConstraintSet.LEFT, constraintLayout.getId(), ConstraintSet.LEFT, 0);
        set.connect(frameLayout.getId(), ConstraintSet.BOTTOM, constraintLayout.getId(), ConstraintSet.BOTTOM, 0);
        set.connect(frameLayout.getId(), ConstraintSet.RIGHT, constraintLayout.getId(), ConstraintSet.RIGHT, 0);
        set.applyTo(constraintLayout);
        root.findViewById(R.id.imageViewCloseFrame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        root.findViewById(R.id.imageViewSaveFrame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The capture is taken here on the main thread, where the view is drawn; only the
                // processing runs in the task.
                new SaveFrameTask().execute(captureView(frameLayout));
            }
        });

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Recycled and then set to null, so a repeated call skips it; srcBitmap is only
        // dereferenced, not recycled, leaving the caller's source bitmap usable.
        if (frameBitmap != null) {
            frameBitmap.recycle();
            frameBitmap = null;
        }

        srcBitmap = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            // Fills the screen with a black window background; done after super.onStart, by which
            // point the dialog is shown.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
    }

    @Override
    public void onBackgroundSelected(int position, BackgroundAdapter.BackgroundItem backgroundItem) {
        // When isColor is true, color is a colour int; otherwise color is a drawable resource id.
        if (backgroundItem.isColor) {
            frameLayout.setBackgroundColor(backgroundItem.color);
        } else {
            frameLayout.setBackgroundResource(backgroundItem.color);
        }
        frameLayout.invalidate();
    }

    @Override
    public void onColorSelected(ColorAdapter.ColorItem colorItem) {

        // Same rule as onBackgroundSelected: color is either a colour int or a drawable resource id.
        if (colorItem.isColor) {
            frameLayout.setBackgroundColor(colorItem.color);
        } else {
            frameLayout.setBackgroundResource(colorItem.color);
        }
        frameLayout.invalidate();

    }

    public Bitmap captureView(View view) {
        // The size is the view's current laid-out size, so the view must already be measured; a
        // zero width or height makes createBitmap throw. At ARGB_8888 each pixel takes 4 bytes, so
        // a 1080 by 1080 wrapper needs 4,665,600 bytes.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // draw paints the background first and then the children, so the border colour and the
        // margined image both land in the bitmap.
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Called from SaveFrameTask on the main thread; while loading is true the window ignores
     * touches, so Save cannot start a second task, and the loading layer covers the screen. Needs
     * loadingLayout from onCreateView.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the dialog window's enter and exit animations from the DialogAnimation style.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void setSrcBitmap(Bitmap bitmap) {
        this.srcBitmap = bitmap;
    }

    public void setFrameBitmap(Bitmap bitmap) {
        this.frameBitmap = bitmap;
    }

    public void setListener(OnFrameListener onFrameListener) {
        this.listener = onFrameListener;
    }

    class SaveFrameTask extends AsyncTask<Bitmap,Bitmap,Bitmap> {


        @Override
        public void onPreExecute() {
            FrameFragment.this.setLoading(true);
        }

        @Override
        public Bitmap doInBackground(Bitmap... bitmaps) {
            // Runs off the main thread. The result must be a different bitmap from the capture,
            // because the capture is recycled right after.
            Bitmap result = ImageFilters.process(bitmaps[0]);
            bitmaps[0].recycle();
            // Drops the array's reference to the recycled capture.
            bitmaps[0] = null;
            return result;

        }

        @Override
        public void onPostExecute(Bitmap result) {
            // A dialog closed while saving hands nothing back.
            if (!isAdded()) {
                return;
            }
            // Touches come back before the listener gets the result; the dialog then closes, which
            // destroys its view and so recycles frameBitmap.
            FrameFragment.this.setLoading(false);
            FrameFragment.this.listener.onFrameApplied(result);
            FrameFragment.this.dismiss();
        }
    }

    /**
     * Implemented by the caller of newInstance; onFrameApplied runs on the main thread with the
     * result of ImageFilters.process.
     */
    public interface OnFrameListener {
        void onFrameApplied(Bitmap bitmap);
    }

}
