/*
 * Shows videos in a grid, loaded through a VideoLoader. mVideos is a static cache, so the loader
 * runs only while it is null; later views reuse the cache by calling onLoadFinished directly. A
 * single tap on position 0 may show a tutorial dialog before broadcasting a make-video request. A
 * double tap on a video checks that the file exists and passes the duration check before its path
 * goes to sendLoadEmptyTile. getSourceFiles turns the cached items into a new list of files.
 */
package com.ralsaro.fragments.edit.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralsaro.BaseActivity;
import com.ralsaro.R;
import com.ralsaro.adapters.VideoListAdapter;
import com.ralsaro.adapters.items.VideoFileItem;
import com.ralsaro.components.TutorialDialogsTypes;
import com.ralsaro.utils.DialogHelper;
import com.ralsaro.utils.LogUtil;
import com.ralsaro.utils.VideoUtils;
import com.ralsaro.utils.async.VideoLoader;
import com.ralsaro.views.MediaItemRecyclerView;

import java.io.File;
import java.util.ArrayList;

/**
 * Fragment extended from GalleryFragment that load video files from storage.
 */
public class VideoGalleryFragment extends GalleryFragment {

    public static final String TAG = "video_gallery_fragment";

    /**
     * Static, so a loaded list survives across fragment instances; onLoadFinished replaces it
     * wholesale.
     */
    static ArrayList<VideoFileItem> mVideos;

    public static VideoGalleryFragment newInstance() {
        return new VideoGalleryFragment();
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    protected void initRecycler(View v) {
        mRecycler = (MediaItemRecyclerView) v.findViewById(R.id.gallery_recycler);
        mAdapter = new VideoListAdapter(aq().getContext(), aq(), this, this);
        GridLayoutManager layoutManager = new GridLayoutManager(aq().getContext(), ITEMS_IN_ROW);
        mRecycler.setLayoutManager(layoutManager);
        mRecycler.setAdapter(mAdapter);
        // The grid size is allowed to change with the content.
        mRecycler.setHasFixedSize(false);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mVideos == null) {
            // initLoader reuses an existing loader with id 0 if there is one, instead of forcing a
            // new scan.
            getLoaderManager().initLoader(0, null, this);
        } else {
            // The loader argument is not read by onLoadFinished, so null is passed with the cached
            // list.
            onLoadFinished(null, mVideos);
        }
    }

    @Override
    public Loader<ArrayList<VideoFileItem>> onCreateLoader(int id, Bundle args) {
        return new VideoLoader(aq().getContext());
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Unlike the photo gallery, the result replaces the list outright instead of being merged.
        mVideos = (ArrayList<VideoFileItem>) data;

        if (mAdapter != null) {
            ((VideoListAdapter) mAdapter).setVideos(mVideos);
        }
    }

    @Override
    protected void onDoubleClick(int pos) {
        // Fixed rows are skipped; videos start at position 1, so position 3 reads mVideos index 2.
        if (!isDefault(pos)) {
            String path = mVideos.get(pos - 1).getFile().getPath();
            File file = new File(path);

            if (!file.exists()) {
                DialogHelper.showAlertDialog((BaseActivity) getActivity(), R.string.error, R.string.error, R.string.okay);
            } else if (!VideoUtils.checkDuration(mFragmentModel.aq().getContext(), path)) {
                DialogHelper.showAlertDialog((BaseActivity) getActivity(), R.string.error, R.string.clip_2seconds, R.string.okay);
            } else {
                LogUtil.d(PhotoGalleryFragment.class, "On img double click: " + pos + ", path: " + path);
                sendLoadEmptyTile(path);
            }
        }
    }

    @Override
    protected boolean isDefault(int position) {
        return ((VideoListAdapter) mAdapter).isDefault(position);
    }

    @Override
    protected void onSingleClick(int pos) {
        LogUtil.d(PhotoGalleryFragment.class, "On img click: " + pos);
        if (pos == 0) {
            // When showTutorialDialog returns true, the broadcast is left to the dialog's positive
            // button; when it returns false, the broadcast is sent right away below.
            if (!DialogHelper.showTutorialDialog((BaseActivity) getActivity(),
                    TutorialDialogsTypes.VIDEO_TWO_SECONDS,
                    new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            LocalBroadcastManager.getInstance(mFragmentModel.aq().getContext()).sendBroadcastSync(new Intent("com.ralsaro.broadcast.EDIT_MAKE_VIDEO_ACTION"));
                        }
                    })) {
                LocalBroadcastManager.getInstance(mFragmentModel.aq().getContext()).sendBroadcastSync(new Intent("com.ralsaro.broadcast.EDIT_MAKE_VIDEO_ACTION"));
            }

        }
    }

    @Override
    protected ArrayList<File> getSourceFiles() {
        ArrayList<File> files = new ArrayList<>();
        // A new list is built on each call from the cached items' files.
        for (VideoFileItem f : mVideos) {
            files.add(f.getFile());
        }
        return files;
    }
}
