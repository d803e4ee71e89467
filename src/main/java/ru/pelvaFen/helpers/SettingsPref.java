/*
 * Reads and writes user settings in the "main" SharedPreferences file, each call opening it again
 * through a new PrefHelper or directly. A missing key gives the default named in each getter.
 * Width and height of the size filter are kept as two separate keys. getRealScreen* read the
 * display itself and store nothing.
 */
package ru.pelvaFen.helpers;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import ru.pelvaFen.helpers.prefs.PrefHelper;

/**
 * Settings kept in the "main" preferences file.
 */
public class SettingsPref {

    public static boolean isTrackLog(Context context) {
        // False until set.
        return new PrefHelper(context, "main").getBoolean("track_log", false);
    }

    public static void setTrackLog(Context context, boolean isTrack) {
        new PrefHelper(context, "main").saveBoolean("track_log", isTrack);
    }

    public static int getRealScreenWidth(Context context) {
        // getRealMetrics gives the display's full size, without subtracting the system bars.
        return realMetrics(context).widthPixels;
    }

    public static int getRealScreenHeigth(Context context) {
        return realMetrics(context).heightPixels;
    }

    private static DisplayMetrics realMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    /** The listing's size filter; 0x0 for every size. */
    public static int getScreenWidth(Context context) {
        // FonApplication.onCreate copies this into HttpHelper.mScreenWidth at start.
        return new PrefHelper(context, "main").getInt("screen_width", 0);
    }

    public static void setScreenWidth(Context context, int width) {
        new PrefHelper(context, "main").saveInt("screen_width", width);
    }

    public static int getScreenHeigth(Context context) {
        return new PrefHelper(context, "main").getInt("screen_height", 0);
    }

    public static void setScreenHeigth(Context context, int height) {
        new PrefHelper(context, "main").saveInt("screen_height", height);
    }

    public static boolean isAddToGallery(Context context) {
        // Defaults to true, unlike the other flags here.
        return new PrefHelper(context, "main").getBoolean("add_to_gallery", true);
    }

    public static void setAddToGallery(Context context, boolean isAdd) {
        new PrefHelper(context, "main").saveBoolean("add_to_gallery", isAdd);
    }

    /** The download button on the left. */
    public static boolean isBtnDownloadingPosition(Context context) {
        return new PrefHelper(context, "main").getBoolean("btn_download_left", false);
    }

    public static void setBtnDownloadingPosition(Context context, boolean isLeft) {
        new PrefHelper(context, "main").saveBoolean("btn_download_left", isLeft);
    }

    public static boolean isDisabledSplashScreen(Context context) {
        return new PrefHelper(context, "main").getBoolean("splash_disabled", false);
    }

    public static void disabledSplashScreen(Context context, boolean isDisabled) {
        new PrefHelper(context, "main").saveBoolean("splash_disabled", isDisabled);
    }

    /** Xiaomi's system sets wallpapers its own way. */
    public static boolean isXiaomi(Context context) {
        // Decided only by Build.MANUFACTURER, ignoring case; the context is not read.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static void savePlaceDownload(Context context, int place) {
        new PrefHelper(context, "main").saveInt("place_download", place);
    }

    public static void setCustomPathFolder(Context context, String path) {
        // Written directly, since PrefHelper has no string methods. Putting null removes the key,
        // so getCustomPathFolder returns null again and PathUtils falls back to the folder of
        // placeDownload.
        context.getSharedPreferences("main", Context.MODE_PRIVATE).edit().putString("custom_path_folder", path).apply();
    }

    public static int placeDownload(Context context) {
        // Default 0, which PathHelper.getFolderDownload maps to the app's external "fon" folder.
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
        // WallpaperHelper.setBitmap treats any value other than 0 or 1 as both screens.
        return new PrefHelper(context, "main").getInt("set_wall_type", 0);
    }

    public static void setSetWallType(Context context, int type) {
        new PrefHelper(context, "main").saveInt("set_wall_type", type);
    }

    /** Successful downloads. */
    public static int getCountDown(Context context) {
        return new PrefHelper(context, "main").getInt("count_down", 0);
    }

    public static void setCountDown(Context context, int count) {
        // Stores the value as given; to count a download, the caller reads getCountDown and saves
        // it plus one.
        new PrefHelper(context, "main").saveInt("count_down", count);
    }
}
