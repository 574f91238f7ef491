/*
 * Relays three menu actions (share, remove watermark and start over) to an IMoreActions listener.
 * onReceive first filters through checkIntent with sFilter, which rejects null intents and null or
 * unknown actions. It then calls the one callback whose action string matches.
 */
package com.ralsaro.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class MoreActionsBroadcastReceiver extends BaseBroadcastReceiver
{

	IMoreActions mMoreActions;

	public interface IMoreActions
	{
		public void onShare();
		public void onRemoveWatermark();
		public void onStartOver();
	}
	
	/**
	 * This filter serves both registration, through getDefaultFilter, and the checkIntent call in
	 * onReceive. An action added here passes that check but also needs a branch below to do
	 * anything.
	 */
	private static final IntentFilter sFilter = new IntentFilter()
	{{
		addAction("com.ralsaro.share_dialog");
		addAction("com.ralsaro.remove_watermark");
		addAction("com.ralsaro.start_over");
	}
	};
	public MoreActionsBroadcastReceiver(IMoreActions moreActions)
	{
		mMoreActions = moreActions;
	}
	

	@Override
	public void reset()
	{}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (!checkIntent(intent, sFilter))
		{
			return;
		}

		if(intent.getAction().equals("com.ralsaro.share_dialog"))
		{
			mMoreActions.onShare();
		}
		else if(intent.getAction().equals("com.ralsaro.remove_watermark"))
			{
				mMoreActions.onRemoveWatermark();
			}
		else if(intent.getAction().equals("com.ralsaro.start_over"))
		{
			mMoreActions.onStartOver();
		}

	}

	public static IntentFilter getDefaultFilter()
	{

		return sFilter;
	}


}
