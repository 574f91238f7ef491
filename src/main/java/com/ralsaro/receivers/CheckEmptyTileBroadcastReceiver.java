/*
 * Relays a "check space" broadcast, with its "path" string extra, to an ICheckEmptySpace listener.
 * onReceive drops intents that are null, lack an action, or carry an action not in the public
 * static sFilter.
 */
package com.ralsaro.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class CheckEmptyTileBroadcastReceiver extends BaseBroadcastReceiver
{	
	ICheckEmptySpace mCheckSpace;
	
	/**
	 * Public so callers can register with it directly; getDefaultFilter returns this same
	 * instance.
	 */
	public static final IntentFilter sFilter = new IntentFilter()
	{{
		addAction("com.ralsaro.check_space");
	}};
	
	public interface ICheckEmptySpace
	{
		public void onCheckEmptySpace(String path);
	}

	public CheckEmptyTileBroadcastReceiver(ICheckEmptySpace checkSpace)
	{
		mCheckSpace = checkSpace;
	}
	
	@Override
	public void reset()
	{
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (!checkIntent(intent, sFilter))
		{
			return;
		}
		
		// A missing "path" extra reaches the listener as null.
		String path = intent.getStringExtra("path");
		mCheckSpace.onCheckEmptySpace(path);
		
	}

	public static IntentFilter getDefaultFilter() 
	{
		return sFilter;
	}

}
