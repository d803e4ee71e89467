/*
 * Drives the automatic wallpaper change end to end under Robolectric. Tests switch it on through
 * the settings screen reached from MainActivity's menu, or set it up through AutoWallpaperHelper
 * and SettingsHelper, and then start a change. A change comes from firing the scheduled alarm,
 * starting the service an intent names, broadcasting screen-off, or calling WallController
 * directly. Results are read from the shadow WallpaperManager by matching the centre pixel against
 * three solid-colour images, and from the "auto_wall_last" preference. Waiting on that preference
 * with waitFor is what keeps an asynchronous change ahead of the next assertion.
 */
package ru.pelvaFen.wallpapers.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evernote.android.job.JobManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import ru.pelvaFen.R;
import ru.pelvaFen.ServerTest;
import ru.pelvaFen.db.FavoritesAndDownloadsTest;
import ru.pelvaFen.db.LikeHelper;
import ru.pelvaFen.ui.activities.LoginAndFeedbackTest;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.activities.SettingsAutoWallpaperActivity;
import ru.pelvaFen.ui.services.ScreenService;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.wallpapers.auto.controller.WallController;
import ru.pelvaFen.wallpapers.auto.entities.AutoWallpaperDetails;
import ru.pelvaFen.wallpapers.evernote.AutowallSyncJob;
import ru.pelvaFen.wallpapers.jobs.WallTaskService;

