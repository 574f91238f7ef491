/*
 * Relays a current-state-tool broadcast to IToolState.onRestoreToolState, using the tag from the
 * edit_current_tool extra. The static filter returned by getDefaultFilter() lists only that
 * action.
 */
package com.ralsaro.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Asks an IToolState to restore the state for the tool tag carried in the "edit_current_tool"
 * extra.
 */
public class ToolStateBroadcastReceiver extends BaseBroadcastReceiver {
    /**
     * Built once by the static block and shared by every instance and every registration.
     */
    private static final IntentFilter sFilter;

    static {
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
        // A null intent is skipped; any other intent must match this exact action string before
        // the tag is read.
        if (intent != null && intent.getAction().equals("com.ralsaro.broadcast.CURRENT_STATE_TOOL_ACTION")) {
            final String tag = intent.getStringExtra("edit_current_tool");
            // A missing edit_current_tool extra passes null as the tag.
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
