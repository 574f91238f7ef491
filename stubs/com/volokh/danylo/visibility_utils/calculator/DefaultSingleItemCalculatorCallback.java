// Replacement for the visibility utils library: activates and deactivates the items that the
// calculator picks.
package com.volokh.danylo.visibility_utils.calculator;

import android.view.View;

import com.volokh.danylo.visibility_utils.items.ListItem;

public class DefaultSingleItemCalculatorCallback {

    public void activateNewCurrentItem(ListItem newListItem, View newView, int newViewPosition) {
        newListItem.setActive(newView, newViewPosition);
    }

    public void deactivateCurrentItem(ListItem listItemToDeactivate, View view, int position) {
        listItemToDeactivate.deactivate(view, position);
    }
}
