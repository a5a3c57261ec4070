/*
 * Offers a fixed palette of twenty colours as swatches. The palette is parsed once into ColorItem
 * objects. Selection is kept in two places: selectedPosition, which bind uses to draw the white
 * frame, and each item's selected flag, which setSelectedPosition keeps in step. A tap updates
 * both, rebinds all rows and passes the chosen item to the listener.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalraren.thelastedcamera.oppocamerastyle.R;

import java.util.ArrayList;
import java.util.List;

/** A row of plain colours; a tap selects one and hands it to the listener. */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolder> {

    /**
     * Hex strings in display order. Color.parseColor turns each one into a colour int in the
     * constructor, so a malformed entry throws while the adapter is being built.
     */
    private static final String[] PALETTE = {
            "#FFFFFF", "#000000", "#9E9E9E", "#F44336", "#E91E63", "#9C27B0", "#673AB7",
            "#3F51B5", "#2196F3", "#03A9F4", "#00BCD4", "#009688", "#4CAF50", "#8BC34A",
            "#CDDC39", "#FFEB3B", "#FFC107", "#FF9800", "#FF5722", "#795548"};

    private final Context context;
    private final OnColorSelectedListener listener;
    private final List<ColorItem> items = new ArrayList<>();
    /**
     * -1 means nothing is selected; in that state no item's selected flag is true either.
     */
    private int selectedPosition = -1;

    public ColorAdapter(Context context, OnColorSelectedListener listener) {
        this.context = context;
        this.listener = listener;
        for (String hex : PALETTE) {
            // isColor true marks color as a colour int rather than a resource id.
            items.add(new ColorItem(Color.parseColor(hex), true));
        }
    }

    /** Marks the item at position as selected; -1 selects none. */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Every item is rewritten, so at most one has selected set to true. A position outside the
        // list clears all of them.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).selected = i == position;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_color, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // setBackgroundColor takes the colour int directly, since these items hold colours rather
        // than resource ids.
        holder.swatch.setBackgroundColor(items.get(position).color);
        holder.itemView.setBackgroundResource(position == selectedPosition ? R.color.white : android.R.color.transparent);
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
                    // The position is read once and used for the selection, the rebind and the
                    // callback, so all three agree.
                    int position = getAdapterPosition();
                    setSelectedPosition(position);
                    notifyDataSetChanged();
                    listener.onColorSelected(items.get(position));
                }
            });
        }
    }

    public static class ColorItem {
        public int color;
        public boolean isColor;
        public boolean selected;

        public ColorItem(int color, boolean isColor) {
            this.color = color;
            this.isColor = isColor;
        }
    }

    public interface OnColorSelectedListener {
        void onColorSelected(ColorItem item);
    }
}
