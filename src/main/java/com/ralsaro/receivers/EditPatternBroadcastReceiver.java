/*
 * Dispatches five edit broadcasts to an IEditPattern listener. onReceive first runs checkIntent
 * against the same five action strings that sFilter holds. It then reads the shared "path" and
 * "order" extras once and branches on the action. The video-tile action also reads trim bounds,
 * and the edit-video action reads a serialized TileResourceInfo. The constructor sets the
 * inherited onResume flag to false, where the base default is true.
 */
package com.ralsaro.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralsaro.components.TileResourceInfo;
import com.ralsaro.utils.VideoUtils;

public class EditPatternBroadcastReceiver extends BaseBroadcastReceiver{
	
	private IEditPattern mEditPattern;
	
	public interface IEditPattern{
		public void onChangeAudioTrack(String track);
		public void onChangeBackground(String background, boolean isDefaultBg);
		public void onChangePhotoTile(int order, String src);
		public void onTrimVideoTile(int order, String videoTile, int videoTileStart,
                                    int videoTileEnd);
		public void onEditVideoTile(TileResourceInfo info);
	}
	
	private static final IntentFilter sFilter = new IntentFilter()
	{{
		addAction("com.ralsaro.edit_audio");
		addAction("com.ralsaro.edit_background");
		addAction("com.ralsaro.edit_tile_video");
		addAction("com.ralsaro.edit_tile_photo");
		addAction("com.ralsaro.edit_video");
	}};

	public EditPatternBroadcastReceiver(IEditPattern editPattern) 
	{
		mEditPattern = editPattern;
		onResume = false;
	}

	@Override
	public void reset() 
	{
		
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// This action list duplicates sFilter's entries; a new action must be added in both
		// places, or it is rejected here.
		if (!checkIntent(intent, "com.ralsaro.edit_audio",
							"com.ralsaro.edit_background",
							"com.ralsaro.edit_tile_video",
							"com.ralsaro.edit_tile_photo",
							"com.ralsaro.edit_video"))
		{
			return;
		}
		
		
		String action = intent.getAction();
		String src = intent.getStringExtra("path");
		// order defaults to -1 when absent; the audio and background branches read it but never
		// use it.
		int order = intent.getIntExtra("order", -1);
		
		if (action.equals("com.ralsaro.edit_audio"))
		{
			mEditPattern.onChangeAudioTrack(src);
		}
		else if (action.equals("com.ralsaro.edit_background"))
		{
			// The background change is always reported as a default background (true).
			mEditPattern.onChangeBackground(src, true);
		}
		else if (action.equals("com.ralsaro.edit_tile_video"))
		{
			int start = intent.getIntExtra("start", 0);
			// A missing trim range falls back to the whole tile: start 0 and end
			// VideoUtils.TILE_DURATION.
			int end = intent.getIntExtra("end", VideoUtils.TILE_DURATION);
			mEditPattern.onTrimVideoTile(order, src, start, end);
		}
		else if (action.equals("com.ralsaro.edit_tile_photo"))
		{
			mEditPattern.onChangePhotoTile(order, src);
		}
		else if (action.equals("com.ralsaro.edit_video"))
		{
			// The cast expects "resource_info" to hold a TileResourceInfo; a missing extra yields
			// null, which is passed on unchanged.
			TileResourceInfo info = (TileResourceInfo)intent.getSerializableExtra("resource_info");
			mEditPattern.onEditVideoTile(info);
		}
	}
	
	public static IntentFilter getDefaultFilter() 
	{	
		return sFilter;
	}
}
