/*
 * Tests of likes and downloads, checked in three places: the local rows read with ActiveAndroid,
 * the server's sets keyed by device id, and the files in the app's external folders. The local
 * work runs in background tasks, so each action is followed by drainTasks or waitFor before
 * anything is asserted. The static helpers img and row are also used by LoginAndFeedbackTest.
 */
package ru.pelvaFen.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;

import java.io.File;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.ServerTest;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.adapters.WeakImagesAdapter;
import ru.pelvaFen.ui.settings.SettingsHelper;

@RunWith(RobolectricTestRunner.class)
public class FavoritesAndDownloadsTest extends ServerTest {

    final Context context = RuntimeEnvironment.getApplication();
    /**
     * While no user is logged in, the server files favourites and downloads under this device id.
     */
    final String device = FonApplication.getInstance().getIdentificator();

    /**
     * An unsaved object carrying only its sid, which is all that the like and download calls are
     * given here.
     */
    public static ImgObj img(String sid) {
        ImgObj obj = new ImgObj();
        obj.setSid(sid);
        return obj;
    }

    /**
     * Returns null when no row has the sid, which the tests use to assert that a row was deleted.
     */
    public static ImgObj row(String sid) {
        return new Select().from(ImgObj.class).where("sid = ?", sid).executeSingle();
    }

    /**
     * Full images that count as downloaded are kept in the "fon" folder of the external files dir.
     */
    File downloaded(String sid) {
        return new File(context.getExternalFilesDir("fon"), sid + ".jpg");
    }

    /**
     * Null until the server has stored at least one favourite for this device.
     */
    Set<String> serverFavorites() {
        return server.favorites.get(device);
    }

    @Test
    public void likeThenUnlike() throws Exception {
        // with sync mode 1 a like also brings the full image into the downloaded folder
        SettingsHelper.saveSyncFavMode(context, 1);
        LikeHelper.like(context, img("1005"));
        // Waits for content, not just for the file to exist, because the file is written in the
        // background.
        waitFor(() -> downloaded("1005").length() > 0);
        drainTasks();
        assertTrue(row("1005").is_liked() && row("1005").is_downloaded());
        assertTrue(serverFavorites().contains("1005"));

        SettingsHelper.saveSyncFavMode(context, 0);
        ImgObj obj = img("1007");
        LikeHelper.like(context, obj);
        assertTrue(LikeHelper.isLiked("1007"));
        drainTasks();
        assertTrue(row("1007").is_liked());
        // without a user the row stays pending
        assertEquals(2, row("1007").like_sync_status);
        // The server received the like even though the local row is still marked pending.
        assertTrue(serverFavorites().contains("1007"));
        assertFalse(downloaded("1007").exists());

        // A file in the favourite folder is created so the test can check that unLike removes it.
        File full = new File(context.getExternalFilesDir("favorite"), "1007.jpg");
        assertTrue(full.createNewFile());
        LikeHelper.unLike(context, obj);
        assertFalse(LikeHelper.isLiked("1007"));
        drainTasks();
        assertFalse(serverFavorites().contains("1007"));
        // Once the server accepts the removal, the row is deleted rather than just unliked;
        // compare the refused case below, where the row stays.
        assertNull(row("1007"));
        assertFalse(full.exists());
    }

    @Test
    public void markDownloadedThenDeleteTheDownload() throws Exception {
        // The server is given the sid as downloaded, so its removal can be seen after the delete.
        server.downloads.put(device, new java.util.HashSet<>(java.util.Collections.singleton("1010")));
        ImgObj obj = img("1010");
        // Crop 3 is set to check that the crop value is kept in the row.
        obj.setCrop(3);
        LoadedImgHelper.downloaded(context, obj);
        assertTrue(LoadedImgHelper.isDownloaded(obj));
        drainTasks();
        assertTrue(row("1010").is_downloaded());
        assertEquals(3, row("1010").getCrop());
        assertEquals(device, row("1010").getUser());

        final boolean[] done = {false};
        // The delete finishes in the background, and the callback sets the flag that waitFor
        // polls.
        LoadedImgHelper.deleteDownload(context, obj, () -> done[0] = true);
        // The in-memory state changes at once, before the background delete has finished.
        assertFalse(LoadedImgHelper.isDownloaded(obj));
        waitFor(() -> done[0]);
        assertNull(row("1010"));
        assertFalse(server.downloads.get(device).contains("1010"));
    }

