package ru.pelvaFen.helpers;

import android.content.Context;

import ru.pelvaFen.FonApplication;

public class PathUtils {

    /**
     * The download folder: the one chosen in the settings (a path or a document URI), else the
     * folder of the chosen place.
     */
    public static String getDownloadedPath() {
        Context context = FonApplication.getInstance();
        String custom = SettingsPref.getCustomPathFolder(context);
        return custom != null ? custom : PathHelper.getFolderDownload(context, SettingsPref.placeDownload(context));
    }
}
