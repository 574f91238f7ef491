package com.ralsaro.components;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.ralsaro.R;
import com.ralsaro.interfaces.ITile;
import com.ralsaro.utils.LogUtil;
import com.ralsaro.utils.VideoUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * This class provides a mechanism for decoding elementary video streams and rendering them
 * on a Surface.  The output Surface doesn't need to be connected to a SurfaceView, so this
 * can be used to play multiple videos simultaneously if multiple MoviePlayer objects are created on separate threads
 * <p>
 * It is important to stop the movie if the parent activity is paused or if the app pauses itself.
 */
public class MoviePlayer {

    private static final String TAG = MoviePlayer.class.getSimpleName();
    private static final boolean VERBOSE = false;
    private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private File mSourceFile;
    private Surface mOutputSurface;
    private int mId;
    private boolean mLoop;
    /**
     * These flags are written from other threads and read on each pass of the decode loop, hence
     * volatile.
     */
    private volatile boolean mIsStopRequested;
    private volatile boolean mIsRestartRequested;
    private volatile boolean mIsPausedRequested;
    /**
     * The paused decode loop waits on this monitor; requestResume and unlock notify it.
     */
    private final Object mStopLock = new Object();
    private int mVideoWidth;
    private int mVideoHeight;
    private ITile.Callback mTileCallback;
    FrameCallback mFrameCallback;


