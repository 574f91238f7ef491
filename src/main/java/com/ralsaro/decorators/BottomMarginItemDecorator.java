/*
 * Adds space under the last adapter item only; every other item keeps zero offsets.
 */
package com.ralsaro.decorators;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a bottom margin under the last row only.
 */
public class BottomMarginItemDecorator extends RecyclerView.ItemDecoration {
    private final int mBottomMargin;

    public BottomMarginItemDecorator(int bottomMargin) {
        mBottomMargin = bottomMargin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // getChildAdapterPosition returns -1 for a view being removed. With an empty adapter, the
        // last index is also -1, so such a view gets the margin.
        if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            outRect.bottom = mBottomMargin;
        }
    }
}
