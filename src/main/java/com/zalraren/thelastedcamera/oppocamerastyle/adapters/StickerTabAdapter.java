/*
 * Numbered tab strip for the sticker pager, one tab per pager page. The marked tab is drawn in
 * white on the main colour, the rest in grey on a transparent background. A tap sets the pager's
 * page, and the pager's listener in RecyclerTabLayout then moves the mark.
 */
package com.zalraren.thelastedcamera.oppocamerastyle.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zalraren.thelastedcamera.oppocamerastyle.R;

/** One tab per sticker set (page of the pager); a tap shows that set. */
public class StickerTabAdapter extends RecyclerTabLayout.Adapter<StickerTabAdapter.ViewHolder> {

    private final Context context;

    public StickerTabAdapter(ViewPager viewPager, Context context) {
        super(viewPager);
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sticker_tab, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        boolean marked = position == getCurrentIndicatorPosition();
        // Labels are 1-based: the tab at position 0 reads "1".
        holder.name.setText(String.valueOf(position + 1));
        holder.name.setTextColor(ContextCompat.getColor(context, marked ? R.color.white : R.color.grayText));
        // 0 is a fully transparent colour, so unmarked tabs have no background.
        holder.name.setBackgroundColor(marked ? ContextCompat.getColor(context, R.color.mainColor) : 0);
        // The position is read at tap time, not at bind time, so it follows any rebinding of the
        // holder.
        holder.itemView.setOnClickListener(view -> viewPager.setCurrentItem(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        // The pager must already have its adapter when the tabs are counted.
        return viewPager.getAdapter().getCount();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.text_view_tab);
        }
    }
}
