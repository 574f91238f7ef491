/*
 * Shared base for the receivers in this package. Subclasses call checkIntent to accept an intent
 * only when it is non-null, has an action, and that action appears either in a list of strings or
 * in one of several IntentFilters. Each subclass also supplies reset().
 */
package com.ralsaro.receivers;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class BaseBroadcastReceiver extends BroadcastReceiver 
{
	/**
	 * Defaults to true; EditPatternBroadcastReceiver sets it to false in its constructor.
	 */
	public boolean onResume = true;
	
	protected boolean checkIntent(Intent intent, String... actions) 
	{
		return intent != null && intent.getAction() != null && checkActions(intent, actions);
	}

	protected boolean checkIntent(Intent intent, IntentFilter... filters) 
	{
		return intent != null && intent.getAction() != null
				&& checkActions(intent, filters);
	}
	
	// True if any of the filters lists the intent's action
	private boolean checkActions(Intent intent, IntentFilter[] filters) 
	{
		boolean result = false;
		// The inner break only ends the scan of the current filter, so later filters are still
		// scanned after a match; the result is unchanged either way.
		for(IntentFilter filter: filters)
		{
			for (int i = 0; i < filter.countActions(); i++) 
			{
				if (filter.getAction(i).equals(intent.getAction())) 
				{
					result = true;
					break;
				}		
			}
		}
		
		return result;
	}

	private boolean checkActions(Intent intent, String[] actions) 
	{
		boolean result = false;
		// An empty actions array leaves result false, so the intent is rejected.
		for(String action: actions)
		{
			if (action.equals(intent.getAction()))
			{
				result = true;
				break;
			}
		}

		return result;
	}
	
	public abstract void reset();
}
