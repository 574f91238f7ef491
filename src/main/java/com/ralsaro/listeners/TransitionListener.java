/*
 * @TargetApi marks the class for KitKat, the level where android.transition appeared, so instances
 * must only be created on that level or later.
 */
package com.ralsaro.listeners;

import android.annotation.TargetApi;
import android.os.Build;
import android.transition.Transition;

/**
 * Transition.TransitionListener with empty methods, so callers override only what they need.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class TransitionListener implements Transition.TransitionListener {
    /**
     * Each method is a no-op, so any start, end, cancel, pause or resume that a subclass does not
     * override is ignored.
     */
    @Override
    public void onTransitionStart(Transition transition) {
    }

    @Override
    public void onTransitionEnd(Transition transition) {
    }

    @Override
    public void onTransitionCancel(Transition transition) {
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }
}
