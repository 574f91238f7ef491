// Stand-in for the media engine (com.intel.inde.mp), which no registry serves: not the engine itself.
package com.intel.inde.mp;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import com.intel.inde.mp.android.AndroidMediaObjectFactory;
import com.intel.inde.mp.domain.ISurfaceWrapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Reads a media file's duration, rotation and frame size with MediaMetadataRetriever, and its
 * track mime types with MediaExtractor. It decodes no frame.
 */
public class MediaFileInfo {
    private final AndroidMediaObjectFactory mFactory;
    private ISurfaceWrapper mOutputSurface;
    private long mDurationUs;
    private int mRotation;
    private VideoFormat mVideoFormat;
    private AudioFormat mAudioFormat;

    public MediaFileInfo(AndroidMediaObjectFactory factory) {
        mFactory = factory;
    }

    public void setUri(Uri uri) throws IOException {
        setFileName(uri.getString());
    }

    public void setFileName(String path) throws IOException {
        if (!new File(path).exists()) {
            throw new FileNotFoundException(path);
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        MediaExtractor extractor = new MediaExtractor();
        try {
            retriever.setDataSource(path);
            mDurationUs = readLong(retriever, MediaMetadataRetriever.METADATA_KEY_DURATION) * 1000;
            mRotation = (int) readLong(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            int width = (int) readLong(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            int height = (int) readLong(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/") && mVideoFormat == null) {
                    mVideoFormat = new VideoFormat(mime, width, height, mDurationUs);
                } else if (mime.startsWith("audio/") && mAudioFormat == null) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    mAudioFormat = new AudioFormat(mime, format.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                            format.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
                }
            }
        } catch (RuntimeException e) {
            throw new IOException("Cannot read " + path, e);
        } finally {
            extractor.release();
            retriever.release();
        }
    }

    private static long readLong(MediaMetadataRetriever retriever, int key) {
        String value = retriever.extractMetadata(key);
        return value == null ? 0 : Long.parseLong(value);
    }

    public long getDurationInMicroSec() {
        return mDurationUs;
    }

    public int getRotation() {
        return mRotation;
    }

    public VideoFormat getVideoFormat() {
        return mVideoFormat;
    }

    public AudioFormat getAudioFormat() {
        return mAudioFormat;
    }

    /**
     * The surface is kept but never read in this stub, so nothing is ever drawn onto it.
     */
    public void setOutputSurface(ISurfaceWrapper surface) {
        mOutputSurface = surface;
    }

    /**
     * The engine would decode the frame at this position onto the output surface; this stand-in
     * renders nothing.
     */
    public void getFrameAtPosition(long position, ByteBuffer buffer) {
    }
}
