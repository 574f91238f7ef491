/*
 * Holds display metadata for one audio file. The metadata comes either from reading the file with
 * MediaMetadataRetriever or from parsing a JSON string that toString produced. The File
 * constructor reads metadata only for a non-null file. initFileData changes fields only when
 * FileUtils accepts the file as supported audio. toString and the String constructor share the key
 * constants, so the two stay compatible only while those keys match.
 */
package com.ralsaro.adapters.items;

import java.io.IOException;
import android.media.MediaMetadataRetriever;

import com.ralsaro.utils.FileUtils;
import com.ralsaro.utils.TextUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Metadata of one audio file that round-trips through JSON via toString and the String
 * constructor; fields keep their defaults when nothing could be read, but a supported file's
 * missing title and artist take the fallbacks below.
 */
public class AudioFileItem {

    /**
     * Changing one of these keys makes JSON produced before the change fall back to the
     * constructor's defaults for that field.
     */
    private static final String KEY_FILE_PATH = "file_path";
    private static final String KEY_TITLE = "title";
    private static final String KEY_ARTIST = "artist";
    private static final String KEY_DURATION_DISPLAY = "duration_display";
    private static final String KEY_DURATION_MILLS = "duration_mills";

    private File file = null;
    private String title = "No Title";
    private String artist = "No Artist";
    private String durationDisplay = "0:00";
    private long durationMills = 0;

    public AudioFileItem(File file) {
        this.file = file;
        if (file != null) {
            initFileData();
        }
    }

    /**
     * An empty string leaves every field at its declared default and file null, and so does
     * malformed JSON, which is only logged. Missing keys take the optString defaults ("no title",
     * "unknown artist"), which differ from the field defaults. A missing file_path gives new
     * File("") rather than null. A null argument throws at equals.
     */
    public AudioFileItem(String audioFileJson) {
        if (!audioFileJson.equals("")) {
            JSONObject jObj = null;
            try {
                jObj = new JSONObject(audioFileJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jObj != null) {
                file = new File(jObj.optString(KEY_FILE_PATH, ""));
                title = jObj.optString(KEY_TITLE, "no title");
                artist = jObj.optString(KEY_ARTIST, "unknown artist");
                durationDisplay = jObj.optString(KEY_DURATION_DISPLAY, "0:00");
                durationMills = jObj.optLong(KEY_DURATION_MILLS, 0);
            }
        }
    }

    private void initFileData() {
        if (FileUtils.isSupportedAudioFile(file)) {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            // Nulling both first lets the checks after the try see which values the retriever did
            // not supply, even when setDataSource or the duration parse throws partway.
            title = null;
            artist = null;
            try {
                mmr.setDataSource(file.getAbsolutePath());
                // A missing duration makes extractMetadata return null and parseLong throw. That
                // skips title and artist extraction, so both take the fallbacks below while
                // durationMills stays 0.
                durationMills = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Running release in finally frees the retriever on both success and failure; an
                // IOException from it is ignored.
                try { mmr.release(); } catch (IOException ignored) { }
            }
            // An empty artist counts as missing, but title falls back only on null, so an empty
            // title stays empty.
            if (artist == null || artist.equals("")) {
                artist = "unknown artist";
            }
            if (title == null) {
                title = FileUtils.fileNameWithoutExtension(file.getName()).replace("_", " ");
            }
            durationDisplay = TextUtils.durationFormatMills(durationMills);
        }
    }

    /**
     * Requires a non-null file: getAbsolutePath is outside the JSONException catch.
     */
    public String toString() {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put(KEY_FILE_PATH, file.getAbsolutePath());
            jObj.put(KEY_TITLE, title);
            jObj.put(KEY_ARTIST, artist);
            jObj.put(KEY_DURATION_DISPLAY, durationDisplay);
            jObj.put(KEY_DURATION_MILLS, durationMills);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObj.toString();
    }

    public File getFile() {
        return file;
    }

    /**
     * Only the file changes; title, artist and durations are not read again.
     */
    public void setFile(File file) {
        this.file = file;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getDurationDisplay() {
        return durationDisplay;
    }

    public long getDurationMills() {
        return durationMills;
    }
}
