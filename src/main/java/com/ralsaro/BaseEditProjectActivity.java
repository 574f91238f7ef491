/*
 * Runs the edit screen: it turns local broadcasts from its fragments into shared edit state in
 * mStorage and into actions. Those actions are tool and pattern switches, camera photo and video
 * capture, audio import and resizing of the gallery panel. init pairs one receiver with each
 * callback interface, and answers go back out as synchronous local broadcasts. Camera and picker
 * results return through onActivityResult, where the request code picks the follow-up. The
 * gallery's top spacer is resized by drag deltas, then animated to either its measured default
 * height or a 250-pixel expanded height.
 */
package com.ralsaro;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.assent.Assent;
import com.afollestad.assent.AssentCallback;
import com.afollestad.assent.PermissionResultSet;
import com.ralsaro.adapters.items.AudioFileItem;
import com.ralsaro.components.Constants;
import com.ralsaro.fragments.FragmentNavigator;
import com.ralsaro.fragments.edit.ToolNavigationFragment;
import com.ralsaro.receivers.EditPatternBroadcastReceiver;
import com.ralsaro.receivers.FragmentReadyForEditStateBroadcastReceiver;
import com.ralsaro.receivers.GalleryExpandBroadcastReceiver;
import com.ralsaro.receivers.LoadFramePatternReceiver;
import com.ralsaro.receivers.MoreActionsBroadcastReceiver;
import com.ralsaro.receivers.NewMediaBroadcastReceiver;
import com.ralsaro.receivers.PatternSwitchBroadcastReceiver;
import com.ralsaro.receivers.RenderBroadcastReceiver;
import com.ralsaro.receivers.ToolSwitchBroadcastReceiver;
import com.ralsaro.utils.AudioPlaybackManager;
import com.ralsaro.utils.DialogHelper;
import com.ralsaro.utils.FilePathResolver;
import com.ralsaro.utils.FileUtils;
import com.ralsaro.utils.M4AHelper;

import java.io.File;
import java.util.ArrayList;

