/*
 * Collects candidate storage root paths and picks one that counts as removable.
 * getStorageDirectories gathers roots into a set from environment variables, app-specific external
 * directories or a fixed fallback list, then adds any secondary storages. isThereSDCard and
 * getRemovable scan that same set with the same test: a path outside "/storage/emulated" is
 * accepted at once, and an emulated path only when SDCardUtils reports it removable. isRemovable
 * instead asks FHelper.parse whether the path yields a DocFIle.
 */
package ru.pelvaFen.ui.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.sd.DocFIle;
import ru.pelvaFen.sd.FHelper;
import ru.pelvaFen.utils.SDCardUtils;

public class StorageUtil {
    private static final Pattern DIR_SEPORATOR = Pattern.compile("/");

    public static String[] getStorageDirectories(Context context) {
        // A HashSet drops duplicate roots, but its iteration order is not fixed, so callers that
        // take the first match may get different paths when several qualify.
        Set<String> rv = new HashSet<>();

        String rawEmulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");
        String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");
        String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");
        if (TextUtils.isEmpty(rawEmulatedStorageTarget)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Entries can be null for volumes that are not available, which is why each is
                // checked.
                File[] files = context.getExternalFilesDirs(null);
                for (File file : files) {
                    if (file != null) {
                        String applicationSpecificAbsolutePath = file.getAbsolutePath();
                        // Trims the app-specific directory to its volume root:
                        // "/storage/emulated/0/Android/data/pkg/files" becomes
                        // "/storage/emulated/0/". The path must contain "Android/data", since
                        // indexOf gives -1 otherwise and substring then throws.
                        String rootPath = applicationSpecificAbsolutePath.substring(0, applicationSpecificAbsolutePath.indexOf("Android/data"));
                        rv.add(rootPath);
                    }
                }
            } else {
                if (TextUtils.isEmpty(rawExternalStorage)) {
                    // The fallback paths are added without checking that they exist.
                    rv.addAll(Arrays.asList(getPhysicalPaths()));
                } else {
                    rv.add(rawExternalStorage);
                }
            }
        } else {
            String rawUserId = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                // Example: "/storage/emulated/0" splits with last folder "0", which parses as an
                // integer, so the target plus "/0" is added; a last folder such as "sdcard" fails
                // to parse and the bare target is used.
                String[] folders = DIR_SEPORATOR.split(path);
                String lastFolder = folders[folders.length - 1];
                boolean isDigit = false;
                try {
                    Integer.valueOf(lastFolder);
                    isDigit = true;
                } catch (NumberFormatException ignored) {
                }
                rawUserId = isDigit ? lastFolder : "";
            }
            if (TextUtils.isEmpty(rawUserId)) {
                rv.add(rawEmulatedStorageTarget);
            } else {
                rv.add(rawEmulatedStorageTarget + File.separator + rawUserId);
            }
        }
        if (!TextUtils.isEmpty(rawSecondaryStoragesStr)) {
            // The variable may list several roots joined by File.pathSeparator, which is ":" on
            // Android.
            String[] rawSecondaryStorages = rawSecondaryStoragesStr.split(File.pathSeparator);
            Collections.addAll(rv, rawSecondaryStorages);
        }
        // Returns an empty array, not null, when nothing was found.
        return rv.toArray(new String[rv.size()]);
    }

    public static boolean isRemovable(String path) {
        // A null path gives false before FHelper is called.
        if (path == null)
            return false;
        if (FHelper.parse(path) instanceof DocFIle)
            return true;
        return false;
    }

    public static boolean isThereSDCard(Context context) {
        SDCardUtils sd = new SDCardUtils();
        String[] paths = getStorageDirectories(context);
        if (paths != null) {
            if (paths.length > 0) {
                for (String path : paths) {
                    // Emulated paths count only if SDCardUtils says they are removable; any other
                    // path returns true at once, including an unchecked fallback path.
                    if (path.contains("/storage/emulated")) {
                        if (sd.isRemovableSDCard(path))
                            return true;
                    } else
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Same scan as isThereSDCard, using the application instance, but returns the first accepted
     * path, or null when none qualifies.
     */
    public static String getRemovable() {
        SDCardUtils sd = new SDCardUtils();
        String[] paths = getStorageDirectories(FonApplication.getInstance());
        if (paths != null) {
            if (paths.length > 0) {
                for (String path : paths) {
                    if (path.contains("/storage/emulated")) {
                        if (sd.isRemovableSDCard(path))
                            return path;
                    } else
                        return path;
                }
            }
        }
        return null;
    }

    /**
     * Used only below Android M when EXTERNAL_STORAGE is empty.
     */
    private static String[] getPhysicalPaths() {
        return new String[]{
                "/storage/sdcard0",
                "/storage/sdcard1",
                "/storage/extsdcard",
                "/storage/sdcard0/external_sdcard",
                "/mnt/extsdcard",
                "/mnt/sdcard/external_sd",
                "/mnt/external_sd",
                "/mnt/media_rw/sdcard1",
                "/removable/microsd",
                "/mnt/emmc",
                "/storage/external_SD",
                "/storage/ext_sd",
                "/storage/removable/sdcard1",
                "/data/sdext",
                "/data/sdext2",
                "/data/sdext3",
                "/data/sdext4",
                "/sdcard1",
                "/sdcard2",
                "/storage/microsd",
                "/Removable"
        };
    }

}