    @Test
    public void mainMenuShowsFavoritesAndDownloads() throws Exception {
        LikeHelper.like(context, img("1020"));
        LoadedImgHelper.downloaded(context, img("1030"));
        drainTasks();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WeakImagesAdapter adapter = (WeakImagesAdapter) ((RecyclerView) activity.findViewById(R.id.list)).getAdapter();
        // The first page from the server holds 100 wallpapers.
        waitFor(() -> adapter.getItemCount() == 100);

        shadowOf(activity).clickMenuItem(R.id.action_favorites);
        // The favourites view is filled from local data, so it is asserted without waiting.
        assertEquals(1, adapter.getItemCount());
        assertEquals("1020", adapter.getItem(0).getSid());
        shadowOf(activity).clickMenuItem(R.id.action_downloads);
        assertEquals(1, adapter.getItemCount());
        assertEquals("1030", adapter.getItem(0).getSid());
        shadowOf(activity).clickMenuItem(R.id.action_all);
        // Going back to all wallpapers reloads from the server, so this step has to wait.
        waitFor(() -> adapter.getItemCount() == 100);
    }

    @Test
    public void statusesStayPendingWhenTheServerRefusesOrIsUnreachable() throws Exception {
        // a sid the server does not know is refused
        ImgObj unknown = img("999999");
        LikeHelper.like(context, unknown);
        drainTasks();
        LikeHelper.unLike(context, unknown);
        drainTasks();
        assertFalse(row("999999").is_liked());
        // The row is kept, unliked locally and still at status 2, so it can be sent again later.
        assertEquals(2, row("999999").like_sync_status);

        ImgObj obj = img("1040");
        LoadedImgHelper.downloaded(context, obj);
        drainTasks();
        // The server is stopped after the download is recorded, so the delete request cannot reach
        // it.
        server.stop();
        final boolean[] done = {false};
        LoadedImgHelper.deleteDownload(context, obj, () -> done[0] = true);
        waitFor(() -> done[0]);
        assertFalse(row("1040").is_downloaded());
        // The download is cleared locally, and status 2 marks it as still to be sent.
        assertEquals(2, row("1040").down_sync_status);
    }

    @Test
    public void checkingTheFolderAddsRowsForWallpaperFilesOnlyAndLoadKeepsRowsWithFiles() throws Exception {
        // Two names are expected to become rows and two are not; the asserts below give the
        // outcome for each one.
        for (String name : new String[]{"1234.jpg", "a5678.jpg", "notes.txt", "x.jpg"}) {
            assertTrue(new File(context.getExternalFilesDir("fon"), name).createNewFile());
        }
        LoadedImgHelper.startCheckingDownloaded(context);
        drainTasks();
        // drainTasks waits only for the tasks queued so far, so a second call also covers tasks
        // that the first batch queued.
        drainTasks();
        assertTrue(row("1234").is_downloaded());
        assertTrue(row("a5678").is_downloaded());
        assertNull(row("notes"));
        assertNull(row("x"));
        // The flag records that the folder check has run.
        assertTrue(new PrefHelper(context, "main").getBoolean("wasCheckDownloadFile", false));

        // The file is deleted so that load has to drop the row that no longer has a file.
        assertTrue(downloaded("1234").delete());
        LoadedImgHelper.load(context);
        drainTasks();
        // Only the row whose file still exists is left in the cache.
        assertEquals(1, LoadedImgHelper.mItems.size());
        assertTrue(LoadedImgHelper.mItems.containsKey("a5678"));
    }
}
