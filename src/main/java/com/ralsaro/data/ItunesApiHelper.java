/*
 * Runs iTunes track searches and preview downloads through one shared AQuery instance. init must
 * be called with a Context before search or download, because both use sInstance, which stays null
 * until then. Each call returns its AjaxCallback so the caller can abort the request. Each result
 * reaches the UiCallback as onCallEnd(result, isError), with a null result whenever isError is
 * true.
 */
package com.ralsaro.data;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralsaro.model.ItunesTrack;
import com.ralsaro.utils.FileUtils;
import com.ralsaro.utils.JsonParser;
import com.ralsaro.utils.TextUtils;
import com.ralsaro.views.callback.UiCallback;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public final class ItunesApiHelper {

    // The system property "itunes.host" points the search at another server, e.g. http://127.0.0.1:8765.
    private static final String SEARCH_URL = System.getProperty("itunes.host", "https://itunes.apple.com") + "/search?term=%s";

    private static ItunesApiHelper sInstance;
    private AQuery aq;


    /**
     * Only the first call's context is used; later calls return the same instance and ignore their
     * context.
     */
    public static ItunesApiHelper init(Context ctx) {
        if (sInstance == null) {
            sInstance = new ItunesApiHelper(ctx);
        }
        return sInstance;
    }

    private ItunesApiHelper(Context context) {
        aq = new AQuery(context);
    }


    public static AjaxCallback search(String text, final UiCallback<ArrayList<ItunesTrack>> callback) {
        // The term is inserted as given: callers pass it URL-encoded.
        String url = String.format(SEARCH_URL, text);
        // A response counts as valid only when the JSON is non-null, its text looks like JSON, and
        // the HTTP status is 200; any other response gives a null list and the error flag.
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                boolean isValid = json != null && TextUtils.mayBeJSON(json.toString().trim()) && status.getCode() == 200;
                callback.onCallEnd(isValid ? JsonParser.parseListItunesAudio(json) : null, !isValid);
            }
        };
        // The request times out after 5000 milliseconds.
        sInstance.aq.ajax(url, JSONObject.class, 5000, ajaxCallback);
        return ajaxCallback;
    }


    /**
     * On success the track gets the local path of the downloaded file and is passed back; on
     * failure any file that was received is deleted.
     */
    public static AjaxCallback download(final ItunesTrack track, final File targetFile, final UiCallback callback) {
        AjaxCallback<File> ajaxCallback = new AjaxCallback<File>() {
            boolean isValid;

            @Override
            public void callback(String url, File file, AjaxStatus status) {
                // A valid file alone is not enough: a non-200 status also counts as a failure.
                isValid = FileUtils.isValid(file) && status.getCode() == 200;
                if (isValid) {
                    track.setLocalPath(file.getPath());
                } else if (file != null) {
                    file.delete();
                }
                callback.onCallEnd(isValid ? track : null, !isValid);
            }

            @Override
            public void abort() {
                super.abort();
                // isValid is only set once a result arrives, so aborting before that removes the
                // partial target file.
                if (!isValid) {
                    FileUtils.deleteFolder(targetFile);
                }
            }
        };
        // Downloads the track's preview URL into targetFile.
        sInstance.aq.download(track.getPreviewUrl(), targetFile, ajaxCallback);
        return ajaxCallback;
    }
}
