/*
 * Shows a download's progress and resolution in a dialog. The setters may run before the dialog
 * exists: they keep their values in fields and touch the views only once these are created, and
 * onCreateDialog then applies the kept values. Tapping cancel or cancelling the dialog reports to
 * the listener with true.
 */
package ru.pelvaFen.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.List;

import ru.pelvaFen.R;

/**
 * The progress of a download: bytes read, the image's resolution and a cancel button.
 */
public class ProgressDialogFragment extends DialogFragment {
    private ProgressBar mProgressBar;
    private TextView mResolutionView;
    private String mResolution = "";
    /**
     * Starts at 1 so a percentage can be computed before the first update.
     */
    private long mTotal = 1;
    private long mCurrent;
    private ICancelListener mICancelListener;

    /** The sizes the image will have on this screen, shown until the real one is known. */
    public void setCalculatedResolution(List<String> resolutions) {
        // The sizes are joined with ", ", so a single entry such as "1080x2340" shows as it is.
        setResolution(TextUtils.join(", ", resolutions));
    }

    public void setResolution(String size) {
        mResolution = size;
        if (mResolutionView != null) mResolutionView.setText(getString(R.string.resolution, size));
    }

    public void update(long total, long current) {
        // A total of zero or below is raised to 1 so the division cannot fail; with total 2000000
        // and current 500000 the bar shows 25. The product is computed as a long, so large byte
        // counts do not overflow before the division.
        mTotal = Math.max(1, total);
        mCurrent = current;
        if (mProgressBar != null) mProgressBar.setProgress((int) (current * 100 / mTotal));
    }

    public void setICancelListener(ICancelListener listener) {
        mICancelListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        mProgressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        mResolutionView = new TextView(getActivity());
        layout.addView(mProgressBar);
        layout.addView(mResolutionView);
        // Applies the values set before the views existed.
        update(mTotal, mCurrent);
        setResolution(mResolution);
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.label_action_download)
                .setView(layout)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelDownload();
                    }
                })
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Back or a tap outside cancels the dialog, which the button does not, so the cancel is
        // reported both here and from the button.
        cancelDownload();
    }

    private void cancelDownload() {
        if (mICancelListener != null) mICancelListener.cancel(true);
    }

    public interface ICancelListener {
        void cancel(boolean isCanceled);
    }
}
