/*
 * Feedback form screen: collects a message, name and email, adds app, device and auth data, and
 * posts them through Retrofit, optionally attaching the local log file. onCreate binds the views,
 * then setup wires the send button, the log-tracking switch and the log box, setupUI tints the
 * fields for theme 0, and fillFields prefills name and email from the current user. sendFeedback
 * checks connectivity and the message, builds a field map, creates its own RestAdapter and handles
 * the reply in a callback that closes the screen on success.
 */
package ru.pelvaFen.ui.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedFile;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.helpers.ConfigHelper;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.HttpService;
import ru.pelvaFen.net.RequestHelper;
import ru.pelvaFen.net.entities.User;
import ru.pelvaFen.net.responses.BaseResponse;
import ru.pelvaFen.ui.utils.DisplayUtils;
import ru.pelvaFen.ui.utils.NetworkUtils;
import ru.pelvaFen.ui.utils.ResourceUtils;
import ru.pelvaFen.utils.DeviceInfo;
import ru.pelvaFen.utils.Logger;

/**
 * активити с формой обратной связи
 */
public class FeedbackActivity extends BaseActivity {

    Toolbar mToolbar;
    Button mBtnSend;
    EditText mEtMsg;
    EditText mEtName;
    EditText mEtEmail;
    /**
     * Checked means the log file is attached to the request and cleared after a reply.
     */
    CheckBox       mChBxIsSendLog;
    /**
     * Mirrors the persisted track-log setting from SettingsPref.
     */
    SwitchCompat   mIsTrackLog;
    /**
     * Container of the attach-log option, hidden when there is no log to send.
     */
    LinearLayout   mBoxSendLog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        mToolbar = findViewById(R.id.toolbar);
        mBtnSend = findViewById(R.id.btn_send);
        mEtMsg = findViewById(R.id.et_msg);
        mEtName = findViewById(R.id.et_name);
        mEtEmail = findViewById(R.id.et_email);
        mChBxIsSendLog = findViewById(R.id.ch_is_send_log);
        mIsTrackLog = findViewById(R.id.ch_is_track_log);
        mBoxSendLog = findViewById(R.id.box_send_log);
        setupToolbar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.feedback));
        }
        setup();
        setupUI();
        fillFields();
    }

    /**
     * Установить внешенний вид в зависимости от темы
     */
    private void setupUI() {
        // Only theme id 0 gets the feedback background colour on the three inputs; other themes
        // keep the layout defaults.
        int index = FonApplication.getInstance().getCurrentThemeId();
        if (index == 0) {
            mEtMsg.setBackgroundColor(ResourceUtils.getColorById(this, R.color.bg_et_feedback));
            mEtName.setBackgroundColor(ResourceUtils.getColorById(this, R.color.bg_et_feedback));
            mEtEmail.setBackgroundColor(ResourceUtils.getColorById(this, R.color.bg_et_feedback));
        }
    }


    private void fillFields() {
        // Name and email are filled only when a current user exists and the value is non-empty, so
        // empty profile fields leave the inputs untouched.
        if (FonApplication.getInstance() != null) {
            if (FonApplication.getInstance().getCurrentUser() != null) {
                User user = FonApplication.getInstance().getCurrentUser();
                if (!TextUtils.isEmpty(user.getEmail())) {
                    mEtEmail.setText(user.getEmail());
                }
                if (!TextUtils.isEmpty(user.getName())) {
                    mEtName.setText(user.getName());
                }
            }
        }
    }

    private void setup() {
        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });

        // ведется ли лог
        mIsTrackLog.setChecked(SettingsPref.isTrackLog(this));
        // The setting is saved as soon as the switch changes, independent of sending the form.
        mIsTrackLog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SettingsPref.setTrackLog(FeedbackActivity.this, isChecked);
            }
        });

        // проверка записан ли на диск лог
        if (Logger.getFile(this).exists() == false || Logger.getFile(this).length() == 0) {
            mBoxSendLog.setVisibility(View.GONE);
        }
    }

    private void sendFeedback() {
        // 0. нет ли соединения
        if (!NetworkUtils.isInternetConnection(this)) {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            return;
        }

        // 1. взять ввод
        String msg = mEtMsg.getEditableText().toString();
        // The message is the only required field; name and email may be empty.
        if (TextUtils.isEmpty(msg)) {
            Toast.makeText(this, getString(R.string.error_input_message), Toast.LENGTH_SHORT).show();
            return;
        }
        String name = mEtName.getEditableText().toString();
        String email = mEtEmail.getEditableText().toString();


        // 2. определить версию прилоэния
        PackageInfo pInfo = null;
        try {
            // Looks up this app's own package to read its version name and code.
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = pInfo.versionName;

        // 3. сформировать мап
        Map<String, String> map = new HashMap<>();
        // Optional values become map keys only when non-empty; for example an empty email means
        // the request has no "from" key at all.
        if (!TextUtils.isEmpty(email)) {
            map.put("from", email);
        }
        if (!TextUtils.isEmpty(name)) {
            map.put("name", name);
        }
        if (!TextUtils.isEmpty(msg)) {
            map.put("text", msg);
        }
        if (pInfo != null && !TextUtils.isEmpty(version)) {
            map.put("vers", version);
        }
        // OS release, device name, version code, screen resolution and app id are always sent.
        map.put("os", String.valueOf(Build.VERSION.RELEASE));
        map.put("md", String.valueOf(DeviceInfo.getDeviceName()));
        map.put("vr", String.valueOf(pInfo.versionCode));
        map.put("res", DisplayUtils.getResolutionOfScreen(this));
        map.put("app", ConfigHelper.getAppRequest());
        // The "pro" flag is added only when SUBSCRIBED_STATUS equals 1.
        if (FonApplication.SUBSCRIBED_STATUS == 1) {
            map.put("pro", "1");
        }
        // Auth fields are added into the same map, so they travel with the form fields.
        RequestHelper.putAuthData(map);

        // 4. сформировать гсон и ретрофт адаптер
        Gson gson = new GsonBuilder()
                .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                .serializeNulls()
                .create();

        // A fresh adapter is built on each send, pointed at HttpHelper.BASE_URL with full request
        // and response logging.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setConverter(new GsonConverter(gson))
                .setEndpoint(HttpHelper.BASE_URL)
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build();


        // прикрепить лог
        TypedFile log = null;
        if (mChBxIsSendLog.isChecked()) {
            // The log goes as a text/plain file part; when the box is unchecked log stays null.
            log = new TypedFile("text/plain", Logger.getFile(this));
        }


        // 5. отправить запрос
        HttpService.FeedbackService feedbackService = restAdapter.create(HttpService.FeedbackService.class);

        // The message is passed both in the map under "text" and as a separate argument.
        feedbackService.sendFeedback(map, log, msg, new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse baseRes, Response response) {
                // The send counts as done only when the response field mass equals "ok" ignoring
                // case; any other body, even on an HTTP success, shows the generic error.
                if (baseRes == null || baseRes.getMass() == null
                        || !baseRes.getMass().equalsIgnoreCase("ok")) {
                    Toast.makeText(FeedbackActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(FeedbackActivity.this, getString(R.string.message_sent), Toast.LENGTH_SHORT).show();
                    mEtMsg.setText("");
                    // A confirmed send clears the message and closes the screen.
                    finish();
                }
                // The attached log is reset after any reply that reaches success, whether or not
                // the server answered "ok".
                if (mChBxIsSendLog.isChecked()) {
                    Logger.resetLog(FeedbackActivity.this);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Network or HTTP failures only show a toast; the form and the log file stay as
                // they were.
                Toast.makeText(FeedbackActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        });

    }


}
