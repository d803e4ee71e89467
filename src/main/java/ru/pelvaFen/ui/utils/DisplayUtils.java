/*
 * Static helpers that read screen measurements in pixels from the resources, the default display
 * or the theme. getRealDisplaySize counts the system bars, while getDisplaySize and getDensity
 * cover only the area left to the app. getStatusBarHeight and getSizeActionBar return 0 when the
 * platform or the theme does not define the value.
 */
package ru.pelvaFen.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import ru.pelvaFen.R;

public class DisplayUtils {

    /** The screen's size in pixels, "WIDTHxHEIGHT". */
    public static String getResolutionOfScreen(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Follows the current orientation, so in landscape the first number is the larger one.
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static boolean isTablet(Context context) {
        // Read from a boolean resource, so the resource qualifiers of the current configuration
        // decide the answer.
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    public static DisplayMetrics getDensity(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // getMetrics fills in the app's usable area, like getSize, not the real size of the
        // display.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /** The whole screen, bars included. */
    public static Point getRealDisplaySize(Activity activity) {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(point);
        return point;
    }

    /** The part of the screen the app may use. */
    public static Point getDisplaySize(Activity activity) {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        return point;
    }

    public static int getStatusBarHeight(Activity activity) {
        // Looks up the framework's dimension by name in the "android" package; an id of 0 means it
        // is not there, and 0 is returned.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getSizeActionBar(Activity activity) {
        TypedValue value = new TypedValue();
        // resolveAttribute is true only when the theme defines actionBarSize; the dimension is
        // then converted to pixels with the display density.
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, activity.getResources().getDisplayMetrics());
        }
        return 0;
    }
}
