// Stand-in for the media engine (com.intel.inde.mp), which no registry serves: not the engine itself.
package com.intel.inde.mp.android;

import com.intel.inde.mp.AudioFormat;

public class AudioFormatAndroid extends AudioFormat {
    public AudioFormatAndroid(String mimeType, int sampleRate, int channelCount) {
        super(mimeType, sampleRate, channelCount);
    }
}
