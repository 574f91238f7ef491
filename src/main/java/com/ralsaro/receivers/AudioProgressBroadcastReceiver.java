/*
 * Turns a progress broadcast into a callback. onReceive accepts only intents whose action matches
 * the single entry in sFilter, reads the integer "audio_progress" extra and passes it to the
 * listener given at construction. Callers register the receiver with getDefaultFilter(), which
 * returns the one shared static filter.
 */
package com.ralsaro.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralsaro.utils.LogUtil;

public class AudioProgressBroadcastReceiver extends BaseBroadcastReceiver{

	private IProgressListener mProgressListener;
	
	public interface IProgressListener{
		public void updateProgress(int progress);
	}
	
	private static final IntentFilter sFilter = new IntentFilter()
	{{
		addAction("com.ralsaro.action.ON_CHANGE_PROGRESS_ACTION");
	}};
		

	public AudioProgressBroadcastReceiver(IProgressListener progressListener) 
	{
		mProgressListener = progressListener;
	}
	


	/**
	 * The receiver keeps no per-event state, so reset has nothing to clear.
	 */
	@Override
	public void reset() {
		
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		if (intent == null || !intent.getAction().equals("com.ralsaro.action.ON_CHANGE_PROGRESS_ACTION"))
		{
			return;
		}
		LogUtil.d(getClass(), "ON_CHANGE_PROGRESS_ACTION");
		
		// A missing "audio_progress" extra reaches the listener as -1, so listeners must treat -1
		// as "no value".
		int progress = intent.getIntExtra("audio_progress", -1);
		
		mProgressListener.updateProgress(progress);
	}
	
	public static IntentFilter getDefaultFilter() {
		
		return sFilter;
	}
	
}
