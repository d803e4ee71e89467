package ru.pelvaFen.helpers;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.helpers.prefs.PrefHelper;

public class RateAppHelper {

    /** Counts the event in the settings, for the rate-the-app prompt. */
    public static void logEvent(int event) {
        PrefHelper prefs = new PrefHelper(FonApplication.getInstance(), "main");
        prefs.saveInt("rate_event_" + event, prefs.getInt("rate_event_" + event, 0) + 1);
    }
}
