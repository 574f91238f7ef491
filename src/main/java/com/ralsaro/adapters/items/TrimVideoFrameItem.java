/*
 * Describes one frame of a video at a given time, with a JPEG path under
 * Constants.TRIM_VIDEO_FRAMES_DIR derived from the time and video name. isFrameCached tells
 * whether that file already exists.
 */
package com.ralsaro.adapters.items;

import com.ralsaro.components.Constants;
import com.ralsaro.utils.LogUtil;

import java.io.File;

public class TrimVideoFrameItem {

    private int mFrameTimeMs = -1;
    private File mVideoFile;
    private File mFrameFile;

    public TrimVideoFrameItem(String videoPath, int timeMs) {
        this.mFrameTimeMs = timeMs;
        this.mVideoFile = new File(videoPath);

        // Keeps the name up to its last dot: "clip.mp4" at 1500 ms gives "frame_1500_clip.jpg". A
        // name without a dot makes lastIndexOf return -1 and substring throw.
        String videoName =  mVideoFile.getName().substring(0, mVideoFile.getName().lastIndexOf("."));
        mFrameFile =  new File(Constants.TRIM_VIDEO_FRAMES_DIR, String.format("frame_%d_%s%s", mFrameTimeMs, videoName, ".jpg"));
        LogUtil.d(getClass(), "Frame path: " + mFrameFile.toString());
    }

    public File getFrameFile() {
        return this.mFrameFile;
    }

    public String getVideoPath() {
        return this.mVideoFile.getPath();
    }

    public boolean isFrameCached() {
        return this.mFrameFile.exists();
    }

    public int getFrameTime() {
        return mFrameTimeMs;
    }
}
