/*
 * Plays the current edit audio from storage through one MediaPlayer, starting at a crop start time
 * and stopping its progress reports at a crop end time. After newInstance, getInstance returns
 * that object; each later newInstance replaces it. initPlayer builds and starts a player, then
 * posts mTimer on the given Handler. mTimer reports the position, relative to the start, every 100
 * ms until the end time is reached or playback is flagged off. seek and the seek-complete callback
 * restart playback from the start. The mute flag is static, so it outlives any one instance.
 */
package com.ralsaro.utils;

import android.media.MediaPlayer;
import android.os.Handler;

import com.ralsaro.components.InternalStorage;
import com.ralsaro.fragments.edit.AudioEditFragment;

import java.io.FileInputStream;
import java.io.IOException;

public class AudioPlaybackManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener {

    /**
     * Null until newInstance is first called.
     */
    private static AudioPlaybackManager sInstance;

    private InternalStorage mStorage;
    private Handler mHandler;
    private MediaPlayer mPlayer;
    private IDrawTimeListener mTimeListener;

    private boolean isPlaying = false;
    private boolean waveFormControl = false;
    private int currentTime = 0;
    private int startTime = 0;
    /**
     * Evaluated with startTime still 0, but the constructor overwrites it from storage.
     */
    private int endTime = startTime + VideoUtils.CLIP_DURATION;
    /**
     * -1 means unknown; it is filled once from the first started player and is not reset by
     * releasePlayer.
     */
    private int trackDuration = -1;

    private static boolean isMute = false;

    private AudioPlaybackManager(InternalStorage storage, Handler handler) {
        mStorage = storage;
        mHandler = handler;
        // The crop window is read only here; later storage changes reach the player only through
        // the setters or a new instance.
        startTime = storage.getCurrentEditAudioCropStart();
        endTime = storage.getCurrentEditAudioCropEnd();
    }

    public static void newInstance(InternalStorage mStorage, Handler handler) {
        sInstance = new AudioPlaybackManager(mStorage, handler);
    }

    public static AudioPlaybackManager getInstance() {
        return sInstance;
    }

    /**
     * Receives the current playback time to draw
     */
    public static interface IDrawTimeListener {
        void onTimeChanged(int currentTime);
    }

    public boolean isPlayerMute() {
        return isMute;
    }

