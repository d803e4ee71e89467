package ru.pelvaFen.ui.utils;

import android.content.Intent;
import android.net.Uri;

public class IntentUtils {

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
