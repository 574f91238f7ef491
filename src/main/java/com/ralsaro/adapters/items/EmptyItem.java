/*
 * No-op implementation of both VideoItem from the player manager and ListItem from the visibility
 * utilities. It serves as the base for playable items and can stand for rows without video. Every
 * callback does nothing, and getVisibilityPercents reports 0 percent visible.
 */
package com.ralsaro.adapters.items;

import android.view.View;

import com.ralsaro.adapters.holders.VideoViewHolder;
import com.volokh.danylo.video_player_manager.manager.VideoItem;
import com.volokh.danylo.video_player_manager.manager.VideoPlayerManager;
import com.volokh.danylo.video_player_manager.meta.MetaData;
import com.volokh.danylo.video_player_manager.ui.VideoPlayerView;
import com.volokh.danylo.visibility_utils.items.ListItem;

public class EmptyItem implements VideoItem, ListItem {
    @Override
    public void playNewVideo(MetaData currentItemMetaData, VideoPlayerView player, VideoPlayerManager<MetaData> videoPlayerManager) {

    }

    @Override
    public void stopPlayback(VideoPlayerManager videoPlayerManager) {

    }

    @Override
    public int getVisibilityPercents(View currentView) {
        return 0;
    }

    @Override
    public void setActive(View newActiveView, int newActiveViewPosition) {

    }

    @Override
    public void deactivate(View currentView, int position) {

    }

    /**
     * init and update are hooks for subclasses: BaseVideoItem overrides init and SdCardVideoItem
     * overrides update.
     */
    public void init(VideoViewHolder holder) {

    }

    public void update(int position, VideoViewHolder viewHolder, VideoPlayerManager videoPlayerManager) {

    }
}
