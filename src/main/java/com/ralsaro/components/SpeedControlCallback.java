package com.ralsaro.components;

/**
 * Holds each decoded frame back until its presentation time has come, so a tile's clip plays at
 * its own speed. The time base starts at the first frame and starts again after a loop, a pause
 * or any frame that comes late.
 */
public class SpeedControlCallback implements MoviePlayer.FrameCallback {

    private long mBasePresentationUsec = -1;
    private long mBaseNanos;

    @Override
    public void preRender(long presentationTimeUsec) {
        long now = System.nanoTime();
        // Example: with the base at 1,000,000 µs, a frame at 1,040,000 µs is due 40,000,000 ns
        // after mBaseNanos.
        long dueNanos = mBaseNanos + (presentationTimeUsec - mBasePresentationUsec) * 1000;
        if (mBasePresentationUsec < 0 || presentationTimeUsec < mBasePresentationUsec || dueNanos <= now) {
            mBasePresentationUsec = presentationTimeUsec;
            mBaseNanos = now;
            return;
        }
        long waitNanos = dueNanos - now;
        try {
            // The wait is split into whole ms and the rest in ns: 40,500,000 ns sleeps 40 ms plus
            // 500,000 ns.
            Thread.sleep(waitNanos / 1000000, (int) (waitNanos % 1000000));
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set; the frame then renders at once.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void postRender() {
    }

    @Override
    public void loopReset() {
        mBasePresentationUsec = -1;
    }
}
