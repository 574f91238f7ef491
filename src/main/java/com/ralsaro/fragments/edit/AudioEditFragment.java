/*
 * Shows the waveform of the audio track chosen for editing and lets the user slide a window of
 * fixed length over it to choose where the crop starts. The fragment listens to the WaveFormView's
 * playback area. When the view has measured itself, the fragment reveals the playback area. While
 * the user scrolls, it moves the AudioPlaybackManager's start and end times, and it writes them to
 * storage only when the scroll ends. Each call into AudioPlaybackManager goes through its
 * singleton and is skipped when that is null.
 */
package com.ralsaro.fragments.edit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ProgressBar;

import com.androidquery.AQuery;
import com.ralsaro.BaseActivity;
import com.ralsaro.R;
import com.ralsaro.fragments.BaseFragment;
import com.ralsaro.utils.AudioPlaybackManager;
import com.ralsaro.utils.DialogHelper;
import com.ralsaro.utils.FileUtils;
import com.ralsaro.utils.LogUtil;
import com.ralsaro.utils.ProjectUtils;
import com.ralsaro.utils.TextUtils;
import com.ralsaro.utils.VideoUtils;
import com.ralsaro.views.WaveFormView;

import java.io.File;

public class AudioEditFragment extends BaseFragment implements View.OnClickListener, WaveFormView.IPlaybackArea {
    public static final String TAG = "audio_edit_fragment";
    /**
     * Static, so every instance shares it. It is cleared in onViewCreated when the waveform starts
     * loading and set again in onAreaMeasured.
     */
    public static boolean waveformIsReady = true;
    private File mCurrentFile;
    private ProgressBar mProgress;
    private WaveFormView mWaveForm;
    private View mPlaybackArea;
    /**
     * Time of the last accepted click, used to drop clicks that come within 1500 ms of it.
     */
    private long lastTapTime = 0l;

    /**
     * Passes the manager's playback position in milliseconds to the waveform so it can draw the
     * part already played.
     */
    private AudioPlaybackManager.IDrawTimeListener mDrawListener = new AudioPlaybackManager.IDrawTimeListener() {
        @Override
        public void onTimeChanged(int mills) {
            mWaveForm.setPlayedTime(mills);
        }
    };

    public static AudioEditFragment newInstance() {
        return new AudioEditFragment();
    }

