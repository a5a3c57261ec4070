/*
 * Shows a fixed row of six tool labels for one collage piece and reports the matching ToolType
 * when a label is tapped. TOOLS and NAMES are parallel arrays read by the same index, so the label
 * at a position always names the tool it sends.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalraren.thelastedcamera.oppocamerastyle.R;

import model.ToolType;

/** The tool row of the selected collage piece. */
public class CollageToolsAdapter extends RecyclerView.Adapter<CollageToolsAdapter.ViewHolder> {

    public interface OnCollageToolClickListener {
        void onCollageToolSelected(ToolType toolType);
    }

    /**
     * Must keep the same length and order as NAMES. getItemCount uses TOOLS.length, and bind reads
     * NAMES at the same position.
     */
    private static final ToolType[] TOOLS = {ToolType.REPLACE, ToolType.H_FLIP, ToolType.V_FLIP,
            ToolType.ROTATE, ToolType.CROP, ToolType.PIECE_FILTER};
    private static final String[] NAMES = {"Replace", "H Flip", "V Flip", "Rotate", "Crop", "Filter"};

    private final OnCollageToolClickListener listener;

    public CollageToolsAdapter(OnCollageToolClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collage_tool, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.name.setText(NAMES[position]);
        // The tapped tool is looked up by the holder's adapter position at click time, not by the
        // position captured at bind.
        holder.itemView.setOnClickListener(view -> listener.onCollageToolSelected(TOOLS[holder.getAdapterPosition()]));
    }

    @Override
    public int getItemCount() {
        return TOOLS.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.text_view_tool_name);
        }
    }
}
