/*
 * Holds at most one progress dialog at a time: show() first closes any dialog opened earlier, then
 * opens an indeterminate one with no title.
 */
package ru.pelvaFen.ui.helpers;

import android.app.Activity;
import android.app.ProgressDialog;

public class ProgressDialogHelper {
    private ProgressDialog mDialog;

    public void show(Activity activity, String message, boolean cancelable) {
        dismiss();
        mDialog = ProgressDialog.show(activity, null, message, true, cancelable);
    }

    /**
     * Safe to call when nothing is shown.
     */
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // Cleared even when the dialog was already gone, so a later show starts from nothing.
        mDialog = null;
    }
}
