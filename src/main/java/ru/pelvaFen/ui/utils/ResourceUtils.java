/*
 * Reads a colour resource as an ARGB int through ContextCompat.getColor.
 */
package ru.pelvaFen.ui.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class ResourceUtils {

    public static int getColorById(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
