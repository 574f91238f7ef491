/*
 * Relays tool-switched broadcasts to an IToolSwitch and passes the tool_tag extra through
 * unchanged. Callers register with the one-action filter from getDefaultFilter().
 */
package com.ralsaro.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Forwards tool switches, with the tool tag of the "tool_tag" extra, to an IToolSwitch.
 */
public class ToolSwitchBroadcastReceiver extends BaseBroadcastReceiver {

    private static final IntentFilter sFilter;

    static {
        // The anonymous IntentFilter subclass adds its action in an instance initializer, leaving
        // the filter with exactly one action.
        sFilter = new IntentFilter() {
            {
                addAction("com.ralsaro.broadcast.TOOL_SWITCHED_ACTION");
            }
        };
    }

    private IToolSwitch mToolSwitcher;

    public ToolSwitchBroadcastReceiver(IToolSwitch toolSwitcher) {
        mToolSwitcher = toolSwitcher;
    }

    @Override
    public void reset() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction().equals("com.ralsaro.broadcast.TOOL_SWITCHED_ACTION")) {
            final String tag = intent.getStringExtra("tool_tag");
            // Null if the intent has no tool_tag extra; the receiver supplies no default of its
            // own.
            mToolSwitcher.onSwitchTool(tag);
        }
    }

    public static IntentFilter getDefaultFilter() {
        return sFilter;
    }

    public interface IToolSwitch {
        void onSwitchTool(String tag);
    }
}
