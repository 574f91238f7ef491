/*
 * Shows a share dialog with no title for one clip, with export, Facebook, email and Instagram
 * buttons. A tap on any button dismisses the dialog and then broadcasts, on the local broadcast
 * bus, which button was pressed together with the clip id. The clip id survives recreation through
 * its @State field.
 */
package com.ralsaro.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralsaro.R;

import icepick.State;

public class ShareDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    public static final String TAG = "share_dialog_fragment";

    @State
    String mClipId;


    public static ShareDialogFragment newInstance(String clipId) {
        final ShareDialogFragment f = new ShareDialogFragment();
        f.mClipId = clipId;
        return f;
    }

    @Override
    protected void init() {
        mDialogModel.layout = R.layout.fd_share;
        mDialogModel.init(true, true, STYLE_NO_TITLE);
        mDialogModel.theme = R.style.AppDialogNoTitle;
        mDialogModel.animationId = R.style.ShareAnimationStyle;
        mDialogModel.addTypefaceFor(
                "fonts/Roboto-Regular.ttf",
                R.id.share_export_btn, R.id.share_facebook_btn, R.id.share_email_btn,
                R.id.share_instagram_btn, R.id.share_title);
        mDialogModel.setClickIdsFor(
                this,
                R.id.share_export_btn, R.id.share_facebook_btn, R.id.share_email_btn,
                R.id.share_instagram_btn);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Setting the stub view to the full display width, one pixel high, widens the dialog's
        // content to the width of the screen.
        view.findViewById(R.id.stub_view).setLayoutParams(
                new LinearLayout.LayoutParams(
                        getResources().getDisplayMetrics().widthPixels, 1));
        return view;
    }

    @Override
    public void onClick(final View view) {
        dismiss();

        // The broadcast is posted 500 ms later, so it goes out after dismiss has been called.
        // Receivers get the pressed button's view id as share_id, which is how they tell the four
        // buttons apart.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(new Intent("com.ralsaro.share") {{
                    putExtra("share_id", view.getId());
                    putExtra("id", mClipId);
                }});
            }
        }, 500);
    }
}
