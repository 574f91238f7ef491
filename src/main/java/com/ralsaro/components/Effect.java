/*
 * Base class for the IEffect view animations. It keeps the target view and the property names that
 * the subclasses pass to ObjectAnimator.
 */
package com.ralsaro.components;

import android.view.View;

import com.ralsaro.interfaces.IEffect;

public abstract class Effect implements IEffect{
    protected static final String ANIMATED_SCALE_X = "scaleX";
    protected static final String ANIMATED_SCALE_Y = "scaleY";
    protected static final String ANIMATED_ALPHA = "alpha";
    protected View mView;

    public Effect(View view) {
        mView = view;
    }
}
