package ru.pelvaFen.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class PermissionUtils {

    /**
     * Id to identify a write and read external storage permission request.
     */
    public static final int REQUEST_READ_WRITE_STORAGE = 1;

    /**
     * Returns true when no request is needed. Returns false after starting a request, and the
     * answer then arrives through the activity's permission callback with
     * REQUEST_READ_WRITE_STORAGE.
     */
    public static boolean checkPermissions(Activity activity) {
        //checking the permission, we can not write on the SD, we need to request permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            try {
                activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_WRITE_STORAGE);
            } catch (NullPointerException e){
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
            return false;
        } else {
            return true;
        }
    }
}
