package ru.pelvaFen.ui.activities;

import android.content.Context;

import androidx.appcompat.widget.Toolbar;

import ru.pelvaFen.FonApplication;

import ru.pelvaFen.ui.helpers.ProgressDialogHelper;

public class BaseActivity extends ErrorBaseActivity {

    protected ProgressDialogHelper mProgressDialogHelper = new ProgressDialogHelper();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(FonApplication.withLang(base));
    }

    public void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }
}
