// Stand-in for the media engine (com.intel.inde.mp), which no registry serves: not the engine itself.
package com.intel.inde.mp;

import com.intel.inde.mp.domain.Resolution;

/**
 * The video track's mime type, frame size and duration in microseconds, as given.
 */
public class VideoFormat {
    private final String mMimeType;
    private final Resolution mFrameSize;
    private final long mDuration;

    public VideoFormat(String mimeType, int width, int height, long durationUs) {
        mMimeType = mimeType;
        mFrameSize = new Resolution(width, height);
        mDuration = durationUs;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public Resolution getVideoFrameSize() {
        return mFrameSize;
    }

    public long getDuration() {
        return mDuration;
    }
}
