/*
 * Drives the shadow expand and collapse animations of the tool navigation fragment from two
 * broadcast actions, both registered in one filter. Expand reads no extras, while collapse passes
 * the btn_id extra on to shadowCollapseAnimation.
 */
package com.ralsaro.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralsaro.fragments.edit.ToolNavigationFragment;
import com.ralsaro.utils.LogUtil;

public class ToolShadowAnimationBroadcastReceiver extends BaseBroadcastReceiver {

    private static final IntentFilter sFilter;

    static {
        // The anonymous subclass initializer adds both actions, so one registration covers expand
        // and collapse.
        sFilter = new IntentFilter() {
            {
                addAction("com.ralsaro.broadcast.SHADOW_NEED_TO_EXPAND_ACTION");
                addAction("com.ralsaro.broadcast.SHADOW_NEED_TO_COLLAPSE_ACTION");
            }
        };
    }

    private IShadowAnimation mToolNavigationFragment;

    /**
     * The field is typed IShadowAnimation, so ToolNavigationFragment must implement it for this
     * assignment to compile.
     */
    public ToolShadowAnimationBroadcastReceiver(ToolNavigationFragment toolNavigationFragment) {
        mToolNavigationFragment = toolNavigationFragment;
    }

    @Override
    public void reset() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // Actions are compared one at a time; an intent with neither action falls through with
            // no callback.
            if (intent.getAction().equals("com.ralsaro.broadcast.SHADOW_NEED_TO_EXPAND_ACTION")) {
                LogUtil.d(getClass(), "Shadow. SHADOW_NEED_TO_EXPAND_ACTION");
                mToolNavigationFragment.shadowExpandAnimation();
            } else if (intent.getAction().equals("com.ralsaro.broadcast.SHADOW_NEED_TO_COLLAPSE_ACTION")) {
                LogUtil.d(getClass(), "Shadow. SHADOW_NEED_TO_COLLAPSE_ACTION");
                // Defaults to -1 when the intent has no btn_id extra.
                final int btn = intent.getIntExtra("btn_id", -1);
                mToolNavigationFragment.shadowCollapseAnimation(btn);
            }
        }
    }

    public static IntentFilter getDefaultFilter() {
        return sFilter;
    }

    public interface IShadowAnimation {
        void shadowExpandAnimation();

        void shadowCollapseAnimation(int id);
    }
}
