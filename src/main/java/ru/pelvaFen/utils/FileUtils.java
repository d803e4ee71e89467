package ru.pelvaFen.utils;

import java.io.File;

public class FileUtils {

    /** Removes everything inside the folder; the folder stays. */
    public static void removeAllFiles(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) removeAllFiles(file);
            file.delete();
        }
    }
}
