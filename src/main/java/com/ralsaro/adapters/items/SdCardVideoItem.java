/*
 * A video item for a file path on the device. update shows a JPEG cover stored next to the video.
 * playNewVideo hands the path to the shared VideoPlayerManager and applies the muted flag.
 * stopPlayback stops whatever that manager is playing.
 */
package com.ralsaro.adapters.items;

import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralsaro.adapters.holders.VideoViewHolder;
import com.volokh.danylo.video_player_manager.manager.VideoPlayerManager;
import com.volokh.danylo.video_player_manager.meta.MetaData;
import com.volokh.danylo.video_player_manager.ui.VideoPlayerView;

import java.io.File;

public class SdCardVideoItem extends BaseVideoItem {

    private String path;

    public SdCardVideoItem(String path, VideoPlayerManager videoPlayerManager, boolean muted) {
        super(videoPlayerManager);
        this.path = path;
        this.muted = muted;
    }

    @Override
    public void update(int position, VideoViewHolder viewHolder, VideoPlayerManager videoPlayerManager) {
        viewHolder.mCover.setVisibility(View.VISIBLE);
        // "/x/clip.mp4" becomes "/x/clip.jpg". replace changes every occurrence of ".mp4", and a
        // path without ".mp4" stays unchanged.
        String previewPath = path.replace(".mp4", ".jpg");
        // With memory and disk caching both off, the cover file is loaded again on each bind, so a
        // new image written to the same path is shown.
        Glide.with(viewHolder.itemView.getContext()).load(new File(previewPath)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(viewHolder.mCover);
    }

    @Override
    public void playNewVideo(MetaData currentItemMetaData, VideoPlayerView player, VideoPlayerManager<MetaData> videoPlayerManager) {
        videoPlayerManager.playNewVideo(currentItemMetaData, player, path);
        try {
            // Mute failures are logged and ignored, so playback has already been requested
            // regardless.
            if (muted) {
                player.muteVideo();
            } else {
                player.unMuteVideo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopPlayback(VideoPlayerManager videoPlayerManager) {
        // Stops any playback in the manager, not only this item's.
        videoPlayerManager.stopAnyPlayback();
    }

    public void setPath(String path) {
        this.path = path;
    }
}
