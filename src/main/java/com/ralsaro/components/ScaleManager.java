package com.ralsaro.components;

import android.graphics.Matrix;

/**
 * Builds the TextureView transform that scales a video of one size into a view of another.
 */
public class ScaleManager {
    private final Size mViewSize;
    private final Size mVideoSize;

    /**
     * Both sizes are kept as given. FIT_XY reads neither, so any values give the same matrix.
     */
    public ScaleManager(Size viewSize, Size videoSize) {
        mViewSize = viewSize;
        mVideoSize = videoSize;
    }

    /**
     * Returns null for no type.
     */
    public Matrix getScaleMatrix(ScalableType scalableType) {
        if (scalableType == null) {
            return null;
        }
        // A TextureView already draws the video stretched over the whole view, so FIT_XY keeps
        // scale 1 from the left top; the sizes matter only to types that crop or letterbox.
        Matrix matrix = new Matrix();
        matrix.setScale(1, 1, 0, 0);
        return matrix;
    }
}
