package ru.pelvaFen.utils;

import android.os.Environment;

import java.io.File;

public class SDCardUtils {

    /** Whether the storage at the path can be taken out; an unknown path is not. */
    public boolean isRemovableSDCard(String path) {
        try {
            return Environment.isExternalStorageRemovable(new File(path));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
