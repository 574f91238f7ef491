// Stand-in for the billing library (no store here): the listener told of billing failures.
package com.billingmaster.interfaces;

import com.billingmaster.billing.IabResult;

public interface IBilling {

    /**
     * The billing actions a failure is reported for; the stand-in reports none.
     */
    enum Action {
    }

    interface FailureListener {
        void onBillingFailure(IabResult iabResult, Action action);
    }
}
