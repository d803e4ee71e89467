/*
 * Registers an account from a name, email and password, then stores it as the logged-in user.
 * onRegisterAccount checks the email and a password of 4 to 32 characters, then sends the
 * "register" request with the application's identificator. The reply is decrypted and parsed as a
 * LoginRes. On success it saves the user, starts FavoriteJob and returns RESULT_OK to the caller;
 * on any failure the screen stays open with a message.
 */
package ru.pelvaFen.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import ru.pelvaFen.ui.utils.Validator;
import ru.pelvaFen.wallpapers.evernote.favorite.FavoriteJob;

/**
 * Registration: name, email and password; a new account is logged in at once.
 */
public class RegisterActivity extends BaseActivity {
    EditText mEtName;
    EditText mEtEmail;
    EditText mEtPass;
    TextInputLayout mTLEmail;
    TextInputLayout mTLPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mEtName = findViewById(R.id.et_name);
        mEtEmail = findViewById(R.id.et_email);
        mEtPass = findViewById(R.id.et_pass);
        mTLEmail = findViewById(R.id.et_email_input_layout);
        mTLPass = findViewById(R.id.et_pass_input_layout);
    }

    public void onRegisterAccount(View view) {
        final String name = mEtName.getText().toString();
        final String email = mEtEmail.getText().toString();
        String pass = mEtPass.getText().toString();
        // Both errors are set before the check, so both fields show their message at once; the
        // name is not checked.
        mTLEmail.setError(Validator.isEmailValid(email) ? null : getString(R.string.error_invalid_email));
        mTLPass.setError(Validator.length(pass, 4, 32) ? null : getString(R.string.error_pass_length_between));
        if (mTLEmail.getError() != null || mTLPass.getError() != null) return;

        mProgressDialogHelper.show(this, getString(R.string.waiting), false);
        HttpHelper.getInstance().getHttpService().register("register", name, email, pass,
                FonApplication.getInstance().getIdentificator(), new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        mProgressDialogHelper.dismiss();
                        // An empty reply counts as a failure; any other reply is decrypted before
                        // Gson reads it.
                        LoginRes res = TextUtils.isEmpty(s) ? null : new Gson().fromJson(EncryptHelper.decrypt(s), LoginRes.class);
                        if (res == null || !res.isSuccess()) {
                            // Shows the server's getMass text when there is one, else the general
                            // error.
                            Toast.makeText(RegisterActivity.this, res != null && !TextUtils.isEmpty(res.getMass())
                                    ? res.getMass() : getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                            // The field error comes from the reply's email entry, so a problem the
                            // server finds with the email shows on that field.
                            if (res != null) mTLEmail.setError(res.getError("email"));
                            return;
                        }
                        User.save(RegisterActivity.this, res.getName(), res.getAuch(), email);
                        FavoriteJob.start();
                        // The caller learns of the registration through the extra_is_registered
                        // flag.
                        setResult(RESULT_OK, new Intent().putExtra("extra_is_registered", true));
                        finish();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mProgressDialogHelper.dismiss();
                        // A network or transport failure gets only the general error.
                        Toast.makeText(RegisterActivity.this, R.string.general_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