    /**
     * Link object to draw current time
     *
     * @param mTimeListener IDrawTimeListener
     */
    public void setDrawTimeListener(IDrawTimeListener mTimeListener) {
        this.mTimeListener = mTimeListener;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public int getCurrentTime() {
        return currentTime;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getTrackDuration() {
        return trackDuration;
    }

    /**
     * Set controller ability to listen waveform touch performed by user
     *
     * @param isUnderControl
     */
    public void setWaveFormControl(boolean isUnderControl) {
        this.waveFormControl = isUnderControl;
    }

    /**
     * @return the waveformControl
     */
    public boolean isWaveFormControl() {
        return waveFormControl;
    }

    /**
     * @return true if an audio is set and its waveform is ready
     */
    public boolean isPlayable() {

        boolean playable = true;

        // All three must hold: storage exists, it has a current audio, and the waveform flag of
        // AudioEditFragment is set.
        if (null == mStorage || null == mStorage.getCurrentEditAudio()
                || !AudioEditFragment.waveformIsReady) {
            playable = false;
        }

        return playable;

    }

    /**
     * Initiate Player and bind data source and start playing music
     */
    public void initPlayer() {

        // && binds tighter than ||, so this returns when a player is already playing or when there
        // is no audio at all.
        if (mPlayer != null && mPlayer.isPlaying()
                || mStorage.getCurrentEditAudio() == null) {
            return;
        }
        // A paused player is released before the new one replaces it.
        releasePlayer();
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnSeekCompleteListener(this);
        try {
            // An IOException is only logged and the code goes on to prepare; an
            // IllegalStateException returns before any playback starts.
            FileInputStream fis = new FileInputStream(
                    mStorage.getCurrentEditAudio());
            mPlayer.setDataSource(fis.getFD());
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            return;
        }

        try {
            // These are set before prepare because mTimer keeps reposting only while isPlaying is
            // true.
            currentTime = startTime;
            isPlaying = true;
            mPlayer.prepare();
            // The seek completes later, and onSeekComplete then calls start again and posts mTimer
            // again.
            mPlayer.seekTo(startTime);
            // Both channels get the same value: 0 when muted, 1 otherwise.
            mPlayer.setVolume(isMute ? 0 : 1, !isMute ? 1 : 0);
            mPlayer.start();
            if (trackDuration < 0) {
                trackDuration = mPlayer.getDuration();
            }
            mHandler.post(mTimer);
            LogUtil.d(getClass(), "PLAYER. duration: " + mPlayer.getDuration());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Jumps back to the crop start; onSeekComplete restarts playback from there.
     */
    public void seek() {
        if (null != mPlayer) {
            mPlayer.seekTo(startTime);
        }
    }

    /**
     * Pause player for everything
     */
    public void pausePlayer() {
        // The timer is removed first so no tick runs after the pause; the player is kept, so a
        // later initPlayer releases and rebuilds it.
        if (null != mHandler) {
            mHandler.removeCallbacks(mTimer);
        }
        try {
            if (mPlayer != null) {
                mPlayer.pause();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        isPlaying = false;
        currentTime = 0;
    }

    /**
     * Release Player
     */
    public void releasePlayer() {
        // With no player this returns early, so pending timer callbacks are not removed in that
        // case.
        if (mPlayer == null) {
            return;
        }
        try {
            mPlayer.reset();
            mPlayer.release();
        } catch (NullPointerException | IllegalStateException e) {
            e.printStackTrace();
        }
        mPlayer = null;
        isPlaying = false;
        currentTime = 0;
        if (null != mHandler) {
            mHandler.removeCallbacks(mTimer);
        }
    }

    public void setMute(boolean isMute) {
        // Stored statically and applied at once to a live player; players built later read it in
        // initPlayer and onSeekComplete.
        AudioPlaybackManager.isMute = isMute;
        if (null != mPlayer) {
            mPlayer.setVolume(AudioPlaybackManager.isMute ? 0 : 1, !AudioPlaybackManager.isMute ? 1 : 0);
        }
    }

    /**
     * Stop Drawing from played Audio
     */
    public void stopDrawing() {
        // Stops the progress timer and clears the flag without pausing the audio itself.
        if (isPlaying) {
            if (null != mHandler) {
                mHandler.removeCallbacks(mTimer);
            }
            isPlaying = false;
        }
    }

    public void restartPlayer() {
        releasePlayer();
        initPlayer();
    }

    /**
     * Delay for accurate Thumb and progress current time
     */
    private Runnable mTimer = new Runnable() {

        @Override
        public void run() {
            try {
                // If reading the position fails, the previous currentTime is reported again.
                currentTime = mPlayer.getCurrentPosition();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (mTimeListener != null) {
                // Reported relative to the crop start, e.g. position 12500 with start 10000 gives
                // 2500.
                mTimeListener.onTimeChanged(currentTime - startTime);
            }
            // For example, with endTime 25000 the first tick that reads 25000 or more does not
            // repost.
            if (currentTime < endTime && isPlaying) {
                mHandler.postDelayed(mTimer, 100);
            }
        }
    };

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only the flag is cleared; the timer stops on its next tick.
        isPlaying = false;

    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

        if (null != mPlayer) {

            try {
                // Volume is reapplied before restarting so a mute change made meanwhile takes
                // effect.
                mPlayer.setVolume(isMute ? 0 : 1, !isMute ? 1 : 0);
                mPlayer.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch(NullPointerException npe ) {
                npe.printStackTrace();
                // On a null player the timer is not posted and the state is left as it was.
                return;
            }
            currentTime = startTime;
            isPlaying = true;
            mHandler.post(mTimer);
        }
    }

}
