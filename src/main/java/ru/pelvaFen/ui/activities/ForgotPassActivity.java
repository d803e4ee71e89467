package ru.pelvaFen.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.pelvaFen.R;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.responses.BaseResponse;
import ru.pelvaFen.ui.utils.Validator;

/**
 * Password recovery: the server sends the password to the account's email.
 */
public class ForgotPassActivity extends BaseActivity {
    EditText mEtEmail;
    TextInputLayout mTLEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pass);
        mEtEmail = findViewById(R.id.et_email);
        mTLEmail = findViewById(R.id.et_email_input_layout);
    }

    public void onRecover(View view) {
        String email = mEtEmail.getText().toString();
        if (!Validator.isEmailValid(email)) {
            mTLEmail.setError(getString(R.string.error_invalid_email));
            return;
        }
        mTLEmail.setError(null);
        mProgressDialogHelper.show(this, getString(R.string.waiting), false);
        HttpHelper.getInstance().getHttpService().recovery("recovery", email, new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse baseResponse, Response response) {
                mProgressDialogHelper.dismiss();
                Toast.makeText(ForgotPassActivity.this, baseResponse.getMass(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void failure(RetrofitError error) {
                mProgressDialogHelper.dismiss();
                Toast.makeText(ForgotPassActivity.this, R.string.general_error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
