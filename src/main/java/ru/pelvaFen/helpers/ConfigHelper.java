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

    public static boolean isShowAutoChange() {
        return true;
    }
}
