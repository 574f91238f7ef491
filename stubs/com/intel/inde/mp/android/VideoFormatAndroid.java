// Stand-in for the media engine (com.intel.inde.mp), which no registry serves: not the engine itself.
package com.intel.inde.mp.android;

import android.media.MediaFormat;

import com.intel.inde.mp.VideoFormat;

/**
 * A target video format, kept in an android.media.MediaFormat.
 */
public class VideoFormatAndroid extends VideoFormat {
    private final MediaFormat mNativeFormat;

    public VideoFormatAndroid(String mimeType, int width, int height) {
        super(mimeType, width, height, 0);
        mNativeFormat = MediaFormat.createVideoFormat(mimeType, width, height);
    }

    public MediaFormat getNativeFormat() {
        return mNativeFormat;
    }

    public void setVideoBitRateInKBytes(int bitRate) {
        mNativeFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate * 1024);
    }

    public void setVideoFrameRate(int frameRate) {
        mNativeFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
    }

    public void setVideoIFrameInterval(int interval) {
        mNativeFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, interval);
    }

    public void setColorFormat(int colorFormat) {
        mNativeFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
    }
}
