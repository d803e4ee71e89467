/*
 * Handles the file work behind downloads: save writes a bitmap as JPEG, copy moves the bytes from
 * one stream to another, and copyAsync runs such a copy between two DocumentFiles off the main
 * thread. copyAsync reports back through the listener with the destination file whether or not the
 * copy worked. StorageHelper also uses copy for its folder copies.
 */
package ru.pelvaFen.helpers;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.ui.fragments.PreviewImageFragment;

public class IOHelper {

    /** Writes the bitmap as a JPEG on the calling thread; a failure is only logged. */
    public static void save(Bitmap bitmap, File file) {
        // Creates any missing parent folders; if that fails, opening the stream throws and the
        // catch logs it.
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG quality 90 on the 0–100 scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Copies the file in the background, then tells the listener on the main thread. */
    public static void copyAsync(final DocumentFile from, final DocumentFile to,
                                 final PreviewImageFragment.IDownloadingListener listener) {
        // doInBackground runs on a worker thread; onPostExecute then runs on the main thread,
        // where the listener is called.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                ContentResolver resolver = FonApplication.getInstance().getContentResolver();
                try {
                    InputStream in = resolver.openInputStream(from.getUri());
                    OutputStream out = resolver.openOutputStream(to.getUri());
                    copy(in, out);
                    in.close();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // false makes onPostExecute call listener.fail.
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean copied) {
                if (copied) {
                    listener.done(to);
                } else {
                    listener.fail(to);
                }
            }
        }.execute();
    }

    /**
     * Closes neither stream; every caller closes both afterwards. The loop ends when read returns
     * -1; a 20,000-byte file is typically written as 8192, 8192 and 3616 bytes.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
