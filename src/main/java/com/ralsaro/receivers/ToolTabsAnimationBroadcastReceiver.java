/*
 * Starts the tool pager fragment's collapse animation when the tabs-need-to-collapse broadcast
 * arrives, passing along the btn_id extra. The filter and onReceive share the single action
 * string.
 */
package com.ralsaro.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralsaro.fragments.edit.ToolPagerFragment;
import com.ralsaro.utils.LogUtil;

public class ToolTabsAnimationBroadcastReceiver extends BaseBroadcastReceiver {

    private static final IntentFilter sFilter;

    static {
        sFilter = new IntentFilter() {
            {
                addAction("com.ralsaro.broadcast.TABS_NEED_TO_COLLAPSE");
            }
        };
    }

    private ITabsAnimation mToolPagerFragment;

    /**
     * The field is typed ITabsAnimation, so ToolPagerFragment must implement it for this
     * assignment to compile.
     */
    public ToolTabsAnimationBroadcastReceiver(ToolPagerFragment toolPagerFragment) {
        mToolPagerFragment = toolPagerFragment;
    }

    @Override
    public void reset() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is dropped; an intent with any other action passes this check but matches
        // nothing below.
        if (intent != null) {
            if (intent.getAction().equals("com.ralsaro.broadcast.TABS_NEED_TO_COLLAPSE")) {
                LogUtil.d(getClass(), "Shadow. TABS_NEED_TO_COLLAPSE_ACTION");
                // Defaults to -1 when btn_id is absent, the same fallback
                // ToolShadowAnimationBroadcastReceiver uses for its collapse.
                final int btn = intent.getIntExtra("btn_id", -1);
                mToolPagerFragment.collapseAnimation(btn);
            }
        }
    }

    public static IntentFilter getDefaultFilter() {
        return sFilter;
    }

    public interface ITabsAnimation {
        void collapseAnimation(int id);
    }
}
