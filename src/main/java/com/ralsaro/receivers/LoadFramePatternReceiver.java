/*
 * Forwards a "space" broadcast carrying a serialized Pattern to an ITileSpacePattern listener,
 * together with the tile "order" and "path" extras. onReceive goes on only when checkIntent
 * accepts the action and the PATTERN extra is present.
 */
package com.ralsaro.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralsaro.model.Pattern;

public class LoadFramePatternReceiver extends BaseBroadcastReceiver
{
	
	/**
	 * Extra key for the serialized Pattern; senders must use this exact name, or the broadcast is
	 * dropped.
	 */
	public static final String PATTERN = "pattern";

	public static final IntentFilter sFilter = new IntentFilter()
	{
		{
			addAction("com.ralsaro.space");
		}
	};

	public interface ITileSpacePattern
	{
		public void onChangeLoadPatternState(Pattern pattern, int order, String src);
	}

	
	private ITileSpacePattern mTileSpacePattern;

	public LoadFramePatternReceiver(ITileSpacePattern tileSpacePattern)
	{
		mTileSpacePattern = tileSpacePattern;
	}

	@Override
	public void reset()
	{
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{

		if (!checkIntent(intent, "com.ralsaro.space"))
		{
			return;
		}
		if (!intent.hasExtra(PATTERN)){
			return;
		}

		// order falls back to -1 and path to null when those extras are missing; only the pattern
		// is required.
		mTileSpacePattern.onChangeLoadPatternState(
							(Pattern) intent.getSerializableExtra(PATTERN), 
							intent.getIntExtra("order", -1), 
							intent.getStringExtra("path"));
	}

	public static IntentFilter getDefaultFilter()
	{

		return sFilter;
	}

}
