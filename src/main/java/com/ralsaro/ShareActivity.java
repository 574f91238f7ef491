package com.ralsaro;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ralsaro.components.Constants;
import com.ralsaro.receivers.ShareBroadcastReceiver;
import com.ralsaro.utils.DialogHelper;
import com.ralsaro.utils.ShareHelper;

/**
 * Base activity for sharing a rendered clip: receives the share dialog's broadcast and hands the
 * clip to ShareHelper, or asks the editor to render it first.
 */
public class ShareActivity extends BillingActivity implements ShareBroadcastReceiver.IShare {

    @Override
    protected void init() {
        // Keeps the receivers that the parent's init() registers.
        super.init();
        // BaseActivity registers it in onResume, so share broadcasts arrive only while this screen
        // is resumed.
        mActivityModel.receivers.put(new ShareBroadcastReceiver(this), ShareBroadcastReceiver.getDefaultFilter());
    }

    /**
     * RenderBroadcastReceiver takes this and the editor renders, then shares by shareId.
     */
    @Override
    public void needPreRender(int shareId) {
        Intent intent = new Intent(Constants.RENDER_PROJECT_WITH_POST_ACTION);
        intent.putExtra(Constants.RENDER_POST_ACTION_EXTRA, shareId);
        // A local broadcast stays inside the app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onEmail(String clipPath) {
        ShareHelper.toEmail(this, clipPath);
    }

    @Override
    public void onFacebook(String clipPath) {
        ShareHelper.toFacebook(this, clipPath);
    }

    @Override
    public void onInstagram(String clipPath) {
        ShareHelper.toInstagram(this, clipPath);
    }

    @Override
    public void onExport(String clipPath) {
        ShareHelper.toVideoDir(this, clipPath);
    }

    public void showShareMessage(String message) {
        // Once state is saved, a dialog could fail, so the message is dropped instead.
        if (!mStateSaved)
            DialogHelper.showAlertDialog(this, getString(R.string.share), message, R.string.ok);
    }
}
