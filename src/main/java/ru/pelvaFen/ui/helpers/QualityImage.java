package ru.pelvaFen.ui.helpers;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.helpers.prefs.PrefHelper;

/**
 * Preview sizes: the thumbnail size for this screen and the big-preview quality setting.
 */
public class QualityImage {

    /**
     * The thumbnail size (150, 200, 300 or 450 px) for a screen whose shorter side is given; kept in
     * FonApplication.imageQuality.
     */
    public static int getImageQuality(int minScreenSide) {
        int third = minScreenSide / 3;
        if (third <= 150) {
            FonApplication.imageQuality = 150;
        } else if (third <= 200) {
            FonApplication.imageQuality = 200;
        } else if (third <= 300) {
            FonApplication.imageQuality = 300;
        } else {
            FonApplication.imageQuality = 450;
        }
        return FonApplication.imageQuality;
    }

    /**
     * The big-preview quality: 0 by the screen, 1 low, 2 medium, 3 high.
     */
    public static int getQualityPreview() {
        return new PrefHelper(FonApplication.getInstance(), "main").getInt("quality_preview", 0);
    }

    public static void setQualityPreview(int quality) {
        new PrefHelper(FonApplication.getInstance(), "main").saveInt("quality_preview", quality);
    }
}
