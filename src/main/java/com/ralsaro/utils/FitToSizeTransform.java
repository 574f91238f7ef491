package com.ralsaro.utils;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that scales a bitmap down to fit inside width x height, keeping its
 * aspect ratio; a bitmap that already fits is returned as is.
 */
public class FitToSizeTransform implements Transformation {

    private String mKey;
    private int mWidth;
    private int mHeight;

    public FitToSizeTransform(String key, int width, int height) {
        mKey = key;
        mWidth = width;
        mHeight = height;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // The smaller ratio makes both sides fit: 4000x3000 into 1000x1000 gives 0.25, so
        // 1000x750.
        float scale = Math.min((float) mWidth / source.getWidth(), (float) mHeight / source.getHeight());
        if (scale >= 1) {
            return source;
        }
        Bitmap result = Bitmap.createScaledBitmap(source,
                Math.max(1, Math.round(source.getWidth() * scale)),
                Math.max(1, Math.round(source.getHeight() * scale)), true);
        // Picasso expects the source recycled whenever a new bitmap is returned.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        // Size is part of the key so each size is cached apart.
        return "fit_" + mKey + "_" + mWidth + "x" + mHeight;
    }
}
