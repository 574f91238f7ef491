/*
 * Adds a one-product in-app purchase on top of BaseActivity. A PurchaseBroadcastReceiver calls
 * doPurchase, which starts the purchase through the BillingHelper singleton. A completed purchase
 * stores its token, marks the project changed and shows a dialog. The helper is obtained on each
 * resume and destroyed on stop, and it receives activity results with request code 17021.
 */
package com.ralsaro;

import android.content.Intent;

import com.billingmaster.BillingHelper;
import com.billingmaster.billing.IabHelper;
import com.billingmaster.billing.IabResult;
import com.billingmaster.billing.Purchase;
import com.billingmaster.interfaces.IBilling;
import com.ralsaro.fragments.edit.MenuToolFragment;
import com.ralsaro.fragments.edit.ToolNavigationFragment;
import com.ralsaro.receivers.PurchaseBroadcastReceiver;
import com.ralsaro.utils.DialogHelper;
import com.ralsaro.utils.FragmentUtils;
import com.ralsaro.utils.LogUtil;
import com.ralsaro.utils.ProjectUtils;

public class BillingActivity extends BaseActivity implements IBilling.FailureListener, PurchaseBroadcastReceiver.IPurchase {


    @Override
    protected void init() {
        // Registers the purchase receiver so a purchase broadcast reaches doPurchase.
        mActivityModel.receivers.put(new PurchaseBroadcastReceiver(this), PurchaseBroadcastReceiver.getDefaultFilter());
    }

    @Override
    protected void onResume() {
        super.onResume();
        BillingHelper.getInstance(this, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BillingHelper.destroy();
    }

    protected void buyAction() {
        // The menu is refreshed whether or not a purchase completed; a null purchase leaves
        // storage unchanged.
        BillingHelper.getInstance(this, this).buy("com.ralsaro.unlocked", new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                LogUtil.d(getClass(), "onIabPurchaseFinished. result: " + result.getMessage() + ", purchase sku: " + (purchase == null ? "null" : purchase.getSku()));
                if (purchase != null) {
                    // The dialog is skipped after state is saved, since showing it then could fail.
                    if (!mStateSaved)
                        DialogHelper.showAlertDialog(BillingActivity.this, R.string.alert, R.string.watermark_removed, R.string.ok);
                    mStorage.setPurchaseWatermarkData(purchase.getToken());
                    ProjectUtils.markProjectChanged();
                }
                updateMenuFragment();
            }
        });
    }

    private void updateMenuFragment() {
        // The menu fragment is a child of the tool navigation fragment, so it is looked up there.
        // If either fragment is missing, nothing happens.
        ToolNavigationFragment navFragment = (ToolNavigationFragment) FragmentUtils.getFragmentByTag(this, "tool_navigation_fragment");
        if (navFragment != null) {
            MenuToolFragment menuToolFragment = (MenuToolFragment) FragmentUtils.getFragmentByTag(navFragment, "menu_tool_fragment");
            if (menuToolFragment != null)
                menuToolFragment.notifyWatermarkRemoved();
        }
    }

    @Override
    public void onBillingFailure(IabResult iabResult, IBilling.Action action) {
        LogUtil.d(getClass(), "onBillingFailure. result: " + iabResult.getMessage());
    }

    @Override
    public void doPurchase() {
        buyAction();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request code 17021 are forwarded to the billing helper.
        if (requestCode == 17021)
            BillingHelper.getInstance(this, this).onActivityResult(requestCode, resultCode, data);
    }
}
