package ru.pelvaFen.sd;

import android.net.Uri;

import java.io.File;

import ru.pelvaFen.FonApplication;

public class FHelper {

    /** A document tree for a content:// URI, else a plain folder. */
    public static IFile parse(String path) {
        if (path.startsWith("content://")) {
            return new DocFIle(FonApplication.getInstance(), Uri.parse(path));
        }
        return new SimpleFile(new File(path));
    }
}
