package com.ralsaro.utils.inde;

import android.graphics.Bitmap;

import com.intel.inde.mp.IVideoEffect;
import com.intel.inde.mp.android.graphics.EglUtil;
import com.intel.inde.mp.domain.Pair;
import com.intel.inde.mp.domain.Resolution;

/**
 * The media engine's video effect that puts a photo, turned by its orientation, in place of the
 * frames of its segment. It holds the photo until release(); the photo's owner recycles it.
 */
public class JpegSubstituteEffect implements IVideoEffect {
    /**
     * Kept as given and never recycled here; release() only drops this reference.
     */
    private Bitmap mBitmap;
    private Resolution mBitmapResolution;
    private int mOrientation;
    private EglUtil mEglUtil;
    private Pair<Long, Long> mSegment;
    private Resolution mInputResolution;

    /**
     * Stores its arguments as passed, with no copy and no check; bitmapResolution is taken as the
     * photo's size, not the video's.
     */
    public JpegSubstituteEffect(Bitmap bitmap, Resolution bitmapResolution, int orientation,
                                EglUtil eglUtil) {
        mBitmap = bitmap;
        mBitmapResolution = bitmapResolution;
        mOrientation = orientation;
        mEglUtil = eglUtil;
    }

    @Override
    public void setSegment(Pair<Long, Long> segment) {
        mSegment = segment;
    }

    @Override
    public void setInputResolution(Resolution resolution) {
        mInputResolution = resolution;
    }

    @Override
    public void release() {
        // Leaves recycling to the photo's owner, so the bitmap may still be in use elsewhere.
        mBitmap = null;
    }
}
