/*
 * Routes three audio-card broadcasts to an IAudioState listener. onReceive compares the intent's
 * action against each action in sFilter in turn and calls the matching callback. Where the action
 * carries data, it also forwards the "is_from_recorder" flag or the "audio_button_id" value.
 * Actions outside these three are ignored silently. Register with getDefaultFilter() so that only
 * these actions are delivered by the system.
 */
package com.ralsaro.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralsaro.fragments.edit.ToolNavigationFragment;
import com.ralsaro.utils.LogUtil;

public class AudioStateBroadcastReceiver extends BaseBroadcastReceiver{

	private IAudioState mAudioListener;
	
	public interface IAudioState{
		public void onCloseAudioCard(int audioButtonId);
		public void onRecordNewSound();
		public void onEditSound(boolean isFromRecorder);
	}
	
	private static final IntentFilter sFilter = new IntentFilter()
	{{
		addAction("com.ralsaro.action.ON_RECORD_NEW_SOUND_ACTION");
		addAction("com.ralsaro.action.ON_EDIT_SOUND_ACTION");
		addAction("com.ralsaro.action.ON_CLOSE_CARD_ACTION");
	}};
		

	public AudioStateBroadcastReceiver(IAudioState listener) 
	{
		mAudioListener = listener;
	}
	


	@Override
	public void reset() {
		
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		if (intent == null)
		{
			return;
		}
		
		
		// Each branch compares against a different action, so at most one callback runs per
		// intent.
		if (intent.getAction().equals("com.ralsaro.action.ON_RECORD_NEW_SOUND_ACTION"))
		{
			LogUtil.d(getClass(), "ON_RECORD_NEW_SOUND_ACTION");
						
			mAudioListener.onRecordNewSound();
		}
		else if (intent.getAction().equals("com.ralsaro.action.ON_EDIT_SOUND_ACTION"))
		{
			LogUtil.d(getClass(), "ON_EDIT_SOUND_ACTION");
			
			// Without the extra, the edit is reported as not coming from the recorder (false).
			boolean isFromRecorder = intent.getBooleanExtra("is_from_recorder", false);
			
			mAudioListener.onEditSound(isFromRecorder);
		}
		else if (intent.getAction().equals("com.ralsaro.action.ON_CLOSE_CARD_ACTION"))
		{
			LogUtil.d(getClass(), "ON_CLOSE_CARD_ACTION");
			
			// The recorder button is the fallback when no button id was sent; the listener receives it
			// unchanged.
			int viewId = intent.getIntExtra("audio_button_id", ToolNavigationFragment.RECORDER_BUTTON);
			
			mAudioListener.onCloseAudioCard(viewId);
		}
		
		
		
	}
	
	public static IntentFilter getDefaultFilter() {
		
		return sFilter;
	}
	
}
