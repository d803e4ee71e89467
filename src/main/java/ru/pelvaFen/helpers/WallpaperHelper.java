package ru.pelvaFen.helpers;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.documentfile.provider.DocumentFile;

import java.io.IOException;
import java.io.InputStream;

public class WallpaperHelper {

    /**
     * Sets the whole image as the wallpaper. which: WallpaperManager's FLAG_SYSTEM/FLAG_LOCK, or 0
     * for the screens SettingsPref.getSetWallType names. A kept file (saveFile) goes to the gallery.
     */
    public static void setWallpaperWithoutCrop(Context context, Uri uri, int which, boolean saveFile) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        in.close();
        if (bitmap == null) throw new IOException("not an image: " + uri);
        setBitmap(context, bitmap, which);
        if (saveFile) {
            GalleryScan.scan(DocumentFile.fromSingleUri(context, uri));
        }
    }

    /** which: WallpaperManager flags, 0 for the screens of the settings. */
    public static void setBitmap(Context context, Bitmap bitmap, int which) throws IOException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // before N there is no lock screen wallpaper: the home screen
            WallpaperManager.getInstance(context).setBitmap(bitmap);
            return;
        }
        if (which == 0) {
            int type = SettingsPref.getSetWallType(context);
            if (type == 0) {
                which = WallpaperManager.FLAG_SYSTEM;
            } else if (type == 1) {
                which = WallpaperManager.FLAG_LOCK;
            } else {
                which = WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK;
            }
        }
        WallpaperManager.getInstance(context).setBitmap(bitmap, null, true, which);
    }

    /**
     * Decodes the image at no less than the size asked, a power of two smaller than the file where
     * it is larger; minSample is the smallest subsampling.
     */
    public static Bitmap decodeSampledBitmapFromResource(Uri uri, Context context, int reqWidth, int reqHeight,
                                                         int minSample) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int sample = Math.max(1, minSample);
        while (reqWidth > 0 && reqHeight > 0 && options.outWidth / (sample * 2) >= reqWidth
                && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        in = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        return bitmap;
    }
}
