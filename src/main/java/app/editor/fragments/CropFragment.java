/*
 * Shows a full-screen dialog where the user crops a bitmap handed in by newInstance, with free or
 * fixed-ratio cropping, quarter-turn rotation both ways and flips. A tap in the horizontal ratio
 * list calls back onRatioSelected, which switches the crop view's mode. Saving runs SaveCropTask:
 * onPreExecute blocks touches and shows the loading layer, doInBackground takes the cropped
 * bitmap, and onPostExecute hands it to the OnCropListener and dismisses the dialog. Bitmap and
 * listener live only in fields, which setRetainInstance keeps across configuration changes.
 */
package app.editor.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.isseiaoki.simplecropview.CropImageView;
import com.zalraren.thelastedcamera.oppocamerastyle.R;

import adapter.RatioAdapter;
import ratio.RatioEvent;
import transform.FlipDirection;
import transform.ImageFlipper;

/**
 * Registered as the ratio adapter's listener in onCreateView, so ratio taps arrive at
 * onRatioSelected.
 */
public class CropFragment extends DialogFragment implements RatioAdapter.OnRatioClickListener {

    /**
     * Found in onCreateView and again in onViewCreated; the save task reads it from a worker
     * thread through getCroppedBitmap.
     */
    public CropImageView cropImageView;
    public OnCropListener listener;
    private RelativeLayout loadingLayout;
    private Bitmap previewBitmap;

    /**
     * Bitmap and listener are set before show is called, because onViewCreated reads previewBitmap
     * and the save task reads listener. Both live only in fields and are not put in a Bundle.
     */
    public static CropFragment newInstance(AppCompatActivity activity, OnCropListener onCropListener,Bitmap bitmap) {
        CropFragment cropFragment = new CropFragment();
        cropFragment.setBitmap(bitmap);
        cropFragment.setListener(onCropListener);
        cropFragment.show(activity.getSupportFragmentManager(),"CropFragment");
        return cropFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so previewBitmap and listener, which
        // are never saved to a Bundle, survive a rotation.
        setRetainInstance(true);
    }

    @Override
    @SuppressLint("WrongConstant")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before the dialog's content is added, which is why
        // this runs first in onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View root = inflater.inflate(R.layout.fragment_crop,container,false);
        RatioAdapter  adapter = new RatioAdapter(false);
        adapter.setListener(this);
        RecyclerView recyclerView = root.findViewById(R.id.recycler_view_ratio);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false));
        recyclerView.setAdapter(adapter);
        cropImageView = root.findViewById(R.id.crop_image_view);
        // Starts in FREE mode, the same mode the 10:10 ratio selects, so the first state matches
        // that entry.
        cropImageView.setCropMode(CropImageView.CropMode.FREE);
        root.findViewById(R.id.relativeLayoutRotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ROTATE_M90D turns the image the opposite way to ROTATE_90D below.
                cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
            }
        });
        root.findViewById(R.id.relativeLayouRotate90).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
            }
        });
        root.findViewById(R.id.relativeLayoutVFlip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageFlipper.flip(cropImageView, FlipDirection.VERTICAL);
            }
        });
        root.findViewById(R.id.relativeLayoutHFlip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageFlipper.flip(cropImageView, FlipDirection.HORIZONTAL);
            }
        });
        root.findViewById(R.id.imageViewSaveCrop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task per tap, because an AsyncTask instance can execute only once;
                // setLoading blocks further taps until it finishes.
                new SaveCropTask().execute();
            }
        });
        loadingLayout = root.findViewById(R.id.relative_layout_loading);
        // Hidden until setLoading(true) shows it during a save.
        loadingLayout.setVisibility(View.GONE);
        root.findViewById(R.id.imageViewCloseCrop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if(dialog != null){
            int width =  ViewGroup.LayoutParams.MATCH_PARENT;
            int height =  ViewGroup.LayoutParams.MATCH_PARENT;
            // MATCH_PARENT both ways stretches the dialog window over the whole screen; done after
            // super.onStart, by which point the dialog is shown.
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cropImageView = view.findViewById(R.id.crop_image_view);
        // previewBitmap must already be set, as newInstance does before show; the view only
        // displays it.
        cropImageView.setImageBitmap(previewBitmap);
    }

    @Override
    public void onRatioSelected(RatioEvent event) {
        // A 10:10 ratio stands for free cropping.
        if (event.getWidth() == 10 && event.getHeight() == 10) {
            cropImageView.setCropMode(CropImageView.CropMode.FREE);
        } else {
            // Any other pair, such as 4 and 3, is passed to g0 as width then height.
            cropImageView.g0(event.getWidth(), event.getHeight());
        }
    }

    /**
     * Called from onPreExecute and onPostExecute, which run on the main thread. While loading is
     * true, FLAG_NOT_TOUCHABLE makes the dialog's window ignore touches, so the save button cannot
     * start a second task. Needs loadingLayout, so it works only after onCreateView.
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

    public void setBitmap(Bitmap bitmap){
        this.previewBitmap = bitmap;
    }
    public void setListener(OnCropListener onCropListener){
        this.listener = onCropListener;
    }

    class SaveCropTask extends AsyncTask<Void,Bitmap,Bitmap> {

        @Override
        public void onPreExecute() {
            CropFragment.this.setLoading(true);
        }

        @Override
        public Bitmap doInBackground(Void... voids) {
            // Runs on a worker thread; touches are blocked meanwhile, so the crop frame cannot be
            // moved while it is read.
            return cropImageView.getCroppedBitmap();
        }

        @Override
        public void onPostExecute(Bitmap result) {
            // A dialog closed while cropping hands nothing back.
            if (!isAdded()) {
                return;
            }
            // Touches come back before the listener runs, then the dialog closes; listener must be
            // non-null, as newInstance sets it.
            CropFragment.this.setLoading(false);
            CropFragment.this.listener.onCropped(result);
            CropFragment.this.dismiss();
        }
    }

    /**
     * Implemented by the caller of newInstance; onCropped runs on the main thread with the result
     * of getCroppedBitmap.
     */
    public interface OnCropListener {
        void onCropped(Bitmap bitmap);
    }

}
