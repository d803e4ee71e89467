/*
 * Holds shared app values: legal page addresses, preview image URL templates, request settings,
 * timing intervals, request and notification ids, and an image file-name pattern.
 */
package ru.pelvaFen.utils;

public class Constants {
    public static final String AGREEMENT_URL = "https://site.example/terms_of_use.php?tip=sogl";
    public static final String AGREEMENT_URL_EN = "https://site.example/terms_of_use.php?tip=sogl_en";
    public static final String POLICE = "https://site.example/terms_of_use.php?tip=polit";
    public static final String POLICE_EN = "https://site.example/terms_of_use.php?tip=polit_en";
    /**
     * Unlike the fields above, these URL fields are not final, so any code may reassign them at
     * runtime.
     */
    public static String IMAGE_DOWN_URL = "https://d.media.example/app/api.php";
    public static String PREVIEW_BIG_VERTICAL_URL = "https://i.media.example/800/%s.jpg";
    public static String PREVIEW_BIG_VERTICAL_URL_1400 = "https://i.media.example/1400/%s.jpg";
    public static String PREVIEW_BIG_VERTICAL_URL_1500 = "https://i.media.example/1500/%s.jpg";
    public static String PREVIEW_BIG_VERTICAL_URL_1800 = "https://i.media.example/1800/%s.jpg";
    public static String PREVIEW_BIG_HORIZONTAL_URL = "https://i.media.example/thumb/%s.jpg";
    public static String PREVIEW_BIG_TABLET_URL = "https://i.media.example/1000/%s.jpg";
    /**
     * Takes a size number and then an id, in that order; the next three fields use the same
     * template, so the caller supplies the size.
     */
    public static String PREVIEW_450_URL = "https://i.media.example/%d/%s.jpg";
    public static String PREVIEW_150_URL = "https://i.media.example/%d/%s.jpg";
    public static String PREVIEW_300_URL = "https://i.media.example/%d/%s.jpg";
    public static String PREVIEW_200_URL = "https://i.media.example/%d/%s.jpg";
    public static final int HTTP_TIMEOUT = 15;
    public static final boolean ENCRYPT_REQUEST = true;
    public static String PACKAGE = "ru.pelvaFen";
    /**
     * Accepts an optional single word character, then one to eleven digits, then ".jpg":
     * "a123.jpg" and "42.jpg" match, but "ab1.jpg" does not.
     */
    public static final String PATTERN = "^[\\w]?[0-9]{1,11}\\.jpg$";
    public static final int MENU_UPDATE_COUNT_TIME = 60000;
    public static final int UPDATE_ID = 122;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 milliseconds, which is one day.
     */
    public static final long PERIOD_OF_CHECKING_SUBS = 24 * 60 * 60 * 1000L;
    public static final long SLIDE_SHOW_MAX = 50L;
    public static final int REQUEST_SUBSCRIBE_PRO = 1111;
    public static final int NOTIFICATION_BEST_WALLPAPER_ID = 101;
    public static final int MINUTE = 60000;


}
