/*
 * Lists the .m4a recordings found in the records directory, rescanning it on every resume and
 * sorting the results newest first. The directory is the only source; there is no list file. The
 * AudioListAdapter puts two fixed rows before the records, so a record at position p is mRecords
 * index p - 2. Tapping row 0 broadcasts a record-new-sound request. Tapping a record makes it the
 * current edit audio and broadcasts an edit-sound intent. Long-pressing a record asks for
 * confirmation, then deletes the file and its "_wf" waveform companion.
 */
package com.ralsaro.fragments.edit.gallery;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralsaro.BaseActivity;
import com.ralsaro.R;
import com.ralsaro.adapters.AudioListAdapter;
import com.ralsaro.adapters.items.AudioFileItem;
import com.ralsaro.components.Constants;
import com.ralsaro.utils.AudioPlaybackManager;
import com.ralsaro.utils.DialogHelper;
import com.ralsaro.utils.FileUtils;
import com.ralsaro.utils.LogUtil;
import com.ralsaro.utils.ProjectUtils;
import com.ralsaro.views.MediaItemRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RecordGalleryFragment extends GalleryFragment {

    public static final String TAG = "record_gallery_fragment";

    /**
     * Recordings sorted by last-modified time, newest first; the same list is handed to the
     * adapter.
     */
    private ArrayList<AudioFileItem> mRecords = new ArrayList<>();

    public static RecordGalleryFragment newInstance() {
        return new RecordGalleryFragment();
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rescans on every resume, so recordings made while the fragment was hidden appear.
        checkForRecords();
    }

    private View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int pos = mRecycler.getChildLayoutPosition(view);
            LogUtil.d(MusicGalleryFragment.class, "On track click: " + pos);
            // Row 0 starts a new recording instead of selecting one; row 1 falls through both
            // branches and does nothing.
            if (pos == 0) {
                LocalBroadcastManager.getInstance(aq().getContext()).sendBroadcastSync(new Intent("com.ralsaro.action.ON_RECORD_NEW_SOUND_ACTION"));
            } else if (pos > 1 && pos - 2 < mRecords.size() && pos - 2 >= 0) {

                if (AudioPlaybackManager.getInstance() != null) {
                    AudioPlaybackManager.getInstance().setMute(false);
                }
                // Position 2 maps to mRecords index 0, the newest recording. The path is set
                // before the synchronous broadcast below.
                mStorage.setCurrentEditAudio(mRecords.get(pos - 2).getFile().getAbsolutePath());
                LocalBroadcastManager.getInstance(aq().getContext()).sendBroadcastSync(new Intent("com.ralsaro.action.ON_EDIT_SOUND_ACTION") {
                    {
                        // false is sent even here, the same value the music gallery uses.
                        putExtra("is_from_recorder", false);
                    }
                });

                ProjectUtils.markProjectChanged();

            }
        }
    };

    private View.OnLongClickListener mItemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            final int pos = mRecycler.getChildLayoutPosition(view);
            // Fixed rows 0 and 1 cannot be deleted; the long press is consumed in every case.
            if (pos > 1 && getActivity() != null) {

                DialogHelper.showOkCancelDialog((BaseActivity) getActivity(), R.string.alert, R.string.delete_selected_record,
                        R.string.yes, R.string.no, new MaterialDialog.ButtonCallback() {

                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                AudioListAdapter adapter = (AudioListAdapter) mAdapter;
                                // The adapter removes the row at this position and returns its
                                // item, which is then removed from mRecords by object match rather
                                // than by index.
                                AudioFileItem f = adapter.removeItem(pos);
                                mRecords.remove(f);

                                // The waveform companion shares the record's folder and name, with
                                // "_wf" appended.
                                File waveForm = new File(f.getFile().getParent(), f.getFile().getName() + "_wf");
                                if (waveForm.exists()) {
                                    waveForm.delete();
                                }

                                // Deleting the file is enough to keep it off the list, since the
                                // next rescan reads the directory directly.
                                f.getFile().delete();

                                ProjectUtils.markProjectChanged();
                            }
                        });

            }
            return true;
        }


    };

    @Override
    protected void initRecycler(View v) {
        mRecycler = (MediaItemRecyclerView) v.findViewById(R.id.gallery_recycler);
        // The listeners are field initializers, so both are set before the adapter is built here.
        mAdapter = new AudioListAdapter(aq().getContext(), getFragmentTag(), aq(), mItemClickListener, mItemLongClickListener);
        mRecycler.setLayoutManager(new LinearLayoutManager(aq().getContext(), LinearLayoutManager.VERTICAL, false));
        mRecycler.setAdapter(mAdapter);

        ((AudioListAdapter) mAdapter).setAudioFiles(mRecords);
    }

    @Override
    protected boolean isDefault(int position) {
        return ((AudioListAdapter) mAdapter).isDefault(position);
    }

    private void checkForRecords() {
        mRecords.clear();
        File root = new File(Constants.getRecordsPath());
        // If the records directory does not exist, mRecords stays empty and the adapter is not
        // updated.
        if (root.isDirectory()) {
            File[] recordsList = root.listFiles();
            for (File f : recordsList) {
                // Only names that pass checkFormats for ".m4a" are listed.
                if (FileUtils.checkFormats(f.getName(), ".m4a")) {
                    mRecords.add(new AudioFileItem(f));
                }
            }

            // Newest records first
            Collections.sort(mRecords, new Comparator<AudioFileItem>() {
                @Override
                public int compare(AudioFileItem lhs, AudioFileItem rhs) {
                    // Larger lastModified values sort first: 2000 against 1000 gives -1. Equal
                    // times give 0, and Collections.sort is stable, so those keep their listing
                    // order.
                    return lhs.getFile().lastModified() > rhs.getFile().lastModified() ? -1 : (lhs.getFile().lastModified() < rhs.getFile().lastModified()) ? 1 : 0;
                }
            });

            ((AudioListAdapter) mAdapter).setAudioFiles(mRecords);
        }


    }

}
