/*
 * Carries out one wallpaper change. start() lists the images of the configured source sorted by
 * name, then picks the index that follows the last one set, in order or at random. The last image
 * is found by the name saved under "auto_wall_last". It applies the image to the home screen, the
 * lock screen or both, as the settings say. Only the saved name links one change to the next, and
 * it is written only after the image is set; failures while decoding or setting are logged, not
 * thrown.
 */
package ru.pelvaFen.wallpapers.auto.controller;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.WindowManager;

import androidx.documentfile.provider.DocumentFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.helpers.WallpaperHelper;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.sd.DocFIle;
import ru.pelvaFen.sd.FHelper;
import ru.pelvaFen.sd.IFile;
import ru.pelvaFen.sd.SimpleFile;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.utils.Logger;
import ru.pelvaFen.wallpapers.auto.AutoWallpaperHelper;
import ru.pelvaFen.wallpapers.auto.entities.AutoWallpaperDetails;

/**
 * One change of the wallpaper: the next image of the chosen source, on the screens the settings
 * name.
 */
public class WallController {
    private final Context mContext;
    private final Random mRandom = new Random();

    public WallController(Context context) {
        // Keeps the application context, so holding it does not keep the caller's context alive.
        mContext = context.getApplicationContext();
    }

    /** isScreenOff: started as the screen went off, not by a timer. */
    public void start(boolean isScreenOff) {
        List<DocumentFile> images = images(AutoWallpaperHelper.getAutoWallpaperDetails());
        Logger.write("AutoWall", "change " + (isScreenOff ? "on screen off" : "by timer") + ", images: " + images.size());
        // With no images nothing is set, and the saved name stays as it was.
        if (images.isEmpty()) return;
        PrefHelper prefs = new PrefHelper(mContext, "main");
        // order_wallpapers 1 means random; any other value means in name order.
        boolean isRandom = prefs.getInt("order_wallpapers", 0) == 1;
        // A saved name that is missing from the list (or none at all) gives -1. In order this
        // starts at index 0, since (-1 + 1) % size is 0; at random any index may be picked.
        int home = next(images.size(), indexOf(images, mContext.getSharedPreferences("main", Context.MODE_PRIVATE)
                .getString("auto_wall_last", null)), isRandom);
        try {
            // install_auto_wall: 0 home, 1 lock, 2 both
            int install = SettingsHelper.getInstallAutoWallpaper(mContext);
            // Double mode needs at least two images; with one it falls through to the install
            // choices. With 5 images and home 4, the next-in-order lock image is (4 + 1) % 5,
            // which is 0.
            if (SettingsHelper.isAutoDouble(mContext) && images.size() > 1) {
                // double: the lock screen gets another image, the next one or (1) a random one
                int lock = SettingsHelper.getDoubleAutoWallpaper(mContext) == 1 ? other(images.size(), home) : (home + 1) % images.size();
                set(images.get(home), WallpaperManager.FLAG_SYSTEM);
                set(images.get(lock), WallpaperManager.FLAG_LOCK);
            } else if (install == 1) {
                set(images.get(home), WallpaperManager.FLAG_LOCK);
            } else if (install == 2 || AutoWallpaperHelper.getLockChangeWall(mContext)) {
                set(images.get(home), WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK);
            } else {
                set(images.get(home), WallpaperManager.FLAG_SYSTEM);
            }
            // Saved only after the image is set, so a failed change leaves the old name and the
            // same image is chosen again next time in order.
            mContext.getSharedPreferences("main", Context.MODE_PRIVATE).edit()
                    .putString("auto_wall_last", images.get(home).getName()).apply();
        } catch (Exception e) {
            // Any exception from decoding or setting ends the change here, with only a log line.
            Logger.write("AutoWall", "change failed: " + e);
        }
    }

    /** The wallpaper files of the source, by name. */
    private List<DocumentFile> images(AutoWallpaperDetails details) {
        IFile folder;
        // Source 1 is downloads and source 2 is the chosen folder when one is saved; anything
        // else, including 2 with no folder, falls back to favourites.
        if (details.getSource() == 1) {
            folder = PathHelper.getDownloadedFolder();
        } else if (details.getSource() == 2 && details.getSourceDir() != null) {
            folder = FHelper.parse(details.getSourceDir());
        } else {
            folder = PathHelper.getFavoriteFolder();
        }
        // Any folder that is not a SimpleFile is treated as a DocFIle.
        DocumentFile[] files = folder instanceof SimpleFile ? ((SimpleFile) folder).listFilesWithFilter()
                : ((DocFIle) folder).listFilesWithFilter();
        List<DocumentFile> images = new ArrayList<>(Arrays.asList(files));
        Collections.sort(images, new Comparator<DocumentFile>() {
            @Override
            public int compare(DocumentFile a, DocumentFile b) {
                // Case-sensitive String order, so capitalised names sort first.
                return a.getName().compareTo(b.getName());
            }
        });
        return images;
    }

    private static int indexOf(List<DocumentFile> images, String name) {
        for (int i = 0; i < images.size(); i++) {
            // Compared by the file's name only, so equal names in different places count as the
            // same image.
            if (images.get(i).getName().equals(name)) return i;
        }
        return -1;
    }

    /** The image after the last one set, or a random other one. */
    private int next(int size, int last, boolean isRandom) {
        // In order it wraps: size 5 and last 4 give 0.
        if (!isRandom) return (last + 1) % size;
        // Random with no known last picks any index; otherwise it picks one that is not the last.
        return last < 0 ? mRandom.nextInt(size) : other(size, last);
    }

    /** A random index other than the one given (when there is another). */
    private int other(int size, int index) {
        // With a single image there is no other index, so the same one comes back.
        if (size < 2) return index;
        // Adds an offset of 1 to size-1, so the result never equals index: size 5, index 2 and
        // nextInt giving 3 yield (2+1+3)%5 = 1.
        return (index + 1 + mRandom.nextInt(size - 1)) % size;
    }

    private void set(DocumentFile image, int which) throws java.io.IOException {
        // The decode target is the real display size, system bars included, in the current
        // orientation.
        Point screen = new Point();
        ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(screen);
        // Decoded to roughly the screen's size before being set, on the screens given by which.
        Bitmap bitmap = WallpaperHelper.decodeSampledBitmapFromResource(image.getUri(), mContext, screen.x, screen.y, 1);
        WallpaperHelper.setBitmap(mContext, bitmap, which);
    }
}
