/*
 * Supplies background swatches from one of two fixed lists, chosen by the constructor that runs:
 * eight gradient drawables, or one blur entry per drawable passed in. Both lists are filled once
 * in the constructor and never change afterwards. The adapter keeps the selected index itself. A
 * tap in a ViewHolder records the position, rebinds every row so only that row is highlighted,
 * then passes the position and its BackgroundItem to the listener. setSelectedIndex sets the
 * highlight from outside.
 */
package adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalraren.thelastedcamera.oppocamerastyle.R;

import java.util.ArrayList;
import java.util.List;

/** A row of backgrounds; a tap selects one and hands it to the listener. */
public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.ViewHolder> {

    /**
     * Drawable resource ids in display order. The item names are numbered from 1 to match, so
     * GRADIENTS[0] becomes "Gradient 1".
     */
    private static final int[] GRADIENTS = {
            R.drawable.gradient_1, R.drawable.gradient_2, R.drawable.gradient_3, R.drawable.gradient_4,
            R.drawable.gradient_5, R.drawable.gradient_6, R.drawable.gradient_7, R.drawable.gradient_8};

    private final Context context;
    private final OnBackgroundClickListener listener;
    private final List<BackgroundItem> items = new ArrayList<>();
    /**
     * -1 means no row is highlighted; onBindViewHolder compares each position against this value.
     */
    private int selectedIndex = -1;

    /** The gradient list; every caller passes true for it. */
    public BackgroundAdapter(Context context, OnBackgroundClickListener listener, boolean gradients) {
        this.context = context;
        this.listener = listener;
        for (int i = 0; i < GRADIENTS.length; i++) {
            // isColor false marks color as a drawable resource id, which onBindViewHolder passes
            // to setBackgroundResource.
            items.add(new BackgroundItem(GRADIENTS[i], "Gradient " + (i + 1), false));
        }
    }

    /** The blur list: one item per drawable (the collage's pieces), each blurred when chosen. */
    public BackgroundAdapter(Context context, OnBackgroundClickListener listener, List<Drawable> drawables) {
        this.context = context;
        this.listener = listener;
        for (Drawable drawable : drawables) {
            // The color 0 is never read for these items, because bind takes the drawable branch
            // whenever drawable is set.
            BackgroundItem item = new BackgroundItem(0, "Blur", false);
            item.isBlur = true;
            item.drawable = drawable;
            items.add(item);
        }
    }

    /** Marks the item at index as selected; -1 selects none. */
    public void setSelectedIndex(int index) {
        // Only stores the index; rows already on screen show the change the next time they are
        // bound.
        selectedIndex = index;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_color, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BackgroundItem item = items.get(position);
        if (item.drawable != null) {
            // Each swatch gets a new Drawable built from the shared constant state, rather than
            // the one object held in the item, so views don't share one instance and its bounds.
            holder.swatch.setBackground(item.drawable.getConstantState().newDrawable());
        } else {
            holder.swatch.setBackgroundResource(item.color);
        }
        holder.swatch.setContentDescription(item.name);
        // The row's own background frames the swatch: white for the selected position, transparent
        // for every other row.
        holder.itemView.setBackgroundResource(position == selectedIndex ? R.color.white : android.R.color.transparent);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final View swatch;

        ViewHolder(View itemView) {
            super(itemView);
            swatch = itemView.findViewById(R.id.viewSwatch);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap is recorded first and all rows are rebound, so the old highlight
                    // clears and the new one draws, before the listener is told.
                    selectedIndex = getAdapterPosition();
                    notifyDataSetChanged();
                    listener.onBackgroundSelected(selectedIndex, items.get(selectedIndex));
                }
            });
        }
    }

    /** color is a colour int when isColor is true, else a drawable resource id; blur items carry drawable. */
    public static class BackgroundItem {
        public int color;
        public String name;
        public boolean isColor;
        public boolean isBlur;
        public Drawable drawable;

        public BackgroundItem(int color, String name, boolean isColor) {
            this.color = color;
            this.name = name;
            this.isColor = isColor;
        }
    }

    public interface OnBackgroundClickListener {
        void onBackgroundSelected(int position, BackgroundItem item);
    }
}
