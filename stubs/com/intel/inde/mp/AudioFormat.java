// Stand-in for the media engine (com.intel.inde.mp), which no registry serves: not the engine itself.
package com.intel.inde.mp;

/**
 * The audio track's mime type, sample rate and channel count, as given.
 */
public class AudioFormat {
    private final String mMimeType;
    private final int mSampleRate;
    private final int mChannelCount;

    public AudioFormat(String mimeType, int sampleRate, int channelCount) {
        mMimeType = mimeType;
        mSampleRate = sampleRate;
        mChannelCount = channelCount;
    }

    public String getMimeType() {
        return mMimeType;
    }
}
