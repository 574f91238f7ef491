// Stand-in for the billing library: there is no store here, so every purchase answers unpaid.
// Only a test may make the next buy succeed, through succeedNextPurchaseForTest.
package com.billingmaster;

import android.app.Activity;
import android.content.Intent;

import com.billingmaster.billing.IabHelper;
import com.billingmaster.billing.IabResult;
import com.billingmaster.billing.Purchase;
import com.billingmaster.interfaces.IBilling;

public final class BillingHelper {

    private static BillingHelper sInstance;
    private static String sNextPurchaseToken;

    private BillingHelper() {
    }

    public static synchronized BillingHelper getInstance(Activity activity, IBilling.FailureListener failureListener) {
        if (sInstance == null) {
            sInstance = new BillingHelper();
        }
        return sInstance;
    }

    public static synchronized void destroy() {
        sInstance = null;
    }

    /**
     * For tests only: the next buy succeeds once with a purchase that has this token.
     */
    public static synchronized void succeedNextPurchaseForTest(String token) {
        sNextPurchaseToken = token;
    }

    public void buy(String sku, IabHelper.OnIabPurchaseFinishedListener listener) {
        String token;
        synchronized (BillingHelper.class) {
            token = sNextPurchaseToken;
            sNextPurchaseToken = null;
        }
        if (token == null) {
            listener.onIabPurchaseFinished(new IabResult("Billing is unavailable: the purchase of " + sku + " was not made"), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult("Purchase of " + sku + " succeeded"), new Purchase(sku, token));
        }
    }

    /**
     * No store answers here, so there is no purchase result to handle.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
