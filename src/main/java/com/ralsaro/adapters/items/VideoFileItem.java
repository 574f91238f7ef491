/*
 * A video file entry whose duration is read once with MediaMetadataRetriever at construction. It
 * is kept both as milliseconds and as a display string.
 */
package com.ralsaro.adapters.items;

import java.io.IOException;
import android.media.MediaMetadataRetriever;

import com.ralsaro.utils.TextUtils;

import java.io.File;

public class VideoFileItem extends FileItem {

    private long duration = 0;
    private String durationDisplay = "0:00";

    public VideoFileItem(File file) {
        this.file = file;
        // Missing files and files of at most 200 KiB (204800 bytes) are not probed and keep
        // duration 0 and "0:00".
        if (file != null && file.exists() && file.length() > 200 * 1024) {
            initData();
        }
    }

    private void initData() {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            // On a setDataSource failure the retriever is released here and the method returns
            // early, so durationDisplay stays "0:00".
            try { mmr.release(); } catch (IOException ignored) { }
            return;
        }
        try {
            // A missing or non-numeric duration leaves duration at 0, and the display string is
            // still formatted from it.
            duration = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try { mmr.release(); } catch (IOException ignored) { }
        }

        durationDisplay = TextUtils.durationFormatMills(duration);
    }

    public long getDuration() {
        return duration;
    }

    public String getDurationDisplay() {
        return durationDisplay;
    }
}
