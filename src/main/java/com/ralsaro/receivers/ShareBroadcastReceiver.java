/*
 * Decides, when a share broadcast arrives, whether the requested share can use the existing clip
 * or must wait for a render. It looks up the clip by the id extra through ProjectUtils. If the
 * path is non-empty and the project reports no changes, shareById dispatches to the IShare method
 * for the button id. Otherwise the activity is asked to pre-render first. shareById is public and
 * static, so the dispatch can be called without a receiver instance.
 */
package com.ralsaro.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralsaro.R;
import com.ralsaro.ShareActivity;
import com.ralsaro.utils.LogUtil;
import com.ralsaro.utils.ProjectUtils;

public class ShareBroadcastReceiver extends BaseBroadcastReceiver {
    IShare mShareActivity;

    /**
     * The field is typed IShare, so ShareActivity must implement that interface for this
     * assignment to compile.
     */
    public ShareBroadcastReceiver(ShareActivity shareActivity) {
        mShareActivity = shareActivity;
    }

    @Override
    public void reset() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d(getClass(), "Receive share");
        if (checkIntent(intent, "com.ralsaro.share")) {
            // Defaults to 0 when share_id is absent.
            int shareId = intent.getIntExtra("share_id", 0);
            final String id = intent.getStringExtra("id");
            final String clipPath = ProjectUtils.getClipById(id).getPath();
            LogUtil.d(getClass(), "Receive share. shareId: " + shareId + ", clipPath: " + clipPath);
            // Example: a non-empty path, hasChanges() false and shareId equal to
            // R.id.share_email_btn end in onEmail(clipPath); an empty path or any pending change
            // sends needPreRender(shareId) instead.
            if (!clipPath.equals("") && !ProjectUtils.hasChanges()) {
                shareById(mShareActivity, shareId, clipPath);
            } else {
                LogUtil.d(getClass(), "Receive share. needPreRender. shareId: " + shareId);
                mShareActivity.needPreRender(shareId);
            }
        }
    }

    /**
     * Switches on the view id of the pressed share button; an id that matches none of the four
     * cases does nothing.
     */
    public static void shareById(IShare shareController, int shareId, String clipPath) {
        switch (shareId) {
            case R.id.share_export_btn:
                shareController.onExport(clipPath);
                break;
            case R.id.share_email_btn:
                shareController.onEmail(clipPath);
                break;
            case R.id.share_facebook_btn:
                shareController.onFacebook(clipPath);
                break;
            case R.id.share_instagram_btn:
                shareController.onInstagram(clipPath);
                break;
        }
    }

    public static final IntentFilter sFilter = new IntentFilter("com.ralsaro.share");

    public static IntentFilter getDefaultFilter() {
        return sFilter;
    }

    public interface IShare {
        void needPreRender(int shareId);

        void onEmail(String clipPath);

        void onFacebook(String clipPath);

        void onInstagram(String clipPath);

        void onExport(String clipPath);
    }
}
