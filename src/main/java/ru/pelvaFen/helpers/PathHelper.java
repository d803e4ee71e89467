/*
 * Works out where the app keeps its files. The download folder comes from PathUtils and is parsed
 * by FHelper, so it may be a plain path or a document URI. Favourites live in the app's external
 * files. Previews sit under the app's internal files in a "previews" folder. getFolderDownload
 * maps a storage place code to its folder.
 */
package ru.pelvaFen.helpers;

import android.content.Context;

import java.io.File;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.sd.FHelper;
import ru.pelvaFen.sd.IFile;
import ru.pelvaFen.sd.SimpleFile;
import ru.pelvaFen.utils.ExternalStorage;

/**
 * The app's folders.
 */
public class PathHelper {

    public static IFile getDownloadedFolder() {
        return FHelper.parse(PathUtils.getDownloadedPath());
    }

    /** The full images of the favourites. */
    public static IFile getFavoriteFolder() {
        return new SimpleFile(FonApplication.getInstance().getExternalFilesDir("favorite"));
    }

    public static String getImagePreviewSmallDownloadedDir(Context context) {
        return previewDir(context, "small_downloaded");
    }

    public static String getImagePreviewBigDownloadedDir(Context context) {
        return previewDir(context, "big_downloaded");
    }

    public static String getImagePreviewSmallFavoriteDir(Context context) {
        return previewDir(context, "small_favorite");
    }

    public static String getImagePreviewBigFavoriteDir(Context context) {
        return previewDir(context, "big_favorite");
    }

    private static String previewDir(Context context, String name) {
        // Example: "small_downloaded" gives <filesDir>/previews/small_downloaded; the path is only
        // built, the folder is not created here.
        return new File(new File(context.getFilesDir(), "previews"), name).getAbsolutePath();
    }

    /**
     * The download folder of a place: 0 external storage, 1 internal storage, 2 the SD card.
     */
    public static String getFolderDownload(Context context, int place) {
        if (place == 1) {
            return new File(context.getFilesDir(), "fon").getAbsolutePath();
        } else if (place == 2) {
            // This path is written out in full and ends with a slash, unlike the other two
            // results.
            return ExternalStorage.getExternalSDCard().getAbsolutePath() + "/Android/data/ru.pelvaFen/files/fon/";
        }
        // Every place other than 1 and 2, including the default 0, lands here.
        return context.getExternalFilesDir("fon").getAbsolutePath();
    }
}
