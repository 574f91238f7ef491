// Stand-in for the media engine (com.intel.inde.mp), which no registry serves: not the engine itself.
package com.intel.inde.mp;

import com.intel.inde.mp.android.AndroidMediaObjectFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its sources, target, format and effects, and on start() writes the target as a copy of
 * the first source on its own thread, reporting to the listener. It renders nothing and runs no
 * effect.
 */
public class MediaComposer {
    private final AndroidMediaObjectFactory mFactory;
    private final IProgressListener mListener;
    private final List<Uri> mSources = new ArrayList<>();
    private final List<IVideoEffect> mVideoEffects = new ArrayList<>();
    private String mTargetPath;
    private VideoFormat mTargetVideoFormat;
    private volatile boolean mStopped;

    public MediaComposer(AndroidMediaObjectFactory factory, IProgressListener listener) {
        mFactory = factory;
        mListener = listener;
    }

    public void addSourceFile(Uri uri) {
        mSources.add(uri);
    }

    public void setTargetFile(String path) {
        mTargetPath = path;
    }

    /**
     * The format is only stored: compose never reads it and copies the bytes as they are, whereas
     * the engine encodes the target in this format.
     */
    public void setTargetVideoFormat(VideoFormat format) {
        mTargetVideoFormat = format;
    }

    public void addVideoEffect(IVideoEffect effect) {
        mVideoEffects.add(effect);
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                compose();
            }
        }).start();
    }

    public void stop() {
        mStopped = true;
    }

    private void compose() {
        mListener.onMediaStart();
        mListener.onMediaProgress(0);
        // Only the first source is read here, whereas the engine joins every added source into the
        // target, one after another.
        File source = new File(mSources.get(0).getString());
        try {
            if (!source.exists()) {
                throw new FileNotFoundException(source.getPath());
            }
            long copied = 0;
            byte[] buffer = new byte[64 * 1024];
            try (InputStream in = new FileInputStream(source);
                 OutputStream out = new FileOutputStream(mTargetPath)) {
                int read;
                while ((read = in.read(buffer)) > 0) {
                    if (mStopped) {
                        mListener.onMediaStop();
                        return;
                    }
                    out.write(buffer, 0, read);
                    copied += read;
                    mListener.onMediaProgress((float) copied / source.length());
                }
            }
            if (mStopped) {
                mListener.onMediaStop();
                return;
            }
            mListener.onMediaProgress(1);
            mListener.onMediaDone();
        } catch (Exception e) {
            mListener.onError(e);
        }
    }
}
