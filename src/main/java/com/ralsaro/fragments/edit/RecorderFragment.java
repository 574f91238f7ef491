/*
 * Records microphone audio into a new file under the records path and, on stop, stores that file's
 * path as the current edit audio and broadcasts an edit-sound action. recorderState changes what
 * the two buttons do: initRecorder moves it to STOP (stop or discard), and endRecording moves it
 * back to REC (record or close the card). While recording, two Handler runnables repost
 * themselves: one samples the recorder's peak amplitude every 40 ms into the visualizer, the other
 * updates the elapsed-time label every second and ends the take after five minutes.
 * releaseRecorder cancels both runnables and stops and frees the MediaRecorder; onPause ends any
 * recording and releases the wake lock taken on view creation and resume.
 */
package com.ralsaro.fragments.edit;

import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.afollestad.assent.Assent;
import com.afollestad.assent.AssentCallback;
import com.afollestad.assent.PermissionResultSet;
import com.androidquery.AQuery;
import com.ralsaro.R;
import com.ralsaro.components.Constants;
import com.ralsaro.fragments.BaseFragment;
import com.ralsaro.utils.TextUtils;
import com.ralsaro.views.AudioVisualizerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RecorderFragment extends BaseFragment implements View.OnClickListener
{
    public static final String TAG = "recorder_fragment";
    /**
     * Sample rate in Hz, and the encoder bit rate below in bits per second, both passed to the
     * MediaRecorder in initRecorder.
     */
    public static final int SAMPLING_RATE = 44100;

    public static final int ENCODING_BIT_RATE = 256000;
    /**
     * Delay in milliseconds between amplitude samples, so about 25 samples per second.
     */
    public static final int REPEAT_INTERVAL = 40;
    public static final String AUDIO_FILE_TMP = "temp_record.m4a";

    /**
     * Values of recorderState: REC means the buttons start a recording or close the card,
     * STOP means they stop or discard the one in progress.
     */
    private static final int RECORDER_STATE_REC = 201;
    private static final int RECORDER_STATE_STOP = 202;

    /**
     * Holds each amplitude sampled by updateVisualizer, in the order taken.
     */
    private List<Integer> mRecordedAmps = new ArrayList<>();
    private MediaRecorder mRecorder = null;
    private int recorderState = RECORDER_STATE_REC;
    /**
     * startTime is the wall-clock second the take began, and time is the number of seconds elapsed
     * since then; releaseRecorder sets both to zero.
     */
    private int startTime = 0;
    private int time = 0;

    private int ampsCount = 0;
    /**
     * Time of the last accepted tap, used by onClick to ignore taps that come too close together.
     */
    private long lastTapTime = 0;
    /**
     * Gates both runnables, and also decides whether onPause and the buttons in STOP state have a
     * take to end.
     */
    private boolean isRecording = false;

    private AudioVisualizerView mVisualizerView;
    private File mTmpAudioFile;
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;

    public static RecorderFragment newInstance()
    {
        return new RecorderFragment();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        try
        {
            // The catch covers a wake lock left null because its creation in onViewCreated threw.
            mWakeLock.acquire();
        }
        catch(Exception ignored){}
    }

    @Override
    public void onPause()
    {
        super.onPause();
        try
        {
            mWakeLock.release();
        }
        catch(Exception ignored){}

        // Leaving the screen ends the take without handing the file on or deleting it.
        if(isRecording)
        {
            endRecording();
        }
    }

    @Override
    protected void init()
    {
        mFragmentModel.layout = R.layout.f_recorder;
        mFragmentModel.retainInstance = false;
        mFragmentModel.setClickIdsFor(this, R.id.recorder_rec_btn, R.id.recorder_close_btn);
    }

    @Override
    public String getFragmentTag()
    {
        return TAG;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        aq().id(R.id.recorder_rec_time).typeface(TextUtils.getTypeface(aq().getContext(), "fonts/Roboto-Regular.ttf"));
        mVisualizerView = (AudioVisualizerView) view.findViewById(R.id.recorder_visualizer);

        try
        {
            mPowerManager = (PowerManager) aq().getContext().getSystemService(Context.POWER_SERVICE);
            // FULL_WAKE_LOCK keeps the screen on at full brightness while this fragment is shown.
            mWakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
            // acquired here and again in onResume, so one release must free it
            mWakeLock.setReferenceCounted(false);
            mWakeLock.acquire();
        }
        catch(Exception ignored){}
    }

    @Override
    public void onClick(View v)
    {
        // Debounce: after an accepted tap at 1000 ms, a tap at 1500 is ignored because 1000 + 800
        // > 1500, but a tap at 1900 is accepted. Ignored taps do not move lastTapTime forward.
        if(lastTapTime + 800 > System.currentTimeMillis()) return;
        lastTapTime = System.currentTimeMillis();

        switch(v.getId())
        {
            case R.id.recorder_rec_btn:
                onRecordClicked(); break;
            case R.id.recorder_close_btn:
                onCloseClicked(); break;

            default: break;
        }
    }

    private void onRecordClicked()
    {
        switch(recorderState)
        {
            case RECORDER_STATE_REC:
                // If the permission is missing, recording starts only from the callback and only
                // if it is granted; a denial leaves the state at REC.
                if(!Assent.isPermissionGranted("android.permission.RECORD_AUDIO"))
                {
                    Assent.requestPermissions(new AssentCallback()
                    {
                        @Override
                        public void onPermissionResult(PermissionResultSet result)
                        {
                            if(result.allPermissionsGranted())
                            {
                                initRecorder();
                            }
                        }
                    }, 71, "android.permission.RECORD_AUDIO");
                }
                else initRecorder();

                break;
            case RECORDER_STATE_STOP:

                if(isRecording)
                {
                    onStopRecord();
                }

                break;

            default: break;
        }
    }

    private void onCloseClicked()
    {
        switch(recorderState)
        {
            case RECORDER_STATE_REC:

                // In REC state the close button closes the card; RECORDER_BUTTON is the
                // audio_button_id the receiver gets with it.
                LocalBroadcastManager.getInstance(aq().getContext())
                        .sendBroadcastSync(new Intent("com.ralsaro.action.ON_CLOSE_CARD_ACTION")
                        {{
                            putExtra("audio_button_id", ToolNavigationFragment.RECORDER_BUTTON);
                        }});

                break;
            case RECORDER_STATE_STOP:

                if(isRecording)
                {
                    endRecording();
                    // Resets the label, because endRecording leaves the last shown time in place.
                    aq().id(R.id.recorder_rec_time).text("0:00");

                    // The discarded take is deleted only after endRecording has stopped the
                    // recorder that writes to it.
                    if(mTmpAudioFile != null)
                    {
                        mTmpAudioFile.delete();
                    }
                }

                break;
        }
    }

    private void onStopRecord()
    {
        endRecording();
        // endRecording runs first so the file is finished before its path is handed to storage and
        // announced.
        mStorage.setCurrentEditAudio(mTmpAudioFile.getAbsolutePath());

        LocalBroadcastManager.getInstance(aq().getContext())
                .sendBroadcastSync(new Intent("com.ralsaro.action.ON_EDIT_SOUND_ACTION")
                {{
                    putExtra("is_from_recorder", true);
                }});
    }

    private void initRecorder()
    {
        if(!isRecording)
        {
            // Each take gets a new file whose name is built from the current time.
            mTmpAudioFile = new File(Constants.getRecordsPath(),
                                     TextUtils.generateNewAudioName(System.currentTimeMillis()));

            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setAudioEncodingBitRate(ENCODING_BIT_RATE);
            mRecorder.setAudioSamplingRate(SAMPLING_RATE);
            mRecorder.setAudioChannels(2);
            // The recorder's own cap is also five minutes; no info listener is set, so nothing
            // here is told when that cap is hit.
            mRecorder.setMaxDuration(5 * 60 * 1000);
            mRecorder.setOutputFile(mTmpAudioFile.getPath());
            mRecorder.setOnErrorListener(null);
            mRecorder.setOnInfoListener(null);

            try
            {
                // prepare must follow every setter and precede start; if either throws,
                // isRecording and the button state stay unchanged.
                mRecorder.prepare();
                mRecorder.start();

                isRecording = true;

                aq().id(R.id.recorder_visualizer).visibility(View.VISIBLE);
                aq().id(R.id.recorder_rec_time).textColor(getResources().getColor(R.color.menu_item_active));
                recorderState = RECORDER_STATE_STOP;
                aq().id(R.id.recorder_rec_btn).image(R.drawable.btn_rec_stop);
                aq().id(R.id.recorder_close_btn).image(R.drawable.ic_rec_delete);

                // Whole seconds are enough, because the timer shows only minutes and seconds.
                startTime = (int) (System.currentTimeMillis() / 1000);
                time = 0;

                mVisualizerView.clear();
                // Both runnables run at once, then keep reposting themselves while isRecording is
                // true.
                mVisualizationHandler.post(updateVisualizer);
                mTimerHandler.post(timer);
            }
            catch(IllegalStateException e)
            {
                e.printStackTrace();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    private void endRecording()
    {
        releaseRecorder();

        recorderState = RECORDER_STATE_REC;

        aq().id(R.id.recorder_visualizer).visibility(View.INVISIBLE);
        aq().id(R.id.recorder_rec_time).textColor(getResources().getColor(R.color.dirty_gray));
        aq().id(R.id.recorder_rec_btn).image(R.drawable.btn_rec_start);
        aq().id(R.id.recorder_close_btn).image(R.drawable.ic_rec_close);
    }

    private void releaseRecorder()
    {
        if(mRecorder != null)
        {
            // Cleared first, so a runnable already queued exits without touching the recorder
            // after it is released.
            isRecording = false;

            startTime = 0;
            time = 0;

            if(mVisualizationHandler != null) mVisualizationHandler.removeCallbacks(updateVisualizer);
            if(mTimerHandler != null) mTimerHandler.removeCallbacks(timer);

            mVisualizerView.clear();
            mVisualizerView.invalidate();

            try
            {
                // stop throws if nothing was captured; the recorder is still reset, released and
                // nulled, and a later call does nothing.
                mRecorder.stop();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            // reset before release returns the recorder to its idle state and then frees it;
            // nulling it makes a later call a no-op.
            mRecorder.reset();
            mRecorder.release();

            mRecorder = null;
        }
    }

    private Handler mVisualizationHandler = new Handler();
    private Handler mTimerHandler = new Handler();

    private Runnable updateVisualizer = new Runnable()
    {
        public void run()
        {
            if(isRecording) // only sample while recording
            {
                // getMaxAmplitude gives the peak since the previous call, so each sample covers
                // about one 40 ms window.
                int amplitude = mRecorder.getMaxAmplitude();
                mRecordedAmps.add(amplitude);

                mVisualizerView.addAmplitude(amplitude);
                mVisualizerView.invalidate();

                // schedule the next sample
                mVisualizationHandler.postDelayed(this, REPEAT_INTERVAL);
            }
        }
    };

    private Runnable timer = new Runnable()
    {
        public void run()
        {
            if(isRecording)
            {
                // Stops once more than 300 seconds have passed, e.g. on the tick where time
                // reaches 301, and hands the take on as the stop button does.
                if(time > 60 * 5)
                {
                    onStopRecord();
                    return;
                }

                // For example, time 75 gives "1:15" and time 5 gives "0:05".
                int minute = time / 60;
                int second = time % 60;

                aq().id(R.id.recorder_rec_time).text(minute + ":" + (second < 10 ? "0" + second : second));

                // time is updated after the label is drawn, so each tick shows the previous
                // second's value and the first tick shows 0:00.
                time = (int) (System.currentTimeMillis() / 1000) - startTime; // elapsed seconds
                mTimerHandler.postDelayed(this, 1000);
            }
        }
    };
}
