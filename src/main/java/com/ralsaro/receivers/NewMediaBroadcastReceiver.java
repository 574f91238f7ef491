/*
 * Passes media-creation broadcasts to an INewMedia owner. Three edit requests (pick audio, take
 * photo, make video) and three camera results (cancel, replay, done) each map to one callback,
 * with no extras read. After a null check, onReceive tests the action against each branch in order
 * and ignores any action not listed. getDefaultFilter returns the static filter holding all six
 * actions.
 */
package com.ralsaro.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralsaro.BaseEditProjectActivity;
import com.ralsaro.utils.LogUtil;

public class NewMediaBroadcastReceiver extends BaseBroadcastReceiver{

	private INewMedia mEditProjectActivity;

	public interface INewMedia{
		public void onPickAudio();
		public void onTakePhoto();
		public void onMakeVideo();
		public void onMediaCancel();
		public void onMediaReplay();
		public void onMediaDone();
	}
	
	/**
	 * Two action prefixes are mixed here, "broadcast" for the edit requests and "action" for the
	 * camera results; senders must use exactly these strings.
	 */
	private static final IntentFilter sFilter = new IntentFilter(){{
		addAction("com.ralsaro.broadcast.EDIT_PICK_AUDIO_ACTION");
		addAction("com.ralsaro.broadcast.EDIT_TAKE_PHOTO_ACTION");
		addAction("com.ralsaro.broadcast.EDIT_MAKE_VIDEO_ACTION");
		addAction("com.ralsaro.action.CAMERA_CANCEL_ACTION");
		addAction("com.ralsaro.action.CAMERA_REPLAY_ACTION");
		addAction("com.ralsaro.action.CAMERA_DONE_ACTION");
	}};

	/**
	 * Accepts a BaseEditProjectActivity and stores it as INewMedia, so that activity type must
	 * implement the interface.
	 */
	public NewMediaBroadcastReceiver(
			BaseEditProjectActivity editProjectActivity) {
		mEditProjectActivity = editProjectActivity;
	}

	@Override
	public void reset() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (intent == null)
		{
			return;
		}
		
		// Comparison is exact, so an action that differs in case or prefix falls through every
		// branch.
		if (intent.getAction().equals("com.ralsaro.broadcast.EDIT_PICK_AUDIO_ACTION"))
		{
			LogUtil.d(getClass(), "EDIT_PICK_AUDIO_ACTION");
			
			mEditProjectActivity.onPickAudio();
		}
		else if (intent.getAction().equals("com.ralsaro.broadcast.EDIT_TAKE_PHOTO_ACTION"))
		{
			LogUtil.d(getClass(), "EDIT_TAKE_PHOTO_ACTION");
			
			mEditProjectActivity.onTakePhoto();
		}
		else if (intent.getAction().equals("com.ralsaro.broadcast.EDIT_MAKE_VIDEO_ACTION"))
		{
			LogUtil.d(getClass(), "EDIT_MAKE_VIDEO_ACTION");
			
			mEditProjectActivity.onMakeVideo();
		}
		else if (intent.getAction().equals("com.ralsaro.action.CAMERA_CANCEL_ACTION"))
		{
			LogUtil.d(getClass(), "CAMERA_CANCEL_ACTION");
			
			mEditProjectActivity.onMediaCancel();
		}
		else if (intent.getAction().equals("com.ralsaro.action.CAMERA_REPLAY_ACTION"))
		{
			LogUtil.d(getClass(), "CAMERA_REPLAY_ACTION");
			
			mEditProjectActivity.onMediaReplay();
		}
		else if (intent.getAction().equals("com.ralsaro.action.CAMERA_DONE_ACTION"))
		{
			LogUtil.d(getClass(), "CAMERA_DONE_ACTION");
			
			mEditProjectActivity.onMediaDone();
		}
	}
	
	public static IntentFilter getDefaultFilter() {
		
		return sFilter;
	}
}
