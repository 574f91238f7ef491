/*
 * Pairs the properties of the file a tile was made from with the properties of its preview clip,
 * plus an id. PrepareVideoTilePreview builds one and hands it to its callback on success. The
 * constructor does not set the id, so it reads 0 until setId is called.
 */
package com.ralsaro.components;

import com.ralsaro.model.VideoFileProperty;

import java.io.Serializable;

public class TileResourceInfo implements Serializable{

    private PreviewVideoFileProperty mPreviewProperty;
    private VideoFileProperty mSourceProperty;
    private int mId;

    public TileResourceInfo(VideoFileProperty sourceProperty, PreviewVideoFileProperty previewInfo) {
        this.mSourceProperty = sourceProperty;
        this.mPreviewProperty = previewInfo;
    }

    public PreviewVideoFileProperty getPreviewInfo() {
        return mPreviewProperty;
    }

    public VideoFileProperty getSourceInfo() {
        return mSourceProperty;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    /**
     * A tile counts as default only when its source file is named exactly tile.mp4. The comparison
     * is case-sensitive and ignores the directory.
     */
    public boolean isDefault() {
        return mSourceProperty.getSource().getName().equals("tile.mp4");
    }

    /**
     * Reads both properties, including the preview's effect and both source files, so all of these
     * must be non-null.
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();

        result.append("Tile resource: ")
                .append(mId).append("; ")
                .append((isDefault()) ? "DEFAULT" : "")
                .append("; source-> : ")
                .append("; width: ").append(mSourceProperty.getWidth())
                .append("; height: ").append(mSourceProperty.getHeight())
                .append("; rotation: ").append(mSourceProperty.getRotation())
                .append("; duration: ").append(mSourceProperty.getDurationMs())
                .append("; video_mime: ").append(mSourceProperty.getVideoMimeType())
                .append("; path: ").append(mSourceProperty.getSource().toString())
                .append("; preview-> : ")
                .append("; width: ").append(mPreviewProperty.getWidth())
                .append("; height: ").append(mPreviewProperty.getHeight())
                .append("; rotation: ").append(mPreviewProperty.getRotation())
                .append("; duration: ").append(mPreviewProperty.getDurationMs())
                .append("; video_mime: ").append(mPreviewProperty.getVideoMimeType())
                .append("; time_range: ").append(mPreviewProperty.getStart()).append("-")
                .append(mPreviewProperty.getEnd())
                .append("; effect: ").append(mPreviewProperty.getEffect().toString())
                .append("; path: ").append(mPreviewProperty.getSource().toString());

        return result.toString();
    }

    /**
     * Replaces only the source side; the preview property stays as it was built.
     */
    public void setSourceInfo(VideoFileProperty sourceInfo) {
        mSourceProperty = sourceInfo;
    }
}
