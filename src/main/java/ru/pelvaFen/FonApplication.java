package ru.pelvaFen;

import android.app.Application;
import android.content.SharedPreferences;

import com.activeandroid.ActiveAndroid;

import java.util.UUID;

public class FonApplication extends Application {

    private static FonApplication sInstance;

    public static FonApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        ActiveAndroid.initialize(this);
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