    @Override
    protected void init() {
        mFragmentModel.retainInstance = false;
        mFragmentModel.layout = R.layout.f_audio_edit;
        mFragmentModel.addTypefaceFor("fonts/Roboto-Regular.ttf", R.id.playback_track_name, R.id.playback_start_time, R.id.playback_end_time);
        mFragmentModel.setClickIdsFor(this, R.id.playback_close_btn, R.id.playback_vol_btn);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Waveform control is on only between onResume and onStop.
        if(AudioPlaybackManager.getInstance() != null)
        AudioPlaybackManager.getInstance().setWaveFormControl(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        if(AudioPlaybackManager.getInstance() != null)
        AudioPlaybackManager.getInstance().setWaveFormControl(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgress = (ProgressBar) mFragmentModel.aq().id(R.id.progress).getView();
        mWaveForm = (WaveFormView) mFragmentModel.aq().id(R.id.audio_waveform).getView();
        mPlaybackArea = mFragmentModel.aq().id(R.id.playback_area).getView();

        // A null edit path becomes an empty path, because new File(null) would throw a
        // NullPointerException.
        mCurrentFile = new File(mStorage.getCurrentEditAudio() == null ? "" : mStorage.getCurrentEditAudio());
        if(AudioPlaybackManager.getInstance() != null)
        AudioPlaybackManager.getInstance().setDrawTimeListener(mDrawListener);

        // Underscores are shown as spaces; for example, my_song.mp3 becomes "my song.mp3" before
        // the record name and extension handling.
        String fileName = mCurrentFile.getName().replace("_", " ");
        mFragmentModel.aq().id(R.id.playback_track_name).text(FileUtils.trimExtension(TextUtils.getRecordName(fileName, fileName)));

        LogUtil.d(getClass(), "Current audio: " + mCurrentFile.getPath());
        // The flag stays false and the spinner stays visible until onAreaMeasured reports that the
        // waveform has laid itself out.
        waveformIsReady = false;
        mProgress.setVisibility(View.VISIBLE);
        mWaveForm.setAudioFile(mCurrentFile);
        mWaveForm.setPlaybackAreaListener(this);

        // The labels start from the stored crop range, so reopening the card shows the window
        // chosen earlier.
        mFragmentModel.aq().id(R.id.playback_start_time).text(TextUtils.durationFormatMills(mStorage.getCurrentEditAudioCropStart()));
        mFragmentModel.aq().id(R.id.playback_end_time).text(TextUtils.durationFormatMills(mStorage.getCurrentEditAudioCropEnd()));
    }

    @Override
    public void onClick(View view) {
        // A click within 1500 ms of the last accepted click is dropped, and a dropped click does
        // not restart the timer.
        if(System.currentTimeMillis() < lastTapTime + 1500) return;
        lastTapTime = System.currentTimeMillis();

        switch (view.getId()) {
            case R.id.playback_close_btn:
                onCloseClicked();
                break;
            // Unmuting both the player and the waveform and hiding the button reverses what
            // onTouchDetected did.
            case R.id.playback_vol_btn:
                if(AudioPlaybackManager.getInstance() != null)
                AudioPlaybackManager.getInstance().setMute(false);
                mWaveForm.unMute();
                mFragmentModel.aq().id(R.id.playback_vol_btn).getView().setVisibility(View.GONE);
                break;
        }
        // Runs after either button, close included.
        ProjectUtils.markProjectChanged();
    }

    /**
     * The stored edit audio is reset first, so the crop start and end read right after are the
     * values after the reset, and those are what the player receives.
     */
    private void onCloseClicked() {
        mStorage.resetCurrentEditAudio();
        if(AudioPlaybackManager.getInstance() != null) {
            AudioPlaybackManager.getInstance().releasePlayer();
            AudioPlaybackManager.getInstance().setStartTime(mStorage.getCurrentEditAudioCropStart());
            AudioPlaybackManager.getInstance().setEndTime(mStorage.getCurrentEditAudioCropEnd());
        }
        // Sent synchronously so receivers handle the close before this method returns.
        LocalBroadcastManager.getInstance(mFragmentModel.aq().getContext()).sendBroadcastSync(new Intent("com.ralsaro.action.ON_CLOSE_CARD_ACTION") {{
            // Tells the receivers of the close action that the card being closed belongs to the
            // player's tool button.
            putExtra("audio_button_id", ToolNavigationFragment.PLAYER_BUTTON);
        }});
    }

    private void initPlayer() {
        if(AudioPlaybackManager.getInstance() != null)
        AudioPlaybackManager.getInstance().initPlayer();
    }

    @Override
    public void onAreaMeasured(int areaWidthPx) {
        // If aq() throws a NullPointerException, aq stays null and the method returns below, so a
        // late measurement callback does nothing.
        AQuery aq = null;
        try {
            aq = mFragmentModel.aq();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if(aq == null || mProgress == null || mPlaybackArea == null) return;
        mProgress.setVisibility(View.GONE);

        // The playback area takes the width the waveform measured, and requestLayout applies the
        // changed LayoutParams.
        mPlaybackArea.getLayoutParams().width = areaWidthPx;
        aq.id(R.id.playback_area_layout).visible();
        mPlaybackArea.requestLayout();

        // Drawing starts at the player's current start time, so the visible window matches the
        // crop.
        if(AudioPlaybackManager.getInstance() != null)
        mWaveForm.setStartDrawPosition(AudioPlaybackManager.getInstance().getStartTime());
        waveformIsReady = true;

        // Receivers reset playback synchronously before the mute state is restored below.
        LocalBroadcastManager.getInstance(aq.getContext()).sendBroadcastSync(new Intent("com.ralsaro.reset_playback"));
        // If the player is still muted from an earlier touch, the waveform and the volume button
        // are put back to their muted look.
        if(AudioPlaybackManager.getInstance() != null && AudioPlaybackManager.getInstance().isPlayerMute()) {
            mWaveForm.mute();
            aq.id(R.id.playback_vol_btn).visible();
        }
    }

    @Override
    public void onStartOffsetChanged(int startOffsetMillis) {
        // The end is always start plus VideoUtils.CLIP_DURATION, so the window keeps the same
        // length as it moves.
        int fifteenSecsFrom = startOffsetMillis + VideoUtils.CLIP_DURATION;

        mFragmentModel.aq().id(R.id.playback_start_time).text(TextUtils.durationFormatMills(startOffsetMillis));
        mFragmentModel.aq().id(R.id.playback_end_time).text(TextUtils.durationFormatMills(fifteenSecsFrom));

        if(AudioPlaybackManager.getInstance() != null) {
            // Only drawing stops while the window is dragged; the player is paused in
            // onScrollFinished.
            if(AudioPlaybackManager.getInstance().isPlaying())
            AudioPlaybackManager.getInstance().stopDrawing();

            // Only the player is updated here; storage is written when the scroll finishes.
            AudioPlaybackManager.getInstance().setStartTime(startOffsetMillis);
            AudioPlaybackManager.getInstance().setEndTime(fifteenSecsFrom);
        }
    }

    @Override
    public void onScrollFinished() {
        // The manager's start and end are copied into storage only when a scroll ends, so storage
        // holds the last window the user settled on.
        if(AudioPlaybackManager.getInstance() != null) {
            AudioPlaybackManager.getInstance().pausePlayer();
            mStorage.setCurrentEditAudioCropStart(AudioPlaybackManager.getInstance().getStartTime());
            mStorage.setCurrentEditAudioCropEnd(AudioPlaybackManager.getInstance().getEndTime());
        }
        LocalBroadcastManager.getInstance(mFragmentModel.aq().getContext()).sendBroadcastSync(new Intent("com.ralsaro.reset_playback"));
        ProjectUtils.markProjectChanged();
    }

    @Override
    public void onTouchDetected() {
        if(AudioPlaybackManager.getInstance() != null)
        AudioPlaybackManager.getInstance().setMute(true);
        mWaveForm.mute();
        mFragmentModel.aq().id(R.id.playback_vol_btn).visible();
    }

    @Override
    public void onError() {
        final BaseActivity activity = (BaseActivity) getActivity();
        // No alert is shown when there is no activity or its state has already been saved.
        if(activity == null || activity.isStateSaved()) return;
        // After 400 ms the alert appears and the card closes as if the close button had been
        // pressed, which also resets the edit audio.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DialogHelper.showAlertDialog(activity, R.string.alert, R.string.error_audio_file, R.string.ok);
                onCloseClicked();
            }
        }, 400);
    }
}
