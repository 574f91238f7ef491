package com.ralsaro.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

/**
 * ViewPager that remembers the object its adapter made for each position, so the page view can
 * be found again by position.
 */
public class RotateViewPager extends ViewPager {
    /**
     * Entries are only replaced, never removed, so a position keeps its last object.
     */
    private final SparseArray<Object> mObjects = new SparseArray<Object>();

    public RotateViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A later call for the same position replaces the earlier object.
     */
    public void setObjectForPosition(Object object, int position) {
        mObjects.put(position, object);
    }

    /**
     * Returns null when no object was set for the position or its page is not a child.
     */
    public View findViewFromObject(int position) {
        Object object = mObjects.get(position);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // When no object was set, no child matches and the adapter is never asked.
            if (object != null && getAdapter().isViewFromObject(child, object)) {
                return child;
            }
        }
        return null;
    }
}
