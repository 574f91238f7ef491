/*
 * Seeks the trim preview to the time carried by a trim-preview broadcast, by calling
 * ITrimPreview.onSeekTo.
 */
package com.ralsaro.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class TrimPreviewBroadcastReceiver extends BaseBroadcastReceiver {

    private static final IntentFilter sFilter = new IntentFilter("com.ralsaro.trim_preview");
    private ITrimPreview mTrimPreview;

    @Override
    public void reset() {

    }

    public TrimPreviewBroadcastReceiver(final ITrimPreview preview) {
        mTrimPreview = preview;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Passes sFilter rather than an action string, so the check and the registered filter
        // share one definition.
        if (checkIntent(intent, sFilter)) {
            // A missing time extra seeks to 0.
            mTrimPreview.onSeekTo(intent.getIntExtra("time", 0));
        }
    }

    public static IntentFilter getDefaultFilter() {
        return sFilter;
    }

    public interface ITrimPreview {
        void onSeekTo(final int position);
    }
}
