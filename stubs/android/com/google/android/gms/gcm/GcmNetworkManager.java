/*
 * Stand-in for Play services' GCM network task scheduler: schedules periodic tasks with
 * AlarmManager, each alarm starting the task's GcmTaskService.
 */
package com.google.android.gms.gcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class GcmNetworkManager {
    public static final int RESULT_SUCCESS = 0;

    private final Context mContext;

    private GcmNetworkManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static GcmNetworkManager getInstance(Context context) {
        return new GcmNetworkManager(context);
    }

    public void schedule(Task task) {
        // Every task is cast to a periodic task here, and flex and network rules are ignored. Play
        // services also accepts one-off tasks.
        long period = ((PeriodicTask) task).mPeriodSeconds * 1000L;
        alarms().setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + period, period,
                pending(task.mService));
    }

    public void cancelAllTasks(Class<? extends GcmTaskService> service) {
        alarms().cancel(pending(service));
    }

    private AlarmManager alarms() {
        return (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    /** One alarm per service. */
    private PendingIntent pending(Class<? extends GcmTaskService> service) {
        Intent intent = new Intent(mContext, service);
        return PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
