/*
 * Shows a fixed warning text in an alert dialog whose OK button has no listener and only closes
 * it.
 */
package ru.pelvaFen.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ru.pelvaFen.R;

/**
 * Why a phone may stop the auto change, and what helps.
 */
public class WarningWallDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireActivity throws when the fragment is not attached, instead of building the dialog
        // on null.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.warning)
                .setMessage(R.string.auto_change_warning)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
