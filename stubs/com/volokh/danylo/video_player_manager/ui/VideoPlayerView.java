// Replacement for the video player manager library: a TextureView that plays a video file with
// android.media.MediaPlayer. The player is made on the main thread, so the listeners are called
// there; reset may come from any thread.
package com.volokh.danylo.video_player_manager.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayerView extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnVideoSizeChangedListener {

    private final List<MediaPlayerWrapper.MainThreadMediaPlayerListener> mListeners = new ArrayList<MediaPlayerWrapper.MainThreadMediaPlayerListener>();
    private MediaPlayer mMediaPlayer;
    private MediaPlayerWrapper.State mState = MediaPlayerWrapper.State.IDLE;
    private Surface mSurface;

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public synchronized void addMediaPlayerListener(MediaPlayerWrapper.MainThreadMediaPlayerListener listener) {
        mListeners.add(listener);
    }

    public synchronized MediaPlayerWrapper.State getCurrentState() {
        return mState;
    }

    /**
     * Opens the file and starts it once it is prepared; a file that can't be opened is reported
     * to the listeners as an error.
     */
    public synchronized void play(String videoPath) {
        // play builds the player, sets its source and begins preparing in one call on the caller's
        // thread; in the library these are separate steps that its manager queues on a background
        // thread.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
        mMediaPlayer.setSurface(mSurface);
        try {
            mMediaPlayer.setDataSource(videoPath);
            mState = MediaPlayerWrapper.State.PREPARING;
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    public synchronized void start() {
        mMediaPlayer.start();
        mState = MediaPlayerWrapper.State.STARTED;
    }

    /**
     * Stops a clip that is preparing or playing and tells the listeners; a clip still preparing
     * then doesn't start.
     */
    public synchronized void stop() {
        if (mState == MediaPlayerWrapper.State.PREPARED || mState == MediaPlayerWrapper.State.STARTED
                || mState == MediaPlayerWrapper.State.PLAYBACK_COMPLETED) {
            mMediaPlayer.stop();
        } else if (mState != MediaPlayerWrapper.State.PREPARING) {
            return;
        }
        mState = MediaPlayerWrapper.State.STOPPED;
        for (MediaPlayerWrapper.MainThreadMediaPlayerListener listener : mListeners) {
            listener.onVideoStoppedMainThread();
        }
    }

    /**
     * Releases the media player; the next play makes a new one.
     */
    public synchronized void reset() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mState = MediaPlayerWrapper.State.IDLE;
    }

    public synchronized void muteVideo() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(0, 0);
        }
    }

    public synchronized void unMuteVideo() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(1, 1);
        }
    }

    @Override
    public synchronized void onPrepared(MediaPlayer mp) {
        if (mp != mMediaPlayer || mState != MediaPlayerWrapper.State.PREPARING) {
            return;
        }
        mState = MediaPlayerWrapper.State.PREPARED;
        for (MediaPlayerWrapper.MainThreadMediaPlayerListener listener : mListeners) {
            listener.onVideoPreparedMainThread();
        }
        if (mState == MediaPlayerWrapper.State.PREPARED) {
            start();
        }
    }

    @Override
    public synchronized void onCompletion(MediaPlayer mp) {
        if (mp != mMediaPlayer) {
            return;
        }
        mState = MediaPlayerWrapper.State.PLAYBACK_COMPLETED;
        for (MediaPlayerWrapper.MainThreadMediaPlayerListener listener : mListeners) {
            listener.onVideoCompletionMainThread();
        }
    }

    @Override
    public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp == mMediaPlayer) {
            mState = MediaPlayerWrapper.State.ERROR;
            for (MediaPlayerWrapper.MainThreadMediaPlayerListener listener : mListeners) {
                listener.onErrorMainThread(what, extra);
            }
        }
        return true;
    }

    @Override
    public synchronized void onBufferingUpdate(MediaPlayer mp, int percent) {
        for (MediaPlayerWrapper.MainThreadMediaPlayerListener listener : mListeners) {
            listener.onBufferingUpdateMainThread(percent);
        }
    }

    @Override
    public synchronized void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        for (MediaPlayerWrapper.MainThreadMediaPlayerListener listener : mListeners) {
            listener.onVideoSizeChangedMainThread(width, height);
        }
    }

    @Override
    public synchronized void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(mSurface);
        }
    }

    @Override
    public synchronized boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(null);
        }
        mSurface.release();
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
