/*
 * Stores the logged-in account as three strings in the "main" preferences and rebuilds it from
 * them; the email alone decides whether anyone is logged in, so load returns null without it even
 * when a name or key is stored.
 */
package ru.pelvaFen.net.entities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in account: name, key and email, kept in the settings.
 */
public class User {
    private final String mName;
    private final String mAuch;
    private final String mEmail;

    private User(String name, String auch, String email) {
        mName = name;
        mAuch = auch;
        mEmail = email;
    }

    public static void save(Context context, String name, String auch, String email) {
        // apply() writes to disk in the background, but the in-memory preferences change at once,
        // so a load right after sees the new user.
        prefs(context).edit().putString("user_name", name).putString("user_auch", auch)
                .putString("user_email", email).apply();
    }

    /** The saved user, null when nobody is logged in. */
    public static User load(Context context) {
        SharedPreferences prefs = prefs(context);
        String email = prefs.getString("user_email", null);
        return email == null ? null : new User(prefs.getString("user_name", null), prefs.getString("user_auch", null), email);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("main", Context.MODE_PRIVATE);
    }

    public String getName() {
        return mName;
    }

    public String getAuch() {
        return mAuch;
    }

    public String getEmail() {
        return mEmail;
    }
}
