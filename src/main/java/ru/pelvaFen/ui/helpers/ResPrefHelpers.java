/*
 * load() reads the string array R.array.resolutions through the application instance and wraps it,
 * and getRes hands that same list back.
 */
package ru.pelvaFen.ui.helpers;

import java.util.Arrays;
import java.util.List;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;

/**
 * The wallpaper sizes the listing can be filtered by, "WIDTHxHEIGHT".
 */
public class ResPrefHelpers {
    private final List<String> mRes;

    private ResPrefHelpers(List<String> res) {
        // The list comes from Arrays.asList, so it has a fixed size: add or remove throws
        // UnsupportedOperationException.
        mRes = res;
    }

    public static ResPrefHelpers load() {
        return new ResPrefHelpers(Arrays.asList(FonApplication.getInstance().getResources().getStringArray(R.array.resolutions)));
    }

    public List<String> getRes() {
        return mRes;
    }
}
