/*
 * Login screen: validates email and password as the user types and again on submit, then calls the
 * login service and reads its encrypted JSON reply. A successful reply stores name, auth key and
 * email through User.save, starts FavoriteJob and closes the screen; an unsuccessful one shows the
 * server message and per-field errors on the input layouts. The screen also opens password
 * recovery and registration, and closes itself when registration returns RESULT_OK with
 * extra_is_registered set to true.
 */
package ru.pelvaFen.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.net.EncryptHelper;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.entities.User;
import ru.pelvaFen.net.responses.LoginRes;
import ru.pelvaFen.ui.utils.NetworkUtils;
import ru.pelvaFen.ui.utils.Validator;
import ru.pelvaFen.wallpapers.evernote.favorite.FavoriteJob;

/**
 * активити с формой авторизации
 */
public class LoginActivity extends BaseActivity {
    /**
     * Wrappers that display validation and server errors under the email and password inputs.
     */
    TextInputLayout mTLEmail;
    TextInputLayout mTLPass;
    EditText mEtEmail;
    EditText mEtPass;

    /**
     * Request code used for RegisterActivity, checked in onActivityResult.
     */
    private static final int REQUEST_REGISTER_ID = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // после успешной регистрации закрыть экран входа
        if(requestCode == REQUEST_REGISTER_ID) {
            // Only a RESULT_OK with data holding extra_is_registered true closes login; a cancel
            // or missing extra leaves the user here.
            if(resultCode == RESULT_OK) {
                // зарегалось
                if(data != null) {
                    boolean isRegistered = data.getBooleanExtra("extra_is_registered", false);
                    if(isRegistered) {
                        finish();
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mEtEmail = findViewById(R.id.et_email);
        mTLEmail = findViewById(R.id.et_email_input_layout);
        mEtPass = findViewById(R.id.et_pass);
        mTLPass = findViewById(R.id.et_pass_input_layout);
        setup();
    }

    private void setup() {
        mEtEmail.addTextChangedListener(new TextWatcheEditText(mEtEmail));
        mEtPass.addTextChangedListener(new TextWatcheEditText(mEtPass));
    }

    public void onForgotPassword(View view) {
        //  перейти на экран с восстановлением пароля
        Intent intent = new Intent(this, ForgotPassActivity.class);
        startActivity(intent);
    }

    public void onRegister(View view) {
        // перейти на активити регистрации
        Intent intent = new Intent(this, RegisterActivity.class);
        // Started for a result so a finished registration can close this screen too.
        startActivityForResult(intent, REQUEST_REGISTER_ID);
    }

    public void onLogin(View view) {
        if(!NetworkUtils.isInternetConnection(this)) {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            return;
        }

        // Stops before any network work when either field fails validation.
        boolean isValid = validate();
        if(!isValid) return;

        // получить данные введенны
        final String email = mEtEmail.getEditableText().toString();
        String pass = mEtPass.getEditableText().toString();

        // 1. показать диалог ожидания
        mProgressDialogHelper.show(this, getString(R.string.waiting), false);
        // 2. вызвать логин
        HttpHelper.getInstance().getHttpService().login(HttpHelper.AUCH, email, pass, FonApplication.getInstance().getIdentificator(), new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                mProgressDialogHelper.dismiss();
                // проверка ответа
                if (TextUtils.isEmpty(s)) {
                    // ошибка ответ был null ошибочка на сервере
                    Toast.makeText(LoginActivity.this, getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                // попробовать выполнить перекодировку
                String dec_str = EncryptHelper.decrypt(s);
                // преобразплвать из джсона
                Gson gson = new Gson();
                // Any exception while parsing or reading the result, including a null parse
                // result, ends in the generic error toast.
                try {
                    // конвертвация из джсона
                    LoginRes loginRes = gson.fromJson(dec_str, LoginRes.class);
                    if (loginRes.isSuccess()) {
                        // вход выполнен успешно
                        if (!TextUtils.isEmpty(loginRes.getName()) && !TextUtils.isEmpty(loginRes.getAuch())) {
                            Toast.makeText(LoginActivity.this, getString(R.string.toast_logged), Toast.LENGTH_SHORT).show();
                            // сохранение имени и ключа в пренимиейшнейс
                            User.save(LoginActivity.this, loginRes.getName(), loginRes.getAuch(), email);
                            // FavoriteJob is started only after the user data has been saved.
                            FavoriteJob.start();
                            finish();
                        } else {
                            // сообщение о неизвестной ошибке
                            Toast.makeText(LoginActivity.this, getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // вывод сообщения с ошибкой сервера
                        if (!TextUtils.isEmpty(loginRes.getMass())) {
                            Toast.makeText(LoginActivity.this, loginRes.getMass(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LoginActivity.this, getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                        }
                        // заполнить поле ошибками
                        if (loginRes.getError("email") != null) {
                            showError(mTLEmail, loginRes.getError("email"));
                        }
                        if (loginRes.getError("pass") != null) {
                            showError(mTLPass, loginRes.getError("pass"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this, getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mProgressDialogHelper.dismiss();
                Toast.makeText(LoginActivity.this, getString(R.string.general_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private boolean validateEmail() {
        // Clears the previous error state before checking again.
        mTLEmail.setErrorEnabled(false);
        String email = mEtEmail.getEditableText().toString();
        // Checks run in order: empty, then format; returns true only when both pass, and then
        // removes the error.
        if(TextUtils.isEmpty(email)) {
            showError(mTLEmail, getString(R.string.error_empty_email));
            return false;
        } else if(!Validator.isEmailValid(email)) {
            showError(mTLEmail, getString(R.string.error_invalid_email));
            return false;
        } else {
            hideError(mTLEmail);
        }
        return true;
    }

    private boolean validatePass() {
        mTLPass.setErrorEnabled(false);
        String pass = mEtPass.getEditableText().toString();
        if(TextUtils.isEmpty(pass)) {
            showError(mTLPass, getString(R.string.error_empty_pass));
            return false;
        } else if(!Validator.length(pass, 4, 32)) {
            showError(mTLPass, getString(R.string.error_pass_length_between));
            return false;
        }else {
            hideError(mTLPass);
        }
        return true;
    }

    /**
     * Enables the error slot before setting text so the message is displayed.
     */
    private void showError(TextInputLayout textInputLayout, String errorMsg) {
        textInputLayout.setErrorEnabled(true);
        textInputLayout.setError(errorMsg);
    }

    private void hideError(TextInputLayout textInputLayout) {
        textInputLayout.setErrorEnabled(false);
        textInputLayout.setError(null);
    }

    private boolean validate() {
        // The && short-circuits: while the email is invalid validatePass is not called, so any
        // earlier password error stays as it was.
        return validateEmail() && validatePass();
    }


    /**
     * инпут для проверки в эдитТекст в реальном времени
     */
    private class TextWatcheEditText implements TextWatcher {
        private EditText editText;

        public TextWatcheEditText(EditText editText){
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            int id = this.editText.getId();
            // Chooses the validator by the watched view's id; a view with any other id triggers no
            // check.
            if (id == R.id.et_email) {
                validateEmail();
            } else if (id == R.id.et_pass) {
                validatePass();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

}
