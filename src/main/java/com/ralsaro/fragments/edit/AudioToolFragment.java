package com.ralsaro.fragments.edit;

/**
 * Pager of audio tools: the record and music galleries.
 */
public class AudioToolFragment extends ToolPagerFragment {
    public static final String TAG = "audio_tool_fragment";

    public static AudioToolFragment newInstance() {
        return new AudioToolFragment();
    }

    @Override
    protected int getPagerType() {
        // AUDIO_PAGER_TYPE tells ToolPagerFragment to show the audio pages.
        return AUDIO_PAGER_TYPE;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
