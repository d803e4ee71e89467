/*
 * startAutoWall first cancels both kinds of timer, then schedules one according to the settings,
 * so repeated calls do not pile up. Service type 1 sets a repeating elapsed-realtime alarm that
 * wakes the device and broadcasts to this receiver; any other type hands over to WallTaskService.
 * In unlock mode no timer is set at all. Each alarm makes onReceive run one change on a pool
 * thread.
 */
package ru.pelvaFen.wallpapers.auto;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;

import ru.pelvaFen.helpers.AutowallChangeHelper;
import ru.pelvaFen.wallpapers.jobs.WallTaskService;

/**
 * The timer of the auto change: a repeating alarm (service type 1), or the Google task service
 * (type 0).
 */
public class AutoWall extends BroadcastReceiver {

    public static void startAutoWall(Context context) {
        // Cancelling first means a change of service type or period leaves no old timer running.
        stopAutoWall(context);
        // In unlock mode ScreenService changes the wallpaper, with no timer.
        if (AutoWallpaperHelper.getUnlockChangeWall(context)) return;
        if (AutoWallpaperHelper.getTypeOfService(context) == 1) {
            // Seconds to milliseconds as a long, so a long period cannot overflow an int; the
            // first change comes one period from now.
            long period = WallTaskService.getPeriodSeconds() * 1000L;
            alarms(context).setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + period, period, pending(context));
        } else {
            WallTaskService.startTaskService(context);
        }
    }

    public static void stopAutoWall(Context context) {
        // The PendingIntent is rebuilt with the same request code and intent, so it matches the
        // one the alarm was set with and the cancel removes it.
        alarms(context).cancel(pending(context));
        WallTaskService.cancellAllTasks(context);
    }

    private static AlarmManager alarms(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static PendingIntent pending(Context context) {
        // Built the same way each time, so setRepeating and cancel refer to the same pending
        // broadcast.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, AutoWall.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** The alarm: one change, off the main thread. */
    @Override
    public void onReceive(Context context, Intent intent) {
        // goAsync keeps the broadcast alive after onReceive returns, until result.finish is
        // called; the change runs on a pool thread, off the main thread.
        final PendingResult result = goAsync();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                new AutowallChangeHelper().onHandleIntent();
                result.finish();
            }
        });
    }
}
