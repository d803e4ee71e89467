package ru.pelvaFen.wallpapers.bestweek;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import ru.pelvaFen.wallpapers.best.BestWallpaperHelper;
import ru.pelvaFen.wallpapers.best.BestWallpaperJob;

/**
 * The best wallpaper of the week: a notification once a week while it is enabled.
 */
public class BestWallpaperWeekHelper extends BestWallpaperHelper {

    public BestWallpaperWeekHelper(Context context) {
        super(context, BestWallpaperJob.TAG_WEEK, TimeUnit.DAYS.toMillis(7));
    }
}
