package ru.pelvaFen.wallpapers.auto;

import android.content.Context;

import com.activeandroid.query.Select;

import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.wallpapers.auto.entities.AutoWallpaperDetails;

/**
 * The auto change's switches. Static, as its callers use it both through the class and through
 * an instance.
 */
public class AutoWallpaperHelper {

    /** The saved settings row, or the defaults when none is saved yet. */
    public static AutoWallpaperDetails getAutoWallpaperDetails() {
        AutoWallpaperDetails details = new Select().from(AutoWallpaperDetails.class).executeSingle();
        return details != null ? details : new AutoWallpaperDetails();
    }

    public static boolean isEnabled(Context context) {
        return new PrefHelper(context, "main").getBoolean("auto_wall_enabled", false);
    }

    public static void enabled(Context context, boolean isEnabled) {
        new PrefHelper(context, "main").saveBoolean("auto_wall_enabled", isEnabled);
    }

    /** Change on unlock: on screen off instead of on a timer. */
    public static boolean getUnlockChangeWall(Context context) {
        return new PrefHelper(context, "main").getBoolean("auto_wall_unlock", false);
    }

    public static void setUnlockChangeWall(Context context, boolean isUnlock) {
        new PrefHelper(context, "main").saveBoolean("auto_wall_unlock", isUnlock);
    }

    /** The lock screen changes too. */
    public static boolean getLockChangeWall(Context context) {
        return new PrefHelper(context, "main").getBoolean("auto_wall_lock", false);
    }

    public static void setLockChangeWall(Context context, boolean isLock) {
        new PrefHelper(context, "main").saveBoolean("auto_wall_lock", isLock);
    }

    /** What times the change: 1 the alarm, 0 the Google task service. */
    public static int getTypeOfService(Context context) {
        return new PrefHelper(context, "main").getInt("auto_wall_service", 1);
    }

    public static void setTypeOfService(Context context, int type) {
        new PrefHelper(context, "main").saveInt("auto_wall_service", type);
    }
}
