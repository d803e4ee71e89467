package ru.pelvaFen;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.activeandroid.ActiveAndroid;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.evernote.android.job.JobManager;

import java.util.Locale;
import java.util.UUID;

import ru.pelvaFen.db.LikeHelper;
import ru.pelvaFen.db.LoadedImgHelper;
import ru.pelvaFen.helpers.LangHelper;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.entities.Reserv;
import ru.pelvaFen.net.entities.User;
import ru.pelvaFen.wallpapers.best.BestWallpaperJob;
import ru.pelvaFen.wallpapers.evernote.AutowallSyncJob;
import ru.pelvaFen.wallpapers.evernote.favorite.FavoriteJob;

public class FonApplication extends Application {

    private static FonApplication sInstance;

    /** 1 while the PRO subscription is paid. */
    public static int SUBSCRIBED_STATUS;
    /** The session from which the ads show, and from which they stop (0: from the start). */
    public static int AD_SHOW = 0;
    public static int AD_STOP = 0;
    /** Starts of the app so far. */
    public static int mCountSessionApp;
    /** The download folder last chosen in the settings. */
    public static String sPathFolder;
    /** The device's language at the first start. */
    public static String mLangDef;
    /** The listing's size filter chosen in the settings. */
    private static int sResolutionId;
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
        PrefHelper prefs = new PrefHelper(this, "main");
        SUBSCRIBED_STATUS = prefs.getInt("subscribed", 0);
        mCountSessionApp = prefs.getInt("count_session", 0) + 1;
        prefs.saveInt("count_session", mCountSessionApp);
        SharedPreferences main = getSharedPreferences("main", MODE_PRIVATE);
        if (!main.contains("lang_def")) {
            main.edit().putString("lang_def", Locale.getDefault().getLanguage()).apply();
        }
        mLangDef = main.getString("lang_def", null);
        applyLang(getResources(), LangHelper.getLang(this, null));
        HttpHelper.mScreenWidth = SettingsPref.getScreenWidth(this);
        HttpHelper.mScreenHeigth = SettingsPref.getScreenHeigth(this);
        JobManager.create(this).addJobCreator(new JobCreator() {
            @Override
            public Job create(String tag) {
                if (FavoriteJob.TAG.equals(tag)) return new FavoriteJob();
                if (AutowallSyncJob.TAG.equals(tag)) return new AutowallSyncJob();
                if (BestWallpaperJob.TAG_DAY.equals(tag) || BestWallpaperJob.TAG_WEEK.equals(tag)) {
                    return new BestWallpaperJob();
                }
                return null;
            }
        });

        LikeHelper.load(this);
        LoadedImgHelper.load(this);
        // the files already in the download folder get their rows once
        if (!prefs.getBoolean("wasCheckDownloadFile", false)) {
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
    public User getCurrentUser() {
        return User.load(this);
    }

    public static void setResolutionId(int resolutionId) {
        sResolutionId = resolutionId;
    }

    /** Switches the app to the language and keeps it. */
    public void changeLang(String langCode) {
        getSharedPreferences("main", MODE_PRIVATE).edit().putString("lang", langCode).apply();
        applyLang(getResources(), langCode);
    }

    @SuppressWarnings("deprecation")
    private static void applyLang(Resources resources, String langCode) {
        if (langCode == null) return;
        Locale.setDefault(new Locale(langCode));
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(new Locale(langCode));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /** The context in the language chosen in the settings. */
    public static Context withLang(Context base) {
        String langCode = LangHelper.getLang(base, null);
        if (langCode == null) return base;
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(new Locale(langCode));
        return base.createConfigurationContext(configuration);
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
