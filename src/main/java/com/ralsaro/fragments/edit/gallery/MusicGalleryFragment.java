/*
 * Shows the editor's song list, read from a song list file into mSongs on every resume and handed
 * to an AudioListAdapter that puts two fixed rows before the songs, so a song at adapter position
 * p is mSongs index p - 2. Tapping row 0 opens a context menu that either opens the music gallery
 * screen or broadcasts a library-pick request. Tapping a song makes it the current edit audio and
 * broadcasts an edit-sound intent. Long-pressing a song asks for confirmation, then deletes its
 * file and "_wf" companion and rewrites the list file from what remains.
 */
package com.ralsaro.fragments.edit.gallery;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralsaro.ActivityNavigator;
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

public class MusicGalleryFragment extends GalleryFragment {

    public static final String TAG = "music_gallery_fragment";

    /**
     * Holds the songs in reverse file order, because checkForSongs inserts each line at index 0;
     * the same list is given to the adapter by setAudioFiles.
     */
    private ArrayList<AudioFileItem> mSongs = new ArrayList<>();

    public static MusicGalleryFragment newInstance() {
        return new MusicGalleryFragment();
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt on every resume, so changes to the song list file made while the
        // fragment was hidden show up.
        checkForSongs();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu is only inflated while the fragment is attached to an activity; otherwise only
        // the superclass entries are added.
        if (getActivity() != null) {
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.m_context, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Starts as handled; only unknown items, or a detached fragment, fall back to the
        // superclass result.
        boolean isHandled = true;
        if (getActivity() != null) {
            switch (item.getItemId()) {
                case R.id.music_cloud_i:
                    ActivityNavigator.showMusicGallery((BaseActivity) getActivity());
                    break;
                case R.id.library_i:
                    // sendBroadcastSync runs the matching local receivers before it returns.
                    LocalBroadcastManager.getInstance(aq().getContext()).sendBroadcastSync(new Intent("com.ralsaro.broadcast.EDIT_PICK_AUDIO_ACTION"));
                    break;
                default:
                    isHandled = super.onContextItemSelected(item);
            }
        } else {
            isHandled = super.onContextItemSelected(item);
        }
        return isHandled;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Layout position of the tapped row: 0 is the menu row, 1 does nothing, and 3 maps to
            // mSongs index 1.
            int pos = mRecycler.getChildLayoutPosition(view);
            LogUtil.d(MusicGalleryFragment.class, "On track click: " + pos);
            if (pos == 0) {
                // The view is registered before showContextMenu so that onCreateContextMenu above
                // builds the menu for it.
                registerForContextMenu(view);
                view.showContextMenu();
            } else if (pos > 1 && pos - 2 < mSongs.size() && pos - 2 >= 0) {


                if (AudioPlaybackManager.getInstance() != null) {
                    AudioPlaybackManager.getInstance().setMute(false);
                }
                // The path is stored before the broadcast, so it is already set when the
                // synchronous receivers run.
                mStorage.setCurrentEditAudio(mSongs.get(pos - 2).getFile().getAbsolutePath());

                // An anonymous Intent subclass adds the extra in its initializer; false marks the
                // sound as not coming from the recorder.
                LocalBroadcastManager.getInstance(aq().getContext()).sendBroadcastSync(new Intent("com.ralsaro.action.ON_EDIT_SOUND_ACTION") {
                    {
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
            // Rows 0 and 1 are never deleted, and the long press is consumed in every case because
            // true is returned.
            if (pos > 1 && getActivity() != null) {

                DialogHelper.showOkCancelDialog((BaseActivity) getActivity(), R.string.alert, R.string.delete_selected_record,
                        R.string.yes, R.string.no, new MaterialDialog.ButtonCallback() {

                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // An index past the end of mSongs means the list no longer matches
                                // the rows, so it is reloaded instead of removing anything.
                                if (pos - 2 >= mSongs.size()) {
                                    checkForSongs();
                                } else {
                                    // The adapter removes the row at the adapter position, and
                                    // mSongs the same song at the list index, two less because of
                                    // the two fixed rows, so both lists stay in step.
                                    AudioFileItem track = ((AudioListAdapter) mAdapter).removeItem(pos);
                                    mSongs.remove(pos - 2);

                                    // The waveform file sits next to the track and is named after
                                    // it with "_wf" appended, so it is removed together with the
                                    // track.
                                    File waveForm = new File(track.getFile().getParent(), track.getFile().getName() + "_wf");
                                    if (waveForm.exists()) {
                                        waveForm.delete();
                                    }
                                    track.getFile().delete();

                                    // Rewrite the song list file with the remaining songs
                                    Constants.getSongListFilePath().delete();
                                    // The first write overwrites (append is false) and later
                                    // writes append. The list is written from its end, because
                                    // checkForSongs inserts each line at the front, so the saved
                                    // order stays as it was.
                                    for (int i = mSongs.size() - 1; i >= 0; i--) {
                                        AudioFileItem item = mSongs.get(i);
                                        // With three songs, i = 2 overwrites the file (append
                                        // false), then i = 1 and i = 0 append, so the file again
                                        // lists the oldest line first.
                                        FileUtils.writeStringToFile(item.toString(), Constants.getSongListFilePath(), (i != mSongs.size() - 1));
                                    }

                                    ProjectUtils.markProjectChanged();

                                    if (mSongs.size() == 0) {
                                        Constants.getSongListFilePath().delete();
                                    }

                                }
                            }
                        });

            }
            return true;
        }


    };

    @Override
    protected void initRecycler(View v) {
        mRecycler = (MediaItemRecyclerView) v.findViewById(R.id.gallery_recycler);
        // The click and long-click listeners are field initializers, so both exist before this
        // method runs.
        mAdapter = new AudioListAdapter(aq().getContext(), getFragmentTag(), aq(), mItemClickListener, mItemLongClickListener);
        mRecycler.setLayoutManager(new LinearLayoutManager(aq().getContext(), LinearLayoutManager.VERTICAL, false));
        mRecycler.setAdapter(mAdapter);

        ((AudioListAdapter) mAdapter).setAudioFiles(mSongs);
    }

    @Override
    protected boolean isDefault(int position) {
        // Asks the adapter whether the position is one of its fixed rows.
        return ((AudioListAdapter) mAdapter).isDefault(position);
    }

    /**
     * Reads the whole list file and splits it on newlines, skipping empty lines. Each path is
     * inserted at the front, so a file "a\nb\n" gives [b, a]. The result is then pushed to the
     * adapter.
     */
    private void checkForSongs() {
        mSongs.clear();
        String songs = FileUtils.readFileAsString(Constants.getSongListFilePath());
        String[] files = songs.split("\n");
        for (String f : files) {
            if (!f.equals("")) {
                mSongs.add(0, new AudioFileItem(f));
            }
        }

        ((AudioListAdapter) mAdapter).setAudioFiles(mSongs);
    }

}
