package ru.pelvaFen.ui.activities;

import android.content.Intent;

import ru.pelvaFen.util.IabHelper;

/**
 * A screen that can sell the subscription.
 */
public class BaseBillingActivity extends BaseActivity {
    IabHelper mIabHelper;

    public IabHelper getIabHelper() {
        if (mIabHelper == null) {
            mIabHelper = new IabHelper(this);
        }
        return mIabHelper;
    }

    /** Sets billing up, then tells the listener. */
    public void connect(IabHelper.OnIabSetupFinishedListener listener) {
        getIabHelper().startSetup(listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!getIabHelper().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
