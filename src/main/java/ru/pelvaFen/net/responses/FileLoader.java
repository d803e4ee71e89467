package ru.pelvaFen.net.responses;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.pelvaFen.utils.Constants;

/**
 * Downloads a URL into a file, with progress; both reach the listener on the main thread.
 */
public class FileLoader {

    public static void load(final File dest, final String url, final IProcessListener listener) {
        new AsyncTask<Void, Long, File>() {
            @Override
            protected File doInBackground(Void... voids) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(Constants.HTTP_TIMEOUT * 1000);
                    // an unknown length counts as 1 byte, so the total is never 0
                    long total = Math.max(1, connection.getContentLength());
                    long current = 0;
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(dest);
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        current += n;
                        publishProgress(Math.max(total, current), current);
                    }
                    in.close();
                    out.close();
                    return dest;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onProgressUpdate(Long... values) {
                listener.read(values[0], values[1]);
            }

            @Override
            protected void onPostExecute(File file) {
                listener.fileLoaded(file);
            }
        }.execute();
    }

    public interface IProcessListener {
        void read(long total, long current);

        /** The file, or null when the download failed. */
        void fileLoaded(File cacheFile);
    }
}
