package com.ralsaro.components;

/**
 * Enum for matrix scale designation
 */
public enum PivotPoint {

    /**
     * Each name gives the horizontal position first, then the vertical.
     */
    LEFT_TOP,
    LEFT_CENTER,
    LEFT_BOTTOM,
    CENTER_TOP,
    CENTER,
    CENTER_BOTTOM,
    RIGHT_TOP,
    RIGHT_CENTER,
    RIGHT_BOTTOM,
}
