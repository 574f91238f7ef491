// Replacement for the visibility utils library: among the visible positions, the item whose view
// shows the largest share becomes the one active item, and the item active before is deactivated.
package com.volokh.danylo.visibility_utils.calculator;

import android.view.View;

import com.volokh.danylo.visibility_utils.items.ListItem;
import com.volokh.danylo.visibility_utils.scroll_utils.ItemsPositionGetter;

import java.util.List;

/**
 * Scans the visible positions, skipping any without a laid-out view, and makes the item with the
 * highest visibility percent the single active one, deactivating the one before it first; onScroll
 * ignores scrollState and reruns this pick from firstVisibleItem to firstVisibleItem +
 * visibleItemCount - 1.
 */
public class SingleListViewItemActiveCalculator implements ListItemsVisibilityCalculator {

    private final DefaultSingleItemCalculatorCallback mCallback;
    private final List<? extends ListItem> mListItems;
    private int mCurrentPosition = -1;
    private View mCurrentView;

    public SingleListViewItemActiveCalculator(DefaultSingleItemCalculatorCallback callback, List<? extends ListItem> listItems) {
        mCallback = callback;
        mListItems = listItems;
    }

    @Override
    public void onScrollStateIdle(ItemsPositionGetter itemsPositionGetter, int firstVisiblePosition, int lastVisiblePosition) {
        int mostVisiblePosition = -1;
        View mostVisibleView = null;
        int mostVisiblePercents = 0;
        for (int position = Math.max(firstVisiblePosition, 0); position <= lastVisiblePosition && position < mListItems.size(); position++) {
            View view = itemsPositionGetter.getViewAt(position);
            int percents = view == null ? 0 : mListItems.get(position).getVisibilityPercents(view);
            if (percents > mostVisiblePercents) {
                mostVisiblePercents = percents;
                mostVisiblePosition = position;
                mostVisibleView = view;
            }
        }
        if (mostVisiblePosition == -1 || (mostVisiblePosition == mCurrentPosition && mostVisibleView == mCurrentView)) {
            return;
        }
        if (mCurrentPosition != -1 && mCurrentPosition < mListItems.size()) {
            mCallback.deactivateCurrentItem(mListItems.get(mCurrentPosition), mCurrentView, mCurrentPosition);
        }
        mCurrentPosition = mostVisiblePosition;
        mCurrentView = mostVisibleView;
        mCallback.activateNewCurrentItem(mListItems.get(mostVisiblePosition), mostVisibleView, mostVisiblePosition);
    }

    /**
     * Picks the item as on idle, over the visible items counted from the first.
     */
    @Override
    public void onScroll(ItemsPositionGetter itemsPositionGetter, int firstVisibleItem, int visibleItemCount, int scrollState) {
        onScrollStateIdle(itemsPositionGetter, firstVisibleItem, firstVisibleItem + visibleItemCount - 1);
    }
}
