// Stand-in for the billing library (no store here): the outcome of a billing request.
package com.billingmaster.billing;

public class IabResult {

    private final String mMessage;

    public IabResult(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
