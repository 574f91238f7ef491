/*
 * Renders a video clip in one solid colour. It relies on GeneratedMovie's encoder setup, frame
 * submission and draining, and frames are timed at a fixed 30 fps. For each frame, pending encoder
 * output is drained before the frame is cleared to the colour and submitted. A final drain with
 * true follows the last frame, and the encoder is released in every case. Any exception marks the
 * movie as broken, which isMovieCreated reports.
 */
package com.ralsaro.utils;

import android.annotation.TargetApi;
import android.opengl.GLES20;
import android.util.Log;

import java.io.File;

public class MovieColor extends GeneratedMovie {
    private static final String TAG = "fsf";
    private final float[] mColors = {0.0f, 0.0f, 0.0f, 0.0f};

    public MovieColor(int width, int height, int color, int durationSec) {
        this.mWidth = width;
        this.mHeight = height;
        // The colour is an ARGB int split into 0..1 GL components. For example, 0x80FF0000 gives
        // red 1.0, green 0, blue 0 and alpha 128/255 ≈ 0.502.
        mColors[0] = (color >> 16 & 0xFF) / 255f;
        mColors[1] = (color >> 8 & 0xFF) / 255f;
        mColors[2] = (color & 0xFF) / 255f;
        mColors[3] = (color >> 24 & 0xFF) / 255f;
        this.mDurationSec = durationSec;
    }

    @Override
    @TargetApi(21)
    public void create(File outputFile) {
        final String MIME_TYPE = "video/avc";    // H.264 Advanced Video Coding
        int FRAME_RATE = 30;               // 30fps
        // A 5-second clip makes 150 frames.
        final int NUM_FRAMES = mDurationSec * FRAME_RATE;
        try {
            // 180000 goes to prepareEncoder alongside the size, frame rate and output file.
            prepareEncoder(MIME_TYPE, mWidth, mHeight, 180000, FRAME_RATE, outputFile);

            for (int i = 0; i < NUM_FRAMES; i++) {
                // Feed any pending encoder output into the muxer.
                drainEncoder(false);

                // Generate a new frame of input.
                generateFrame(i);

                // Submit it to the encoder.
                submitFrame(computePresentationTimeNsec(i));
            }
            // send end-of-stream to encoder, and drain remaining output
            drainEncoder(true);
            LogUtil.d(getClass(), "Create color video completed");
        } catch (Exception ex) {
            ex.printStackTrace();
            mMovieBroken = true;
        } finally {
            releaseEncoder();
        }
        Log.d(TAG, "MovieEightRects complete: " + outputFile);
    }

    /**
     * Generates a frame of video.
     * <p>
     * Input: frameIndex (defines animation state)
     * Output: none
     */
    protected void generateFrame(int frameIndex) {
        computePosition(frameIndex);
        draw();
    }

    /**
     * Fills the frame with the solid color.
     */
    protected void draw() {
        GLES20.glClearColor(mColors[0], mColors[1], mColors[2], mColors[3]);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    protected void computePosition(int frameIndex) {
        int xpos;
        int ypos;
        float xpos_proportional;
        int cycleLen = 240;
        int halfCycle = cycleLen / 2;
        xpos = Math.abs((frameIndex % cycleLen) - halfCycle);
        ypos = Math.abs((frameIndex % cycleLen) - halfCycle);
        xpos = mWidth * xpos / halfCycle;
        ypos = mHeight * ypos / halfCycle;
        xpos_proportional = ((float) xpos) / halfCycle;
    }

    private static long computePresentationTimeNsec(int frameIndex) {
        final long ONE_BILLION = 1000000000;
        int FRAME_RATE = 30;               // 30fps
        // ONE_BILLION is a long, so the product is computed in long arithmetic. Frame 45 gives
        // 45e9 / 30 = 1.5e9 ns, which is 1.5 s.
        return frameIndex * ONE_BILLION / FRAME_RATE;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setRotation(int orientation) {
        mRotation = orientation;
    }

    public int getRotation() {
        return mRotation;
    }

    /**
     * This is true until create catches an exception, including before create has run.
     */
    public boolean isMovieCreated() {
        return !mMovieBroken;
    }
}
