package com.ralsaro.components;

/**
 * Width and height in pixels.
 */
public class Size {
    /**
     * Immutable. Neither dimension is checked to be positive.
     */
    public final int width;
    public final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
