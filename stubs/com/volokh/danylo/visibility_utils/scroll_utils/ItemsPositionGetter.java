// Replacement for the visibility utils library: finds the view that shows a list position.
package com.volokh.danylo.visibility_utils.scroll_utils;

import android.view.View;

public interface ItemsPositionGetter {

    /**
     * Returns null for a position that has no view laid out.
     */
    View getViewAt(int position);
}
