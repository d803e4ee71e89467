/*
 * Keeps a started service alive that tracks whether the screen is on and, when the screen goes
 * off, can run a wallpaper change in the background. The receiver is registered in onStartCommand
 * and unregistered in onDestroy. Each broadcast updates the shared static flag before any other
 * work. When the screen turns off and the unlock-change setting is on, an AsyncTask builds a
 * WallController and calls start(true) off the main thread. The static start and stop helpers
 * build an explicit intent from the application instance, so any Context can drive them.
 */
package ru.pelvaFen.ui.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.IBinder;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.wallpapers.auto.AutoWallpaperHelper;
import ru.pelvaFen.wallpapers.auto.controller.WallController;

public class ScreenService extends Service {
    /**
     * Static and process-wide, so it starts true and flips with each screen broadcast; it is read
     * and written without synchronization.
     */
    public static boolean wasScreenOn = true;
    public static final String TAG = "ScreenService";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    BroadcastReceiver mScreenReceiverBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                wasScreenOn = false;

                // The setting is read on each screen-off, so toggling it takes effect without
                // restarting the service.
                if (AutoWallpaperHelper.getUnlockChangeWall(FonApplication.getInstance())) {
                    // onReceive runs on the main thread for a receiver registered this way, so the
                    // wallpaper work is moved to a background thread.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            WallController controller = new WallController(getApplicationContext());
                            controller.start(true);
                            return null;
                        }
                    }.execute();
                }
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                wasScreenOn = true;
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // Screen on and off broadcasts reach only receivers registered at runtime, so the receiver
        // is registered here, once per start command.
        registerReceiver(mScreenReceiverBroadcastReceiver, filter);

        // START_STICKY asks the system to recreate the service after it is killed, which registers
        // the receiver again through a new onStartCommand.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver was never
            // registered, for example when the service is destroyed before any start command, so
            // the exception is swallowed.
            unregisterReceiver(mScreenReceiverBroadcastReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void start(Context context) {
        Intent s = new Intent(FonApplication.getInstance(), ScreenService.class);
        context.startService(s);
    }

    public static void stop(Context context) {
        Intent s = new Intent(FonApplication.getInstance(), ScreenService.class);
        context.stopService(s);
    }
}
