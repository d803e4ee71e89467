package ru.pelvaFen.utils;

import android.os.StatFs;

import java.io.File;

public class SDUtils {

    /** Free megabytes where the file lies; IllegalArgumentException for a path that can't be read. */
    public static float megabytesAvailable(File file) {
        StatFs stat = new StatFs(file.getPath());
        return stat.getAvailableBytes() / (1024f * 1024f);
    }
}
