/*
 * Two tests of the main screen against the local server. The first covers the first page, a pull
 * to refresh and loading the next page at the end of the grid. The second covers an error sent by
 * local broadcast and a request to a stopped server. The server hands out pages of 100 wallpapers,
 * with sids counting up from 1001, and the "spn" parameter carries the offset of the page asked
 * for.
 */
package ru.pelvaFen.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.pelvaFen.R;
import ru.pelvaFen.ServerTest;
import ru.pelvaFen.ui.adapters.WeakImagesAdapter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTest {

    @Test
    public void showsTheFirstPageRefreshesOnPullAndLoadsTheNextAtTheEnd() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        WeakImagesAdapter adapter = (WeakImagesAdapter) list.getAdapter();
        // The first page is 100 wallpapers, from sid 1001 to sid 1100.
        waitFor(() -> adapter.getItemCount() == 100);
        assertEquals("1001", adapter.getItem(0).getSid());
        assertEquals("1100", adapter.getItem(99).getSid());

        // pull down from the top of the grid
        int before = server.requests.size();
        pull(activity.findViewById(R.id.swipe_refresh));
        // Waits for exactly one new request and for loading to end, so the pull has been fully
        // handled.
        waitFor(() -> server.requests.size() == before + 1 && !activity.isLoading);
        // Offset 0 shows that a refresh starts over from the first page.
        assertEquals("0", server.requests.get(before).get("spn"));
        // The count stays at 100, so the refreshed page replaced the grid rather than being
        // appended.
        assertEquals(100, adapter.getItemCount());

        list.scrollToPosition(99);
        // Scrolling to the last item loads the next page and appends it, bringing the count to
        // 200.
        waitFor(() -> adapter.getItemCount() == 200);
        // The second page is asked for at offset 100, and its first sid is 1101.
        assertEquals("100", server.requests.get(before + 1).get("spn"));
        assertEquals("1101", adapter.getItem(100).getSid());
    }

    @Test
    public void showsAnErrorBroadcastAndAFailedRequest() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first load is finished so that its outcome does not affect the snackbar checks.
        waitFor(() -> !activity.isLoading);
        android.content.Intent intent = new android.content.Intent(ErrorBaseActivity.ACTION_ERROR)
                .putExtra(ErrorBaseActivity.ERROR_MSG, "boom");
        // The message sent as ERROR_MSG is shown as the snackbar text.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        waitFor(() -> activity.snackbar != null && activity.snackbar.isShown());
        assertEquals("boom", snackbarText(activity));

        // The snackbar is dismissed first so that the next wait can only pass on a new one.
        activity.snackbar.dismiss();
        waitFor(() -> !activity.snackbar.isShown());
        // With the server stopped, the refresh fails; the test checks only for a new, non-empty
        // message, not its exact wording.
        server.stop();
        activity.onRefresh();
        waitFor(() -> activity.snackbar.isShown() && !"boom".equals(snackbarText(activity)));
        assertTrue(snackbarText(activity).length() > 0);
    }

    /**
     * Reads the text view that the Material library places inside the snackbar.
     */
    static String snackbarText(android.app.Activity activity) {
        return ((android.widget.TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text))
                .getText().toString();
    }
}
