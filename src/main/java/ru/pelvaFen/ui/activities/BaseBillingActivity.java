package ru.pelvaFen.ui.activities;

import android.content.Intent;

import ru.pelvaFen.util.IabHelper;
import ru.pelvaFen.util.IabResult;

/**
 * A screen that can sell the subscription.
 */
public class BaseBillingActivity extends BaseActivity {
    IabHelper mIabHelper;
    private boolean isSetUp;

    public IabHelper getIabHelper() {
        if (mIabHelper == null) {
            mIabHelper = new IabHelper(this);
        }
        return mIabHelper;
    }

    /** Sets billing up once, then tells the listener. */
    public void connect(final IabHelper.OnIabSetupFinishedListener listener) {
        if (isSetUp) {
            listener.onIabSetupFinished(new IabResult(IabResult.OK, "Already set up"));
            return;
        }
        getIabHelper().startSetup(result -> {
            isSetUp = result.isSuccess();
            listener.onIabSetupFinished(result);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!getIabHelper().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
