/*
 * Keeps an on/off flag in the "main" preferences, under the job tag followed by "_enabled", and
 * schedules or cancels the periodic job of that tag through the job library. The public
 * constructor uses the daily tag and a period of one day. The protected one lets a subclass reuse
 * the same logic with another tag and period.
 */
package ru.pelvaFen.wallpapers.best;

import android.content.Context;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import java.util.concurrent.TimeUnit;

import ru.pelvaFen.helpers.prefs.PrefHelper;

/**
 * The best wallpaper of the day: a notification once a day while it is enabled.
 */
public class BestWallpaperHelper {
    private final Context mContext;
    private final String mTag;
    private final long mPeriod;

    public BestWallpaperHelper(Context context) {
        this(context, BestWallpaperJob.TAG_DAY, TimeUnit.DAYS.toMillis(1));
    }

    protected BestWallpaperHelper(Context context, String tag, long period) {
        mContext = context.getApplicationContext();
        mTag = tag;
        mPeriod = period;
    }

    public boolean isEnabled(Context context) {
        return new PrefHelper(context, "main").getBoolean(mTag + "_enabled", false);
    }

    public void enabled(Context context, boolean isEnabled) {
        new PrefHelper(context, "main").saveBoolean(mTag + "_enabled", isEnabled);
    }

    /** (Re)schedules the notification job while enabled. */
    public void start() {
        // Nothing is scheduled until enabled(context, true) has stored the flag; a job that is
        // already scheduled is left as it is.
        if (!isEnabled(mContext)) return;
        // setUpdateCurrent(true) replaces a pending request of the same tag, so repeated calls
        // keep a single schedule.
        new JobRequest.Builder(mTag).setPeriodic(mPeriod).setUpdateCurrent(true).build().schedule();
    }

    public void cancel() {
        // The stored flag is left set, so a later start schedules the job again.
        JobManager.instance().cancelAllForTag(mTag);
    }

    /** Whether the user chose the current state himself. */
    public void setChangedByUser(Context context, boolean isChanged) {
        new PrefHelper(context, "main").saveBoolean(mTag + "_changed_by_user", isChanged);
    }
}
