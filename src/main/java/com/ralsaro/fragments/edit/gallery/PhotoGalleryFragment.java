/*
 * Shows photos in a grid, loaded through an ImagesLoader that is restarted on every resume.
 * mImages and sHasNewPhoto are static, so they outlive any one fragment instance. Each result is
 * merged into mImages by file name: on the first load files are kept in loader order, and on later
 * loads new files are put at the front. A single tap on position 0 broadcasts a take-photo
 * request. A double tap on a photo maps position minus 1 into mImages and passes the path to
 * sendLoadEmptyTile.
 */
package com.ralsaro.fragments.edit.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.ralsaro.BaseActivity;
import com.ralsaro.R;
import com.ralsaro.adapters.PhotoListAdapter;
import com.ralsaro.utils.DialogHelper;
import com.ralsaro.utils.LogUtil;
import com.ralsaro.utils.async.ImagesLoader;
import com.ralsaro.views.MediaItemRecyclerView;

import java.io.File;
import java.util.ArrayList;

/**
 * Fragment extended from GalleryFragment that load photos from storage.
 */
public class PhotoGalleryFragment extends GalleryFragment {

    public static final String TAG = "photo_gallery_fragment";

    /**
     * Static list shared by all instances; getSourceFiles returns it as is.
     */
    public static ArrayList<File> mImages;

    public static PhotoGalleryFragment newInstance() {
        return new PhotoGalleryFragment();
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * Set when a load returns a different count than was held, and cleared on the next resume
     * after the adapter is refreshed.
     */
    public static boolean sHasNewPhoto;

    @Override
    protected void initRecycler(View v) {
        mRecycler = (MediaItemRecyclerView) v.findViewById(R.id.gallery_recycler);
        mAdapter = new PhotoListAdapter(mFragmentModel.aq().getContext(), mFragmentModel.aq(), this, this);
        mRecycler.setLayoutManager(new GridLayoutManager(mFragmentModel.aq().getContext(), ITEMS_IN_ROW));
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // restartLoader discards any earlier result and starts a new scan each time the fragment
        // resumes.
        getLoaderManager().restartLoader(0, null, this);
        if (sHasNewPhoto) {
            mAdapter.notifyDataSetChanged();
            sHasNewPhoto = false;
        }
    }

    @Override
    public Loader<ArrayList<File>> onCreateLoader(int id, Bundle args) {
        return new ImagesLoader(mFragmentModel.aq().getContext());
    }


    @Override
    public void onLoadFinished(Loader loader, Object data) {
        ArrayList<File> newFiles = (ArrayList<File>) data;

        // A null or empty list counts as a first load and is replaced by a new list.
        boolean isFirstLoad = mImages == null || mImages.size() == 0;
        if (isFirstLoad) {
            mImages = new ArrayList<>();
        }

        // Counts are compared before merging: 10 held and 11 loaded gives true, but deleting one
        // photo and adding another gives false.
        sHasNewPhoto = mImages.size() != newFiles.size();

        // Each loaded file is checked against every held file by name only, so same-named files in
        // different folders count as one.
        for (File f : newFiles) {
            boolean isExist = false;
            for (File e : mImages) {
                if (f.getName().equals(e.getName())) {
                    isExist = true;
                }
            }
            if (!isExist) {
                if (isFirstLoad) {
                    mImages.add(f);
                } else {
                    // On later loads, newly found files go to the front of the list.
                    mImages.add(0, f);
                }
            }
        }

        // The adapter only gets the list once initRecycler has created it.
        if (mAdapter != null) {
            ((PhotoListAdapter) mAdapter).setImages(mImages);
        }
    }

    @Override
    protected ArrayList<File> getSourceFiles() {
        return mImages;
    }

    @Override
    protected void onSingleClick(int pos) {
        LogUtil.d(PhotoGalleryFragment.class, "On img click: " + pos);
        if (pos == 0) {
            LocalBroadcastManager.getInstance(mFragmentModel.aq().getContext().getApplicationContext()).sendBroadcastSync(new Intent("com.ralsaro.broadcast.EDIT_TAKE_PHOTO_ACTION"));
        }
    }

    @Override
    protected void onDoubleClick(int pos) {
        LocalBroadcastManager.getInstance(aq().getContext()).sendBroadcastSync(new Intent("com.ralsaro.action.ON_FORCE_GALLERY_COLLAPSE_ACTION"));
        LogUtil.d(PhotoGalleryFragment.class, "On img double click: " + pos);
        // Position 0 is the take-photo row, so position 1 reads mImages index 0.
        String path = mImages.get(pos - 1).getPath();
        File file = new File(path);
        if (!file.exists()) {
            // A file that no longer exists shows an error dialog instead of loading the tile.
            DialogHelper.showAlertDialog((BaseActivity) getActivity(), R.string.error, R.string.error, R.string.okay);
        } else {
            sendLoadEmptyTile(path);
        }
    }


    @Override
    protected boolean isDefault(int position) {
        return ((PhotoListAdapter) mAdapter).isDefault(position);
    }
}
