// Replacement for the video player manager library: the position and view of the list item that
// plays.
package com.volokh.danylo.video_player_manager.meta;

import android.view.View;

public class CurrentItemMetaData implements MetaData {

    public final int positionOfCurrentItem;
    public final View currentItemView;

    public CurrentItemMetaData(int positionOfCurrentItem, View currentItemView) {
        this.positionOfCurrentItem = positionOfCurrentItem;
        this.currentItemView = currentItemView;
    }
}
