package ru.pelvaFen.ui.helpers;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.helpers.prefs.PrefHelper;

public class SubsHelper {

    /** 1: the PRO subscription is paid. Kept for the next starts. */
    public static void setSubscritionPro(int status) {
        FonApplication.SUBSCRIBED_STATUS = status;
        new PrefHelper(FonApplication.getInstance(), "main").saveInt("subscribed", status);
    }
}
