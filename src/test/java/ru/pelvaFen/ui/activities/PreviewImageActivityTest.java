/*
 * Drives the wallpaper preview screen under Robolectric against the stub server from ServerTest,
 * covering opening, image loading, the info panel, likes, downloads, setting a wallpaper, sharing,
 * the slideshow and the free-space check. Most tests go through open(), which builds MainActivity,
 * waits for its first listing, taps a grid cell and builds PreviewImageActivity from the intent
 * that tap started. Results are read back from the stub's logs (images, requests, favorites,
 * downloads), from the local database helpers and from Robolectric shadows. waitFor and drainTasks
 * let background loads and syncs finish before asserting. freeSpace runs before every test so
 * storage checks pass unless a test registers smaller stats.
 */
package ru.pelvaFen.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import ru.pelvaFen.R;
import ru.pelvaFen.ServerTest;
import ru.pelvaFen.db.LikeHelper;
import ru.pelvaFen.db.LoadedImgHelper;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.ui.fragments.PreviewImageFragment;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.ui.utils.DisplayUtils;
import ru.pelvaFen.stub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PreviewImageActivityTest extends ServerTest {

    /**
     * Application context used for file paths and preferences throughout the tests.
     */
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Kept so tests can read the main screen's loading flag or its started intents after open()
     * returns.
     */
    MainActivity main;

    @Before
    public void freeSpace() {
        // Arguments are block count, free blocks and available blocks, so all 1,000 blocks of
        // external storage read as free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
    }

    /** Taps the wallpaper at the position in MainActivity's grid (after the menu item, if any). */
    PreviewImageActivity open(int position, int menuItem) throws Exception {
        // setup() runs the full create, start and resume cycle, which starts the first listing
        // request.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.list);
        // The first page holds 100 items; the tapped view holder cannot be found until the adapter
        // has them.
        waitFor(() -> list.getAdapter().getItemCount() == 100);
        // A menuItem of 0 means staying on the default section; any other id switches the section
        // first.
        if (menuItem != 0) shadowOf(main).clickMenuItem(menuItem);
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping a cell makes the main activity start the preview; the shadow keeps that intent
        // instead of launching it.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Building the preview from the captured intent passes it the same extras the grid put
        // there.
        return Robolectric.buildActivity(PreviewImageActivity.class, intent).setup().get();
    }

    static ImageView image(PreviewImageFragment fragment) {
        return fragment.getView().findViewById(R.id.image);
    }

    /** Waits until the page shows a bitmap, and gives its centre colour. */
    static int shownColor(PreviewImageFragment fragment) throws InterruptedException {
        waitFor(() -> image(fragment).getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) image(fragment).getDrawable()).getBitmap();
        // The alpha byte is masked off so the value is the 24-bit RGB that assertColor compares.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xFFFFFF;
    }

    /**
     * Each of the three 8-bit channels may differ by less than 8, since JPEG encoding shifts
     * colours slightly; for example 0xFF0000 against 0xF90302 passes (6, 3 and 2 off), while
     * 0xF00000 fails on red (15 off).
     */
    static void assertColor(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Math.abs(((expected >> shift) & 0xFF) - ((actual >> shift) & 0xFF)) < 8);
        }
    }

    /**
     * Sends down, move and up at x 100 directly to the view; a fromY larger than toY is an upward
     * swipe.
     */
    static void swipe(View view, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    File downloadedFile(String name) {
        // Downloads land in the app's external "fon" folder, where these tests look for files by
        // name.
        return new File(context.getExternalFilesDir("fon"), name);
    }

    @Test
    public void opensAtTheTappedPositionAndShowsThatWallpaper() throws Exception {
        PreviewImageActivity preview = open(5, 0);
        PreviewImageFragment page = preview.current();
        // The stub lists sids from 1001 upwards, so position 5 is sid 1006, as position 0 is 1001.
        assertEquals(5, page.mPosition);
        assertEquals("1006", page.mImgObj.getSid());
        // the big preview, sized to the screen
        waitFor(() -> image(page).getDrawable() instanceof BitmapDrawable);
        // On the default test screen the preview is requested from the 800 template.
        assertTrue(server.images.contains("/800/1006.jpg"));
        Bitmap shown = ((BitmapDrawable) image(page).getDrawable()).getBitmap();
        // The decoded bitmap is scaled to the display width.
        assertEquals(DisplayUtils.getDisplaySize(preview).x, shown.getWidth());
    }

    @Test
    public void aPageNotLoadedYetAsksForItsWholePage() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clears the static page cache so no page around position 150 is already loaded.
        PreviewImageActivity.mItems = new java.util.HashMap<>();
        // Opens straight at position 150, beyond the 100 items the main list fetched.
        PreviewImageActivity.open(main, 150, 0, 250, new ru.pelvaFen.net.entities.ReqImages());
        PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // this page and the two beside it
        waitFor(() -> !main.isLoading && server.images.contains("/800/1150.jpg")
                && server.images.contains("/800/1151.jpg") && server.images.contains("/800/1152.jpg"));
        // the page is asked from its start, where its answer is keyed
        for (java.util.Map<String, String> request : server.requests) {
            // Requests with spn 0 come from the main list's first page; every other images request
            // must start at 100, the start of the 100-item page holding position 150.
            if ("images".equals(request.get("action")) && !"0".equals(request.get("spn"))) {
                assertEquals("100", request.get("spn"));
            }
        }
    }

    @Test
    public void theServersWarningShowsAboveThePreview() throws Exception {
        server.warning = "Some of these wallpapers are for adults";
        // The warning text set on the stub comes back with the listing and fills the box above the
        // preview.
        TextView box = open(0, 0).findViewById(R.id.warning_box);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals(server.warning, box.getText().toString());
        server.warning = "";
        assertEquals(View.GONE, open(0, 0).findViewById(R.id.warning_box).getVisibility());
    }

    @Test
    public void formatToggleRedrawsAndTheOtherPageFollows() throws Exception {
        PreviewImageActivity preview = open(5, 0);
        // Takes the fragment for page 6 from the adapter so the test can watch a neighbour rather
        // than the current page.
        PreviewImageFragment next = (PreviewImageFragment) preview.mAdapter.instantiateItem(preview.mPager, 6);
        // Waits for the neighbour's first image so what follows is a redraw, not its first load.
        shownColor(next);
        shadowOf(preview).clickMenuItem(R.id.action_format_vertical);
        // The menu click stores format type 1 before the pages reload.
        assertEquals(1, SettingsPref.getSetFormatPreviewType(context));
        // the horizontal format of this small screen is the 300 px thumbnail, at its own size
        waitFor(() -> server.images.contains("/thumb/1006.jpg") && server.images.contains("/thumb/1007.jpg"));
        // The neighbour shows a bitmap 300 px high, meaning it was redrawn from the thumbnail.
        waitFor(() -> image(next).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image(next).getDrawable()).getBitmap().getHeight() == 300);
    }

    @Test
    public void verticalSwipeOpensAndClosesTheInfoPanel() throws Exception {
        PreviewImageActivity preview = open(0, 0);
        View image = image(preview.current());
        // A 100 px upward swipe opens the panel; the same distance downward closes it.
        swipe(image, 300, 200);
        assertEquals(View.VISIBLE, preview.mInfoPanel.getVisibility());
        swipe(image, 200, 300);
        assertEquals(View.GONE, preview.mInfoPanel.getVisibility());
    }

    @Test
    public void likeAndUnlikeFromThePanel() throws Exception {
        PreviewImageActivity preview = open(2, 0);
        // Opening the panel directly makes its buttons reachable without a swipe.
        preview.openPanel();
        Button like = preview.findViewById(R.id.btn_like);
        like.performClick();
        // The like is stored locally and the button text flips at once, before the server sync
        // runs in drainTasks.
        assertTrue(LikeHelper.isLiked("1003"));
        assertEquals(preview.getString(R.string.unlike), like.getText().toString());
        drainTasks();
        String device = ru.pelvaFen.FonApplication.getInstance().getIdentificator();
        // Favourites on the stub are keyed by the device identifier the application reports.
        assertTrue(server.favorites.get(device).contains("1003"));
        like.performClick();
        assertFalse(LikeHelper.isLiked("1003"));
        drainTasks();
        assertFalse(server.favorites.get(device).contains("1003"));
    }

    @Test
    public void downloadCancelAndDelete() throws Exception {
        PreviewImageActivity preview = open(3, 0);
        Button download = preview.findViewById(R.id.btn_download);

        // cancelled at once: no file, no row
        download.performClick();
        // Runs the pending fragment transaction so the progress dialog is attached before it is
        // looked up.
        preview.getSupportFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) preview.getSupportFragmentManager().findFragmentByTag("");
        // Calls onCancel as a back press on the dialog would, stopping the download before it
        // completes.
        dialog.onCancel(dialog.getDialog());
        drainTasks();
        assertFalse(downloadedFile("1004.jpg").exists());
        assertFalse(LoadedImgHelper.isDownloaded(preview.current().mImgObj));

        download.performClick();
        // A second tap starts a new download, which this time runs to the end.
        waitFor(() -> LoadedImgHelper.isDownloaded(preview.current().mImgObj));
        assertTrue(downloadedFile("1004.jpg").length() > 0);
        String device = ru.pelvaFen.FonApplication.getInstance().getIdentificator();
        waitFor(() -> server.downloads.containsKey(device) && server.downloads.get(device).contains("1004"));
        drainTasks();
        // Once tasks drain, the downloaded list holds this image's row.
        assertNotNull(LoadedImgHelper.getDownloadedImage().get(0));

        // Tapping download on an already downloaded image removes it; the local flag clears at
        // once.
        download.performClick();
        assertFalse(LoadedImgHelper.isDownloaded(preview.current().mImgObj));
        // Two drains let work posted by the first round also finish before the file, the list and
        // the server log are checked.
        drainTasks();
        drainTasks();
        assertFalse(downloadedFile("1004.jpg").exists());
        assertTrue(LoadedImgHelper.getDownloadedImage().isEmpty());
        assertFalse(server.downloads.get(device).contains("1004"));
    }

    @Test
    public void aFavouritesFileIsCopiedBeforeTheDownloadIsDone() throws Exception {
        // Puts a 5,000-byte file named after sid 1004 in the favourites folder before the preview
        // opens.
        File favourite = new File(context.getExternalFilesDir("favorite"), "1004.jpg");
        java.nio.file.Files.write(favourite.toPath(), new byte[5000]);
        PreviewImageActivity preview = open(3, 0);
        // An array so the anonymous listener can write to it; -1 means done has not been called
        // yet.
        final long[] doneWith = {-1};
        preview.current().download(ru.pelvaFen.utils.Constants.IMAGE_DOWN_URL, new PreviewImageFragment.IDownloadingListener() {
            @Override
            public void done(androidx.documentfile.provider.DocumentFile filePath) {
                doneWith[0] = filePath.length();
            }

            @Override
            public void fail(androidx.documentfile.provider.DocumentFile filePath) {
            }

            @Override
            public void cancel(androidx.documentfile.provider.DocumentFile filePath, boolean silent) {
            }
        });
        waitFor(() -> doneWith[0] != -1);
        // The saved file has the favourite's 5,000 bytes, showing it was copied rather than
        // fetched from the server.
        assertEquals(5000, doneWith[0]);
        assertTrue(LoadedImgHelper.isDownloaded(preview.current().mImgObj));
        String device = ru.pelvaFen.FonApplication.getInstance().getIdentificator();
        waitFor(() -> server.downloads.containsKey(device) && server.downloads.get(device).contains("1004"));
    }

    @Test
    public void setAsWallpaperOnAPhoneWithATemporaryFileWhenFilesAreNotKept() throws Exception {
        // With files not kept, setting a wallpaper on a phone goes through a temporary file.
        SettingsHelper.saveSaveFile(context, false);
        PreviewImageActivity preview = open(1, 0);
        preview.findViewById(R.id.btn_set_wall).performClick();
        waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null);
        Intent intent = shadowOf(preview).getNextStartedActivity();
        Uri uri = intent.getParcelableExtra("uri");
        // The set-wallpaper screen receives the temporary file's URI, and no downloaded row is
        // created.
        assertEquals(".tempWall.jpg", uri.getLastPathSegment());
        assertTrue(LoadedImgHelper.getDownloadedImage().isEmpty());

        // Building SetWallActivity from the captured intent and pressing set hands the image to
        // the shadow WallpaperManager.
        SetWallActivity setWall = Robolectric.buildActivity(SetWallActivity.class, intent).setup().get();
        setWall.findViewById(R.id.btn_set).performClick();
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(context)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // The stub paints each sid in its own colour, given by ApiServer.rgb, so the wallpaper's
        // pixel identifies sid 1002.
        assertColor(ApiServer.rgb("1002"), wallpaper.getPixel(0, 0) & 0xFFFFFF);
        // the temporary file goes once set
        assertFalse(downloadedFile(".tempWall.jpg").exists());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void setAsWallpaperOnATabletDirectly() throws Exception {
        PreviewImageActivity preview = open(1, 0);
        preview.findViewById(R.id.btn_set_wall).performClick();
        waitFor(() -> shadowOf(WallpaperManager.getInstance(context)).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(context)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertColor(ApiServer.rgb("1002"), wallpaper.getPixel(0, 0) & 0xFFFFFF);
    }

    @Test
    public void shareStartsAChooserWithAContentUri() throws Exception {
        PreviewImageActivity preview = open(0, 0);
        // Waits for the image first so there is a bitmap to share.
        shownColor(preview.current());
        shadowOf(preview).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is a content URI from the app's file provider rather than a file path.
        assertEquals("content", uri.getScheme());
        assertEquals("ru.pelvaFen.fileprovider", uri.getAuthority());
    }

    @Test
    public void slideshowMovesOnUntilTouched() throws Exception {
        PreviewImageActivity preview = open(0, 0);
        shownColor(preview.current());
        shadowOf(preview).clickMenuItem(R.id.action_slideshow);
        // The running flag is static, so it is read from the class rather than the instance.
        assertTrue(PreviewImageActivity.isSlideShowRunning);
        // After 3 s of main-looper time the pager has moved to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, preview.mPager.getCurrentItem());
        // the next page loads through the file loader, then the show goes on
        waitFor(() -> new File(preview.getFilesDir(), "tempd.png").length() > 0);
        // Each poll moves the looper clock 1 s, until the pager reaches page 2.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return preview.mPager.getCurrentItem() == 2;
        });
        // Any touch-down on the activity stops the show.
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse(PreviewImageActivity.isSlideShowRunning);
    }

    @Test
    public void aDownloadedPageShowsItsLocalFile() throws Exception {
        File file = downloadedFile("1001.jpg");
        file.getParentFile().mkdirs();
        // A solid red 90x160 JPEG saved under sid 1001's name in the download folder.
        Bitmap red = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // Scanning the folder registers the file as a download; two drains let the scan and the
        // work it queues finish.
        LoadedImgHelper.startCheckingDownloaded(context);
        drainTasks();
        drainTasks();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the server stopped, the image can only come from the local file.
        server.stop();
        shadowOf(main).clickMenuItem(R.id.action_downloads);
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) main.findViewById(R.id.list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The red from the file shows, within the JPEG tolerance.
        assertColor(0xFF0000, shownColor(preview.current()));
    }

    @Test
    public void templateFollowsScreenSizeFormatAndQuality() throws Exception {
        PreviewImageActivity preview = open(0, 0);
        PreviewImageFragment page = preview.current();
        // the first loads of this page and the next are in before the requests are counted
        shownColor(page);
        // Loads the neighbour page too, so later requests come only from showImage.
        shownColor((PreviewImageFragment) preview.mAdapter.instantiateItem(preview.mPager, 1));
        // screen, format (0 vertical, 1 horizontal), quality → template
        Object[][] cases = {
                {"w360dp-h780dp-xxhdpi", 0, 0, "/1800/"},
                {"w360dp-h640dp-xxhdpi", 0, 0, "/1400/"},
                {"w320dp-h470dp-mdpi", 0, 0, "/800/"},
                {"w360dp-h780dp-xxhdpi", 0, 1, "/800/"},
                {"w360dp-h780dp-xxhdpi", 1, 0, "/1000/"},
                {"w320dp-h470dp-mdpi", 1, 0, "/thumb/"},
        };
        // Each case sets screen qualifiers, format and quality, clears the request log and reloads
        // the page; for example a w360dp-h780dp-xxhdpi vertical screen asks for the 1800 template
        // at quality 0 but the 800 one at quality 1.
        for (Object[] c : cases) {
            RuntimeEnvironment.setQualifiers((String) c[0]);
            SettingsPref.setSetFormatPreviewType(context, (Integer) c[1]);
            new ru.pelvaFen.helpers.prefs.PrefHelper(context, "main").saveInt("quality_preview", (Integer) c[2]);
            server.images.clear();
            page.showImage();
            waitFor(() -> !server.images.isEmpty());
            // The failure message is the qualifier string, naming the case that failed.
            assertEquals((String) c[0], (String) c[3] + "1001.jpg", server.images.get(0));
        }
    }

    @Test
    public void tooLittleFreeSpaceIsRefused() throws Exception {
        // Only 1 block available, too little for a download.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1, 1);
        PreviewImageActivity preview = open(0, 0);
        preview.findViewById(R.id.btn_download).performClick();
        // The refusal shows a toast and no download dialog is opened.
        assertEquals(preview.getString(R.string.not_available_memory), ShadowToast.getTextOfLatestToast());
        assertNull(preview.getSupportFragmentManager().findFragmentByTag(""));
    }
}
