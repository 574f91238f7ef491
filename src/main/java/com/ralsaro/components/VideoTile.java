/*
 * Plays a video file into a TextureView's surface on a low-priority background thread and runs a
 * fade effect on the view's parent, as one tile that callers drive through ITile. The constructor
 * picks the effect and registers the tile as the surface listener. When a surface texture arrives,
 * or a saved one is reused on re-prepare, prepareThread wraps it in a Surface, builds an unstarted
 * PlayMovieThread, marks the tile READY and reports onPrepared. play() starts that thread the
 * first time, and on later calls asks the live player to resume or restart. pause() and stop()
 * reach the player only once the thread's run has created it.
 */
package com.ralsaro.components;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.ralsaro.interfaces.ITile;
import com.ralsaro.model.EffectType;
import com.ralsaro.utils.LogUtil;

import java.io.File;
import java.io.IOException;

/**
 * Playback video on Preview/Editor screens.
 */
public class VideoTile implements  TextureView.SurfaceTextureListener, ITile {
    private static final String TAG = VideoTile.class.getSimpleName();
    private PlayMovieThread mPlayThread;
    private String mVideoPath;
    private TextureView mTextureView;
    private SpeedControlCallback mCallback;
    private TileState mState = TileState.IDLE;
    private int mId = -1;
    private boolean mStopped = false;
    private Handler mHandler = new Handler();
    private boolean mDestroySurface = false;
    private ITile.Callback mTileCallback;
    /**
     * Effect bound to the TextureView's parent, so the whole tile container fades, not just the
     * video surface.
     */
    private Effect mEffect;
    /**
     * First texture delivered to this tile, kept so preparePreview can rebuild the thread without
     * waiting for a new callback; cleared by stopPlayback and on destroy.
     */
    private SurfaceTexture mSavedSurfaceTexture;

    public VideoTile(final TextureView textureView, ITile.Callback callback, TileResourceInfo info) {
        // Stays PREPAIR until prepareThread switches it to READY.
        mState = TileState.PREPAIR;
        mCallback = new SpeedControlCallback();
        mVideoPath = info.getPreviewInfo().getSource().getPath();
        mTileCallback = callback;
        // Video sources get FadeInOut and all others FadeInOutScale; the next line records the
        // matching EffectType on the preview info so both stay in step.
        mEffect = info.getSourceInfo().isVideo() ? new FadeInOut((View) textureView.getParent()) :
                new FadeInOutScale((View) textureView.getParent());
        info.getPreviewInfo().setEffect(info.getSourceInfo().isVideo() ? EffectType.FADE_IN_OUT : EffectType.FADE_IN_OUT_SCALE);

        preparePreview(textureView);
    }

    public void preparePreview(TextureView textureView) {
        mTextureView = textureView;
        mTextureView.setSurfaceTextureListener(this);
        LogUtil.d(getClass(), "Surface texture available: "+ textureView.getSurfaceTexture());

        // With a texture saved from an earlier preparation, the running effect is stopped and a
        // new thread is built at once on that texture.
        if (mSavedSurfaceTexture != null) {
            Log.d(TAG, "using saved st=" +mSavedSurfaceTexture);
            mEffect.stop();
            prepareThread(mSavedSurfaceTexture);
        }
    }

    public void updateResources(TileResourceInfo info) {
        mVideoPath = info.getPreviewInfo().getSource().getPath();
        // Reuses the current effect's view; the new path takes effect only at the next
        // prepareThread, since an existing thread keeps its own file.
        mEffect = info.getSourceInfo().isVideo() ? new FadeInOut(mEffect.mView) : new FadeInOutScale(mEffect.mView);
    }
    /**
     * Request for stop playback.
     */
    public void stopPlayback() {
        Log.d(TAG, "stopPlayback");
        if (mPlayThread != null) {
            mPlayThread.requestStop();
        }
        // Dropping the saved texture lets the next onSurfaceTextureAvailable prepare a new thread.
        mSavedSurfaceTexture = null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
        LogUtil.d(getClass(), "onSurfaceTextureAvailable size=" + width + "x" + height + ", st=" + st);

        // Only the first texture is taken; later availability callbacks are ignored while one is
        // saved.
        if(mSavedSurfaceTexture == null) {
            mSavedSurfaceTexture = st;
            prepareThread(st);
        }
    }

