/*
 * Keeps a context, a path and a MIME type; scan passes them as one-element arrays to
 * MediaScannerConnection.scanFile, without a completion callback.
 */
package ru.pelvaFen.helpers;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Asks the media scanner to look at one path.
 */
public class MediaScannerWrapper {
    private final Context mContext;
    private final String mPath;
    private final String mMimeType;

    public MediaScannerWrapper(Context context, String path, String mimeType) {
        mContext = context;
        mPath = path;
        mMimeType = mimeType;
    }

    public void scan() {
        MediaScannerConnection.scanFile(mContext, new String[]{mPath}, new String[]{mMimeType}, null);
    }
}
