/*
 * Shows a full-screen dialog that previews filters on a bitmap and returns the chosen result.
 * newInstance stores the preview bitmap, the listener and a list of thumbnail bitmaps, which
 * onCreateView hands to FilterAdapter together with FilterNames.names. Picking a filter calls
 * onFilterSelected, which runs ApplyFilterTask to apply that command to previewBitmap off the main
 * thread and then shows the result. Saving passes the bitmap now shown to OnFilterListener and
 * dismisses.
 */
package app.editor.fragments;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zalraren.thelastedcamera.oppocamerastyle.R;

import java.util.Arrays;
import java.util.List;

import adapter.FilterAdapter;
import data.FilterNames;
import listener.OnFilterSelectedListener;
import utils.ImageFilters;

public class FilterFragment extends DialogFragment implements OnFilterSelectedListener {

    /**
     * Never replaced by a filter result, so each filter starts again from this bitmap and filters
     * do not stack.
     */
    public Bitmap previewBitmap;
    public TextView titleView;
    public ImageView previewView;
    public OnFilterListener listener;
    private RecyclerView filterList;
    /**
     * Kept by reference, not copied, so onDestroy empties the very list the caller passed to
     * newInstance.
     */
    private List<Bitmap> bitmaps;

    public static FilterFragment newInstance(AppCompatActivity activity, OnFilterListener listener, Bitmap previewBitmap, List<Bitmap> bitmaps) {
        FilterFragment fragment = new FilterFragment();
        fragment.setPreviewBitmap(previewBitmap);
        fragment.setListener(listener);
        fragment.setBitmaps(bitmaps);
        fragment.show(activity.getSupportFragmentManager(), "FilterFragment");
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so the fields set by newInstance
        // survive.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View root = inflater.inflate(R.layout.fragment_filter, container, false);
        filterList = root.findViewById(R.id.recycler_view_filter_all);
        // bitmaps and FilterNames.names are handed to the adapter together. bitmaps must already
        // be set here.
        FilterAdapter filterAdapter = new FilterAdapter(bitmaps, this,getContext(),Arrays.asList(FilterNames.names));
        filterList.setAdapter(filterAdapter);
        previewView = root.findViewById(R.id.image_view_preview);
        previewView.setImageBitmap(previewBitmap);
        titleView = root.findViewById(R.id.textViewTitle);
        titleView.setText("FILTER");
        root.findViewById(R.id.imageViewSaveFilter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ImageView holds whatever setImageBitmap last received: previewBitmap before
                // any filter is picked, otherwise the latest filter result.
                listener.onFilterApplied(((BitmapDrawable) previewView.getDrawable()).getBitmap());
                FilterFragment.this.dismiss();
            }
        });
        root.findViewById(R.id.imageViewCloseFilter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs only when the fragment is finally destroyed, not on rotation, since the instance is
        // retained; afterwards the caller's list is empty.
        bitmaps.clear();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    @Override
    public void onFilterSelected(int index, String command) {
        // Each tap starts its own task; under AsyncTask's default serial executor they run one at
        // a time, so the last tapped filter is the last one shown.
        new ApplyFilterTask().execute(command);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void setPreviewBitmap(Bitmap bitmap) {
        this.previewBitmap = bitmap;
    }

    public void setBitmaps(List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
    }


    public void setListener(OnFilterListener onFilterListener) {
        this.listener = onFilterListener;
    }

    class ApplyFilterTask extends AsyncTask<String,Bitmap,Bitmap>{


        @Override
        public Bitmap doInBackground(String... strings) {
            // Reads previewBitmap, not the image on screen, so the command always applies to the
            // unfiltered bitmap.
            return ImageFilters.applyFilter(previewBitmap,strings[0]);
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            // Runs on the main thread and replaces the preview; Save then returns this bitmap.
            previewView.setImageBitmap(bitmap);
        }
    }

    /**
     * Implemented by the caller of newInstance; onFilterApplied runs on the main thread when Save
     * is tapped.
     */
    public interface OnFilterListener {
        public void onFilterApplied(Bitmap bitmap);
    }

}
