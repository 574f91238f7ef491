/*
 * startTranscode makes the output file and calls create on a new thread, so join should come first
 * for progress to reach the dialog. create feeds the renderer's frames to queueFrame one by one,
 * reading the renderer's static sProgress after each frame. stopTranscode only sets a flag the
 * loop checks between frames; the stream is still closed and the encoder released, and a stopped
 * run reports failure.
 */
package com.ralsaro.utils.inde;

import android.content.Context;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;

import com.ralsaro.components.Constants;
import com.ralsaro.components.RenderProgressHolder;
import com.ralsaro.components.render.ClipFrameRenderer;
import com.ralsaro.utils.GeneratedMovie;
import com.ralsaro.utils.LogUtil;
import com.ralsaro.utils.VideoUtils;

import java.io.File;

/**
 * Renders a project's clip on its own thread: each frame of ClipFrameRenderer is converted to
 * YUV and encoded as H.264 into PROJECT_DIR/render_ralsaro_&lt;id&gt;.mp4. Progress goes to the
 * joined RenderProgressHolder on the main thread; the callback gets exactly one of onSuccess or
 * onFailure.
 */
public class ClipTranscoder extends GeneratedMovie {
    /**
     * 6000000 bits per second for the encoder.
     */
    private static final int BIT_RATE = 6000000;

    private Context mContext;
    private String mProjectId;
    private VideoTranscoder.Callback mCallback;
    private boolean mWatermarkRemoved;
    private RenderProgressHolder mProgressHolder;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because stopTranscode writes it from another thread while the render thread reads
     * it between frames.
     */
    private volatile boolean mStopped;

    public ClipTranscoder(Context context, String projectId, VideoTranscoder.Callback callback,
                          boolean watermarkRemoved) {
        mContext = context;
        mProjectId = projectId;
        mCallback = callback;
        mWatermarkRemoved = watermarkRemoved;
        // The output is square, MAX_VIDEO_QUALITY pixels on each side.
        mWidth = VideoUtils.MAX_VIDEO_QUALITY;
        mHeight = VideoUtils.MAX_VIDEO_QUALITY;
        // CLIP_DURATION is in milliseconds; the field holds whole seconds.
        mDurationSec = VideoUtils.CLIP_DURATION / 1000;
    }

    /**
     * Hands this transcoder to the holder, so its cancel button can stop it, and shows the
     * progress dialog.
     */
    public void join(RenderProgressHolder progressHolder) {
        mProgressHolder = progressHolder;
        progressHolder.setTranscoder(this);
        progressHolder.showHideProgress(true);
    }

    public void startTranscode() {
        // PROJECT_DIR is a format string filled with the project id, and the file name carries the
        // id too.
        final File output = new File(String.format(Constants.PROJECT_DIR, mProjectId),
                String.format("render_ralsaro_%s.mp4", mProjectId));
        new Thread(new Runnable() {
            @Override
            public void run() {
                create(output);
            }
        }).start();
    }

    public void stopTranscode() {
        mStopped = true;
    }

    @Override
    public void create(File outputFile) {
        ClipFrameRenderer renderer = null;
        try {
            renderer = new ClipFrameRenderer(mContext, mProjectId);
            renderer.setWatermarkRemoved(mWatermarkRemoved);
            prepareBufferEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, mWidth, mHeight, BIT_RATE,
                    VideoUtils.FPS, outputFile);
            for (int i = 0; i < ClipFrameRenderer.COUNT_FRAMES && !mStopped; i++) {
                // Times are in microseconds: frame i comes at i*1000000/FPS, so at 25 fps frame 50
                // is at 2000000 us.
                queueFrame(renderer.renderFrame(i), i * 1000000L / VideoUtils.FPS);
                postProgress(ClipFrameRenderer.sProgress, false);
            }
            // The end of stream is stamped one frame after the last and is queued even after a
            // stop.
            queueFrame(null, ClipFrameRenderer.COUNT_FRAMES * 1000000L / VideoUtils.FPS);
        } catch (Exception e) {
            e.printStackTrace();
            mMovieBroken = true;
        } finally {
            releaseEncoder();
            if (renderer != null) {
                renderer.release();
            }
        }
        // A stop counts as failure, even when the encoder finished cleanly.
        boolean success = !mMovieBroken && !mStopped;
        LogUtil.d(getClass(), "Render finished, success: " + success);
        // This static flag is cleared on the render thread before any callback runs.
        RenderProgressHolder.sWaitingForCallback = false;
        // On failure the bar keeps the renderer's last progress and is marked as an error.
        postProgress(success ? 100 : ClipFrameRenderer.sProgress, !success);
        if (success) {
            // Both callbacks run on the render thread, not on the main thread.
            mCallback.onSuccess();
        } else {
            mCallback.onFailure();
        }
    }

    private void postProgress(final int progress, final boolean error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // No holder means the transcoder was never joined, so updates are dropped.
                if (mProgressHolder != null) {
                    mProgressHolder.onProgressUpdate(progress, error);
                }
            }
        });
    }
}
