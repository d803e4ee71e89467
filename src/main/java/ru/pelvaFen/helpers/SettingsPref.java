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

    public static void setTrackLog(Context context, boolean isTrack) {
        new PrefHelper(context, "main").saveBoolean("track_log", isTrack);
    }

    public static int placeDownload(Context context) {
        return new PrefHelper(context, "main").getInt("place_download", 0);
    }

    /** The download folder chosen by the user, null until one is. */
    public static String getCustomPathFolder(Context context) {
        return context.getSharedPreferences("main", Context.MODE_PRIVATE).getString("custom_path_folder", null);
    }

    /** The preview format: 0 vertical, 1 horizontal. */
    public static int getSetFormatPreviewType(Context context) {
        return new PrefHelper(context, "main").getInt("format_preview", 0);
    }

    public static void setSetFormatPreviewType(Context context, int type) {
        new PrefHelper(context, "main").saveInt("format_preview", type);
    }

    /** The screens a wallpaper is set on: 0 home, 1 lock, 2 both (R.array.set_wall_list). */
    public static int getSetWallType(Context context) {
        return new PrefHelper(context, "main").getInt("set_wall_type", 0);
    }

    /** Successful downloads. */
    public static int getCountDown(Context context) {
        return new PrefHelper(context, "main").getInt("count_down", 0);
    }

    public static void setCountDown(Context context, int count) {
        new PrefHelper(context, "main").saveInt("count_down", count);
    }
}
