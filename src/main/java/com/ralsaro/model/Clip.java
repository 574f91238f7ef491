/*
 * Mutable holder for one clip: an id fixed at construction, a drawable resource id for its preview
 * (the launcher icon until set), and mute and has-audio flags, both false at first.
 */
package com.ralsaro.model;

import com.ralsaro.R;

public final class Clip {
    private int mPreviewId = R.drawable.ic_launcher;
    private boolean mIsMuted = false;
    private boolean mHasAudio = false;
    private String mId;

    public Clip(final String clipId){
        mId = clipId;
    }

    public String getId() {
        return mId;
    }

    public int getPreviewId() {
        return mPreviewId;
    }

    public void setPreviewId(int previewId) {
        mPreviewId = previewId;
    }

    public boolean isMuted() {
        return mIsMuted;
    }

    public void setMute(boolean isMuted){
        mIsMuted = isMuted;
    }

    public boolean hasAudio() {
        return mHasAudio;
    }

    public void setHasAudio(final boolean hasAudio){
        mHasAudio = hasAudio;
    }
}
