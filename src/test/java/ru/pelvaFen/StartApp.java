package ru.pelvaFen;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import ru.pelvaFen.db.LikeHelper;
import ru.pelvaFen.db.LoadedImgHelper;
import ru.pelvaFen.ui.activities.FeedbackActivity;
import ru.pelvaFen.ui.activities.LoginActivity;
import ru.pelvaFen.ui.activities.LoginAndFeedbackTest;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.activities.PreviewImageActivity;
import ru.pelvaFen.ui.activities.RegisterActivity;
import ru.pelvaFen.ui.activities.SettingsActivity;
import ru.pelvaFen.ui.activities.SettingsAutoWallpaperActivity;
import ru.pelvaFen.sync.ImageLoaderService;
import ru.pelvaFen.wallpapers.evernote.favorite.FavoriteJob;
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

        // register from the login screen; the device's favourites go to the new account
        shadowOf(activity).clickMenuItem(R.id.action_login);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        login.onRegister(null);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        LoginAndFeedbackTest.type(register, R.id.et_name, "Ann");
        LoginAndFeedbackTest.type(register, R.id.et_email, "ann@mail.example");
        LoginAndFeedbackTest.type(register, R.id.et_pass, "secret");
        register.onRegisterAccount(null);
        waitFor(register::isFinishing);
        LoginAndFeedbackTest.runJob(FavoriteJob.TAG, false);
        System.out.println("Registered and logged in as " + FonApplication.getInstance().getUser_2().getName()
                + ", the account's favourites on the server: " + server.favorites.get("ann@mail.example"));

        shadowOf(activity).clickMenuItem(R.id.action_feedback);
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        LoginAndFeedbackTest.type(feedback, R.id.et_msg, "Hello from the start command");
        feedback.findViewById(R.id.btn_send).performClick();
        waitFor(feedback::isFinishing);
        System.out.println("Feedback received by the server: " + server.feedback.get(0).get("text"));

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        System.out.println("Settings: " + settings.getSupportActionBar().getTitle() + ", "
                + ((TextView) settings.findViewById(R.id.version)).getText() + ", downloads in "
                + ((TextView) settings.findViewById(R.id.dirPath)).getText());

        // auto change from the downloads (the one downloaded above), by the alarm
        ImageLoaderService.download(0, "1002");
        waitFor(() -> new java.io.File(activity.getExternalFilesDir("fon"), "1002.jpg").length() > 0);
        shadowOf(activity).clickMenuItem(R.id.action_auto_wallpaper);
        SettingsAutoWallpaperActivity auto = Robolectric.buildActivity(SettingsAutoWallpaperActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        auto.findViewById(R.id.ch_auto_wallpaper_downloaded).performClick();
        auto.findViewById(R.id.ch_auto_wallpaper).performClick();
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        alarm.operation.send();
        WallpaperManager wallpapers = WallpaperManager.getInstance(activity);
        waitFor(() -> shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        System.out.println("Auto change: every " + alarm.getIntervalMs() / 60000 + " minutes from the downloads; "
                + "the alarm set the wallpaper to " + activity.getSharedPreferences("main", Context.MODE_PRIVATE)
                .getString("auto_wall_last", null));
    }
}
