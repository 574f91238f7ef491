// Stand-in for the billing library (no store here): holds the purchase listener type.
package com.billingmaster.billing;

public final class IabHelper {

    private IabHelper() {
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }
}
