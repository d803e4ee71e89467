/*
 * Makes a RecyclerView report that it can still scroll up while its first child sits partly above
 * the top edge, even when the base class says it cannot; other directions are unchanged.
 */
package ru.pelvaFen.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class FixedRecyclerView extends RecyclerView {

    public FixedRecyclerView(Context context) {
        super(context);
    }

    public FixedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Negative and zero directions take this path; positive ones use the base answer.
        if (direction < 1)
            try {
                boolean original = super.canScrollVertically(direction);
                // Example: with the base result false and the first child's top at -12, the result
                // is true; with no child, the base answer stands.
                return !original && getChildAt(0) != null && getChildAt(0).getTop() < 0 || original;
            } catch (Exception e) {
                // Any exception from the extra check falls back to the base answer.
                return super.canScrollVertically(direction);
            } else
            return super.canScrollVertically(direction);
    }
}
