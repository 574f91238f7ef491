/*
 * Shows and updates one render progress dialog for the edit screen and lets the user cancel the
 * render from it. The dialog and the canceled flag are static, so every instance shares them.
 * showHideProgress(true) creates the dialog only when none exists, onProgressUpdate feeds it, and
 * cancelRender or dismiss take it down.
 */
package com.ralsaro.components;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralsaro.EditProjectActivity;
import com.ralsaro.utils.DialogHelper;
import com.ralsaro.utils.LogUtil;
import com.ralsaro.utils.inde.ClipTranscoder;

public class RenderProgressHolder {

    public static boolean sCanceled;
    public static MaterialDialog sProgressDialog;
    public static boolean sWaitingForCallback = false;
    private EditProjectActivity mActivity;
    private ClipTranscoder mTranscoder;

    public RenderProgressHolder(EditProjectActivity activity) {
        // Constructing a holder clears the shared canceled flag.
        sCanceled = false;
        this.mActivity = activity;
    }

    public void reset() {
        
    }
    public void cancelRender() {
        sCanceled = true;
        if (sProgressDialog != null) {
            sProgressDialog.cancel();
            sProgressDialog = null;
        }
    }

    public void showHideProgress(boolean show) {
        if (show) {
            sCanceled = false;
            if (sProgressDialog == null) {
                sWaitingForCallback = true;
                sProgressDialog = DialogHelper.buildProgressDialog(mActivity, new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // The cancel button acts only once progress is above zero, and it needs
                        // setTranscoder to have been called by then.
                        if (sProgressDialog.getCurrentProgress() > 0) {
                            cancelRender();
                            mTranscoder.stopTranscode();
                            LogUtil.d(getClass(), "Cancel render!!!!!");
                        }
                    }
                });
                sProgressDialog.show();
            }
        } else {
            cancelRender();
        }
    }

    /**
     * Progress of 100 or more shows as 100. On error or completion the activity reference is
     * dropped, but the dialog stays open.
     */
    public void onProgressUpdate(int progress, boolean error) {
        if (sProgressDialog != null) {
            if (error) {
                mActivity = null;
            } else if (progress >= 100) {
                sProgressDialog.setProgress(100);
                mActivity = null;
            } else {
                sProgressDialog.setProgress(progress);
            }
        }
    }

    /**
     * Static, and it clears the field even when it was already null.
     */
    public static void dismiss() {
        if (sProgressDialog != null) {
            sProgressDialog.dismiss();
        }
        sProgressDialog = null;
    }

    public void setTranscoder(ClipTranscoder transcoder){
        mTranscoder = transcoder;
    }
}
