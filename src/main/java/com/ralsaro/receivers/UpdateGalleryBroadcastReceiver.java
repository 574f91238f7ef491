/*
 * Notifies an IUpdateGallery when the update-gallery broadcast arrives. No extras are read, so the
 * action alone triggers onUpdateGallery().
 */
package com.ralsaro.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralsaro.utils.LogUtil;

public class UpdateGalleryBroadcastReceiver extends BaseBroadcastReceiver {

    private static final IntentFilter sFilter;

    static {
        // The anonymous subclass adds the single action in its initializer; getDefaultFilter()
        // returns this one shared instance.
        sFilter = new IntentFilter() {
            {
                addAction("com.ralsaro.broadcast.UPDATE_GALLERY_ACTION");
            }
        };
    }

    private IUpdateGallery mUpdater;

    public UpdateGalleryBroadcastReceiver(IUpdateGallery updater) {
        mUpdater = updater;
    }

    @Override
    public void reset() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is ignored, and only the exact update-gallery action string calls the
        // updater.
        if (intent != null && intent.getAction().equals("com.ralsaro.broadcast.UPDATE_GALLERY_ACTION")) {
            LogUtil.d(getClass(), "UPDATE_GALLERY_ACTION");
            mUpdater.onUpdateGallery();
        }
    }

    public static IntentFilter getDefaultFilter() {
        return sFilter;
    }

    public interface IUpdateGallery {
        void onUpdateGallery();
    }
}
