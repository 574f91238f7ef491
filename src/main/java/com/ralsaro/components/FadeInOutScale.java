/*
 * Adds a zoom to the fade: scale X and Y grow from 1 to 1.2 while alpha follows the parent's
 * keyframes. All three run in one set over a tile's duration.
 */
package com.ralsaro.components;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.ralsaro.utils.VideoUtils;

public class FadeInOutScale extends FadeInOut{
    public float[] mScaleValues = new float[] { 1f, 1.2f };
    private AnimatorSet mAnimationSet = new AnimatorSet();
    
    public FadeInOutScale(View view) {
        super(view);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, ANIMATED_SCALE_X, mScaleValues);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, ANIMATED_SCALE_Y, mScaleValues);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, ANIMATED_ALPHA, mFadeInOutStatesVideo);
        // The set's duration overrides each child's, so all three animators run the same length.
        // The parent's own alpha animator is still built, but start, restart and stop here never
        // touch it.
        mAnimationSet.setDuration(VideoUtils.TILE_DURATION);
        mAnimationSet.playTogether(scaleX, scaleY, alpha);
        
    }

    @Override
    public void start() {
        mAnimationSet.start();
    }

    @Override
    public void pause() {
    }

    @Override
    public void restart() {
        mAnimationSet.start();
    }

    @Override
    public void stop() {
        mAnimationSet.cancel();
    }
}
