// Replacement for the video player manager library: the states a VideoPlayerView reports and the
// listener it calls on the main thread.
package com.volokh.danylo.video_player_manager.ui;

public final class MediaPlayerWrapper {

    private MediaPlayerWrapper() {
    }

    public enum State {
        IDLE,
        PREPARING,
        PREPARED,
        STARTED,
        PLAYBACK_COMPLETED,
        STOPPED,
        ERROR
    }

    public interface MainThreadMediaPlayerListener {
        void onVideoSizeChangedMainThread(int width, int height);

        void onVideoPreparedMainThread();

        void onVideoCompletionMainThread();

        void onErrorMainThread(int what, int extra);

        void onBufferingUpdateMainThread(int percent);

        void onVideoStoppedMainThread();
    }
}
