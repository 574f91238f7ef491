/*
 * Maps the reset-playback broadcast onto IResetPlayback.resetPlayback(). The intent carries no
 * data, so its action is the whole message.
 */
package com.ralsaro.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralsaro.utils.LogUtil;

/**
 * Tells the playback fragment to reset when "com.ralsaro.reset_playback" arrives.
 */
public class ResetPlaybackBroadcastReceiver extends BaseBroadcastReceiver {

    IResetPlayback mPlaybackFragment;

    public ResetPlaybackBroadcastReceiver(IResetPlayback playbackFragment) {
        mPlaybackFragment=playbackFragment;
    }

    /**
     * No state to clear beyond the fragment reference passed to the constructor.
     */
    @Override
    public void reset() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Logged on every delivery, before the action check decides whether anything happens.
        LogUtil.d(getClass(), "RESET PLAYBACK");
        // Null intents and intents without an action are skipped before equals is called.
        if(intent!=null&&intent.getAction()!=null&&intent.getAction().equals("com.ralsaro.reset_playback")) {
            mPlaybackFragment.resetPlayback();
        }
    }

    public interface IResetPlayback {
        void resetPlayback();
    }

    /**
     * The public field and getDefaultFilter() return the same instance.
     */
    public static final IntentFilter sFilter=new IntentFilter("com.ralsaro.reset_playback");
    public static IntentFilter getDefaultFilter() {
        return sFilter;
    }
}