    private void prepareThread(SurfaceTexture st) {
        File inputFile = new File(mVideoPath);
        // Each thread gets its own SpeedControlCallback.
        mCallback = new SpeedControlCallback();

        // The thread is created but not started; play() starts it. A new thread is needed for each
        // preparation because a Java Thread can be started only once.
        mPlayThread = new PlayMovieThread(inputFile, new Surface(st), mCallback);
        mState = TileState.READY;
        // Reports mId, which is -1 unless setId was called first.
        mTileCallback.onPrepared(mId);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
        LogUtil.d(getClass(), "onSurfaceTextureSizeChanged size=" + width + "x" + height + ", st=" + st);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
        LogUtil.d(getClass(), "onSurfaceTextureDestroyed st=" + st);

        st.release();
        // Clearing the saved texture means the next available texture triggers a fresh
        // prepareThread.
        mSavedSurfaceTexture = null;
        return mSavedSurfaceTexture == null;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture st) {

    }

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public void play() {

        if (mPlayThread != null) {

            // NEW means never started, so start it. A live thread gets requestPlay instead. A
            // thread whose run has ended matches neither branch, so only the effect starts.
            if (mPlayThread.getState().equals(Thread.State.NEW)) {
                LogUtil.d(getClass(), "Start new tile thread");
                mPlayThread.start();
            } else if (mPlayThread.isAlive()) {
                LogUtil.d(getClass(), "Resume/restart tile thread");
                mPlayThread.requestPlay();
            }
        }
        // Posted so the effect runs on the view's UI thread whatever thread calls play().
        mTextureView.post(new Runnable() {
            @Override
            public void run() {
                mEffect.start();
            }
        });
    }

    @Override
    public void pause() {
        if (mPlayThread != null) {
            mPlayThread.requestPause();
        }
    }

    @Override
    public void stop() {

        if (mPlayThread != null) {
            mPlayThread.requestStop();
        }

        // The effect is stopped even when no thread was ever prepared.
        mEffect.stop();
    }

    public void stop(boolean destroySurface) {
        // Same as stop() but records the flag; run's finally resets it to false.
        mDestroySurface = destroySurface;
        if (mPlayThread != null) {
            mPlayThread.requestStop();
        }

        mEffect.stop();
    }

    @Override
    public void release() {

        if (mPlayThread != null) {
            // Releases only the Surface; stopping the player is done separately through stop().
            mPlayThread.release();
        }
    }

    /**
     * Represents video play process as thread. Helps to prevent UI issues.
     */
    private class PlayMovieThread extends Thread {
        private File mFile;
        private SpeedControlCallback mCallback;
        private Surface mSurface;
        /**
         * volatile because run assigns it on this thread while the request methods read it from
         * the caller's thread; each reader copies it to a local so the finally block nulling it
         * cannot strike between check and use.
         */
        private volatile MoviePlayer mMoviePlayer;

        public PlayMovieThread(File file, Surface surface, SpeedControlCallback callback) {
            mFile = file;
            mSurface = surface;
            mCallback = callback;
            setPriority(Thread.MIN_PRIORITY);
        }

        public void requestStop() {
            MoviePlayer player = mMoviePlayer;
            if (player != null) {
                player.requestStop();
            }
        }

        public void requestPause() {
            MoviePlayer player = mMoviePlayer;
            if (player != null) {
                player.requestPause();
            }
        }

        @Override
        public void run() {

            try {
                // The player exists only while run is executing, so requests made before this line
                // or after the finally block do nothing.
                mMoviePlayer = new MoviePlayer(mFile, mSurface, mCallback, mId);

                mMoviePlayer.setMovieCallback(mTileCallback);
                mMoviePlayer.setLoopMode(false);
                mMoviePlayer.play();

            } catch (IOException ioe) {
                Log.e(TAG, "movie playback failed", ioe);
            } catch (IllegalStateException ise) {
                // For example if there is no device to decode current video this exception is thrown.
                Log.e(TAG, "movie playback failed", ise);
            } finally {
                // Runs on success and on failure alike, resetting shared flags and nulling the
                // player so later requests become no-ops.
                mStopped = true;
                mDestroySurface = false;
                mMoviePlayer = null;
                mCallback = null;
                Log.d(TAG, "PlayMovieThread stopping");
            }
        }

        public void release() {
            mFile = null;
            mSurface.release();
            LogUtil.d(getClass(), "Movie player release: "+ mId);
        }

        public void requestPlay() {
            MoviePlayer player = mMoviePlayer;
            if (player != null) {

                // A paused player resumes from where it was; otherwise playback restarts from the
                // beginning.
                if (player.isPaused()) {
                    player.requestResume();
                } else {
                    player.restart();
                }
            }
        }

    }

    public void setId(int id) {
        // The id is read when onPrepared is sent and when run builds the player, so set it before
        // those happen.
        mId = id;
    }
}
