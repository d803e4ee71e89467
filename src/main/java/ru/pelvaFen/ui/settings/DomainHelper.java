/*
 * Builds a thumbnail URL for an id by choosing a format template by size and filling it in.
 */
package ru.pelvaFen.ui.settings;

import android.content.Context;

import ru.pelvaFen.utils.Constants;

public class DomainHelper {

    /** The thumbnail of the sid at the size 150, 200, 300 or 450. */
    public static String getUrl(Context context, int quality, String sid) {
        String template;
        // Any size other than 150, 200 or 300 uses the 450 template; a size of 100 would still be
        // formatted into PREVIEW_450_URL.
        if (quality == 150) {
            template = Constants.PREVIEW_150_URL;
        } else if (quality == 200) {
            template = Constants.PREVIEW_200_URL;
        } else if (quality == 300) {
            template = Constants.PREVIEW_300_URL;
        } else {
            template = Constants.PREVIEW_450_URL;
        }
        // The size is passed first and the sid second, matching the order of the template's
        // placeholders.
        return String.format(template, quality, sid);
    }
}
