package com.ralsaro.listeners;

import android.animation.Animator;

/**
 * Animator.AnimatorListener with empty methods, so callers override only what they need.
 */
public class AnimatorListener implements Animator.AnimatorListener {
    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    /**
     * The framework calls onAnimationEnd after a cancel too, so overriding only the end covers
     * both.
     */
    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
