/*
 * Forwards render-with-post-action broadcasts to an IRenderListener, along with the post-action id
 * taken from the intent extras. The filter accepts two actions, but onReceive only acts on the
 * post-action one.
 */
package com.ralsaro.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralsaro.utils.LogUtil;

public class RenderBroadcastReceiver extends BaseBroadcastReceiver {

    IRenderListener mRenderListener;

    private static final IntentFilter sFilter;

    static {
        // The first action comes from the constructor argument and the second from the anonymous
        // subclass initializer, so the filter matches both.
        sFilter = new IntentFilter("com.ralsaro.render_project") {
            {
                addAction("com.ralsaro.render_project_with_post_action");
            }
        };
    }

    @Override
    public void reset() {

    }

    public RenderBroadcastReceiver(IRenderListener renderListener) {
        mRenderListener = renderListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the post-action variant is handled; the plain render_project action matches the
        // filter but makes no callback here.
        if (checkIntent(intent, "com.ralsaro.render_project_with_post_action")) {
            // Defaults to 0 when render_post_action_extra is absent, and that 0 is passed on
            // unchanged.
            int shareId = intent.getIntExtra("render_post_action_extra", 0);
            LogUtil.d(getClass(), "RENDER_PROJECT_WITH_POST_ACTION. ShareId: " + shareId);
            mRenderListener.onRenderWithPostAction(shareId);
        }
    }

    public interface IRenderListener {
        void onRenderWithPostAction(int shareId);
    }

    public static IntentFilter getDefaultFilter() {
        return sFilter;
    }
}
