/*
 * Passes the tool tag from a current-tool-selection broadcast to an ISelectTool. Registration uses
 * getDefaultFilter(), whose single action is the same string onReceive compares against.
 */
package com.ralsaro.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralsaro.utils.LogUtil;

public class ToolSelectionBroadcastReceiver extends BaseBroadcastReceiver {

    private static final IntentFilter sFilter;

    static {
        sFilter = new IntentFilter() {
            {
                addAction("com.ralsaro.broadcast.CURRENT_TOOL_SELECTION_ACTION");
            }
        };
    }

    private ISelectTool mToolSelector;

    public ToolSelectionBroadcastReceiver(ISelectTool toolSelector) {
        mToolSelector = toolSelector;
    }

    @Override
    public void reset() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intents are dropped; any other intent must carry exactly this action string.
        if (intent != null && intent.getAction().equals("com.ralsaro.broadcast.CURRENT_TOOL_SELECTION_ACTION")) {
            LogUtil.d(getClass(), "Edit state. CURRENT_TOOL_SELECTION_ACTION");
            // The tag comes from the edit_current_tool extra, the same key
            // ToolStateBroadcastReceiver reads; a missing extra gives selectTool a null tag.
            final String tag = intent.getStringExtra("edit_current_tool");
            mToolSelector.selectTool(tag);
        }
    }

    public static IntentFilter getDefaultFilter() {
        return sFilter;
    }

    public interface ISelectTool {
        void selectTool(String tag);
    }
}
