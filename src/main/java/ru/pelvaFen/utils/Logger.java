/*
 * Sends every message to Logcat, and appends it with a timestamp to log.txt in the app's files
 * folder when SettingsPref.isTrackLog is on. write and resetLog are synchronized on the class, so
 * an append and a delete never run at the same time.
 */
package ru.pelvaFen.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.helpers.SettingsPref;

/**
 * The app's own log file, written only while tracking the log is on.
 */
public class Logger {

    public static File getFile(Context context) {
        return new File(context.getFilesDir(), "log.txt");
    }

    /** Empties the log. */
    public static synchronized void resetLog(Context context) {
        // Deletes the file; the next write creates it again, because it opens in append mode.
        getFile(context).delete();
    }

    public static synchronized void write(String tag, String msg) {
        Log.d(tag, msg);
        Context context = FonApplication.getInstance();
        // Logcat always gets the message; the file gets it only when the application instance
        // exists and tracking is on.
        if (context == null || !SettingsPref.isTrackLog(context)) return;
        try {
            // Opens in append mode and closes after each message, so every line reaches the file
            // on its own.
            FileWriter writer = new FileWriter(getFile(context), true);
            // The timestamp is Date.toString in the device's time zone.
            writer.write(new Date() + " " + tag + ": " + msg + "\n");
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
