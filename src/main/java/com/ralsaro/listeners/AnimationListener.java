package com.ralsaro.listeners;

import android.view.animation.Animation;

/**
 * Animation.AnimationListener with empty methods, so callers override only what they need.
 */
public class AnimationListener implements Animation.AnimationListener {
    /**
     * The bodies are empty, so overrides need not call super.
     */
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
