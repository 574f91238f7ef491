package com.ralsaro.components;

/**
 * How a video is scaled into its view.
 */
public enum ScalableType {
    /**
     * Stretches the video to the view's width and height.
     */
    FIT_XY
}
