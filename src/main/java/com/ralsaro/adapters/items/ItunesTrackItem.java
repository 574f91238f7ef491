package com.ralsaro.adapters.items;

import com.ralsaro.model.ItunesTrack;

/**
 * A search result row: the track plus its selection, loading and entry-animation state.
 */
public class ItunesTrackItem {

    private ItunesTrack mTrack;
    /**
     * Selection and loading are independent: a downloaded track can be selected without loading.
     */
    private boolean mSelected = false;
    private boolean mLoading = false;
    /**
     * Set once the row's entry animation has run, so that rebinding the row does not replay it.
     */
    private boolean mAnimated = false;

    public ItunesTrackItem(ItunesTrack track) {
        mTrack = track;
    }

    public ItunesTrack getTrack() {
        return mTrack;
    }

    public int getId() {
        return mTrack.getTrackId();
    }

    public String getArtworkUrl() {
        return mTrack.getArtworkUrl();
    }

    public String getTrackName() {
        return mTrack.getTrackName();
    }

    public String getArtistName() {
        return mTrack.getArtistName();
    }

    /**
     * File name of the downloaded preview in the songs folder, e.g. "Artist - Title.m4a".
     */
    public String getFullTrackName() {
        // Built only from artist and title, so tracks sharing both map to one file.
        return mTrack.getArtistName() + " - " + mTrack.getTrackName() + ".m4a";
    }

    public void setLocalPath(String localPath) {
        mTrack.setLocalPath(localPath);
    }

    /**
     * A set local path is the only sign of a download; setLocalPath sets it.
     */
    public boolean isDownloaded() {
        return mTrack.getLocalPath() != null;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public boolean isLoading() {
        return mLoading;
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
    }

    public boolean isAnimated() {
        return mAnimated;
    }

    public void setAnimated(boolean animated) {
        mAnimated = animated;
    }

    /**
     * Clears selection and loading; the entry animation is not replayed.
     */
    public void reset() {
        mSelected = false;
        mLoading = false;
    }
}