    /**
     * Create MoviePlayer object.
     * <p>
     *
     * @param sourceFile     The video file to play.
     * @param surface        The Surface to render onto. The dimensions should match the video dimensions.
     * @param frameCallback  Callback object, used for pre- and post-render calls.
     * @param id             means, the id of matrix if we use Player for edit suitcase,
     *                       or the id of media file if we use Player for view file
     */
    public MoviePlayer(File sourceFile, Surface surface, FrameCallback frameCallback, int id) throws IOException {

        mSourceFile = sourceFile;
        mOutputSurface = surface;
        mFrameCallback = frameCallback;
        mId = id;
        MediaExtractor extractor = null;
        try {
            // Pop the file open and pull out the video characteristics.
            extractor = new MediaExtractor();
            extractor.setDataSource(sourceFile.toString());
            int trackIndex = VideoUtils.selectTrack(extractor);
            if (trackIndex < 0) {
                // No video track: mark the player as invalid instead of throwing
                extractor.release();
                extractor = null;
                if (mTileCallback != null) {
                    mTileCallback.onError(mId, ITile.NO_FOUND);
                }
                // -1 marks the player as having no video track, and isValid checks for it. A later
                // setId with any other value makes the player look valid again.
                mId = -1;
                return;
            }
            extractor.selectTrack(trackIndex);
            MediaFormat format = extractor.getTrackFormat(trackIndex);
            mVideoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
            mVideoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);

        } finally {
            // On the no-track path the extractor was already released and nulled, so it is not
            // released twice here.
            if (extractor != null) {
                extractor.release();
            }
        }
    }

    public void setMovieCallback(ITile.Callback callback) {
        mTileCallback = callback;
    }

    /**
     * Sets the id.
     */
    public void setId(int id) {
        mId = id;
    }

    /**
     * @return true if the file contains a video track the player can use.
     */
    public boolean isValid() {
        return mId != -1;
    }

    /**
     * Returns the width, in pixels, of the video.
     */
    public int getVideoWidth() {
        return mVideoWidth;
    }

    /**
     * Returns the height, in pixels, of the video.
     */
    public int getVideoHeight() {
        return mVideoHeight;
    }

    /**
     * Sets the loop mode.  If true, playback will loop forever.
     */
    public void setLoopMode(boolean loopMode) {
        mLoop = loopMode;
    }

    /**
     * Interface that allows the parent to track what we're doing.
     */
    public interface PlayerFeedback {
        void playbackStopped();
    }

    /**
     * Requests that play stop.  This is asynchronous, so we don't interrupt the decoder by
     * calling Thread.interrupt() -- that would cause an exception to be thrown if the thread
     * was in the middle of MediaExtractor.readSampleData().
     * <p>
     * So, the isStopRequested flag is checked in each iteration.
     */
    public void requestStop() {
        // Only sets a flag; unlock wakes a paused loop so it can see the flag and return.
        mIsStopRequested = true;
        unlock();
    }

    /**
     * Requests that play loop to the beginning.  This wont stop tile thread.
     */
    public void restart() {
        // Takes effect at the top of the next loop pass and also clears pause. It does not wake a
        // loop that is already waiting.
        mIsRestartRequested = true;
    }

    /**
     * Requests that play stop until requestResume() is called.
     */
    public void requestPause() {
        mIsPausedRequested = true;
    }

    /**
     * Returns the pause state.
     *
     * @return true if pause was requested
     */
    public boolean isPaused() {
        return mIsPausedRequested;
    }

    /**
     * Resumes paused playback.
     */
    public void requestResume() {
        // The flag is cleared before notifying so the woken loop does not wait again.
        mIsPausedRequested = false;
        synchronized (mStopLock) {
            mStopLock.notify();
        }
    }

    /**
     * Decodes the video stream, sending frames to the surface.
     * <p>
     * Does not return until we get a "stop" signal.
     */
    public void play() throws IOException, IllegalStateException {

        // Checked before any extractor or codec is created, so nothing needs releasing on this
        // failure.
        if (!mSourceFile.canRead()) {
            throw new FileNotFoundException("Unable to read " + mSourceFile);
        }

        MediaExtractor extractor = null;
        MediaCodec decoder = null;
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(mSourceFile.toString());
            int trackIndex = VideoUtils.selectTrack(extractor);
            if (trackIndex < 0) {
                throw new RuntimeException("No video track found in " + mSourceFile);
            }
            extractor.selectTrack(trackIndex);
            MediaFormat format = extractor.getTrackFormat(trackIndex);


            // Create a MediaCodec decoder, and configure it with the MediaFormat from the
            // extractor.  It`s very important to use the format from the extractor because it
            // contains a copy of the CSD-0/CSD-1 codec-specific data chunks.
            String mime = format.getString(MediaFormat.KEY_MIME);
            decoder = MediaCodec.createDecoderByType(mime);
            // Decodes straight to the Surface, so output buffers are never read by this class.
            decoder.configure(format, mOutputSurface, null, 0);
            decoder.start();

            doExtract(extractor, trackIndex, decoder, mFrameCallback);
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are reported through the tile callback instead of being thrown, and play()
            // returns normally. setMovieCallback must have been called before play(), since the
            // callback is dereferenced here.
            mTileCallback.onError(mId, ITile.CANNOT_PLAY);
        } finally {
            try {
                // release everything we grabbed
                if (decoder != null) {
                    // The codec is stopped before it is released.
                    decoder.stop();
                    decoder.release();
                }
                if (extractor != null) {
                    extractor.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
                mTileCallback.onError(mId, ITile.CANNOT_PLAY);
                mTileCallback = null;
                mFrameCallback = null;
                mOutputSurface = null;
                mSourceFile = null;
                System.gc();
            }
            LogUtil.d(getClass(), "Release decoder/extractor resources " + Thread.currentThread().getId());
        }
    }

    /**
     * Work loop.  We execute here until we are told to stop.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void doExtract(MediaExtractor extractor, int trackIndex, MediaCodec decoder,
                           FrameCallback frameCallback) {
        // A 10 ms timeout on each dequeue call, so one loop pass blocks for at most about 20 ms
        // before the flags are checked again.
        final int TIMEOUT_USEC = 10000;
        int inputChunk = 0;
        long firstInputTimeNsec = -1;
        long presentationTime = 0; // presentation time of the last queued input sample
        boolean outputDone = false;
        boolean inputDone = false;
        decoder.getInputBuffers();
        while (!outputDone) {
            if (VERBOSE) {
                Log.d(TAG, "loop");
            }
            if (mIsStopRequested) {
                Log.d(TAG, "Stop requested");
                return;
            }
            // Rewinds and flushes, then clears pause and both done flags, so playback starts over
            // from the first frame.
            if (mIsRestartRequested) {
                loop(extractor, decoder, frameCallback);
                firstInputTimeNsec = -1;
                mIsRestartRequested = false;
                mIsPausedRequested = false;
                outputDone = inputDone = false;
            }
            // Waits with no timeout; only requestResume or unlock (via requestStop) wakes it. The
            // flag is checked again under the lock, so a resume or stop that clears it just
            // before the wait is not missed. The continue re-checks the flags, so a spurious
            // wakeup just waits again.
            if (mIsPausedRequested) {
                // Wait until resumed or stopped
                synchronized (mStopLock) {
                    try {
                        if (mIsPausedRequested) {
                            mStopLock.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (mIsStopRequested) {
                    return;
                }
                continue;
            }
            // Feed more data to the decoder.
            if (!inputDone) {
                int inputBufIndex = decoder.dequeueInputBuffer(TIMEOUT_USEC);
                if (inputBufIndex >= 0) {
                    if (firstInputTimeNsec == -1) {
                        firstInputTimeNsec = System.nanoTime();
                    }
                    ByteBuffer inputBuf = decoder.getInputBuffers()[inputBufIndex];
                    int chunkSize = extractor.readSampleData(inputBuf, 0);
                    // A negative size means the track has no more samples.
                    if (chunkSize < 0) {
                        // End of stream -- send empty frame with EOS flag set.
                        decoder.queueInputBuffer(inputBufIndex, 0, 0, 0L,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                        if (VERBOSE) {
                            Log.d(TAG, "sent input EOS");
                        }
                    } else {
                        if (extractor.getSampleTrackIndex() != trackIndex) {
                            Log.w(TAG, "WEIRD: got sample from track " +
                                    extractor.getSampleTrackIndex() + ", expected " + trackIndex);
                        }

                        presentationTime = extractor.getSampleTime();

                        decoder.queueInputBuffer(inputBufIndex, 0, chunkSize,
                                presentationTime, 0 /*flags*/);
                        if (VERBOSE) {
                            Log.d(TAG, "submitted sample to decoder: presentationTime=" + presentationTime);
                        }
                        inputChunk++;
                        extractor.advance();
                    }
                } else {
                    if (VERBOSE) {
                        Log.d(TAG, "input buffer not available");
                    }
                }
            }

            if (!outputDone) {
                int decoderStatus = decoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
                if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available yet
                    if (VERBOSE) {
                        Log.d(TAG, "no output from decoder available");
                    }
                } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // not important for us, since we`re using Surface
                    if (VERBOSE) {
                        Log.d(TAG, "decoder output buffers changed");
                    }
                } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat newFormat = decoder.getOutputFormat();
                    if (VERBOSE) {
                        Log.d(TAG, "decoder output format changed: " + newFormat);
                    }
                } else if (decoderStatus < 0) {
                    throw new RuntimeException(
                            "unexpected result from decoder.dequeueOutputBuffer: " +
                                    decoderStatus);
                } else { // decoderStatus >= 0
                    if (firstInputTimeNsec != 0) {
                        // Log the delay from the first buffer of input to the first buffer
                        // of output.
                        long nowNsec = System.nanoTime();
                        Log.d(TAG, "startup lag " + ((nowNsec - firstInputTimeNsec) / 1000000.0) + " ms");
                        firstInputTimeNsec = 0;
                    }
                    boolean doLoop = false;
                    boolean endOfStream = false;
                    if (VERBOSE) {
                        Log.d(TAG, "surface decoder given buffer " + decoderStatus +
                                " (size=" + mBufferInfo.size + ")");
                    }
                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        if (VERBOSE) {
                            Log.d(TAG, "output EOS");
                        }
                        if (mLoop) {
                            doLoop = true;
                        } else {
                            endOfStream = true;
                        }
                    }

                    // Zero-size buffers, such as a bare end-of-stream marker, are released without
                    // being drawn.
                    boolean doRender = (mBufferInfo.size != 0);
                    // As soon as we call releaseOutputBuffer, the buffer will be forwarded
                    // to SurfaceTexture to convert to a texture.  The API doesn't guarantee
                    // that the texture will be available before the call returns, so we
                    // need to wait for the onFrameAvailable callback to fire.
                    if (doRender && frameCallback != null) {
                        frameCallback.preRender(mBufferInfo.presentationTimeUs);
                    }
                    // Passing true sends the frame to the Surface; passing false drops it.
                    decoder.releaseOutputBuffer(decoderStatus, doRender);
                    if (doRender && frameCallback != null) {
                        frameCallback.postRender();
                    }
                    // Both cases rewind. Without looping, the player then pauses at the start
                    // (below), so a later resume plays from the beginning.
                    if (doLoop || endOfStream) {
                        // loop() always returns false, so input feeding starts again after the
                        // rewind.
                        inputDone = loop(extractor, decoder, frameCallback);
                        firstInputTimeNsec = -1;
                    }
                    if (endOfStream) {
                        // Rewound to the start; pause until resumed or restarted
                        mIsPausedRequested = true;
                        LogUtil.d(getClass(), "End of video stream: " + Thread.currentThread().getId());
                    }
                }
            }
        }
    }

    /**
     * Synchronized on this object, while the waiting loop uses mStopLock; only the inner block
     * pairs with that wait.
     */
    public synchronized void unlock() {
        mIsPausedRequested = false;
        synchronized (mStopLock) {
            mStopLock.notify();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean loop(MediaExtractor extractor, MediaCodec decoder, FrameCallback frameCallback) {
        Log.d(TAG, "Reached EOS, looping");
        boolean inputDone = false;
        // Seeks to a sync frame near 0 so the decoder restarts from a key frame.
        extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC); //or SEEK_TO_PREVIOUS_SYNC,SEEK_TO_CLOSEST_SYNC, SEEK_TO_NEXT_SYNC
        try {
            // Flush drops buffers queued before the seek; a failure here is only logged.
            decoder.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        frameCallback.loopReset();
        return inputDone;
    }

    /**
     * Callback invoked when rendering video frames.  The MoviePlayer client must
     * provide one of these.
     */
    public interface FrameCallback {
        /**
         * Called immediately before the frame is rendered.
         *
         * @param presentationTimeUsec The desired presentation time, in microseconds.
         */
        void preRender(long presentationTimeUsec);

        /**
         * Called immediately after the frame render call returns.  The frame may not have
         * actually been rendered yet.
         */
        void postRender();

        /**
         * Called after the movie has been rewound to its start.  This allows the
         * callback to adjust its expectations of the next presentation time stamp.
         */
        void loopReset();
    }
}
