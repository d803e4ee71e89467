/*
 * Checks under Robolectric that FixedRecyclerView still reports it can scroll up when its first
 * row is laid out above the top edge. It also checks that FixedSwipeRefreshLayout starts a refresh
 * on a pull only when its list cannot scroll up. Both tests build the same ten-row list with
 * list(), size it with layout() and then query it or pull it.
 */
package ru.pelvaFen.ui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelvaFen.ServerTest;

@RunWith(RobolectricTestRunner.class)
public class FixedWidgetsTest {

    /** A list of ten 100 px rows, the first with the given top margin. */
    static FixedRecyclerView list(Context context, final int firstTopMargin) {
        FixedRecyclerView list = new FixedRecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100);
                // A negative margin moves the first row up past the list's top while the list
                // still sits at position 0. For example, -40 gives a row whose top edge is below
                // zero, which the first test asserts before it relies on it.
                params.topMargin = position == 0 ? firstTopMargin : 0;
                holder.itemView.setLayoutParams(params);
            }

            @Override
            public int getItemCount() {
                return 10;
            }
        });
        return list;
    }

    static void layout(View view) {
        // Exact specs force 300 by 500 px whatever the layout params ask. With 100 px rows that
        // shows five of the ten rows, so the list at its top can still scroll down.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 500);
    }

    @Test
    public void recyclerViewCanScrollUpWhileItsFirstChildSitsAboveTheTop() {
        Context context = RuntimeEnvironment.getApplication();
        FixedRecyclerView atTop = list(context, 0);
        layout(atTop);
        assertFalse(atTop.canScrollVertically(-1));
        assertTrue(atTop.canScrollVertically(1));

        FixedRecyclerView cut = list(context, -40);
        layout(cut);
        // This guards the setup: if the margin did not push the row above the top, the second case
        // would check nothing new.
        assertTrue(cut.getChildAt(0).getTop() < 0);
        assertTrue(cut.canScrollVertically(-1));
    }

    @Test
    public void swipeLayoutRefreshesOnAPullOnlyWhenTheListIsAtItsTop() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (int margin : new int[]{0, -40}) {
            FixedSwipeRefreshLayout layout = new FixedSwipeRefreshLayout(context);
            layout.addView(list(context, margin));
            layout(layout);
            // A one-element array lets the lambda set the flag, because a captured local must be
            // effectively final.
            final boolean[] refreshed = {false};
            layout.setOnRefreshListener(() -> refreshed[0] = true);
            ServerTest.pull(layout);
            // a list that can still scroll up keeps the pull
            assertEquals(margin == 0, refreshed[0]);
        }
    }
}