@RunWith(RobolectricTestRunner.class)
public class AutoChangeTest extends ServerTest {
    /**
     * Index order matters: image i is the file 1001+i in colour COLORS[i], and shown() returns
     * that i.
     */
    static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};

    final Context context = RuntimeEnvironment.getApplication();
    final WallpaperManager wallpapers = WallpaperManager.getInstance(context);

    /** Three wallpaper files, 1001 red, 1002 green, 1003 blue, and a file that is none. */
    static File images(File dir) throws Exception {
        // mkdirs lets the helper write into a folder that does not exist yet or was just emptied.
        dir.mkdirs();
        for (int i = 0; i < COLORS.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(COLORS[i]);
            try (FileOutputStream out = new FileOutputStream(new File(dir, (1001 + i) + ".jpg"))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
        }
        new File(dir, "notes.txt").createNewFile();
        return dir;
    }

    /** Which of the three images the screen shows: 0, 1 or 2; -1 for none. */
    int shown(int which) {
        Bitmap bitmap = shadowOf(wallpapers).getBitmap(which);
        if (bitmap == null) return -1;
        // Each channel of the centre pixel may differ from the reference by under 16, because JPEG
        // is lossy even at quality 100. For example, a pixel of (250, 3, 0) matches red and gives
        // 0.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        for (int i = 0; i < COLORS.length; i++) {
            if (Math.abs(Color.red(pixel) - Color.red(COLORS[i])) < 16 && Math.abs(Color.green(pixel) - Color.green(COLORS[i])) < 16
                    && Math.abs(Color.blue(pixel) - Color.blue(COLORS[i])) < 16) return i;
        }
        return -1;
    }

    /** The file the last change set; a change saves it after setting the wallpaper. */
    String lastSet() {
        return context.getSharedPreferences("main", Context.MODE_PRIVATE).getString("auto_wall_last", null);
    }

    SettingsAutoWallpaperActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The settings screen is opened the way a user opens it, from the menu item. The activity
        // is then built from the intent that MainActivity started, so any extras in that intent
        // reach the screen.
        shadowOf(main).clickMenuItem(R.id.action_auto_wallpaper);
        return Robolectric.buildActivity(SettingsAutoWallpaperActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    static void click(SettingsAutoWallpaperActivity screen, int id) {
        screen.findViewById(id).performClick();
    }

    static boolean checked(SettingsAutoWallpaperActivity screen, int id) {
        return ((CompoundButton) screen.findViewById(id)).isChecked();
    }

    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void theAlarmChangesTheWallpaperToAFileOfTheSource() throws Exception {
        images(context.getExternalFilesDir("fon"));
        SettingsAutoWallpaperActivity screen = open();
        click(screen, R.id.ch_auto_wallpaper_downloaded);
        click(screen, R.id.ch_auto_wallpaper);
        assertTrue(AutoWallpaperHelper.isEnabled(context));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // Five minutes is the interval at the seek bar's default position, the same 300 s that
        // intervalsSeekBarAndSourceRules reads before any change.
        assertEquals(5 * 60 * 1000L, alarm.getIntervalMs());
        // Once the change is on there are two requests under the sync job's tag, and
        // disablingCancelsEverything expects none after it is switched off.
        assertEquals(2, JobManager.instance().getAllJobRequestsForTag(AutowallSyncJob.TAG).size());

        // each change ends by saving its file, which the next one goes on from
        alarm.operation.send();
        // With no last file saved, the first change picks 1001.jpg (red, index 0), and the second
        // goes on to 1002.jpg (green, index 1).
        waitFor(() -> "1001.jpg".equals(lastSet()));
        assertEquals(0, shown(WallpaperManager.FLAG_SYSTEM));
        alarm.operation.send();
        waitFor(() -> "1002.jpg".equals(lastSet()));
        assertEquals(1, shown(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void theGoogleTypeSchedulesTheTaskWhoseRunChangesTheWallpaper() throws Exception {
        images(context.getExternalFilesDir("favorite"));
        SettingsAutoWallpaperActivity screen = open();
        click(screen, R.id.ch_google_service);
        // Picking the Google service clears the alarm box, and 0 is the type saved for it.
        assertFalse(checked(screen, R.id.ch_alarm_service));
        assertEquals(0, AutoWallpaperHelper.getTypeOfService(context));
        click(screen, R.id.ch_auto_wallpaper);
        // The intent saved in the scheduled alarm is read back so the service can be started by
        // hand, as the alarm would start it.
        Intent task = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(WallTaskService.class.getName(), task.getComponent().getClassName());

        // startCommand(0, 1) passes flags 0 and start id 1. The change may finish on another
        // thread, hence the wait.
        Robolectric.buildService(WallTaskService.class, task).create().startCommand(0, 1);
        waitFor(() -> shown(WallpaperManager.FLAG_SYSTEM) == 0);
    }

    @Test
    public void unlockModeChangesTheWallpaperWhenTheScreenGoesOff() throws Exception {
        images(context.getExternalFilesDir("fon"));
        SettingsAutoWallpaperActivity screen = open();
        click(screen, R.id.ch_change_wall_unlock);
        click(screen, R.id.ch_auto_wallpaper);
        // In unlock mode, enabling the change starts ScreenService instead of leaving the test to
        // fire an alarm.
        Intent service = shadowOf(screen).getNextStartedService();
        assertEquals(ScreenService.class.getName(), service.getComponent().getClassName());
        // a source change restarts the auto change 5 s later: still no timer
        click(screen, R.id.ch_auto_wallpaper_downloaded);
        // Advancing the main looper by 5 s lets the delayed restart run before the check that no
        // alarm was scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(alarms().getNextScheduledAlarm());

        Robolectric.buildService(ScreenService.class, service).create().startCommand(0, 1);
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        waitFor(() -> shown(WallpaperManager.FLAG_SYSTEM) == 0);
        assertFalse(ScreenService.wasScreenOn);
    }

    @Test
    public void disablingCancelsEverything() throws Exception {
        SettingsAutoWallpaperActivity screen = open();
        click(screen, R.id.ch_auto_wallpaper);
        assertTrue(alarms().getNextScheduledAlarm() != null);
        // A second click on the same box turns the change off again.
        click(screen, R.id.ch_auto_wallpaper);
        assertFalse(AutoWallpaperHelper.isEnabled(context));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertTrue(JobManager.instance().getAllJobRequestsForTag(AutowallSyncJob.TAG).isEmpty());
    }

    @Test
    public void eachSourceAndOrderPicksItsFiles() throws Exception {
        // The change is enabled without the screen, so the assertions right after each start()
        // depend on the controller having set the wallpaper before it returns.
        AutoWallpaperHelper.enabled(context, true);
        AutoWallpaperDetails details = AutoWallpaperHelper.getAutoWallpaperDetails();
        // The index into this array is the source number: 0 is favourites, 1 is downloads ("fon")
        // and 2 is the custom folder, which is reached through setSourceDir.
        File[] folders = {context.getExternalFilesDir("favorite"), context.getExternalFilesDir("fon"),
                new File(context.getFilesDir(), "mine")};
        for (int source = 0; source < 3; source++) {
            // only the chosen source has files
            for (File folder : folders) ru.pelvaFen.utils.FileUtils.removeAllFiles(folder);
            images(folders[source]);
            details.setSource(source);
            // The custom path is saved for every source, and sources 0 and 1 must still take their
            // files from their own folders.
            details.setSourceDir(folders[2].getAbsolutePath());
            details.save();
            // Clearing the last file makes each source start again from 1001.jpg.
            context.getSharedPreferences("main", Context.MODE_PRIVATE).edit().remove("auto_wall_last").commit();
            // in order: one after another, around again
            for (int expected : new int[]{0, 1, 2, 0}) {
                // A new controller for each change shows that the position in the order is kept in
                // the saved last file, not in the controller.
                new WallController(context).start(false);
                assertEquals("source " + source, expected, shown(WallpaperManager.FLAG_SYSTEM));
            }
        }
        // random: never the same twice in a row
        new ru.pelvaFen.helpers.prefs.PrefHelper(context, "main").saveInt("order_wallpapers", 1);
        int last = shown(WallpaperManager.FLAG_SYSTEM);
        for (int i = 0; i < 10; i++) {
            new WallController(context).start(false);
            // With three images and no repeat allowed, each step must land on one of the other
            // two.
            assertNotEquals(last, shown(WallpaperManager.FLAG_SYSTEM));
            last = shown(WallpaperManager.FLAG_SYSTEM);
        }
    }

    @Test
    public void doubleSetsTwoDifferentImagesAndTheLockOptionBothScreens() throws Exception {
        images(context.getExternalFilesDir("favorite"));
        AutoWallpaperHelper.setLockChangeWall(context, true);
        // With lock change on, both screens get the first image, index 0.
        new WallController(context).start(true);
        assertEquals(0, shown(WallpaperManager.FLAG_SYSTEM));
        assertEquals(0, shown(WallpaperManager.FLAG_LOCK));

        // In double mode the next change takes two images in a row, 1002.jpg for home and 1003.jpg
        // for lock, which are indices 1 and 2.
        SettingsHelper.saveAutoDouble(context, true);
        new WallController(context).start(false);
        assertEquals(1, shown(WallpaperManager.FLAG_SYSTEM));
        assertEquals(2, shown(WallpaperManager.FLAG_LOCK));
    }

    @Test
    public void turningItOnBringsTheFavoritesForTheFirstChange() throws Exception {
        // Liking only records the favourites. Their files appear in the folder after the change is
        // on and the sync job has run.
        LikeHelper.like(context, FavoritesAndDownloadsTest.img("1009"));
        LikeHelper.like(context, FavoritesAndDownloadsTest.img("1010"));
        drainTasks();
        click(open(), R.id.ch_auto_wallpaper);
        // The sync job is run by hand. The wait that follows needs both files written with
        // content.
        LoginAndFeedbackTest.runJob(AutowallSyncJob.TAG, false);
        File folder = context.getExternalFilesDir("favorite");
        waitFor(() -> new File(folder, "1009.jpg").length() > 0 && new File(folder, "1010.jpg").length() > 0);

        alarms().getNextScheduledAlarm().operation.send();
        waitFor(() -> lastSet() != null);
        // The first change must pick one of the fetched favourites, and which one it picks is not
        // checked.
        assertTrue(Arrays.asList("1009.jpg", "1010.jpg").contains(lastSet()));
        assertNotNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void intervalsSeekBarAndSourceRules() throws Exception {
        assertEquals(300, WallTaskService.getPeriodSeconds());
        SettingsAutoWallpaperActivity screen = open();
        SeekBar seekBar = screen.findViewById(R.id.interval);
        // A maximum of 68 means 69 positions, 0 to 68.
        assertEquals(68, seekBar.getMax());
        assertEquals(AutoWallpaperDetails.DEFAULT_POSITION, seekBar.getProgress());
        // position → count, unit text, seconds
        Object[][] cases = {{0, "1", "minute", 60L}, {14, "55", "minutes", 3300L}, {15, "1", "hour", 3600L},
                {17, "3", "hours", 10800L}, {38, "1", "day", 86400L}, {67, "30", "days", 2592000L}};
        for (Object[] c : cases) {
            // setProgress triggers the bar's listener, which updates both labels and the period
            // that getPeriodSeconds reads back.
            seekBar.setProgress((Integer) c[0]);
            assertEquals(c[1], ((TextView) screen.findViewById(R.id.txt_interval_count)).getText().toString());
            assertEquals(c[2], ((TextView) screen.findViewById(R.id.txt_interval_value)).getText().toString());
            // Unboxing both sides selects assertEquals(long, long) rather than the Object
            // overload.
            assertEquals((long) (Long) c[3], WallTaskService.getPeriodSeconds());
        }

        // the source boxes stay one of three, even when one is clicked off
        click(screen, R.id.ch_auto_wallpaper_downloaded);
        // Clicking a checked source box again leaves it checked, so one source is always selected.
        click(screen, R.id.ch_auto_wallpaper_downloaded);
        assertTrue(checked(screen, R.id.ch_auto_wallpaper_downloaded));
        assertFalse(checked(screen, R.id.ch_auto_wallpaper_favorite) || checked(screen, R.id.ch_auto_wallpaper_custom));
        assertEquals(1, AutoWallpaperHelper.getAutoWallpaperDetails().getSource());

        // the sync of favourites (shown to subscribers): a pick, and the way back to the mode at
        // open, are both saved
        android.widget.Spinner sync = screen.findViewById(R.id.spinner_sync_fav);
        for (int mode : new int[]{1, 0}) {
            // The selection listener is called directly, with the position and id both set to the
            // mode. Ending on mode 0 checks that going back to the starting mode is saved as well.
            sync.getOnItemSelectedListener().onItemSelected(sync, null, mode, mode);
            assertEquals(mode, SettingsHelper.getSyncFavMode(context));
        }
    }
}
