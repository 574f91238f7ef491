/*
 * Background picker for the edit screen. It shows device photos in a grid of four columns, scans
 * them again through a loader on each resume, and sends the chosen photo's path as an
 * edit_background broadcast. The first tile asks for a new photo through a take-photo broadcast
 * and sets mWaitingNewPhoto, so the next load makes the new image the background. Load results are
 * merged by file name into the static mImages list. Background gestures on
 * ScalableBackgroundImageView are switched on in onResume and off in onDetach.
 */
package com.ralsaro.fragments.edit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.ralsaro.BaseActivity;
import com.ralsaro.R;
import com.ralsaro.adapters.PhotoListAdapter;
import com.ralsaro.adapters.holders.PhotoGalleryViewHolder;
import com.ralsaro.adapters.items.PhotoFileItem;
import com.ralsaro.components.TutorialDialogsTypes;
import com.ralsaro.model.Project;
import com.ralsaro.receivers.UpdateGalleryBroadcastReceiver;
import com.ralsaro.utils.DialogHelper;
import com.ralsaro.utils.LogUtil;
import com.ralsaro.utils.TextUtils;
import com.ralsaro.utils.async.ImagesLoader;
import com.ralsaro.views.MediaItemRecyclerView;
import com.ralsaro.views.ScalableBackgroundImageView;

import icepick.State;

import java.io.File;
import java.util.ArrayList;

