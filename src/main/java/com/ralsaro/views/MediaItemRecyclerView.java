/*
 * A RecyclerView whose touch interception can be switched off through the public blocked flag.
 */
package com.ralsaro.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MediaItemRecyclerView extends RecyclerView {

    public boolean blocked = false;

    public MediaItemRecyclerView(Context context) {
        super(context);
    }

    public MediaItemRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        boolean result = false;
        // While blocked, it returns false and asks ancestors not to intercept, so touches go on to
        // the child views.
        if (blocked) {
            requestDisallowInterceptTouchEvent(true);
        } else {
            result = super.onInterceptTouchEvent(e);
        }
        return result;
    }

}