public abstract class BaseEditProjectActivity extends ShareActivity implements
        ToolSwitchBroadcastReceiver.IToolSwitch,
        FragmentReadyForEditStateBroadcastReceiver.ICurrentState,
        PatternSwitchBroadcastReceiver.IPatternSwitch,
        NewMediaBroadcastReceiver.INewMedia,
        GalleryExpandBroadcastReceiver.IExpand,
        LoadFramePatternReceiver.ITileSpacePattern,
        EditPatternBroadcastReceiver.IEditPattern,
        MoreActionsBroadcastReceiver.IMoreActions,
        RenderBroadcastReceiver.IRenderListener {

    /**
     * Request codes given to startActivityForResult and matched in onActivityResult to tell photo,
     * video and audio-picker results apart.
     */
    private static final int PHOTO_CAMERA_REQUEST = 11111;
    private static final int VIDEO_CAMERA_REQUEST = 22222;
    public static final int AUDIO_FILE_REQUEST = 33333;

    /**
     * Spacer view above the gallery; a smaller spacer means a more expanded gallery, so
     * forceExpand shrinks it and forceCollapse restores it.
     */
    private View mGalleryTopMargin;
    /**
     * Spacer params and height as first laid out; -1 means not measured yet, and forceCollapse
     * animates back to these values.
     */
    private ViewGroup.LayoutParams mTopMarginDefaultParams;
    private int mTopMarginDefaultHeight = -1;
    /**
     * Optional hook that subclasses may set to run work on this activity's pause and resume; null
     * means no hook.
     */
    protected Callback mCallback;
    /**
     * Import progress last broadcast. isFromMp3 records whether the current import went through an
     * mp3_to_wav stage, which moves the later wav_to_m4a stage into the upper half of the bar.
     */
    private int audioProgress = -1;
    private boolean isFromMp3 = false;

    @Override
    protected void init() {
        super.init();
        // Each receiver is stored with its default filter in the activity model's receiver map and
        // calls back into this activity through the matching interface.
        mActivityModel.receivers.put(new ToolSwitchBroadcastReceiver(this), ToolSwitchBroadcastReceiver.getDefaultFilter());
        mActivityModel.receivers.put(new FragmentReadyForEditStateBroadcastReceiver(this), FragmentReadyForEditStateBroadcastReceiver.getDefaultFilter());
        mActivityModel.receivers.put(new PatternSwitchBroadcastReceiver(this), PatternSwitchBroadcastReceiver.getDefaultFilter());
        mActivityModel.receivers.put(new NewMediaBroadcastReceiver(this), NewMediaBroadcastReceiver.getDefaultFilter());
        mActivityModel.receivers.put(new GalleryExpandBroadcastReceiver(this), GalleryExpandBroadcastReceiver.getDefaultFilter());
        mActivityModel.receivers.put(new LoadFramePatternReceiver(this), LoadFramePatternReceiver.getDefaultFilter());
        mActivityModel.receivers.put(new EditPatternBroadcastReceiver(this), EditPatternBroadcastReceiver.getDefaultFilter());
        mActivityModel.receivers.put(new MoreActionsBroadcastReceiver(this), MoreActionsBroadcastReceiver.getDefaultFilter());
        mActivityModel.receivers.put(new RenderBroadcastReceiver(this), RenderBroadcastReceiver.getDefaultFilter());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the static tool selections and the current edit media, so every new edit screen
        // starts from default selections.
        mGalleryTopMargin = aq().id(R.id.empty_area_space).getView();
        ToolNavigationFragment.resetStaticSelections();
        mStorage.resetCurrentEditMedia();
        // Edit state is kept only when an intent names a project. A fresh screen with no "id"
        // extra starts from a clean state.
        if (getIntent() == null || getIntent().getStringExtra("id") == null)
            mStorage.resetCurrentEditState();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mCallback != null)
            mCallback.onResume();

        // A playback manager is created on every resume because onPause releases its player.
        AudioPlaybackManager.newInstance(mStorage, mHandler);
        // Measured after 400 ms so the spacer has been laid out. The -1 check keeps only the first
        // measurement, so a later resume after the gallery was resized does not overwrite the
        // default height.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mTopMarginDefaultHeight == -1) {
                    mTopMarginDefaultHeight = mGalleryTopMargin.getHeight();
                    mTopMarginDefaultParams = mGalleryTopMargin.getLayoutParams();
                }
            }
        }, 400);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mCallback != null)
            mCallback.onPause();

        // Guarded because no playback manager may exist yet.
        if (AudioPlaybackManager.getInstance() != null)
            AudioPlaybackManager.getInstance().releasePlayer();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void sendCurrentEditState(String requesterTag) {
        // Answers a fragment's state request by its tag: the tool navigation and pattern fragments
        // get the current tool, the pattern tool fragment gets the current pattern, and any other
        // tag gets nothing. sendBroadcastSync delivers before this method returns.
        Intent stateIntent = null;

        if (requesterTag.equals("tool_navigation_fragment")) {
            stateIntent = new Intent("com.ralsaro.broadcast.CURRENT_TOOL_SELECTION_ACTION");
            stateIntent.putExtra("edit_current_tool", mStorage.getCurrentEditTool());
        } else if (requesterTag.equals("pattern_tool_fragment")) {
            stateIntent = new Intent("com.ralsaro.broadcast.CURRENT_PATTERN_SELECTION_ACTION");
            stateIntent.putExtra("edit_current_pattern", mStorage.getCurrentEditPattern());
        } else if (requesterTag.equals("pattern_fragment")) {
            stateIntent = new Intent("com.ralsaro.broadcast.CURRENT_STATE_TOOL_ACTION");
            stateIntent.putExtra("edit_current_tool", mStorage.getCurrentEditTool());
        }

        if (stateIntent != null)
            LocalBroadcastManager.getInstance(this).sendBroadcastSync(stateIntent);
    }

    @Override
    public void onSwitchTool(String toolTag) {
        mStorage.setCurrentEditTool(toolTag);
    }

    @Override
    public void onSwitchPattern(String patternTag, boolean runVideo) {
        mStorage.setCurrentEditPattern(patternTag);
        // The pattern is stored before the fragment is shown, so any state request made while
        // showing it already reads the new pattern.
        FragmentNavigator.showPatternFragment(this, patternTag, runVideo, false);
    }

    @Override
    public void onPickAudio() {
        // Lets the user pick any audio content; the result comes back under AUDIO_FILE_REQUEST
        // with the content Uri in data.
        Intent pickAudioIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickAudioIntent.setType("audio/*");
        startActivityForResult(pickAudioIntent, AUDIO_FILE_REQUEST);
    }

    @Override
    public void onTakePhoto() {

        // Captures at once if the camera permission is held. Otherwise it asks with request code
        // 70 and captures only if every requested permission is granted; a denial does nothing.
        if (Assent.isPermissionGranted("android.permission.CAMERA")) {
            takePhoto();
        } else {
            Assent.requestPermissions(new AssentCallback() {
                @Override
                public void onPermissionResult(PermissionResultSet result) {
                    if (result.allPermissionsGranted())
                        takePhoto();
                }
            }, 70, new String[]{"android.permission.CAMERA"});
        }
    }

    private void takePhoto() {
        // Named from whole seconds since the epoch, e.g. 1700000000123 ms gives CP_1700000000.jpg;
        // the camera app is told to write to this file through EXTRA_OUTPUT.
        File photo = new File(Constants.getPhotosPath(), "CP_" + System.currentTimeMillis() / 1000 + ".jpg");
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        startActivityForResult(takePictureIntent, PHOTO_CAMERA_REQUEST);
    }

    @Override
    public void onMakeVideo() {
        if (Assent.isPermissionGranted("android.permission.CAMERA")) {
            makeVideo();
        } else {
            Assent.requestPermissions(new AssentCallback() {
                @Override
                public void onPermissionResult(PermissionResultSet result) {
                    if (result.allPermissionsGranted())
                        makeVideo();
                }
            }, 70, new String[]{"android.permission.CAMERA"});
        }
    }

    private void makeVideo() {
        // Same scheme as takePhoto, with a CP_video_ prefix and an .m4v extension in the same
        // photos folder.
        File video = new File(Constants.getPhotosPath(), "CP_video_" + System.currentTimeMillis() / 1000 + ".m4v");
        Intent makeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        makeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(video));
        startActivityForResult(makeVideoIntent, VIDEO_CAMERA_REQUEST);
    }

    @Override
    public void onMediaDone() {
        // Waits 400 ms, then asks the gallery to reload by a synchronous UPDATE_GALLERY_ACTION
        // broadcast on the handler's thread.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LocalBroadcastManager.getInstance(BaseEditProjectActivity.this).sendBroadcastSync(new Intent("com.ralsaro.broadcast.UPDATE_GALLERY_ACTION"));
            }
        }, 400);
    }

    @Override
    public void onMediaReplay() {
        // Replay always goes through the photo path, including its permission check.
        onTakePhoto();
    }

    @Override
    public void onMediaCancel() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for all three request codes.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTO_CAMERA_REQUEST:
                    // For a photo, any Uri returned in data is deleted through the content
                    // resolver, and null data gives a null Uri; the shot itself was requested at
                    // the EXTRA_OUTPUT file.
                    Uri uri = data != null ? data.getData() : null;
                    FileUtils.delete(getContentResolver(), uri);
                    onMediaDone();
                    break;
                case VIDEO_CAMERA_REQUEST:
                    onMediaDone();
                    break;
                case AUDIO_FILE_REQUEST:
                    // An audio result without data is dropped without notice.
                    if (data != null)
                        onSongSelected(data.getData());
                    break;
            }
        }
    }

    /**
     * Imports a picked audio file. It resolves the Uri to a path, rejects unsupported formats and
     * targets already in the song list, then converts to m4a in the songs folder while a progress
     * fragment is shown.
     */
    private void onSongSelected(Uri uri) {
        final AudioFileItem audioFile;

        // Any exception while resolving the path or building the item, including a null path
        // reaching new File, ends the import with a toast.
        try {
            audioFile = new AudioFileItem(new File(FilePathResolver.getPath(this, uri)));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), R.string.error_cannot_load_audio, Toast.LENGTH_LONG).show();
            return;
        }

        if (FileUtils.isSupportedAudioFile(audioFile.getFile())) {
            // The target keeps the source name from trimExtension plus .m4a. Duplicates are found
            // by this target path, not by content.
            final File dstFile = new File(Constants.getSongsPath(), FileUtils.trimExtension(audioFile.getFile().getName()) + ".m4a");

            if (songNotUnique(dstFile)) {
                DialogHelper.showAlertDialog(this, R.string.alert, R.string.error_song_already_added, R.string.ok);
            } else {
                FragmentNavigator.showAudioProgressFragment(this);
                // Reset for each import because the field outlives a single conversion.
                isFromMp3 = false;
                M4AHelper.convertAudioTrackToM4A(aq().getContext(), audioFile.getFile(), dstFile, new M4AHelper.ProgressListener() {

                    @Override
                    public void updateProgress(int progress, String information) {

                        // Stages map onto one bar. With an mp3 source, mp3_to_wav progress 60
                        // shows 30 and wav_to_m4a progress 60 shows 80. Without one, wav_to_m4a
                        // and waveform_parse values are shown as given.
                        if (information.equals("waveform_parse")) {
                            audioProgress = progress;
                        }

                        if (information.equals("mp3_to_wav")) {
                            isFromMp3 = true;
                            audioProgress = progress / 2;
                        } else if (information.equals("wav_to_m4a")) {
                            if (!isFromMp3) {
                                audioProgress = progress;
                            } else {
                                audioProgress = (progress / 2) + 50;
                            }
                        }

                        // The broadcast is sent from the UI thread. The runnable reads the field
                        // when it runs, so it sends the latest value, not necessarily this call's
                        // value.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                LocalBroadcastManager.getInstance(aq().getContext()).sendBroadcastSync(new Intent("com.ralsaro.action.ON_CHANGE_PROGRESS_ACTION") {
                                    {
                                        putExtra("audio_progress", audioProgress);
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onComplete() {
                        // The item now points at the converted file and is written to the song
                        // list file that songNotUnique reads; the file also becomes the current
                        // edit audio.
                        audioFile.setFile(dstFile);
                        FileUtils.writeStringToFile(audioFile.toString(), Constants.getSongListFilePath(), true);
                        mStorage.setCurrentEditAudio(dstFile.getAbsolutePath());
                        FragmentNavigator.closeAudioProgressFragment(BaseEditProjectActivity.this);
                        // The sound editor is signalled 500 ms after the progress fragment closes,
                        // with is_from_recorder false.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            LocalBroadcastManager.getInstance(aq().getContext()).sendBroadcastSync(new Intent("com.ralsaro.action.ON_EDIT_SOUND_ACTION") {
                                {
                                    putExtra("is_from_recorder", false);
                                }
                            });
                            }
                        }, 500);
                    }

                    @Override
                    public void onError() {
                        // Removes any partly written target before closing the progress fragment
                        // and showing the import error.
                        if (dstFile != null){
                            dstFile.delete();
                        }
                        FragmentNavigator.closeAudioProgressFragment(BaseEditProjectActivity.this);
                        DialogHelper.showAlertDialog(BaseEditProjectActivity.this, R.string.alert, R.string.file_cant_be_imported, R.string.ok);
                    }
                });
            }
        } else {
            DialogHelper.showAlertDialog(this, R.string.alert, R.string.not_supported_file_format, R.string.ok);
        }
    }

    /**
     * True when a non-empty line of the song list parses to an item whose file has the same
     * absolute path as fileToCheck. Blank lines are skipped, and items with no file never match.
     */
    private boolean songNotUnique(File fileToCheck) {
        boolean found = false;
        ArrayList<AudioFileItem> songs = new ArrayList<>();
        String[] files = FileUtils.readFileAsString(Constants.getSongListFilePath()).split("\n");
        for (String s : files) {
            if (!s.equals("")) {
                songs.add(0, new AudioFileItem(s));
            }
        }

        for (AudioFileItem item : songs) {
            if (item.getFile() != null && item.getFile().getAbsolutePath().equals(fileToCheck.getAbsolutePath())) {
                found = true;
                break;
            }
        }
        return found;
    }

    @Override
    public void onExpand(int yDelta) {
        // Moves the spacer by yDelta pixels from its current height. A move that would leave it
        // under 250 is dropped, not clamped: with height 300 and yDelta -80 it stays 300. New
        // RelativeLayout params replace the old ones on each move.
        int height = mGalleryTopMargin.getHeight();
        if (height + yDelta < 250)
            yDelta = 0;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height + yDelta);
        mGalleryTopMargin.setLayoutParams(params);
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(new Intent("com.ralsaro.action.GALLERY_EXPANDING_STATE_ACTION"));
    }

    @Override
    public void onFinishExpand() {
        // On release, a spacer taller than half the screen snaps to collapsed, else to expanded.
        // On a 1920-pixel screen, 1000 collapses and 900 expands.
        int height = mGalleryTopMargin.getHeight();
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        if (height > screenHeight / 2)
            forceCollapse();
        else
            forceExpand();
    }

    @Override
    public void forceCollapse() {
        // Needs mTopMarginDefaultHeight measured first, by onResume's delayed task. The duration
        // is one ms per 6 pixels of travel: from 300 back to 1200 takes 150 ms.
        mGalleryTopMargin.clearAnimation();
        final int height = mGalleryTopMargin.getHeight();
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Interpolates linearly from the current height to the measured default. The final
                // frame restores the saved params object itself, with the default height that
                // expand frames may have written into it.
                mGalleryTopMargin.getLayoutParams().height = interpolatedTime == 1 ? mTopMarginDefaultHeight : (int) (height + (mTopMarginDefaultHeight - height) * interpolatedTime);
                if (interpolatedTime == 1) {
                    mTopMarginDefaultParams.height = mTopMarginDefaultHeight;
                    mGalleryTopMargin.setLayoutParams(mTopMarginDefaultParams);
                    LocalBroadcastManager.getInstance(BaseEditProjectActivity.this).sendBroadcastSync(new Intent("com.ralsaro.action.GALLERY_COLLAPSED_STATE_ACTION"));
                }
                mGalleryTopMargin.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setDuration(Math.abs((mTopMarginDefaultHeight - height) / 6));
        mGalleryTopMargin.setAnimation(anim);
        mGalleryTopMargin.animate();
    }

    @Override
    public void forceExpand() {
        // Shrinks the spacer toward 250 pixels. At time t its height is height*(1-t), floored at
        // 250, and the last frame installs fresh params of exactly 250 and broadcasts the expanded
        // state. The duration is height/6 ms, so 1200 gives 200 ms.
        mGalleryTopMargin.clearAnimation();
        final int height = mGalleryTopMargin.getHeight();
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 250);
                    mGalleryTopMargin.setLayoutParams(params);
                    LocalBroadcastManager.getInstance(BaseEditProjectActivity.this).sendBroadcastSync(new Intent("com.ralsaro.action.GALLERY_EXPANDED_STATE_ACTION"));
                } else {
                    int interHeight = (int) (height * interpolatedTime);
                    if (height - interHeight < 250)
                        interHeight = height - 250;
                    mGalleryTopMargin.getLayoutParams().height = height - interHeight;
                    mGalleryTopMargin.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setDuration(height / 6);
        mGalleryTopMargin.setAnimation(anim);
        mGalleryTopMargin.animate();
    }

    /**
     * No-op pause and resume hooks; a subclass can override them and assign an instance to
     * mCallback.
     */
    public class Callback {
        void onPause() {
        }

        void onResume() {
        }
    }
}
