/*
 * Fades a view in and out once over a tile's duration. A single alpha animator is rerun from the
 * start by both start and restart.
 */
package com.ralsaro.components;

import android.animation.ObjectAnimator;
import android.view.View;

import com.ralsaro.utils.VideoUtils;

public class FadeInOut extends Effect{
    /**
     * Five evenly spaced keyframes: alpha rises over the first quarter, holds through the middle
     * and falls over the last quarter.
     */
    public float[] mFadeInOutStatesVideo = new float[] { 0.0f, 1.0f, 1f, 1f, 0.0f };
    private ObjectAnimator mViewAnimator;
    
    public FadeInOut(View view) {
        super(view);
        mViewAnimator = ObjectAnimator.ofFloat(view, ANIMATED_ALPHA, mFadeInOutStatesVideo);
        mViewAnimator.setDuration(VideoUtils.TILE_DURATION);
    }

    @Override
    public void start() {
        mViewAnimator.start();
    }

    @Override
    public void pause() {
    }

    @Override
    public void restart() {
        mViewAnimator.start();
    }

    @Override
    public void stop() {
        mViewAnimator.cancel();
    }
}
