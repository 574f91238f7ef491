/*
 * Receives the pattern-switched broadcast and hands its pattern tag and run-video flag to the
 * edit-project activity through IPatternSwitch. Callers register an instance with
 * getDefaultFilter(), which matches only that one action.
 */
package com.ralsaro.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralsaro.BaseEditProjectActivity;
import com.ralsaro.utils.LogUtil;

public class PatternSwitchBroadcastReceiver  extends BaseBroadcastReceiver {

    /**
     * Built once in the static block and shared by every instance; the anonymous IntentFilter
     * subclass adds the single action in its instance initializer.
     */
    private static final IntentFilter sFilter;
    static {
        sFilter = new IntentFilter() {
            {
                addAction("com.ralsaro.broadcast.PATTERN_SWITCHED_ACTION");
            }
        };
    }

    private IPatternSwitch mEditProjectActivity;

    /**
     * The activity is stored as an IPatternSwitch, so BaseEditProjectActivity must implement that
     * interface for this to compile.
     */
    public PatternSwitchBroadcastReceiver(BaseEditProjectActivity editProjectActivity) {
        mEditProjectActivity = editProjectActivity;
    }

    /**
     * Nothing to clear: the only state is the activity reference set in the constructor.
     */
    @Override
    public void reset() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent!=null && intent.getAction().equals("com.ralsaro.broadcast.PATTERN_SWITCHED_ACTION")) {
            final String tag = intent.getStringExtra("pattern_tag");
            LogUtil.d(getClass(), "PATTERN_SWITCHED_ACTION: " + tag);
            // A missing run_video extra counts as true, and a missing pattern_tag reaches
            // onSwitchPattern as null.
            mEditProjectActivity.onSwitchPattern(tag, intent.getBooleanExtra("run_video", true));
        }
    }

    public static IntentFilter getDefaultFilter() {
        return sFilter;
    }

    public interface IPatternSwitch {
        void onSwitchPattern(String tag, boolean runVideo);
    }
}
