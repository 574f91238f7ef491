/*
 * Pairs a single-action IntentFilter with the receiver that forwards to IPurchase. The filter is
 * reachable both as the public sFilter field and through getDefaultFilter(), and both give the
 * same instance.
 */
package com.ralsaro.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralsaro.BillingActivity;
import com.ralsaro.utils.LogUtil;

/**
 * Turns the "com.ralsaro.purchase" broadcast into a doPurchase() call on the billing activity.
 */
public class PurchaseBroadcastReceiver extends BaseBroadcastReceiver {
    IPurchase mBillingActivity;

    /**
     * The field is typed IPurchase, so BillingActivity must implement that interface for this
     * assignment to compile.
     */
    public PurchaseBroadcastReceiver(BillingActivity billingActivity) {
        mBillingActivity=billingActivity;
    }

    @Override
    public void reset() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Logged before the action check, so this line also appears for intents that are then
        // ignored.
        LogUtil.d(getClass(),"Receive share");
        // Null intents and intents without an action are skipped, and no extras are read.
        if(intent!=null&&intent.getAction()!=null&&intent.getAction().equals("com.ralsaro.purchase")) {
            mBillingActivity.doPurchase();
        }
    }

    public interface IPurchase {
        void doPurchase();
    }

    public static final IntentFilter sFilter=new IntentFilter("com.ralsaro.purchase");

    public static IntentFilter getDefaultFilter() {
        return sFilter;
    }
}
