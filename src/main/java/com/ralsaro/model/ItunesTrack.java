/*
 * Plain Serializable bean with a getter and setter per field and no checks, so the string fields
 * stay null and trackId stays 0 until their setters are called.
 */
package com.ralsaro.model;

import java.io.Serializable;

/**
 * One song of an iTunes search result; localPath is set once its preview is downloaded.
 */
public class ItunesTrack implements Serializable {

    /**
     * Numeric track id; 0 means setTrackId has not been called yet.
     */
    private int trackId;
    private String artistName;
    private String trackName;
    private String previewUrl;
    private String artworkUrl;
    /**
     * Null until setLocalPath runs; FileUtils.exists returns false for a null path, so it tells a
     * downloaded track from one that isn't.
     */
    private String localPath;

    public int getTrackId() {
        return trackId;
    }

    public void setTrackId(int trackId) {
        this.trackId = trackId;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getTrackName() {
        return trackName;
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getArtworkUrl() {
        return artworkUrl;
    }

    public void setArtworkUrl(String artworkUrl) {
        this.artworkUrl = artworkUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
