/*
 * Lists aspect ratios as text labels, with the selected one in the accent colour. The constructor
 * builds RatioEvent entries from a fixed table. Outside collage mode it first adds a 10:10 entry,
 * which bind shows as the free-ratio string. A tap stores the index, rebinds all rows and passes
 * the chosen RatioEvent to the listener.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalraren.thelastedcamera.oppocamerastyle.R;

import java.util.ArrayList;
import java.util.List;

import ratio.RatioEvent;

/** A row of aspect ratios; a tap selects one and hands it to the listener. */
public class RatioAdapter extends RecyclerView.Adapter<RatioAdapter.ViewHolder> {

    /**
     * Width and height pairs in display order; each pair becomes one RatioEvent.
     */
    private static final int[][] RATIOS = {{1, 1}, {4, 5}, {5, 4}, {3, 4}, {4, 3}, {2, 3}, {3, 2}, {9, 16}, {16, 9}};

    private final List<RatioEvent> ratios = new ArrayList<>();
    private OnRatioClickListener listener;
    /**
     * Starts at 0, so the first entry is highlighted before any tap: free in non-collage mode, 1:1
     * in collage mode.
     */
    private int selectedIndex = 0;

    /** collage true gives the ratios only; false puts the 10:10 entry, free cropping, first. */
    public RatioAdapter(boolean collage) {
        if (!collage) {
            // 10:10 is kept apart from the table's 1:1 so that bind can tell the free entry by its
            // numbers.
            ratios.add(new RatioEvent(10, 10));
        }
        for (int[] ratio : RATIOS) {
            ratios.add(new RatioEvent(ratio[0], ratio[1]));
        }
    }

    public void setListener(OnRatioClickListener listener) {
        this.listener = listener;
    }

    /** Marks the entry at index as selected; -1 selects none. */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ratio, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RatioEvent ratio = ratios.get(position);
        // Matches only the exact values 10 and 10. Every other entry shows as width:height, for
        // example "16:9".
        if (ratio.getWidth() == 10 && ratio.getHeight() == 10) {
            holder.label.setText(R.string.ratio_free);
        } else {
            holder.label.setText(ratio.getWidth() + ":" + ratio.getHeight());
        }
        holder.label.setTextColor(ContextCompat.getColor(holder.label.getContext(),
                position == selectedIndex ? R.color.mainColor : R.color.white));
    }

    @Override
    public int getItemCount() {
        return ratios.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView label;

        ViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.textViewRatio);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndex = getAdapterPosition();
                    notifyDataSetChanged();
                    // listener comes from setListener and is called without a null check, so it
                    // must be set before a row is tapped.
                    listener.onRatioSelected(ratios.get(selectedIndex));
                }
            });
        }
    }

    public interface OnRatioClickListener {
        void onRatioSelected(RatioEvent event);
    }
}
