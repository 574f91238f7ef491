// Replacement for the visibility utils library: finds the views of a RecyclerView's positions
// through its linear layout manager.
package com.volokh.danylo.visibility_utils.scroll_utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerViewItemPositionGetter implements ItemsPositionGetter {

    private final LinearLayoutManager mLayoutManager;

    /**
     * The layout manager alone maps positions to views; the recycler view is not needed for it.
     */
    public RecyclerViewItemPositionGetter(LinearLayoutManager layoutManager, RecyclerView recyclerView) {
        mLayoutManager = layoutManager;
    }

    @Override
    public View getViewAt(int position) {
        return mLayoutManager.findViewByPosition(position);
    }
}
