package ru.pelvaFen;

import android.app.Application;
import android.content.SharedPreferences;

import com.activeandroid.ActiveAndroid;

import java.util.UUID;

import ru.pelvaFen.db.LikeHelper;
import ru.pelvaFen.db.LoadedImgHelper;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.net.entities.Reserv;
import ru.pelvaFen.net.entities.User;

public class FonApplication extends Application {

    private static FonApplication sInstance;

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

        LikeHelper.load(this);
        LoadedImgHelper.load(this);
        // the files already in the download folder get their rows once
        if (!new PrefHelper(this, "main").getBoolean("wasCheckDownloadFile", false)) {
            LoadedImgHelper.startCheckingDownloaded(this);
        }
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
