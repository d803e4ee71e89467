/*
 * Joins the build's manufacturer and model with a space.
 */
package ru.pelvaFen.utils;

import android.os.Build;

public class DeviceInfo {

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
