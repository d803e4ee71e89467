package ru.pelvaFen.ui.settings;

import android.content.Context;

import ru.pelvaFen.utils.Constants;

public class DomainHelper {

    /** The thumbnail of the sid at the size 150, 200, 300 or 450. */
    public static String getUrl(Context context, int quality, String sid) {
        String template = quality == 150 ? Constants.PREVIEW_150_URL : quality == 200 ? Constants.PREVIEW_200_URL
                : quality == 300 ? Constants.PREVIEW_300_URL : Constants.PREVIEW_450_URL;
        return String.format(template, quality, sid);
    }
}
