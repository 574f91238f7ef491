// Stand-in for the billing library (no store here): a bought SKU and its purchase token.
package com.billingmaster.billing;

public class Purchase {

    private final String mSku;
    private final String mToken;

    public Purchase(String sku, String token) {
        mSku = sku;
        mToken = token;
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }
}
