/*
 * Starts the local API server, builds the main activity on top of it and prints the screen title,
 * the number of wallpapers shown and the first five sids.
 */
package ru.pelvaFen;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.adapters.WeakImagesAdapter;

/**
 * The start command (README): the API stand-in on 127.0.0.1, then the app under Robolectric as its
 * host; prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends ServerTest {

    @Test
    public void start() throws Exception {
        System.out.println("API server at " + server.url());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        WeakImagesAdapter adapter = (WeakImagesAdapter) list.getAdapter();
        // The adapter is filled in the background, so the test waits for the first page before
        // reading it.
        waitFor(() -> adapter.getItemCount() > 0);
        StringBuilder sids = new StringBuilder();
        // Reads five items, so a first page shorter than five would fail at getItem.
        for (int i = 0; i < 5; i++) {
            sids.append(' ').append(adapter.getItem(i).getSid());
        }
        System.out.println("Main screen: " + activity.getSupportActionBar().getTitle() + ", grid of "
                + adapter.getItemCount() + " wallpapers, first sids:" + sids);
    }
}
