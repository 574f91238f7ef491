/*
 * Shows a progress bar and a percentage label for audio work. An AudioProgressBroadcastReceiver
 * with its default filter is placed in the fragment model's receivers, and that receiver passes
 * each value to updateProgress.
 */
package com.ralsaro.fragments.edit;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ralsaro.R;
import com.ralsaro.fragments.BaseFragment;
import com.ralsaro.receivers.AudioProgressBroadcastReceiver;
import com.ralsaro.utils.TextUtils;

public class AudioProgressFragment extends BaseFragment implements AudioProgressBroadcastReceiver.IProgressListener {
    public static final String TAG = "audio_progress_fragment";

    private TextView text;
    private ProgressBar bar;
    private int totalProgress;

    public static AudioProgressFragment newInstance() {
        return new AudioProgressFragment();
    }

    @Override
    protected void init() {
        mFragmentModel.layout = R.layout.f_audio_progress;
        mFragmentModel.receivers.put(new AudioProgressBroadcastReceiver(this), AudioProgressBroadcastReceiver.getDefaultFilter());
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        text = (TextView) view.findViewById(R.id.progress_text);
        bar = (ProgressBar) view.findViewById(R.id.progress);
        // A max of 100 matches the clamp in updateProgress, so the progress value is a plain
        // percentage.
        bar.setMax(100);
        aq().id(text).typeface(TextUtils.getTypeface(aq().getContext(), "fonts/Roboto-Regular.ttf"));
    }

    @Override
    public void updateProgress(int progress) {
        // Needs onViewCreated to have run, because bar and text are assigned only there. Values
        // out of range are clamped; for example, -5 shows 0% and 130 shows 100%.
        if(progress < 0) {
            progress = 0;
        } else if(progress > 100) {
            progress = 100;
        }
        bar.setProgress(progress);
        text.setText(progress + "%");
    }
}
