/*
 * Exercises the settings screen's spinners, checkboxes, links and buttons, checking their effect
 * on preferences, files, the database, scheduled jobs and the main list's next request. open
 * builds the activity through its full lifecycle, pick selects a spinner item with the main looper
 * idled around it so the selection listener fires, and confirmDialog presses the positive button
 * of the newest AlertDialog and idles again. Tests that delete or move files end with drainTasks
 * so the background work is done before files are checked. FolderProvider backs a document-tree
 * URI with a plain folder, so the gallery switch can be exercised for a custom tree folder as well
 * as a file path.
 */
package ru.pelvaFen.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.evernote.android.job.JobManager;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.ServerTest;
import ru.pelvaFen.db.LoadedImgHelper;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.helpers.PathUtils;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.net.PicassoHelper;
import ru.pelvaFen.ui.adapters.WeakImagesAdapter;
import ru.pelvaFen.ui.dirmanager.FileManagerActivity;
import ru.pelvaFen.ui.helpers.QualityImage;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.util.IabHelper;
import ru.pelvaFen.util.IabResult;
import ru.pelvaFen.util.Purchase;
import ru.pelvaFen.wallpapers.best.BestWallpaperJob;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends ServerTest {

    /**
     * Application context used for preferences and storage paths.
     */
    final Context context = RuntimeEnvironment.getApplication();

    static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Picks the spinner's item as a user would, and lets the screen react. */
    static void pick(Activity activity, int spinnerId, int position) {
        // Idling first lets any pending callbacks from the screen's setup run, so the second idle
        // delivers this selection.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    File file(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        // createNewFile returns false if the file already exists, so each name must be new within
        // a test.
        assertTrue(file.createNewFile());
        return file;
    }

    File downloads() {
        return context.getExternalFilesDir("fon");
    }

    @Test
    public void aLanguagePickBringsTheScreensBackInIt() throws Exception {
        SettingsActivity settings = open();
        pick(settings, R.id.spinner_lang, 2);
        // The pick finishes the screen with a result flag telling the caller to apply the new
        // language.
        assertTrue(settings.isFinishing());
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("extra_change_lang", false));
        // A newly opened settings screen already shows its title in the picked language.
        assertEquals("Настройки", open().getSupportActionBar().getTitle().toString());
    }

    @Test
    public void aHigherPreviewQualityClearsThePreviews() throws Exception {
        // An empty small preview file that the quality change must delete.
        File preview = file(new File(PathHelper.getImagePreviewSmallDownloadedDir(context)), "1001.jpg");
        Object picasso = PicassoHelper.getInstance().getPicasso();
        SettingsActivity settings = open();
        pick(settings, R.id.spinner_quality, 2);
        drainTasks();
        // Quality 2 is stored, the preview file is gone, and the image loader has been replaced by
        // a new instance.
        assertEquals(2, QualityImage.getQualityPreview());
        assertFalse(preview.exists());
        assertNotSame(picasso, PicassoHelper.getInstance().getPicasso());
    }

    @Test
    public void aResolutionPickChangesTheNextListing() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WeakImagesAdapter adapter = (WeakImagesAdapter) ((RecyclerView) main.findViewById(R.id.list)).getAdapter();
        // Waits for the first listing so the resolution change is seen as a new request.
        waitFor(() -> adapter.getItemCount() == 100);
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // 0 my screen, 1 all sizes, then the sizes offered: 720x1280 first
        pick(settings, R.id.spinner_resolution, 2);
        // The newest request carries width 720 from the picked 720x1280 size.
        waitFor(() -> "720".equals(server.requests.get(server.requests.size() - 1).get("width")));
        waitFor(() -> adapter.getItemCount() > 0 && adapter.getItem(0).getSid().equals("1002"));
        // The stub records each sid's size, so the item shows the listing now holds 720x1280
        // images.
        assertEquals("720x1280", server.sizes.get(adapter.getItem(1).getSid()));
        // back to the size at open: saved too
        pick(settings, R.id.spinner_resolution, 0);
        // Picking position 0 saves 0 under the "resolutions" key.
        assertEquals(0, context.getSharedPreferences("main", Context.MODE_PRIVATE).getInt("resolutions", -1));
        // Waits for the reload started by the second pick.
        waitFor(() -> !main.isLoading);
    }

    @Test
    public void checkboxesAndTheIntervalSurviveARestart() throws Exception {
        SettingsActivity settings = open();
        // One click on the shake checkbox, which reopens unchecked, so it starts checked.
        settings.findViewById(R.id.ch_shake_mode).performClick();
        ((SeekBar) settings.findViewById(R.id.interval)).setProgress(4);
        // Progress 4 reads as 7 seconds.
        assertEquals("7", ((TextView) settings.findViewById(R.id.txt_interval_count)).getText().toString());
        assertEquals("seconds", ((TextView) settings.findViewById(R.id.txt_interval_value)).getText().toString());
        // past the last interval the timer stays
        ((SeekBar) settings.findViewById(R.id.interval)).setProgress(8);
        assertEquals(7, SettingsHelper.getSlideShowTimer(context));

        // A fresh screen reads the saved state back from preferences.
        settings = open();
        assertFalse(((CompoundButton) settings.findViewById(R.id.ch_shake_mode)).isChecked());
        assertEquals(4, ((SeekBar) settings.findViewById(R.id.interval)).getProgress());
    }

    @Test
    public void linksOpenTheBrowserOrTheStoreAndTheVersionShows() {
        SettingsActivity settings = open();
        assertEquals("ver. 5.7.7", ((TextView) settings.findViewById(R.id.version)).getText().toString());
        settings.findViewById(R.id.police).performClick();
        // The policy link opens the browser with a VIEW intent.
        Intent browser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith("https://wallsite.example/"));
        settings.findViewById(R.id.llRAds).performClick();
        // The ads row opens the store page of the paid app.
        assertEquals("market://details?id=ru.pelvaFen.pro", shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void addToGalleryWritesOrRemovesNomedia() {
        SettingsActivity settings = open();
        File nomedia = new File(PathUtils.getDownloadedPath(), ".nomedia");
        // The first click writes .nomedia into the download folder and the second removes it.
        settings.findViewById(R.id.ch_add_to_gallery).performClick();
        assertTrue(nomedia.exists());
        settings.findViewById(R.id.ch_add_to_gallery).performClick();
        assertFalse(nomedia.exists());

        // a folder picked as a document tree
        Robolectric.setupContentProvider(FolderProvider.class, "ru.pelvaFen.test.documents");
        FolderProvider.dir = new File(context.getFilesDir(), "tree");
        FolderProvider.dir.mkdirs();
        // Pointing the custom path at a tree URI sends the gallery switch through document calls
        // instead of files.
        SettingsPref.setCustomPathFolder(context, "content://ru.pelvaFen.test.documents/tree/root");
        nomedia = new File(FolderProvider.dir, ".nomedia");
        settings.findViewById(R.id.ch_add_to_gallery).performClick();
        assertTrue(nomedia.exists());
        settings.findViewById(R.id.ch_add_to_gallery).performClick();
        assertFalse(nomedia.exists());
    }

    /** A document tree over a plain folder, as the system's folder picker hands one out. */
    public static class FolderProvider extends ContentProvider {
        /**
         * Static because the provider is created by Robolectric; the test sets it before any URI
         * is resolved.
         */
        static File dir;

        @Override
        public boolean onCreate() {
            return true;
        }

        /** A document, or the children of the tree: files by name. */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME});
            // A children URI lists every file in dir, which must exist; any other URI yields one
            // row for its own document ID.
            String[] names = uri.getPath().endsWith("/children") ? dir.list() : new String[]{DocumentsContract.getDocumentId(uri)};
            for (String name : names) cursor.addRow(new Object[]{name, name});
            return cursor;
        }

        /** The document calls: create and delete. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Uri uri = extras.getParcelable("uri");
            // Creation makes an empty file with the requested display name in dir.
            if (method.equals("android:createDocument")) {
                String name = extras.getString(Document.COLUMN_DISPLAY_NAME);
                try {
                    new File(dir, name).createNewFile();
                } catch (IOException e) {
                    // Creation failures surface as unchecked exceptions, since call cannot throw
                    // IOException.
                    throw new IllegalStateException(e);
                }
                Bundle out = new Bundle();
                // The returned document ID is the file name, so later queries and deletes find the
                // same file.
                out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(uri, name));
                return out;
            }
            // Every method other than createDocument is handled as a delete of the file named by
            // the document ID.
            new File(dir, DocumentsContract.getDocumentId(uri)).delete();
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void eachClearCacheChoiceEmptiesWhatItNames() throws Exception {
        // An empty big favourite preview that only the preview choice should remove.
        File preview = file(new File(PathHelper.getImagePreviewBigFavoriteDir(context)), "1001.jpg");
        File download = file(downloads(), "1002.jpg");
        // Registers the download in the database so clearing it has a row to update.
        LoadedImgHelper.checkAndAddFile(androidx.documentfile.provider.DocumentFile.fromFile(download));
        SettingsActivity settings = open();
        // the first pick already acts
        pick(settings, R.id.spinner_cache, 1);
        confirmDialog();
        drainTasks();
        drainTasks();
        assertFalse(download.exists());
        assertTrue(preview.exists());
        ImgObj row = new Select().from(ImgObj.class).where("sid = ?", "1002").executeSingle();
        assertFalse(row.is_downloaded());
        // The row stays in the database, unflagged as downloaded, with sync status 2, and the
        // in-memory list is emptied.
        assertEquals(2, row.down_sync_status);
        assertTrue(LoadedImgHelper.mItems.isEmpty());

        // Choice 0 clears previews without a dialog.
        pick(settings, R.id.spinner_cache, 0);
        drainTasks();
        assertFalse(preview.exists());

        preview = file(new File(PathHelper.getImagePreviewSmallFavoriteDir(context)), "1003.jpg");
        download = file(downloads(), "1003.jpg");
        // Choice 2 clears both previews and downloads after confirmation and shows the cleared
        // toast.
        pick(settings, R.id.spinner_cache, 2);
        confirmDialog();
        drainTasks();
        assertFalse(preview.exists());
        assertFalse(download.exists());
        assertEquals(settings.getString(R.string.toast_cache_is_cleared), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFolderPickedInThePickerGetsTheDownloads() throws Exception {
        // A JPEG and a text file in the download folder; only the wallpaper should move.
        file(downloads(), "1004.jpg");
        file(downloads(), "notes.txt");
        SettingsActivity settings = open();
        settings.findViewById(R.id.choose_folder).performClick();
        // The picker is started for a result; its intent is kept to build the picker and to hand
        // the result back.
        Intent pickerIntent = shadowOf(settings).getNextStartedActivityForResult().intent;
        FileManagerActivity picker = Robolectric.buildActivity(FileManagerActivity.class, pickerIntent).setup().get();
        ListView list = picker.findViewById(R.id.list);
        // the roots, then into the first one; there a new folder is made and picked
        shadowOf(list).performItemClick(0);
        TextView path = picker.findViewById(R.id.txt_path);
        File root = new File(path.getText().toString());
        picker.findViewById(R.id.btn_create_folder).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((android.view.ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("Walls");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Creating a folder also moves the picker into it.
        assertEquals(new File(root, "Walls").getAbsolutePath(), path.getText().toString());
        picker.findViewById(R.id.btn_select).performClick();
        Intent result = shadowOf(picker).getResultIntent();

        // Delivers the picker's result as if the system returned it to the settings screen.
        shadowOf(settings).receiveResult(pickerIntent, Activity.RESULT_OK, result);
        // Confirms moving the existing downloads into the new folder.
        confirmDialog();
        drainTasks();
        File walls = new File(root, "Walls");
        assertEquals(walls.getAbsolutePath(), PathUtils.getDownloadedPath());
        assertTrue(new File(walls, "1004.jpg").exists());
        assertFalse(new File(walls, "notes.txt").exists());
        // The moved wallpaper's database row still exists after the move.
        assertNotNull(new Select().from(ImgObj.class).where("sid = ?", "1004").executeSingle());
    }

    @Test
    public void removeAdsAnswersUnpaidAndAPaidAnswerKeepsTheSubscription() {
        SettingsActivity settings = open();
        CompoundButton removeAds = settings.findViewById(R.id.switchRemoveAds);
        // With the default billing helper the click leaves the switch off and the subscription
        // status at 0.
        removeAds.performClick();
        assertFalse(removeAds.isChecked());
        assertEquals(0, FonApplication.SUBSCRIBED_STATUS);

        // a paid answer, set by this test alone
        settings.mIabHelper = new IabHelper(settings) {
            @Override
            public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode,
                                                       OnIabPurchaseFinishedListener listener) {
                listener.onIabPurchaseFinished(new IabResult(IabResult.OK, "paid"), new Purchase());
            }
        };
        removeAds.performClick();
        // The paid answer sets the static status, saves it under "subscribed" and flags the result
        // for the caller.
        assertEquals(1, FonApplication.SUBSCRIBED_STATUS);
        assertEquals(1, context.getSharedPreferences("main", Context.MODE_PRIVATE).getInt("subscribed", 0));
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("extra_ads_settings", false));
    }

    @Test
    public void bestWallpaperOfTheDaySchedulesAndPostsANotification() throws Exception {
        SettingsActivity settings = open();
        // Checking the option schedules exactly one job under the day tag.
        settings.findViewById(R.id.ch_notify).performClick();
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag(BestWallpaperJob.TAG_DAY).size());
        // Runs the job so it posts notification 101.
        LoginAndFeedbackTest.runJob(BestWallpaperJob.TAG_DAY, true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification notification = shadowOf(manager).getNotification(101);
        assertEquals(settings.getString(R.string.best_wallpaper_day), shadowOf(notification).getContentTitle());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // Tapping the notification opens the preview screen.
        assertEquals(PreviewImageActivity.class.getName(), tap.getComponent().getClassName());

        settings.findViewById(R.id.ch_notify).performClick();
        // Unchecking cancels the scheduled job.
        assertTrue(JobManager.instance().getAllJobRequestsForTag(BestWallpaperJob.TAG_DAY).isEmpty());
    }

    @Test
    public void theMoveToAnotherPlaceNeedsTenPercentMoreFreeSpace() throws Exception {
        File wallpaper = file(downloads(), "1005.jpg");
        // An 11,500-byte wallpaper that the move must copy.
        java.nio.file.Files.write(wallpaper.toPath(), new byte[11500]);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        SettingsActivity settings = open();
        Spinner place = settings.findViewById(R.id.spinner_place);

        // 3 blocks of 4,096 bytes hold the 11,500 bytes, but not 10 % more
        ShadowStatFs.registerStats(context.getFilesDir(), 100, 3, 3);
        // 3 blocks make 12,288 bytes, below 11,500 plus 10 %, which is 12,650, so the move is
        // refused and the file stays.
        place.getOnItemSelectedListener().onItemSelected(place, null, 1, 1);
        drainTasks();
        assertEquals("No memory", ShadowToast.getTextOfLatestToast());
        assertTrue(wallpaper.exists());

        // 4 blocks make 16,384 bytes, above 12,650.
        ShadowStatFs.registerStats(context.getFilesDir(), 100, 4, 4);
        // Going back to place 0 first means the next pick of place 1 is again a change of place.
        place.getOnItemSelectedListener().onItemSelected(place, null, 0, 0);
        place.getOnItemSelectedListener().onItemSelected(place, null, 1, 1);
        drainTasks();
        assertFalse(wallpaper.exists());
        // The file now lives in place 1's download folder, and the download path follows it.
        assertTrue(new File(PathHelper.getFolderDownload(context, 1), "1005.jpg").exists());
        assertEquals(PathHelper.getFolderDownload(context, 1), PathUtils.getDownloadedPath());
    }
}
