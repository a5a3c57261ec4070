/*
 * Lists collage layouts as thumbnails drawn on the fly. Each bind paints the layout's areas as
 * filled rectangles on a small bitmap, in the accent colour for the selected position and light
 * grey otherwise. refreshData replaces the whole list. A tap stores the new selection, redraws
 * every row and reports the layout and its position to the optional listener.
 */
package adapter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalraren.thelastedcamera.oppocamerastyle.R;

import java.util.ArrayList;
import java.util.List;

import grid.CollageLayout;

/** The layouts to choose from, each shown as a thumbnail drawn from its areas. */
public class CollageAdapter extends RecyclerView.Adapter<CollageAdapter.ViewHolder> {

    public interface OnCollageItemClickListener {
        void onCollageItemSelected(CollageLayout layout, int position);
    }

    /**
     * Thumbnail edge in pixels. Area coordinates are multiplied by it, so an area spanning 0 to
     * 0.5 maps to 0 to 48 before the inset.
     */
    private static final int THUMB_SIZE = 96;

    private final List<CollageLayout> layouts = new ArrayList<>();
    private OnCollageItemClickListener listener;
    private int selectedIndex = -1;

    /** The collage hands no bitmaps: thumbnails are drawn from the areas alone. */
    public void refreshData(List<CollageLayout> layouts, List<Bitmap> bitmaps) {
        this.layouts.clear();
        this.layouts.addAll(layouts);
        notifyDataSetChanged();
    }

    public void setListener(OnCollageItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Builds a new THUMB_SIZE square bitmap on every call; pixels outside the areas stay
     * transparent.
     */
    private static Bitmap thumbnail(CollageLayout layout, int fillColor) {
        Bitmap bitmap = Bitmap.createBitmap(THUMB_SIZE, THUMB_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(fillColor);
        for (int i = 0; i < layout.getAreaCount(); i++) {
            RectF area = layout.getArea(i);
            // Each rectangle is shrunk by 3 px on every side so that neighbouring areas show a
            // gap. For an area from 0.5 to 1.0 across, x runs from 51 to 93.
            canvas.drawRect(area.left * THUMB_SIZE + 3, area.top * THUMB_SIZE + 3,
                    area.right * THUMB_SIZE - 3, area.bottom * THUMB_SIZE - 3, paint);
        }
        return bitmap;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collage, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The selected position gets mainColor and every other position gets LTGRAY, so the
        // selection shows in the thumbnail itself.
        int color = position == selectedIndex
                ? ContextCompat.getColor(holder.itemView.getContext(), R.color.mainColor) : Color.LTGRAY;
        holder.image.setImageBitmap(thumbnail(layouts.get(position), color));
        // The click listener is set again on each bind and reads the holder's current adapter
        // position, not the bound position, so it stays right after items move.
        holder.itemView.setOnClickListener(view -> {
            selectedIndex = holder.getAdapterPosition();
            notifyDataSetChanged();
            // listener stays null until setListener is called; the selection still changes without
            // it.
            if (listener != null) {
                listener.onCollageItemSelected(layouts.get(selectedIndex), selectedIndex);
            }
        });
    }

    @Override
    public int getItemCount() {
        return layouts.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image_view_collage_item);
        }
    }
}
