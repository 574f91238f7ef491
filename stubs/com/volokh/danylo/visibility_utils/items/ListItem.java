// Replacement for the visibility utils library: a list item that knows how much of its view shows
// and is made active when it shows the most.
package com.volokh.danylo.visibility_utils.items;

import android.view.View;

public interface ListItem {

    int getVisibilityPercents(View currentView);

    void setActive(View newActiveView, int newActiveViewPosition);

    void deactivate(View currentView, int position);
}
