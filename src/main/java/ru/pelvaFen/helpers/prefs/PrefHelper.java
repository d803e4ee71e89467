/*
 * Wraps one private SharedPreferences file. Each getter returns the default when the key is
 * missing. Saves use apply, which writes to disk in the background while later reads already see
 * the new value.
 */
package ru.pelvaFen.helpers.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file, named in the constructor.
 */
public class PrefHelper {
    private final SharedPreferences mPrefs;

    public PrefHelper(Context context, String name) {
        mPrefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean def) {
        return mPrefs.getBoolean(key, def);
    }

    public void saveBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int def) {
        return mPrefs.getInt(key, def);
    }

    public void saveInt(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }
}
