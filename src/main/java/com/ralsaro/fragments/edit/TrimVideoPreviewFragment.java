/*
 * Plays a muted video in a loop of one tile length, starting from a chosen position, as a trim
 * preview. newInstance stores the path, and onCreateView hands it to the bound TextureVideoView
 * and makes the inner VideoHolder its prepared and error listener. Each play seeks to mPosition;
 * when the seek completes, the video starts and a delayed callback on mHandler replays it after
 * clipLength milliseconds, which makes the loop. onSeekTo moves the start point, and the lifecycle
 * methods resume, pause and stop the loop.
 */
package com.ralsaro.fragments.edit;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.Bind;

import com.ralsaro.R;
import com.ralsaro.fragments.BaseFragment;
import com.ralsaro.receivers.TrimPreviewBroadcastReceiver;
import com.ralsaro.utils.LogUtil;
import com.ralsaro.utils.VideoUtils;
import com.sprylab.android.widget.TextureVideoView;

import icepick.State;

public class TrimVideoPreviewFragment extends BaseFragment implements TrimPreviewBroadcastReceiver.ITrimPreview {

    public static final String TAG = "trim_video_preview";

    /**
     * Static and shared: true between onResume and onPause.
     */
    public static boolean sVisible = false;

    private VideoHolder mVideoHolder;

    @Bind(R.id.video_view)
    TextureVideoView mVideoView;

    /**
     * The Icepick injector saves and restores these two fields, so the path and start position
     * survive when the fragment is recreated.
     */
    @State String mVideoPath;
    @State int mPosition;

    @Override
    protected void init() {
        mFragmentModel.layout = R.layout.f_trim_video_preview;
        mFragmentModel.receivers.put(new TrimPreviewBroadcastReceiver(this), TrimPreviewBroadcastReceiver.getDefaultFilter());
    }

    public static TrimVideoPreviewFragment newInstance(String videoPath) {
        TrimVideoPreviewFragment fragment = new TrimVideoPreviewFragment();
        fragment.mVideoPath = videoPath;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Created before the listeners are set, because the next lines register it.
        mVideoHolder = new VideoHolder();

        // mVideoView must already be bound here, by super.onCreateView, or this throws
        // a NullPointerException.
        mVideoView.setVideoPath(mVideoPath);
        mVideoView.setOnErrorListener(mVideoHolder);
        mVideoView.setOnPreparedListener(mVideoHolder);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onResume() {
        super.onResume();
        sVisible = true;
        // Only seeks if the player is already prepared; otherwise playback starts later from
        // onPrepared.
        mVideoHolder.play();
        LogUtil.d(getClass(), "Play event");
    }

    @Override
    public void onPause() {
        super.onPause();
        sVisible = false;
        LogUtil.d(getClass(), "Pause event");
        mVideoHolder.pause();
    }

    @Override
    public void onDestroyView() {
        // Stops playback before the base class tears the view down.
        mVideoHolder.stop();
        super.onDestroyView();
        LogUtil.d(getClass(), "Release event");
    }

    @Override
    public void onSeekTo(int position) {
        // Seek requests that arrive while the fragment is not visible are ignored.
        if (isVisible()) {
            LogUtil.d(getClass(), "Seek event");
            final int maxStartTime = (int) (mVideoView.getDuration() - VideoUtils.TILE_DURATION);
            // Clamps the start so that a full tile fits before the end: with a 10000 ms video and
            // a 3000 ms tile, a request for 8000 becomes 7000, while 5000 stays 5000.
            int trimTimeStart = (position + VideoUtils.TILE_DURATION > mVideoView.getDuration()) ? maxStartTime : position;
            mPosition = trimTimeStart;
            LogUtil.d(getClass(), "Trim time start prepared: " + trimTimeStart);
            mVideoHolder.play();
        }
    }

    /**
     * Class to hold logic over media player and render view.
     */
    private class VideoHolder implements MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
        private MediaPlayer mMediaPlayer;
        /**
         * The delay before each loop restart, one tile long.
         */
        private long clipLength = VideoUtils.TILE_DURATION;
        /**
         * False while play runs, so a loop callback that fires during it does nothing.
         */
        private boolean mReady = true;
        Runnable mLoopCallback = new Runnable() {
            @Override
            public void run() {
                if (isVisible() && mReady) {
                    play();
                }
            }
        };
        /**
         * Starts true, so the first onPrepared begins playback without waiting for onResume.
         */
        private boolean mWaitingForPrepare = true;

        /**
         * Plays media from set calculated trim start position;
         */
        public synchronized void play() {
            mReady = false;
            if (mMediaPlayer != null) {
                // Removes any pending restart, so only one loop callback is ever queued.
                mHandler.removeCallbacks(mLoopCallback);
                seekTo(mPosition);
            }
            mReady = true;
        }

        /**
         * Seeks to start position
         */
        public synchronized void seekTo(final int position) {
            if (mMediaPlayer != null) {
                mVideoView.seekTo(position);
            } else {
                // Not prepared yet: the flag makes onPrepared call play once the player is ready.
                mWaitingForPrepare = true;
            }
        }

        /**
         * Threadsafe stop of playback.
         */
        public synchronized void stop() {
            if (mMediaPlayer != null) {
                mVideoView.stopPlayback();
            }
        }

        public synchronized void pause() {
            if (mMediaPlayer != null) {
                mHandler.removeCallbacks(mLoopCallback);
                // mPosition keeps the trim start, so onResume's play restarts the loop from there.
                mVideoView.pause();
            }
        }


        @Override
        public void onPrepared(MediaPlayer mp) {
            // Mutes the preview.
            mp.setVolume(0,0);
            mp.setOnSeekCompleteListener(this);
            // A non-null player means the video is prepared; every other holder method checks for
            // this before touching playback.
            mMediaPlayer = mp;
            if (mWaitingForPrepare) {
                mWaitingForPrepare = false;
                play();
            }
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            mVideoView.start();
            // Queues the next restart one clip length after playback begins, which closes the
            // loop.
            mHandler.postDelayed(mLoopCallback, clipLength);
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Shows a long toast saying the video cannot be edited; returning false leaves the
            // error unhandled by this listener.
            Toast.makeText(aq().getContext(), R.string.error_video_cannot_be_edited, Toast.LENGTH_LONG).show();
            return false;
        }
    }
}
