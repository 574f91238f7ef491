/*
 * Turns upward drags on a subclass's list into local broadcasts whose action names refer to
 * gallery expansion. Every touch on the recycler goes to onTouch, which first feeds it to a
 * gesture detector. The detector calls onScroll, which sends an expand delta and sets isExpanding
 * while the finger is above the list's top edge. It also calls onFling, which sends a forced
 * expand when a fling ends above that edge. onTouch then sends a stop broadcast on finger-up if
 * isExpanding is still set.
 */
package com.ralsaro.fragments.edit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ralsaro.utils.LogUtil;

public class ExpandableToolFragment extends ToolFragment implements View.OnTouchListener, GestureDetector.OnGestureListener {

    protected RecyclerView mRecycler;
    private GestureDetector mGestureDetector;
    private boolean isExpanding;
    protected RecyclerView.Adapter mAdapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecycler(view);
        // The detector reports back through this fragment's own OnGestureListener methods below.
        mGestureDetector = new GestureDetector(aq().getContext(), this);
        // The base initRecycler does nothing, so a subclass override must assign mRecycler or this
        // line throws NullPointerException.
        mRecycler.setOnTouchListener(this);
    }

    /**
     * Subclass hook that must create mRecycler, and usually mAdapter, from the inflated view.
     */
    protected void initRecycler(View view) {}

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean result = false;
        // ACTION_MASK strips the pointer-index bits, so a move still matches during multi-touch.
        switch (e2.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                LogUtil.d(getClass(), "Touch. ACTION_MOVE. y: " + e2.getY());
                float y = e2.getY();
                // Coordinates are relative to the recycler, so a negative y means the finger is
                // above its top edge. For example, y = -42.7 sends a delta of -42, because the int
                // cast truncates toward zero.
                if (y < 0) {
                    result = true;
                    // Remembered so that onTouch can send the stop broadcast when the finger
                    // lifts.
                    isExpanding = true;
                    Intent i = new Intent("com.ralsaro.action.DO_GALLERY_EXPAND_ACTION");
                    i.putExtra("gallery_expand_delta", (int) y);

                    LocalBroadcastManager.getInstance(aq().getContext()).sendBroadcastSync(i);
                }
                break;
        }

        return result;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        LogUtil.d(getClass(), "Fling. e1: " + e1 + ", e2: " + e2 + ", vX: " + velocityX + ", vY: " + velocityY);
        switch (e2.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                LogUtil.d(getClass(), "Touch. ACTION_UP. y: " + e2.getY());
                float y = e2.getY();
                // A fling released above the top forces expansion instead. isExpanding is cleared
                // so the following onTouch ACTION_UP does not also send a stop broadcast for the
                // same gesture.
                if (y < 0) {
                    result = true;
                    isExpanding = false;
                    LocalBroadcastManager.getInstance(aq().getContext()).sendBroadcastSync(new Intent("com.ralsaro.action.ON_FORCE_GALLERY_EXPAND_ACTION"));
                }
                break;
        }

        return result;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Runs before the switch, so onFling has already cleared isExpanding before ACTION_UP is
        // checked.
        mGestureDetector.onTouchEvent(event);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                LogUtil.d(getClass(), "Touch. ACTION_DOWN. y: " + event.getY());
                break;
            case MotionEvent.ACTION_UP:
                LogUtil.d(getClass(), "Touch. ACTION_UP. y: " + event.getY());
                if (isExpanding) {
                    isExpanding = false;
                    LocalBroadcastManager.getInstance(aq().getContext()).sendBroadcastSync(new Intent("com.ralsaro.action.ON_STOP_GALLERY_EXPAND_ACTION"));
                }
                break;
        }
        // Returning false leaves every event to the recycler's own scrolling and click handling.
        return false;
    }
}
