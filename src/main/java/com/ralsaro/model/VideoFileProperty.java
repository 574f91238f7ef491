/*
 * Reads a media file's width, height, rotation, duration and MIME types and keeps them with its
 * path in serializable form. The constructor parses only when the file exists. Images get bitmap
 * bounds and orientation with duration 0, and videos are read with MediaMetadataRetriever and
 * MediaFileInfo. Fields that are never parsed stay 0 or null, and setters can replace size and
 * rotation later.
 */
package com.ralsaro.model;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;

import com.ralsaro.utils.FileUtils;
import com.ralsaro.utils.ImageUtils;
import com.ralsaro.utils.ProjectUtils;
import com.intel.inde.mp.MediaFileInfo;
import com.intel.inde.mp.Uri;
import com.intel.inde.mp.android.AndroidMediaObjectFactory;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

public class VideoFileProperty implements Serializable {
    private int mWidth;
    private int mHeight;
    private int mRotation;
    private String mPath;
    private String mVideoMime;
    private String mAudioMime;
    private long mDuration;

    public VideoFileProperty(Context context, final String path){
        mPath = path;

        if(new File(mPath).exists())
            parseVideoFileInfo(context, path);
    }

    public void parseVideoFileInfo(Context context, final String path){
        /**
         * 		Image
         */
        if (FileUtils.checkFormats(path, ProjectUtils.SUPPORTED_IMAGE_FORMATS)) {
            Rect bounds = FileUtils.getBitmapBounds(path);

            mWidth = bounds.width();
            mHeight = bounds.height();
            mDuration = 0;

            mRotation = ImageUtils.getImageOrientation(context, path);

        }else if (FileUtils.checkFormats(path, ProjectUtils.SUPPORTED_VIDEO_FORMATS)) {
            MediaMetadataRetriever retriever;
            retriever = new MediaMetadataRetriever();
            long duration;
            int width;
            int height;
            int rotation;

            // If the retriever cannot open the file, it is released and every field keeps its
            // previous value.
            try {
                retriever.setDataSource(path);
            } catch (Exception e) {
                e.printStackTrace();

                try { retriever.release(); } catch (IOException ignored) { }
                return;
            }

            // All four values are parsed into locals and assigned only after every parse succeeds.
            // extractMetadata gives null for a missing key, parseInt then throws, and none of the
            // four fields change.
            try {
                rotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

                mWidth = width;
                mHeight = height;
                mRotation = rotation;
                mDuration = duration;

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The retriever is released before MediaFileInfo is queried for the track formats.
            try { retriever.release(); } catch (IOException ignored) { }
            MediaFileInfo mediaFileInfo = new MediaFileInfo(new AndroidMediaObjectFactory(context));

            try {
                Uri videoUri = new Uri(android.net.Uri.fromFile(new File(mPath)).getPath());
                mediaFileInfo.setUri(videoUri);
                mVideoMime = mediaFileInfo.getVideoFormat().getMimeType();
                // A file without an audio track gets the string "null", not a null reference. If
                // this block throws, any MIME field not yet assigned keeps its previous value.
                mAudioMime = mediaFileInfo.getAudioFormat() != null ?  mediaFileInfo.getAudioFormat().getMimeType() : "null";
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getRotation() {
        return mRotation;
    }

    public long getDurationMs() {
        return mDuration;
    }

    public String getAudioMimeType() {
        return mAudioMime;
    }

    public String getVideoMimeType() {
        return mVideoMime;
    }

    public File getSource(){
        return new File(mPath);
    }

    public void renameTo(final String newName){
        // mPath becomes newName whatever File.renameTo returns.
        getSource().renameTo(new File(newName));
        mPath = newName;
    }

    public boolean isVideo(){
        // Runs the video format check again on the current path.
        return FileUtils.checkFormats(mPath, ProjectUtils.SUPPORTED_VIDEO_FORMATS);
    }

    public void setRotation(int rotation){
        mRotation = rotation;
    }

    public void setSize(int width, int height){
        mWidth = width;
        mHeight = height;
    }

    /**
     * Returns false only when an existing file cannot be opened or has no parseable video width;
     * in every other case it returns true.
     */
    public static  boolean validateVideoFile(final String path){
        if(new File(path).exists()){
            MediaMetadataRetriever retriever;
            retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            } catch (Exception e) {
                e.printStackTrace();
                return  false;
            }finally {
                // Runs on both outcomes, including after the return false.
                try { retriever.release(); } catch (IOException ignored) { }
            }
        }
        return true;
    }

}
