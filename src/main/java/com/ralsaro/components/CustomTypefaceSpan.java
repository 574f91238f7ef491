package com.ralsaro.components;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A TypefaceSpan that draws with a given Typeface instead of a font family name.
 */
public class CustomTypefaceSpan extends TypefaceSpan {
    private final Typeface mTypeface;

    public CustomTypefaceSpan(String family, Typeface typeface) {
        // The family is handed to TypefaceSpan, but the given typeface is what draws.
        super(family);
        mTypeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        apply(ds);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Measuring uses the same typeface, so the laid-out width matches the drawn text.
        apply(paint);
    }

    private void apply(Paint paint) {
        paint.setTypeface(mTypeface);
    }
}
