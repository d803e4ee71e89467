/*
 * Exposes app settings as static getter and setter pairs over one preference store named "main".
 * Each call opens a new PrefHelper, and a getter and its setter share one key, with the getter's
 * second argument as the value returned before anything is saved. A few keys have only getters
 * here. getResolution is a pure lookup that turns a stored quality code into a width string.
 */
package ru.pelvaFen.ui.settings;

import android.content.Context;

import ru.pelvaFen.helpers.prefs.PrefHelper;

public class SettingsHelper {
    public static boolean isShakeMode(Context context) {
        // Defaults to true, so shake mode is on until false is saved.
        return new PrefHelper(context, "main").getBoolean("shake", true);
    }

    public static void saveShakeMode(Context context, boolean isShake) {
        new PrefHelper(context, "main").saveBoolean("shake", isShake);
    }

    /**
     * Returns a quality code. The default 1 has no entry in getResolution.
     */
    public static int getQualityWallpaper(Context context) {
        return new PrefHelper(context, "main").getInt("quality_wallpaper", 1);
    }

    public static void saveQualityWallpaper(Context context, int qw) {
        // Stores any int without a range check; only codes 2 to 6 later map to a resolution.
        new PrefHelper(context, "main").saveInt("quality_wallpaper", qw);
    }

    public static int getInstallWallpaper(Context context) {
        // Read-only here; it stays 0 until a value is saved under this key by other code.
        return new PrefHelper(context, "main").getInt("install_wallpaper", 0);
    }

    public static int getInstallAutoWallpaper(Context context) {
        // Also read-only here, with the same 0 default.
        return new PrefHelper(context, "main").getInt("install_auto_wall", 0);
    }

    public static int getDoubleAutoWallpaper(Context context) {
        // Read-only here; its key is separate from the "AutoDouble" boolean below, so the two
        // values change independently.
        return new PrefHelper(context, "main").getInt("double_auto_wallpaper",
                0);
    }

    public static boolean isAutoDouble(Context context) {
        // Key case matters: "AutoDouble" is a different entry from any lower-case spelling.
        return new PrefHelper(context, "main").getBoolean("AutoDouble", false);
    }

    public static void saveAutoDouble(Context context, boolean isAutoDouble) {
        new PrefHelper(context, "main").saveBoolean("AutoDouble", isAutoDouble);
    }

    public static boolean isSaveFile(Context context) {
        // Defaults to true, so files are saved unless the user turns this off.
        return new PrefHelper(context, "main").getBoolean("SaveWALL", true);
    }

    public static void saveSaveFile(Context context, boolean isSaveFile) {
        new PrefHelper(context, "main").saveBoolean("SaveWALL", isSaveFile);
    }

    public static boolean isSimplifiedMode(Context context) {
        return new PrefHelper(context, "main").getBoolean("simplified", false);
    }

    public static void saveSimplifiedMode(Context context, boolean isSimple) {
        new PrefHelper(context, "main").saveBoolean("simplified", isSimple);
    }

    public static boolean isViewRate(Context context) {
        // Defaults to false, like the "hrate" flag below, so both start unset on a fresh install.
        return new PrefHelper(context, "main").getBoolean("viewrate", false);
    }

    public static void saveViewRate(Context context, boolean isViewRate) {
        new PrefHelper(context, "main").saveBoolean("viewrate", isViewRate);
    }

    public static boolean isHRate(Context context) {
        return new PrefHelper(context, "main").getBoolean("hrate", false);
    }

    public static void saveHRate(Context context, boolean isHRate) {
        new PrefHelper(context, "main").saveBoolean("hrate", isHRate);
    }

    public static boolean isSoundNote(Context context) {
        // Notification sound defaults to on while vibration, below, defaults to off.
        return new PrefHelper(context, "main").getBoolean("snote", true);
    }

    public static void saveSoundNote(Context context, boolean isSound) {
        new PrefHelper(context, "main").saveBoolean("snote", isSound);
    }

    public static boolean isVibroNote(Context context) {
        return new PrefHelper(context, "main").getBoolean("vnote", false);
    }

    public static void saveVibroNote(Context context, boolean isVibro) {
        new PrefHelper(context, "main").saveBoolean("vnote", isVibro);
    }

    public static int getSyncFavMode(Context context) {
        // Stored as a plain int mode with default 0; the meaning of each mode is set by callers.
        return new PrefHelper(context, "main").getInt("sync_fav", 0);
    }

    public static void saveSyncFavMode(Context context, int mode) {
        new PrefHelper(context, "main").saveInt("sync_fav", mode);
    }

    public static int getSlideShowTimer(Context context) {
        // Default value is 3; no range is enforced on save.
        return new PrefHelper(context, "main").getInt("slide_show_timer", 3);
    }

    public static void setSlideShowTimer(Context context, int time) {
        new PrefHelper(context, "main").saveInt("slide_show_timer", time);
    }

    public static boolean isShowScrollBar(Context context) {
        // The scrollbar is shown by default.
        return new PrefHelper(context, "main").getBoolean("scrollbar", true);
    }

    public static void setShowScrollbar(Context context, boolean isShow) {
        new PrefHelper(context, "main").saveBoolean("scrollbar", isShow);
    }


    public static boolean isNewVersion(Context context) {
        // Separate from the click flag below, so each can be set and cleared independently.
        return new PrefHelper(context, "main").getBoolean("version_update", false);
    }

    public static void setNewVersion(Context context, boolean isNewVersion) {
        new PrefHelper(context, "main").saveBoolean("version_update", isNewVersion);
    }

    public static boolean isClickNewVersion(Context context) {
        return new PrefHelper(context, "main").getBoolean("version_click_update",
                false);
    }

    public static void setClickNewVersion(Context context, boolean isClick) {
        new PrefHelper(context, "main").saveBoolean("version_click_update", isClick);
    }

    /**
     * Maps a quality code to a width string: 2 gives "1024", 6 gives "1900". Any other code gives
     * null, including the default 1 from getQualityWallpaper, so callers must handle null.
     */
    public static String getResolution(int value) {
        // The width comes back as a String, not a number; for example code 4 gives "1440".
        switch (value) {
            case 2:
                return "1024";
            case 3:
                return "1280";
            case 4:
                return "1440";
            case 5:
                return "1600";
            case 6:
                return "1900";
        }
        return null;
    }
}
