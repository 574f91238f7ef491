// Replacement for the video player manager library: plays the clips of a list in its players.
package com.volokh.danylo.video_player_manager.manager;

import com.volokh.danylo.video_player_manager.meta.MetaData;
import com.volokh.danylo.video_player_manager.ui.VideoPlayerView;

public interface VideoPlayerManager<T extends MetaData> {

    void playNewVideo(T currentItemMetaData, VideoPlayerView videoPlayerView, String videoPath);

    void stopAnyPlayback();

    void resetMediaPlayer();
}
