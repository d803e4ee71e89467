/*
 * Runs for either of two tags, and the tag picks both the period asked of the server and the
 * notification title. The job fetches the best images, takes the first one and posts a
 * notification whose tap opens that image's preview. A failed request or an empty answer ends in
 * FAILURE with no notification. The user's settings decide whether the notification plays sound or
 * vibrates.
 */
package ru.pelvaFen.wallpapers.best;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.evernote.android.job.Job;

import ru.pelvaFen.R;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.RequestHelper;
import ru.pelvaFen.net.responses.ImagesRes;
import ru.pelvaFen.ui.activities.PreviewImageActivity;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.utils.Constants;

/**
 * Asks the server for the best wallpaper of the day or the week and shows it in a notification;
 * a tap opens its preview.
 */
public class BestWallpaperJob extends Job {
    public static final String TAG_DAY = "best_wallpaper_day";
    public static final String TAG_WEEK = "best_wallpaper_week";
    private static final String CHANNEL = "best_wallpaper";

    @NonNull
    @Override
    protected Result onRunJob(@NonNull Params params) {
        // Any tag other than TAG_WEEK, including TAG_DAY, is treated as the daily run.
        boolean isWeek = TAG_WEEK.equals(params.getTag());
        ImagesRes res;
        try {
            res = HttpHelper.getInstance().getHttpService().best(RequestHelper.getBestData(isWeek ? "week" : "day"));
        } catch (Exception e) {
            return Result.FAILURE;
        }
        // A null response, a null array or an empty array all fail; when there are several images
        // only the first is shown.
        if (res == null || res.getId() == null || res.getId().length == 0) return Result.FAILURE;
        ImgObj best = res.getId()[0];

        Context context = getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; on older systems the builder's channel id is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.best_wallpaper), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = PreviewImageActivity.intent(context, best);
        // Sound on and vibration off gives DEFAULT_SOUND alone; with both off the value is 0, and
        // the builder then also marks the notification silent.
        int defaults = (SettingsHelper.isSoundNote(context) ? NotificationCompat.DEFAULT_SOUND : 0)
                | (SettingsHelper.isVibroNote(context) ? NotificationCompat.DEFAULT_VIBRATE : 0);
        // With request code 0 and FLAG_UPDATE_CURRENT, a later run replaces the extras of the
        // pending intent, so a tap opens the newest image. FLAG_IMMUTABLE is required for pending
        // intents from API 31.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_menu_gallery)
                .setContentTitle(context.getString(isWeek ? R.string.best_wallpaper_week : R.string.best_wallpaper_day))
                .setContentText(context.getString(R.string.best_wallpaper_tap))
                .setDefaults(defaults)
                .setSilent(defaults == 0)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // The id is fixed, so a new notification replaces an unread earlier one, and the daily and
        // weekly runs share that slot.
        manager.notify(Constants.NOTIFICATION_BEST_WALLPAPER_ID, builder.build());
        return Result.SUCCESS;
    }
}
