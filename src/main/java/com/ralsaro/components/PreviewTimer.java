/*
 * A Timer carrying a volatile stop flag: breakLoop() sets it and isLoopBreaked() lets tasks on the
 * timer thread poll it.
 */
package com.ralsaro.components;

import java.util.Timer;

public class PreviewTimer extends Timer {

    private volatile boolean mBreakLoop = false;

    public PreviewTimer(String name) {
        super(name);
    }

    public void breakLoop() {
        mBreakLoop = true;
    }

    public final boolean isLoopBreaked() {
        return mBreakLoop;
    }
}
