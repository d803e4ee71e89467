package ru.pelvaFen.ui.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class IntentUtils {

    public static void openInBrowser(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** The app's page in the store; inStoreOnly false falls back to the web page without a store. */
    public static void openAppInMarket(Activity activity, String packageName, boolean inStoreOnly) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            if (!inStoreOnly) {
                openInBrowser(activity, "https://play.google.com/store/apps/details?id=" + packageName);
            }
        }
    }

    /** A chooser to share the image with the text. */
    public static Intent createShareIntent(Uri image, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, image);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return Intent.createChooser(intent, null);
    }
}
