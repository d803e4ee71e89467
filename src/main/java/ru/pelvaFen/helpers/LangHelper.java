package ru.pelvaFen.helpers;

import android.content.Context;

public class LangHelper {

    /** The language chosen in the settings, else the default given. */
    public static String getLang(Context context, String defaultLang) {
        return context.getSharedPreferences("main", Context.MODE_PRIVATE).getString("lang", defaultLang);
    }
}
