/*
 * Stand-in for the ActiveAndroid ORM, which no registry serves: a small replacement over
 * android.database.sqlite with only the members the app calls.
 */
package com.activeandroid;

import android.content.Context;

public final class ActiveAndroid {

    public static void initialize(Context context) {
        Cache.initialize(context);
    }
}
