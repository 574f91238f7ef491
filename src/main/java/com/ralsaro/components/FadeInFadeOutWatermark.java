/*
 * Fades a watermark view in and then out, with timings taken per tile from the Pattern. The
 * constructor builds the whole sequence, and start and restart replay it from the beginning.
 */
package com.ralsaro.components;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.ralsaro.model.Pattern;

public class FadeInFadeOutWatermark extends Effect{
    private static final String ANIMATED_VIEW_PROPERTY = ANIMATED_ALPHA;
    AnimatorSet mAnimatorSet = new AnimatorSet();
    private Pattern mPattern;
    private int mTileId;

    public FadeInFadeOutWatermark(View view, Pattern pattern, int tileId) {
        super(view);
        mPattern = pattern;
        mTileId = tileId;
        // Each array reads as [start offset, length] in the animator's time units. For example,
        // fade in {0, 500} and fade out {2000, 500} give a gap of 2000 - (0 + 500) = 1500.
        long[] fadeInDuration = mPattern.getWatermarkFadeInDuration(tileId);
        long[] fadeOutDuration = mPattern.getWatermarkFadeOutDuration(tileId);
       
        // Pause between the end of the fade in and the start of the fade out.
        long fadeDurationGap = fadeOutDuration[0] - (fadeInDuration[0] + fadeInDuration[1]);

        ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(view, ANIMATED_VIEW_PROPERTY,
                    0f, 1f);
        fadeInAnimator.setDuration(fadeInDuration[1]);
        
        ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(view, ANIMATED_VIEW_PROPERTY,
                    1f, 0f);
        fadeOutAnimator.setStartDelay(fadeDurationGap);
        fadeOutAnimator.setDuration(fadeOutDuration[1]);
        
        // Because the two play in sequence, the fade out's start delay counts from the end of the
        // fade in.
        mAnimatorSet.playSequentially(fadeInAnimator, fadeOutAnimator);
    }
    
    @Override
    public void start() {
        mAnimatorSet.start();
    }

    @Override
    public void pause() {
    }

    @Override
    public void restart() {
        mAnimatorSet.start();
    }

    @Override
    public void stop() {
        mAnimatorSet.cancel();
    }
}
