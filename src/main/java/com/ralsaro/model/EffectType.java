package com.ralsaro.model;

/**
 * Effect variants; the shown code defines the two constants but never reads them.
 */
public enum EffectType{
    FADE_IN_OUT,
    FADE_IN_OUT_SCALE
}
