package com.ralsaro.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Asks an IToolState to restore the state for the tool tag carried in the "tool_tag" extra.
 */
public class ToolStateBroadcastReceiver extends BaseBroadcastReceiver {
    private static final IntentFilter sFilter;

    static {
        // The registered action is CURRENT_STATE_TOOL_ACTION.
        sFilter = new IntentFilter() {
            {
                addAction("com.ralsaro.broadcast.CURRENT_STATE_TOOL_ACTION");
            }
        };
    }

    private IToolState mToolState;

    public ToolStateBroadcastReceiver(IToolState toolState) {
        mToolState = toolState;
    }

    @Override
    public void reset() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // onReceive matches TOOL_SWITCHED_ACTION, the same action that ToolSwitchBroadcastReceiver
        // handles.
        if (intent != null && intent.getAction().equals("com.ralsaro.broadcast.TOOL_SWITCHED_ACTION")) {
            final String tag = intent.getStringExtra("tool_tag");
            mToolState.onRestoreToolState(tag);
        }
    }

    public interface IToolState {
        void onRestoreToolState(final String tag);
    }

    public static IntentFilter getDefaultFilter() {
        return sFilter;
    }
}
