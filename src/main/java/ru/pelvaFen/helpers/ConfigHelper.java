package ru.pelvaFen.helpers;

/**
 * The app's feature flags.
 */
public class ConfigHelper {

    public static boolean isShowAutoChange() {
        return true;
    }
}
