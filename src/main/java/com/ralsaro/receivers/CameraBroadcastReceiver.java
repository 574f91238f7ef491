/*
 * Maps five camera-control broadcasts onto an ICamera callback. onReceive compares the intent's
 * action with each action registered in sFilter and calls the one matching method. For the timer
 * action it also passes the "timer_mode" string extra. Unmatched actions do nothing. Register with
 * getDefaultFilter() to receive exactly these actions.
 */
package com.ralsaro.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralsaro.utils.LogUtil;

public class CameraBroadcastReceiver extends BaseBroadcastReceiver {
	
	/**
	 * Callback target set once by the constructor; every handled action is forwarded to it.
	 */
	private ICamera mCameraActivity;

	public interface ICamera
	{
		public void onFlip();
		public void onTakeShot();
		public void onRecord();
		public void onChangeFlashMode();
		public void onChangeTimerMode(String timerMode);
	}
	
	private static final IntentFilter sFilter = new IntentFilter() {
		{
			addAction("com.ralsaro.broadcast.CAMERA_FLIP_ACTION");
			addAction("com.ralsaro.broadcast.CAMERA_TAKE_SHOT_ACTION");
			addAction("com.ralsaro.broadcast.CAMERA_RECORD_ACTION");
			addAction("com.ralsaro.broadcast.CAMERA_FLASH_MODE_ACTION");
			addAction("com.ralsaro.broadcast.CAMERA_TIMER_ACTION");
		}
	};

	public CameraBroadcastReceiver(ICamera cameraActivity) {
		mCameraActivity = cameraActivity;
	}

	/**
	 * The receiver keeps no per-event state, so reset has nothing to clear.
	 */
	@Override
	public void reset() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		if (intent.getAction().equals("com.ralsaro.broadcast.CAMERA_FLIP_ACTION")) {
			LogUtil.d(getClass(), "CAMERA_FLIP_ACTION");
			mCameraActivity.onFlip();
		} else if (intent.getAction().equals("com.ralsaro.broadcast.CAMERA_TAKE_SHOT_ACTION")) {
			LogUtil.d(getClass(), "CAMERA_TAKE_SHOT_ACTION");
			mCameraActivity.onTakeShot();
		} else if (intent.getAction().equals("com.ralsaro.broadcast.CAMERA_RECORD_ACTION")) {
			LogUtil.d(getClass(), "CAMERA_RECORD_ACTION");
			mCameraActivity.onRecord();
		} else if (intent.getAction().equals("com.ralsaro.broadcast.CAMERA_FLASH_MODE_ACTION")) {
			LogUtil.d(getClass(), "CAMERA_FLASH_MODE_ACTION");
			mCameraActivity.onChangeFlashMode();
		}
		else if (intent.getAction().equals("com.ralsaro.broadcast.CAMERA_TIMER_ACTION")) {
			LogUtil.d(getClass(), "CAMERA_TIMER_ACTION");
			// getStringExtra yields null when "timer_mode" is absent, and that null is passed
			// straight to onChangeTimerMode.
			String timerMode = intent.getStringExtra("timer_mode");
			mCameraActivity.onChangeTimerMode(timerMode);
		}
	}

	public static IntentFilter getDefaultFilter() {

		return sFilter;
	}
}
