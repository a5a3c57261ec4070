/*
 * Builds the main tool bar as a fixed list of icon and ToolType pairs, chosen once by the collage
 * flag: seven collage tools or five single-photo tools. Each row is an ImageView showing the icon.
 * A tap reports only the tool's type to the listener, and the adapter keeps no selection state.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalraren.thelastedcamera.oppocamerastyle.R;

import java.util.ArrayList;
import java.util.List;

import model.ToolType;

/** The main tool row: the collage's tools or the single-photo editor's; each icon carries the tool's name. */
public class ToolsAdapter extends RecyclerView.Adapter<ToolsAdapter.ViewHolder> {

    /**
     * Filled only in the constructor; its order is the order on screen.
     */
    private final List<ToolModel> tools = new ArrayList<>();
    private final OnToolClickListener listener;

    public ToolsAdapter(OnToolClickListener listener, boolean collage) {
        this.listener = listener;
        // The two sets share only the FILTER entry and its icon; every other tool appears in one
        // mode only.
        if (collage) {
            tools.add(new ToolModel(R.drawable.ic_tool_layer, ToolType.LAYER));
            tools.add(new ToolModel(R.drawable.ic_tool_padding, ToolType.PADDING));
            tools.add(new ToolModel(R.drawable.ic_tool_ratio, ToolType.RATIO));
            tools.add(new ToolModel(R.drawable.ic_tool_gradient, ToolType.GRADIENT));
            tools.add(new ToolModel(R.drawable.ic_tool_sticker, ToolType.STICKER));
            tools.add(new ToolModel(R.drawable.ic_tool_text, ToolType.TEXT));
            tools.add(new ToolModel(R.drawable.ic_tool_filter, ToolType.FILTER));
        } else {
            tools.add(new ToolModel(R.drawable.ic_tool_crop, ToolType.CROP));
            tools.add(new ToolModel(R.drawable.ic_tool_filter, ToolType.FILTER));
            tools.add(new ToolModel(R.drawable.ic_tool_frame, ToolType.FRAME));
            tools.add(new ToolModel(R.drawable.ic_tool_splash, ToolType.SPLASH));
            tools.add(new ToolModel(R.drawable.ic_tool_eraser, ToolType.ERASER));
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tool, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ToolModel tool = tools.get(position);
        holder.icon.setImageResource(tool.icon);
        // The ToolModel captured at bind is sent on tap. The list never changes, so it always
        // matches the row's position.
        holder.itemView.setOnClickListener(view -> listener.onToolSelected(tool.type));
    }

    @Override
    public int getItemCount() {
        return tools.size();
    }

    public interface OnToolClickListener {
        void onToolSelected(ToolType toolType);
    }

    static class ToolModel {
        final int icon;
        final ToolType type;

        ToolModel(int icon, ToolType type) {
            this.icon = icon;
            this.type = type;
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;

        ViewHolder(View itemView) {
            super(itemView);
            // The inflated item_tool root is cast to ImageView, so that layout's top view has to
            // be an ImageView or the cast throws.
            icon = (ImageView) itemView;
        }
    }
}
