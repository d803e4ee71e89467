/*
 * Downloads one wallpaper over HTTP into a file created in the given folder on an AsyncTask,
 * publishing byte counts while it copies, then reads back only the image bounds to report its
 * size. The callbacks run on the main thread: on success the size goes to the process listener,
 * the statistic is sent if asked, then success() is called; an exception gives fail(false) and a
 * cancel gives fail(true). Listeners are read when each callback fires, so they can be set or
 * changed after downloadImage starts.
 */
package ru.pelvaFen.net;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import androidx.documentfile.provider.DocumentFile;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.pelvaFen.net.responses.BaseResponse;
import ru.pelvaFen.sd.IFile;
import ru.pelvaFen.utils.Constants;

/**
 * Downloads a wallpaper from the download script into a folder; progress and the result reach the
 * listeners on the main thread.
 */
public class InstallImageHelper {
    /**
     * Receives the byte counts and the final size; every use checks it for null.
     */
    private IProcessListener mProcessListener;
    private DownloadedImageListener mListener;
    /**
     * Only the last task started is kept, so cancel() reaches just that one.
     */
    private AsyncTask<Void, Long, String> mTask;

    public void setProcessListener(IProcessListener listener) {
        mProcessListener = listener;
    }

    public void setListener(DownloadedImageListener listener) {
        mListener = listener;
    }

    /** Tells the server the wallpaper was taken (type "down") for a screen of that size. */
    public void sendDownloadingImageStatistic(String sid, String type, int screenWidth, int screenHeight) {
        // Both callbacks are empty, so the result of the statistic request is not used here.
        HttpHelper.getInstance().getHttpService().statistic(
                RequestHelper.getStatisticData(sid, type, screenWidth, screenHeight), new Callback<BaseResponse>() {
                    @Override
                    public void success(BaseResponse baseResponse, Response response) {
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
    }

    /**
     * The full-size image, or one sized to the screen; isSendStatistic tells the server once it is
     * saved.
     */
    public void downloadImage(final Activity activity, final boolean isFullSize, final String url, final String sid,
                              final IFile folder, final String fileName, final String type, final int screenWidth,
                              final int screenHeight, final boolean isSendStatistic) {
        mTask = new AsyncTask<Void, Long, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                DocumentFile file = folder.createFile(fileName);
                try {
                    // Full size sends only the sid; otherwise the screen size is appended, e.g.
                    // sid abc at 1080x1920 gives url?sid=abc&width=1080&height=1920.
                    HttpURLConnection connection = (HttpURLConnection) new URL(url + "?sid=" + sid
                            + (isFullSize ? "" : "&width=" + screenWidth + "&height=" + screenHeight)).openConnection();
                    // The factor of 1000 turns Constants.HTTP_TIMEOUT into the milliseconds
                    // setConnectTimeout takes.
                    connection.setConnectTimeout(Constants.HTTP_TIMEOUT * 1000);
                    // HttpURLConnection gives -1 here when the server sends no length.
                    long total = connection.getContentLength();
                    long current = 0;
                    InputStream in = connection.getInputStream();
                    OutputStream out = activity.getContentResolver().openOutputStream(file.getUri());
                    byte[] buffer = new byte[8192];
                    // isCancelled is checked before each read, so a cancel stops the copy between
                    // chunks; the loop ends when read returns -1 at the end of the stream.
                    for (int n; !isCancelled() && (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        current += n;
                        // Math.max keeps total at least current: with an unknown length of -1,
                        // after 8192 bytes the listener gets (8192, 8192) rather than a negative
                        // total.
                        publishProgress(Math.max(total, current), current);
                    }
                    in.close();
                    out.close();
                    // After a cancel AsyncTask calls onCancelled instead of onPostExecute, so this
                    // null only ends the work early.
                    if (isCancelled()) return null;
                    // the size of the image received
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Only the header is decoded and no bitmap is allocated; a 1920 by 1080 file
                    // yields "1920x1080".
                    options.inJustDecodeBounds = true;
                    in = activity.getContentResolver().openInputStream(file.getUri());
                    BitmapFactory.decodeStream(in, null, options);
                    in.close();
                    return options.outWidth + "x" + options.outHeight;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onProgressUpdate(Long... values) {
                if (mProcessListener != null) mProcessListener.read(values[0], values[1]);
            }

            @Override
            protected void onPostExecute(String size) {
                if (size == null) {
                    if (mListener != null) mListener.fail(false);
                    return;
                }
                if (mProcessListener != null) mProcessListener.setImageSize(size);
                // The statistic is sent only after the file is fully written, and before success()
                // is called.
                if (isSendStatistic) sendDownloadingImageStatistic(sid, type, screenWidth, screenHeight);
                if (mListener != null) mListener.success();
            }

            @Override
            protected void onCancelled(String size) {
                if (mListener != null) mListener.fail(true);
            }
        }.execute();
    }

    public void cancel() {
        // Does nothing before the first download; true lets AsyncTask interrupt the worker thread.
        if (mTask != null) mTask.cancel(true);
    }

    public interface IProcessListener {
        void read(long total, long current);

        void setImageSize(String size);
    }

    public interface DownloadedImageListener {
        void success();

        /** isCanceled: the user cancelled, nothing failed. */
        void fail(boolean isCanceled);
    }
}
