/*
 * Stand-in for Google Play billing (in-app billing v3 helper), which can't be reached here: the
 * setup succeeds, and every purchase answers unpaid.
 */
package ru.pelvaFen.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {

    public IabHelper(Context context) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(IabResult.OK, "Setup successful."));
    }

    /** No purchase can be made here: the answer is always unpaid. */
    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener) {
        listener.onIabPurchaseFinished(new IabResult(IabResult.BILLING_UNAVAILABLE, "Billing is not available"), null);
    }

    /** Whether the result belonged to a purchase flow of this helper; none is ever started. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }
}
