package ru.pelvaFen.helpers;

import android.content.Context;

import ru.pelvaFen.helpers.prefs.PrefHelper;

/**
 * Settings kept in the "main" preferences file.
 */
public class SettingsPref {

    public static boolean isTrackLog(Context context) {
        return new PrefHelper(context, "main").getBoolean("track_log", false);
    }

    public static int placeDownload(Context context) {
        return new PrefHelper(context, "main").getInt("place_download", 0);
    }

    /** The download folder chosen by the user, null until one is. */
    public static String getCustomPathFolder(Context context) {
        return context.getSharedPreferences("main", Context.MODE_PRIVATE).getString("custom_path_folder", null);
    }
}
