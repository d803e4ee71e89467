/*
 * Shows each wallpaper in the list as a thumbnail cell loaded by Picasso and passes taps on to the
 * base class's click listener.
 */
package ru.pelvaFen.ui.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ru.pelvaFen.net.PicassoHelper;
import ru.pelvaFen.utils.Constants;

/**
 * The grid of wallpaper thumbnails.
 */
public class WeakImagesAdapter extends WeakRecyclerAdapter<WeakImagesAdapter.Holder> {

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView view = new ImageView(parent.getContext());
        // Three cells fit across the screen, each 16:9 tall: on a screen 1080 pixels wide, a cell
        // is 360 by 640.
        int width = parent.getResources().getDisplayMetrics().widthPixels / 3;
        view.setLayoutParams(new RecyclerView.LayoutParams(width, width * 16 / 9));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        ImageView view = (ImageView) holder.itemView;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's position is read at click time rather than kept from the bind, so
                // the tap reports where the item is now.
                onItemClick(holder.getAdapterPosition());
            }
        });
        // The size 300 and the wallpaper's sid fill the preview URL pattern.
        PicassoHelper.getInstance().getPicasso()
                .load(String.format(Constants.PREVIEW_300_URL, 300, getItem(position).getSid()))
                .into(view);
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(ImageView view) {
            super(view);
        }
    }
}
