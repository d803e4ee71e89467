package ru.pelvaFen.ui.activities;

import androidx.appcompat.widget.Toolbar;

import ru.pelvaFen.ui.helpers.ProgressDialogHelper;

public class BaseActivity extends ErrorBaseActivity {

    protected ProgressDialogHelper mProgressDialogHelper = new ProgressDialogHelper();

    public void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }
}
