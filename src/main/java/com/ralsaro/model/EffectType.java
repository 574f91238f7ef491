package com.ralsaro.model;

/**
 * Effect of a tile's preview: a fade in and out, or a fade in and out while scaling up.
 */
public enum EffectType{
    FADE_IN_OUT,
    FADE_IN_OUT_SCALE
}
