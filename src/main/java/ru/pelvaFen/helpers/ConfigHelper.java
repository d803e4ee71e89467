package ru.pelvaFen.helpers;

import ru.pelvaFen.utils.Constants;

/**
 * The app's feature flags.
 */
public class ConfigHelper {

    /** The app's name in requests. */
    public static String getAppRequest() {
        return Constants.PACKAGE;
    }

    public static boolean isShowSubscribe() {
        return true;
    }

    public static boolean isShowPRO() {
        return true;
    }

    /** The package of the PRO app. */
    public static String getPro() {
        return Constants.PACKAGE + ".pro";
    }

    public static boolean isEnableBestDayWallpaper() {
        return true;
    }

    public static boolean isEnableBestWeekWallpaper() {
        return true;
    }

    public static boolean isShowAutoChange() {
        return true;
    }
}
