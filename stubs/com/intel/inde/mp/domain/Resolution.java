// Stand-in for the media engine (com.intel.inde.mp), which no registry serves: not the engine itself.
package com.intel.inde.mp.domain;

public class Resolution {
    private final int mWidth;
    private final int mHeight;

    public Resolution(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int width() {
        return mWidth;
    }

    public int height() {
        return mHeight;
    }
}
