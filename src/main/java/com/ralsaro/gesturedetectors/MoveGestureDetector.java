package com.ralsaro.gesturedetectors;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Follows the focus point of the pointers on a view (their average position) and reports on each
 * move how far it went since the last event, so a drag with any number of fingers pans.
 */
public class MoveGestureDetector {

    private SimpleOnMoveGestureListener mListener;
    private PointF mFocus = new PointF();
    private PointF mFocusDelta = new PointF();

    public MoveGestureDetector(Context context, SimpleOnMoveGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // A pointer going up leaves the focus at once, so the remaining ones don't jump.
        int upIndex = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0;
        float sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != upIndex) {
                sumX += event.getX(i);
                sumY += event.getY(i);
                count++;
            }
        }
        boolean handled = false;
        // DOWN and pointer changes only move the focus, so adding or lifting a finger reports no
        // jump.
        if (action == MotionEvent.ACTION_MOVE) {
            // Example: focus at (100, 100) and pointers now averaging (110, 95) give a delta of
            // (10, -5).
            mFocusDelta.set(sumX / count - mFocus.x, sumY / count - mFocus.y);
            handled = mListener.onMove(this);
        }
        mFocus.set(sumX / count, sumY / count);
        return handled;
    }

    /**
     * Movement of the focus point since the previous event.
     */
    public PointF getFocusDelta() {
        return mFocusDelta;
    }

    public static class SimpleOnMoveGestureListener {

        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }
    }
}
