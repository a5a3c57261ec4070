/*
 * Shows the images of one sticker set, read from the app's assets by path. Each bind decodes its
 * image for display. A tap decodes the same asset again and, if that works, hands the bitmap to
 * the listener together with the set's sectionPosition, so the receiver knows which set it came
 * from.
 */
package adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalraren.thelastedcamera.oppocamerastyle.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/** One sticker set's images (asset paths); a tap hands the image to the listener with the set's position. */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ViewHolder> {

    public interface OnStickerClickListener {
        void onStickerSelected(int sectionPosition, Bitmap bitmap);
    }

    private final Context context;
    private final List<String> paths;
    /**
     * Fixed for each adapter and passed back unchanged with every tap.
     */
    private final int sectionPosition;
    private final OnStickerClickListener listener;

    public StickerAdapter(Context context, List<String> paths, int sectionPosition, OnStickerClickListener listener) {
        this.context = context;
        this.paths = paths;
        this.sectionPosition = sectionPosition;
        this.listener = listener;
    }

    /**
     * Opens and decodes the asset on each call. Try-with-resources closes the stream whether
     * decoding succeeds or fails. A missing asset logs the stack trace and returns null.
     */
    private Bitmap load(String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A null from load leaves the ImageView without an image instead of failing the bind.
        holder.image.setImageBitmap(load(paths.get(position)));
        holder.itemView.setOnClickListener(view -> {
            // The click decodes a fresh bitmap rather than reusing the displayed one, so the
            // listener gets its own object. If the load fails, nothing is sent.
            Bitmap bitmap = load(paths.get(holder.getAdapterPosition()));
            if (bitmap != null) {
                listener.onStickerSelected(sectionPosition, bitmap);
            }
        });
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image_view_sticker_item);
        }
    }
}
