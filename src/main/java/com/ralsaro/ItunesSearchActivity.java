/*
 * Searches a track catalogue for a typed term, lists the results and turns a tapped result into a
 * local song file. The search term is kept in InternalStorage and put back into the field on the
 * next start. The shown list lives in mTracks and is carried across recreation through the saved
 * state. mDownloadCallback holds the one running download: a tap on any row that is not already
 * loading aborts it, and onDestroy aborts whatever still runs.
 */
package com.ralsaro;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.ralsaro.adapters.ItunesSearchAdapter;
import com.ralsaro.adapters.items.AudioFileItem;
import com.ralsaro.adapters.items.ItunesTrackItem;
import com.ralsaro.components.Constants;
import com.ralsaro.data.ItunesApiHelper;
import com.ralsaro.model.ItunesTrack;
import com.ralsaro.utils.FileUtils;
import com.ralsaro.utils.LogUtil;
import com.ralsaro.views.callback.UiCallback;

import java.io.File;
import java.util.ArrayList;

/**
 * Online songs: searches the iTunes catalogue; a tapped track's preview is downloaded into the
 * songs folder and added to the song list the way an imported song is.
 */
public final class ItunesSearchActivity extends BaseActivity implements TextView.OnEditorActionListener {

    private RecyclerView mRecycler;
    private ItunesSearchAdapter mAdapter;
    /**
     * The list the adapter currently shows. Each search replaces it rather than merging, and it is
     * written whole with putSerializable, so its elements must be serializable.
     */
    private ArrayList<ItunesTrack> mTracks = new ArrayList<>();
    /**
     * Callback of the download in progress, or null when none runs. It is kept so a later tap or
     * onDestroy can abort it.
     */
    private AjaxCallback mDownloadCallback;

    @Override
    protected void init() {
        // These must be set here rather than in onCreate, because BaseActivity reads them before
        // it calls setContentView.
        mActivityModel.layout = R.layout.a_itunes_search;
        mActivityModel.title = R.string.itunes_title;
        mActivityModel.hasActionBar = true;
        mActivityModel.hasBack = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // super.onCreate has already run init() and inflated the layout, so the views can be
        // looked up here.
        mRecycler = (RecyclerView) findViewById(R.id.itunes_recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The row view is turned into its adapter position on each click. onSongClicked is the
        // adapter's hook for a tapped track, and here it starts the download.
        mRecycler.setAdapter(mAdapter = new ItunesSearchAdapter(new ItunesSearchAdapter.ItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAdapter.onItemPositionClicked(mRecycler.getChildAdapterPosition(view));
            }
        }) {
            @Override
            public void onSongClicked(ItunesTrackItem item) {
                download(item);
            }
        }));

        // Fills the field with the last saved term, or an empty string on the first run, and
        // routes the keyboard's editor action to onEditorAction.
        aq().id(R.id.itunes_search_field).text(mStorage.getString(Constants.LAST_SEARCH_TRACK, "")).getEditText().setOnEditorActionListener(this);
        // The shown results survive a configuration change.
        if (savedInstanceState != null) {
            showTracks((ArrayList<ItunesTrack>) savedInstanceState.getSerializable(Constants.LAST_TRACK_LIST));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back, so the restore cast matches what was
        // stored.
        outState.putSerializable(Constants.LAST_TRACK_LIST, mTracks);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Aborting a running download also removes its partial file; the reset keeps its callback
        // from reporting the abort.
        mAdapter.resetListState();
        if (mDownloadCallback != null) {
            mDownloadCallback.abort();
        }
    }

    /**
     * The keyboard's search action runs the search for the typed term.
     */
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // The term is trimmed and stored before the request, so it is kept even if the search
        // fails.
        String term = view.getText().toString().trim();
        mStorage.putString(Constants.LAST_SEARCH_TRACK, term);
        // Uri.encode percent-escapes the term before it goes into the query; for example "a b"
        // becomes "a%20b".
        ItunesApiHelper.search(Uri.encode(term), new UiCallback<ArrayList<ItunesTrack>>() {
            @Override
            public void onCallEnd(ArrayList<ItunesTrack> result, boolean error) {
                LogUtil.d(ItunesSearchActivity.class, "Search end, error: " + error);
                // A failed search shows a toast and leaves the previous results on screen.
                if (error) {
                    Toast.makeText(getApplicationContext(), R.string.itunes_search_failed, Toast.LENGTH_LONG).show();
                } else {
                    showTracks(result);
                }
            }
        });
        // Returning true consumes the action, so the keyboard's default handling does not also
        // run.
        return true;
    }

    private void showTracks(ArrayList<ItunesTrack> tracks) {
        mTracks = tracks;
        mAdapter.onDataChanged(tracks, new File(Constants.getSongsPath()));
    }

    /**
     * Selects the tapped track and, unless its preview is already in the songs folder, downloads it
     * there and appends it to the song list file.
     */
    private void download(final ItunesTrackItem item) {
        // A tap on a row that is already downloading is ignored, so it neither restarts nor aborts
        // its own download.
        if (item.isLoading()) {
            return;
        }
        // Only one download runs at a time, so a tap on any other row aborts the one in progress.
        if (mDownloadCallback != null) {
            mDownloadCallback.abort();
        }
        item.setSelected(true);
        // Loading is set only when the preview is not on disk yet. A downloaded track is only
        // selected, and the row refresh below is all that happens for it.
        item.setLoading(!item.isDownloaded());
        mAdapter.onItemChanged(item);
        if (item.isDownloaded()) {
            return;
        }

        mDownloadCallback = ItunesApiHelper.download(item.getTrack(), new File(Constants.getSongsPath(), item.getFullTrackName()), new UiCallback<ItunesTrack>() {
            @Override
            public void onCallEnd(ItunesTrack track, boolean error) {
                // An aborted download's item was reset by the tap that replaced it.
                if (!item.isLoading()) {
                    return;
                }
                // Cleared before the row update, so a later tap or onDestroy does not abort a
                // download that has already finished.
                mDownloadCallback = null;
                item.setLoading(false);
                mAdapter.onItemChanged(item);
                if (error) {
                    Toast.makeText(getApplicationContext(), R.string.error_cannot_load_audio, Toast.LENGTH_LONG).show();
                } else {
                    // The entry is built from track.getLocalPath(), the path the download reports,
                    // not from the File requested above.
                    FileUtils.writeStringToFile(new AudioFileItem(new File(track.getLocalPath())).toString(), Constants.getSongListFilePath(), true);
                }
            }
        });
    }
}
