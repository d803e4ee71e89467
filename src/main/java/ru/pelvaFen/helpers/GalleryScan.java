package ru.pelvaFen.helpers;

import android.content.Intent;

import androidx.documentfile.provider.DocumentFile;

import ru.pelvaFen.FonApplication;

public class GalleryScan {

    /**
     * Asks the media scanner to look at the file again, after it was written or deleted.
     */
    public static void scan(DocumentFile file) {
        if (file == null) return;
        FonApplication.getInstance().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, file.getUri()));
    }
}
