/*
 * Reads the Matrix and RectF JSON shapes written by JsonBuilder back into objects, using defaults
 * for anything missing. It also turns a search response holding a "results" array into ItunesTrack
 * objects, keeping only song entries whose preview URL ends in ".m4a".
 */
package com.ralsaro.utils;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.ralsaro.model.ItunesTrack;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParser {
    public static Matrix matrix(JSONArray matrixJson) {
        Matrix matrix = new Matrix();
        // A null array leaves the identity matrix of new Matrix.
        if (matrixJson != null) {
            float[] values = new float[9];
            for (int i = 0; i < matrixJson.length(); i++) {
                // Missing entries read as 0, so a short array such as [1,0,0] fills the other six
                // with 0 and is not the identity; more than nine entries runs past values and
                // throws.
                values[i] = (float) matrixJson.optDouble(i, 0.0);
            }
            matrix.setValues(values);
        }
        return matrix;
    }

    /**
     * A missing rect, or a missing side, reads as 0.
     */
    public static RectF rect(JSONObject rectJson) {
        RectF rect = new RectF();
        if (rectJson != null) {
            rect.left = (float) rectJson.optDouble("left", 0);
            rect.top = (float) rectJson.optDouble("top", 0);
            rect.right = (float) rectJson.optDouble("right", 0);
            rect.bottom = (float) rectJson.optDouble("bottom", 0);
        }
        return rect;
    }

    public static ItunesTrack parseItunesAudio(JSONObject jsonObject) {
        ItunesTrack itunesTrack = new ItunesTrack();
        // A missing trackId gives -1, and a missing text field gives the empty string.
        itunesTrack.setTrackId(jsonObject.optInt("trackId", -1));
        itunesTrack.setArtistName(jsonObject.optString("artistName"));
        itunesTrack.setTrackName(jsonObject.optString("trackName"));
        itunesTrack.setPreviewUrl(jsonObject.optString("previewUrl"));
        itunesTrack.setArtworkUrl(jsonObject.optString("artworkUrl100"));

        return itunesTrack;
    }

    public static ArrayList<ItunesTrack> parseListItunesAudio(JSONObject jsonObject) {
        ArrayList<ItunesTrack> itunesTracks = new ArrayList<>();
        if (jsonObject != null) {
            JSONArray listJson = jsonObject.optJSONArray("results");
            // A response without "results", such as an error reply, gives an empty list.
            for (int i = 0; listJson != null && i < listJson.length(); i++) {
                JSONObject item = listJson.optJSONObject(i);
                // Entries whose kind is not "song", or whose preview URL does not end in ".m4a",
                // are skipped.
                if (item.optString("kind", "").equals("song")
                        && item.optString("previewUrl", "").endsWith(".m4a"))
                itunesTracks.add(parseItunesAudio(item));
            }
        }
        return itunesTracks;
    }
}
