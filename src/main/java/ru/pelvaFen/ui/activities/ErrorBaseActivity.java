/*
 * Shows error messages as a short Snackbar, fed either by direct onError calls or by local
 * broadcasts with action ACTION_ERROR carrying an ERROR_MSG extra. The broadcast receiver is
 * registered in onResume and unregistered in onPause, so such broadcasts reach the activity only
 * while it is in the foreground. onCreate locks portrait orientation unless the isTablet boolean
 * resource is true.
 */
package ru.pelvaFen.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;

import ru.pelvaFen.R;
import ru.pelvaFen.ui.interfaces.IErrorListener;

public class ErrorBaseActivity extends AppCompatActivity implements IErrorListener {

    public static final String ACTION_ERROR = "ru.pelvaFen.ui.activities.action.ERROR";
    public static final String ERROR_MSG = "ru.pelvaFen.ui.activities.ERROR_MSG";
    /**
     * Last Snackbar created; onError checks it so that a new message is skipped while this one is
     * still on screen.
     */
    Snackbar snackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // запретить переворот только для не планшетов
            if (!getResources().getBoolean(R.bool.isTablet)) {
                // Phones are fixed to portrait; tablets keep the default rotation behaviour.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared ignoring case, so it must match ACTION_ERROR apart from
            // letter case.
            if (intent.getAction().equalsIgnoreCase(ACTION_ERROR)) {
                // вывод ошибки на экран
                String err = intent.getStringExtra(ERROR_MSG);
                if (!TextUtils.isEmpty(ERROR_MSG)) {
                    onError(err);
                } else {
                    onError("тестовая ошибка");
                }
            }
        }
    };

    @Override
    public void onError(String error) {
        ViewGroup rootLayout = findViewById(android.R.id.content);
        // Anchors the Snackbar to the first child of the window content frame, which is the layout
        // set by setContentView, so a content view must exist before onError runs.
        rootLayout = (ViewGroup) rootLayout.getChildAt(0);
        if (error == null) {
            // A null message falls back to the generic R.string.error text.
            error = getString(R.string.error);
        }
        // не создавать новый, пока отображается предыдущий
        if (snackbar != null) {
            if (snackbar.isShown()) {
                // A message that arrives while another is showing is dropped, not queued.
                return;
            }
        }
        snackbar = Snackbar
                .make(rootLayout, error, Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            IntentFilter intentFilter = new IntentFilter(ACTION_ERROR);
            // Registration here is paired with unregisterReceiver in onPause, so each foreground
            // period holds one registration.
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                    intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
