package ru.pelvaFen.helpers;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.wallpapers.auto.AutoWallpaperHelper;
import ru.pelvaFen.wallpapers.auto.controller.WallController;

/**
 * One change of the wallpaper for the timers, while the auto change is on.
 */
public class AutowallChangeHelper {

    /** Runs on the caller's thread, which must not be the main one. */
    public void onHandleIntent() {
        FonApplication app = FonApplication.getInstance();
        if (AutoWallpaperHelper.isEnabled(app)) {
            new WallController(app).start(false);
        }
    }
}
