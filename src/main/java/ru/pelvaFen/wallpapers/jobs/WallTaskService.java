/*
 * Schedules and runs a repeating background job through GcmNetworkManager. startTaskService
 * registers a periodic task aimed at this service, with a period built from the saved
 * AutoWallpaperDetails row, and skips scheduling when unlock-based changing is on. On each run,
 * the config flag decides the outcome: if set, the work goes to AutowallChangeHelper; otherwise
 * the service cancels its own tasks, so the job stops itself.
 */
package ru.pelvaFen.wallpapers.jobs;

import android.content.Context;

import com.activeandroid.query.Select;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.Task;
import com.google.android.gms.gcm.TaskParams;

import ru.pelvaFen.helpers.AutowallChangeHelper;
import ru.pelvaFen.helpers.ConfigHelper;
import ru.pelvaFen.wallpapers.auto.AutoWallpaperHelper;
import ru.pelvaFen.wallpapers.auto.entities.AutoWallpaperDetails;

public class WallTaskService extends GcmTaskService {

    public static final String TAG = "WallTaskService";

    public WallTaskService() {
    }

    @Override
    public int onRunTask(TaskParams taskParams) {
        if(isShowAutoChange()) {
            AutowallChangeHelper autowallChangeHelper = new AutowallChangeHelper();
            autowallChangeHelper.onHandleIntent();
        } else {
            // Cancelling from inside a run ends future runs once the feature is switched off.
            cancellAllTasks(this);
        }

        // Success is reported in both branches, so GCM never retries a run.
        return GcmNetworkManager.RESULT_SUCCESS;
    }

    private boolean isShowAutoChange(){
        return ConfigHelper.isShowAutoChange();
    }

    public static void startTaskService(Context context) {
        boolean isUnlock = AutoWallpaperHelper.getUnlockChangeWall(context);
        // This returns without cancelling anything, so a task that is already scheduled keeps
        // running.
        if(isUnlock) {
            return;
        }

        GcmNetworkManager mGcmNetworkManager = GcmNetworkManager.getInstance(context);
        long period = getPeriodSeconds();

        PeriodicTask periodic = new PeriodicTask.Builder()
                .setService(WallTaskService.class)
                .setTag("TASK_TAG_PERIODIC")
                .setRequiredNetwork(Task.NETWORK_STATE_ANY)
                .setPeriod(period)
                .build();

        mGcmNetworkManager.schedule(periodic);
    }

    public static void cancellAllTasks(Context context) {
        GcmNetworkManager mGcmNetworkManager = GcmNetworkManager.getInstance(context);
        // This removes every task bound to this service class, not only the one with the periodic
        // tag.
        mGcmNetworkManager.cancelAllTasks(WallTaskService.class);
    }

    // Period for the GCM task, in seconds
    public static long getPeriodSeconds() {
        int timeFactor = 0;
        int count = 5;

        // Only one row is read; when there is none, the defaults above stay.
        AutoWallpaperDetails autoWallpaperDetails = new Select().from(AutoWallpaperDetails.class).executeSingle();

        if(autoWallpaperDetails != null) {
            timeFactor = autoWallpaperDetails.getValue();
            count = autoWallpaperDetails.getCount();
        }

        // 0 = minutes, 1 = hours, 2 = days; anything else falls back to minutes
        int secondsPerUnit = 60;
        if(timeFactor == 1) {
            secondsPerUnit = 3600;
        } else if(timeFactor == 2) {
            secondsPerUnit = 86400;
        }
        // For example, with no saved row this gives 5 * 60 = 300 seconds, and count 3 with factor
        // 1 gives 3 * 3600 = 10800 seconds. A count of 0 gives a period of 0.
        return count * secondsPerUnit;
    }
}