public class BackgroundChooseToolFragment extends ExpandableToolFragment implements
        LoaderManager.LoaderCallbacks,
        UpdateGalleryBroadcastReceiver.IUpdateGallery,
        View.OnClickListener {

    public static final String TAG = "background_choose_tool_fragment";

    @State
    Project mProject;
    /**
     * Set when a load changes the number of images, and cleared in onResume after the adapter is
     * refreshed.
     */
    public static boolean sHasNewPhoto = false;

    /**
     * Starts at creation time, so tile clicks in the first second after creation are ignored as
     * well.
     */
    private long mLastTimeClicked = System.currentTimeMillis();
    @State
    boolean mWaitingNewPhoto = false;

    public static BackgroundChooseToolFragment newInstance(Project project) {
        BackgroundChooseToolFragment f = new BackgroundChooseToolFragment();
        f.mProject = project;
        return f;
    }

    @Override
    protected void init() {
        super.init();
        mFragmentModel.layout = R.layout.f_edit_gallery;
        mFragmentModel.receivers.put(new UpdateGalleryBroadcastReceiver(this), UpdateGalleryBroadcastReceiver.getDefaultFilter());
    }

    @Override
    public void onResume() {
        super.onResume();
        // restartLoader drops any earlier load and starts a new one, so photos are scanned again
        // on every resume.
        getLoaderManager().restartLoader(0, null, this);
        if(sHasNewPhoto) {
            mAdapter.notifyDataSetChanged();
            sHasNewPhoto = false;
        }
        ScalableBackgroundImageView.sGesturesEnabled = true;

        checkTutorial();
    }

    private void checkTutorial() {
        // The tutorial is shown, one second later, on each resume for as long as the stored flag
        // under the enum constant's name is unset or false.
        if(!mStorage.getBool(TutorialDialogsTypes.SELECT_BACKGROUND.name(), false)) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DialogHelper.showTutorialDialog((BaseActivity) getActivity(), TutorialDialogsTypes.SELECT_BACKGROUND, null);
                }
            }, 1000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ScalableBackgroundImageView.sGesturesEnabled = false;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    protected void initRecycler(View view) {
        mRecycler = (MediaItemRecyclerView) view.findViewById(R.id.gallery_recycler);
        mAdapter = new PhotoListAdapter(aq().getContext(), aq(), this, null);
        final GridLayoutManager layoutManager = new GridLayoutManager(aq().getContext(), 4, GridLayoutManager.VERTICAL, false);
        mRecycler.setLayoutManager(layoutManager);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public Loader<ArrayList<File>> onCreateLoader(int id, Bundle args) {
        return new ImagesLoader(aq().getContext());
    }

    /**
     * Static, so the merged list outlives this fragment, and later instances add only names they
     * have not seen.
     */
    static ArrayList<File> mImages;
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        final ArrayList<File> newFiles = (ArrayList<File>) data;
        // A null or empty list counts as a first load. Then files keep the loader's order; on
        // later loads, unseen files go to the front.
        boolean isFirstLoading = (mImages == null || mImages.size() == 0);
        if(isFirstLoading) {
            mImages = new ArrayList<File>();
        }

        // Compared before merging; for example, 10 cached against 11 loaded sets the flag. Because
        // only the sizes are compared, one file removed and one added in the same load leave it
        // false.
        sHasNewPhoto = mImages.size() != newFiles.size();
        outer_loop:
        for (File newFile : newFiles) {
            for (File oldFile : mImages) {
                if (newFile.getName().equals(oldFile.getName())) continue outer_loop;
            }
            if(isFirstLoading)
            mImages.add(newFile);
            else
            mImages.add(0, newFile);
        }

        if(mAdapter != null) {
            PhotoListAdapter adapter = ((PhotoListAdapter) mAdapter);
            // The loop below reads the selection state back from the adapter, so it has to run
            // after setImages.
            adapter.setImages(mImages, mProject.getBackgroundPath(), mWaitingNewPhoto);
            for(final PhotoFileItem item : adapter.getImages()) {
                // Files whose name contains default_photo are never adopted as a background here.
                if(item.getFile().getName().contains("default_photo")) continue;
                if(item.isSelected()) {
                    // With no background set yet, the selected photo is adopted: the project path
                    // is set now and the broadcast goes out 200 ms later.
                    if(TextUtils.isEmpty(mProject.getBackgroundPath())) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                notifyChangeBackground(item.getFile().getPath());
                            }
                        }, 200);
                        mProject.setBackgroundPath(item.getFile().getPath());
                        LogUtil.d(getClass(), "Empty Selected bg: " + item.getFile().getPath());
                    } else {
                        LogUtil.d(getClass(), "Selected bg: " + item.getFile().getPath());
                    }
                    // After a photo was taken, the selected item is broadcast at once and becomes
                    // the project background.
                    if(mWaitingNewPhoto) {
                        notifyChangeBackground(item.getFile().getPath());
                        mProject.setBackgroundPath(item.getFile().getPath());
                        mWaitingNewPhoto = false;
                    }
                }
            }
            // Cleared after every load that reaches the adapter, so only one load can react to a
            // photo that was taken.
            mWaitingNewPhoto = false;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onUpdateGallery() {

    }

    @Override
    public void onClick(View view) {
        // The layout position picks out the take-photo tile and the default check, while the
        // adapter position indexes the image list. A negative adapter position means the view is
        // not bound, so the click is ignored.
        final int position = mRecycler.getChildLayoutPosition(view);
        final int itemPosition = mRecycler.getChildAdapterPosition(view);
        if(itemPosition < 0) return;
        LogUtil.d(BackgroundChooseToolFragment.class, "On img click: " + position);
        // The first tile clears the way for a new photo; the flag makes the next onLoadFinished
        // adopt it.
        if(position == 0) {
            mWaitingNewPhoto = true;
            LocalBroadcastManager.getInstance(aq().getContext()).sendBroadcastSync(new Intent("com.ralsaro.broadcast.EDIT_TAKE_PHOTO_ACTION"));
        } else {
            PhotoListAdapter adapter = ((PhotoListAdapter) mAdapter);
            if(adapter.isDefault(position)) return;
            // Only the photo tiles are throttled, to one accepted click per second.
            if(System.currentTimeMillis() - mLastTimeClicked < 1000) return;
            mLastTimeClicked = System.currentTimeMillis();
            if(getActivity() != null)
            DialogHelper.showTutorialDialog((BaseActivity)getActivity(), TutorialDialogsTypes.DRAG_PINCH_BACKGROUND, null);
            // setSelected returns the previous selection. Only the holders currently laid out are
            // toggled directly, because findViewHolderForAdapterPosition returns null for the
            // others.
            final int oldPosition = adapter.setSelected(itemPosition);
            if(oldPosition != itemPosition) {
                PhotoGalleryViewHolder currentViewHolder = ((PhotoGalleryViewHolder)mRecycler.findViewHolderForAdapterPosition(itemPosition));
                PhotoGalleryViewHolder oldViewHolder = ((PhotoGalleryViewHolder)mRecycler.findViewHolderForAdapterPosition(oldPosition));
                if(currentViewHolder != null)
                currentViewHolder.mSelection.setSelected(true);
                if(oldViewHolder != null)
                oldViewHolder.mSelection.setSelected(false);
            }

            // The path is sent even when the same tile is clicked again, so selecting it again
            // broadcasts the background again.
            String path = adapter.getImages().get(itemPosition).getFile().getPath();
            notifyChangeBackground(path);

            LocalBroadcastManager.getInstance(aq().getContext()).sendBroadcastSync(new Intent("com.ralsaro.action.ON_FORCE_GALLERY_COLLAPSE_ACTION"));
        }
    }

    /**
     * Sent synchronously, so receivers apply the background before the caller continues.
     */
    private void notifyChangeBackground(final String path) {
        LocalBroadcastManager.getInstance(aq().getContext()).sendBroadcastSync(new Intent("com.ralsaro.edit_background") {{
            putExtra("path", path);
        }});
    }
}
