/*
 * Keeps the wallpapers in one list. setItems replaces the list with a full refresh, and addItems
 * appends a page and announces only the new range. Taps reach the listener through a weak
 * reference, so once the listener is collected a tap does nothing.
 */
package ru.pelvaFen.ui.adapters;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import ru.pelvaFen.db.entities.ImgObj;

/**
 * A list of wallpapers that grows a page at a time.
 */
public abstract class WeakRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /** Wallpapers in a page of the server's listing. */
    public static int size = 100;

    protected final List<ImgObj> mItems = new ArrayList<>();
    /** Weak, so the adapter does not keep its screen alive. */
    private WeakReference<OnItemClickListener> mListener = new WeakReference<>(null);

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = new WeakReference<>(listener);
    }

    protected void onItemClick(int position) {
        OnItemClickListener listener = mListener.get();
        if (listener != null) listener.onItemClick(position);
    }

    public void setItems(List<ImgObj> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void addItems(List<ImgObj> items) {
        int start = mItems.size();
        mItems.addAll(items);
        // The range starts at the old size: with 100 items and 100 added, positions 100 to 199 are
        // announced as inserted.
        notifyItemRangeInserted(start, items.size());
    }

    public ImgObj getItem(int position) {
        return mItems.get(position);
    }

    public List<ImgObj> getItems() {
        // Returns the live list, not a copy, so changes made through it send no notification.
        return mItems;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
