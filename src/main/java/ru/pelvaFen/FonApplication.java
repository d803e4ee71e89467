package ru.pelvaFen;

import android.app.Application;
import android.content.SharedPreferences;

import com.activeandroid.ActiveAndroid;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.evernote.android.job.JobManager;

import java.util.UUID;

import ru.pelvaFen.db.LikeHelper;
import ru.pelvaFen.db.LoadedImgHelper;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.net.entities.Reserv;
import ru.pelvaFen.net.entities.User;
import ru.pelvaFen.wallpapers.evernote.favorite.FavoriteJob;

public class FonApplication extends Application {

    private static FonApplication sInstance;

    /** 1 while the PRO subscription is paid. */
    public static int SUBSCRIBED_STATUS;
    /** The thumbnail size for this screen (QualityImage). */
    public static int imageQuality = 300;
    /** The download mirrors, null while none are known. */
    public static Reserv mReserv;

    public static FonApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        ActiveAndroid.initialize(this);
        JobManager.create(this).addJobCreator(new JobCreator() {
            @Override
            public Job create(String tag) {
                return FavoriteJob.TAG.equals(tag) ? new FavoriteJob() : null;
            }
        });

        LikeHelper.load(this);
        LoadedImgHelper.load(this);
        // the files already in the download folder get their rows once
        if (!new PrefHelper(this, "main").getBoolean("wasCheckDownloadFile", false)) {
            LoadedImgHelper.startCheckingDownloaded(this);
        }
    }

    /** The app has one theme, the dark one. */
    public int getCurrentThemeId() {
        return 0;
    }

    /**
     * The logged-in user, null when nobody is.
     */
    public User getUser_2() {
        return User.load(this);
    }

    /**
     * The device id, made on first use and kept.
     */
    public String getIdentificator() {
        SharedPreferences prefs = getSharedPreferences("main", MODE_PRIVATE);
        String id = prefs.getString("identificator", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("identificator", id).apply();
        }
        return id;
    }
}
