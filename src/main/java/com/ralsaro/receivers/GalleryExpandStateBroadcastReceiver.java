/*
 * Reports gallery state changes to an IExpandState listener. Each of the three actions in sFilter
 * maps to one callback (expanding, expanded or collapsed), and nothing else is read from the
 * intent. Any other action is ignored after the null check.
 */
package com.ralsaro.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralsaro.utils.LogUtil;

public class GalleryExpandStateBroadcastReceiver extends BaseBroadcastReceiver{

	/**
	 * Set once by the constructor; every recognized action is forwarded here.
	 */
	private IExpandState mExpandStateListener;
	
	public interface IExpandState{
		public void isExpanding();
		public void isExpanded();
		public void isCollapsed();
	}
	
	private static final IntentFilter sFilter = new IntentFilter()
	{{
		addAction("com.ralsaro.action.GALLERY_EXPANDING_STATE_ACTION");
		addAction("com.ralsaro.action.GALLERY_EXPANDED_STATE_ACTION");
		addAction("com.ralsaro.action.GALLERY_COLLAPSED_STATE_ACTION");
	}};
		

	public GalleryExpandStateBroadcastReceiver(IExpandState listener) 
	{
		mExpandStateListener = listener;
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
		
		
		// Only the action string decides which state is reported; this receiver reads no extras.
		if (intent.getAction().equals("com.ralsaro.action.GALLERY_EXPANDING_STATE_ACTION"))
		{
			LogUtil.d(getClass(), "GALLERY_EXPANDING_STATE_ACTION");
			
			mExpandStateListener.isExpanding();
		}
		else if (intent.getAction().equals("com.ralsaro.action.GALLERY_EXPANDED_STATE_ACTION"))
		{
			LogUtil.d(getClass(), "GALLERY_EXPANDED_STATE_ACTION");
			
			mExpandStateListener.isExpanded();
		}
		else if (intent.getAction().equals("com.ralsaro.action.GALLERY_COLLAPSED_STATE_ACTION"))
		{
			LogUtil.d(getClass(), "GALLERY_COLLAPSED_STATE_ACTION");
			
			mExpandStateListener.isCollapsed();
		}
		
	}
	
	public static IntentFilter getDefaultFilter() {
		
		return sFilter;
	}
	
}
