/*
 * Shows filter previews with their names, taken from two caller-owned lists read at the same
 * position; the selected name is drawn in the accent colour. A tap records the new index and
 * rebinds every row. It then gives the listener the index together with the command string at that
 * index in FilterNames.commands.
 */
package adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalraren.thelastedcamera.oppocamerastyle.R;

import java.util.List;

import data.FilterNames;
import listener.OnFilterSelectedListener;

/** A row of filter thumbnails with their names; a tap hands the filter's command to the listener. */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {

    /**
     * Held by reference, not copied. Its size sets the row count, so names must have at least as
     * many entries.
     */
    private final List<Bitmap> thumbnails;
    private final OnFilterSelectedListener listener;
    private final Context context;
    private final List<String> names;
    /**
     * Starts at 0, so the first filter shows as selected before any tap.
     */
    private int selectedIndex = 0;

    public FilterAdapter(List<Bitmap> thumbnails, OnFilterSelectedListener listener, Context context, List<String> names) {
        this.thumbnails = thumbnails;
        this.listener = listener;
        this.context = context;
        this.names = names;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.thumbnail.setImageBitmap(thumbnails.get(position));
        holder.name.setText(names.get(position));
        // Only the name's text colour marks the selection; the thumbnail is drawn the same either
        // way.
        holder.name.setTextColor(ContextCompat.getColor(context, position == selectedIndex ? R.color.mainColor : R.color.white));
    }

    @Override
    public int getItemCount() {
        return thumbnails.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.imageViewFilter);
            name = itemView.findViewById(R.id.textViewFilterName);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndex = getAdapterPosition();
                    notifyDataSetChanged();
                    // The command is taken from FilterNames.commands at the same index as the
                    // thumbnail, so that array must follow the order of the lists passed in.
                    listener.onFilterSelected(selectedIndex, FilterNames.commands[selectedIndex]);
                }
            });
        }
    }
}
