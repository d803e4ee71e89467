package ru.pelvaFen.sync;

import android.content.Intent;
import android.os.AsyncTask;

import androidx.documentfile.provider.DocumentFile;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.helpers.GalleryScan;
import ru.pelvaFen.helpers.IOHelper;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.sd.IFile;
import ru.pelvaFen.ui.activities.ErrorBaseActivity;
import ru.pelvaFen.utils.Constants;

/**
 * Downloads full-size images in the background.
 */
public class ImageLoaderService {

    /**
     * Type 0 puts the image into the downloaded folder, 1 into the favourite folder. A failure is
     * shown by the screen in front.
     */
    public static void download(final int type, final String sid) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                IFile folder = type == 0 ? PathHelper.getDownloadedFolder() : PathHelper.getFavoriteFolder();
                DocumentFile file = folder.createFile(sid + ".jpg");
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(Constants.IMAGE_DOWN_URL
                            + "?sid=" + sid).openConnection();
                    connection.setConnectTimeout(Constants.HTTP_TIMEOUT * 1000);
                    InputStream in = connection.getInputStream();
                    OutputStream out = FonApplication.getInstance().getContentResolver().openOutputStream(file.getUri());
                    IOHelper.copy(in, out);
                    in.close();
                    out.close();
                    GalleryScan.scan(file);
                } catch (Exception e) {
                    file.delete();
                    Intent intent = new Intent(ErrorBaseActivity.ACTION_ERROR);
                    intent.putExtra(ErrorBaseActivity.ERROR_MSG, e.getMessage());
                    LocalBroadcastManager.getInstance(FonApplication.getInstance()).sendBroadcast(intent);
                }
                return null;
            }
        }.execute();
    }
}
