// Replacement for the video player manager library: plays one clip at a time; starting a clip
// stops the one that played before. Call it on the main thread.
package com.volokh.danylo.video_player_manager.manager;

import com.volokh.danylo.video_player_manager.meta.MetaData;
import com.volokh.danylo.video_player_manager.ui.VideoPlayerView;

public class SingleVideoPlayerManager implements VideoPlayerManager<MetaData> {

    private final PlayerItemChangeListener mPlayerItemChangeListener;
    private VideoPlayerView mCurrentPlayer;

    public SingleVideoPlayerManager(PlayerItemChangeListener playerItemChangeListener) {
        mPlayerItemChangeListener = playerItemChangeListener;
    }

    @Override
    public void playNewVideo(MetaData currentItemMetaData, VideoPlayerView videoPlayerView, String videoPath) {
        resetMediaPlayer();
        mCurrentPlayer = videoPlayerView;
        videoPlayerView.play(videoPath);
        mPlayerItemChangeListener.onPlayerItemChanged(currentItemMetaData);
    }

    @Override
    public void stopAnyPlayback() {
        if (mCurrentPlayer != null) {
            mCurrentPlayer.stop();
        }
    }

    @Override
    public void resetMediaPlayer() {
        if (mCurrentPlayer != null) {
            mCurrentPlayer.stop();
            mCurrentPlayer.reset();
            mCurrentPlayer = null;
        }
    }
}
