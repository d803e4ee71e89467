package ru.pelvaFen;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.pelvaFen.db.LikeHelper;
import ru.pelvaFen.db.LoadedImgHelper;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.activities.PreviewImageActivity;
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
        waitFor(() -> adapter.getItemCount() > 0);
        StringBuilder sids = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            sids.append(' ').append(adapter.getItem(i).getSid());
        }
        System.out.println("Main screen: " + activity.getSupportActionBar().getTitle() + ", grid of "
                + adapter.getItemCount() + " wallpapers, first sids:" + sids);

        // a tap on the first wallpaper opens its preview
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ImageView image = preview.findViewById(R.id.image);
        waitFor(() -> image.getDrawable() != null);
        System.out.println("Preview: wallpaper " + adapter.getItem(0).getSid() + ", "
                + image.getDrawable().getIntrinsicWidth() + "x" + image.getDrawable().getIntrinsicHeight() + " shown");

        // as a user would: like the first wallpaper, download the second, then open both lists
        LikeHelper.like(activity, adapter.getItem(0));
        LoadedImgHelper.downloaded(activity, adapter.getItem(1));
        drainTasks();
        shadowOf(activity).clickMenuItem(R.id.action_favorites);
        System.out.println("Favourites: " + adapter.getItemCount() + ", first " + adapter.getItem(0).getSid());
        shadowOf(activity).clickMenuItem(R.id.action_downloads);
        System.out.println("Downloads: " + adapter.getItemCount() + ", first " + adapter.getItem(0).getSid());
    }
}
