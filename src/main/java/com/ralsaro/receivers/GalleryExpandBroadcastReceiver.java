/*
 * Turns four gallery broadcasts into IExpand calls: an expand step with its
 * "gallery_expand_delta", the end of an expand, a forced collapse and a forced expand. onReceive
 * compares the action against each branch in order and calls exactly one method, or none for an
 * unlisted action.
 */
package com.ralsaro.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralsaro.utils.LogUtil;

public class GalleryExpandBroadcastReceiver extends BaseBroadcastReceiver{

	private IExpand mExpander;
	
	public interface IExpand{
		public void onExpand(int delta);
		public void onFinishExpand();
		public void forceCollapse();
		public void forceExpand();
	}
	
	/**
	 * These four actions must match the string literals in onReceive; an action listed only here
	 * is delivered but ignored.
	 */
	private static final IntentFilter sFilter = new IntentFilter()
	{{
		addAction("com.ralsaro.action.DO_GALLERY_EXPAND_ACTION");
		addAction("com.ralsaro.action.ON_STOP_GALLERY_EXPAND_ACTION");
		addAction("com.ralsaro.action.ON_FORCE_GALLERY_COLLAPSE_ACTION");
		addAction("com.ralsaro.action.ON_FORCE_GALLERY_EXPAND_ACTION");
	}};
		

	public GalleryExpandBroadcastReceiver(IExpand expander) 
	{
		mExpander = expander;
	}
	


	/**
	 * No state of its own, so reset has nothing to clear.
	 */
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
		
		
		if (intent.getAction().equals("com.ralsaro.action.DO_GALLERY_EXPAND_ACTION"))
		{
			LogUtil.d(getClass(), "DO_GALLERY_EXPAND_ACTION");
			
			// A missing delta defaults to 0, so onExpand still runs, with delta 0.
			int delta = intent.getIntExtra("gallery_expand_delta", 0);
			
			mExpander.onExpand(delta);
		}
		else if (intent.getAction().equals("com.ralsaro.action.ON_STOP_GALLERY_EXPAND_ACTION"))
		{
			LogUtil.d(getClass(), "ON_STOP_GALLERY_EXPAND_ACTION");
			
			mExpander.onFinishExpand();
		}
		else if (intent.getAction().equals("com.ralsaro.action.ON_FORCE_GALLERY_COLLAPSE_ACTION"))
		{
			LogUtil.d(getClass(), "ON_FORCE_GALLERY_COLLAPSE_ACTION");
			
			mExpander.forceCollapse();
		}
		else if (intent.getAction().equals("com.ralsaro.action.ON_FORCE_GALLERY_EXPAND_ACTION"))
		{
			LogUtil.d(getClass(), "ON_FORCE_GALLERY_EXPAND_ACTION");
			
			mExpander.forceExpand();
		}
		
	}
	
	public static IntentFilter getDefaultFilter() {
		
		return sFilter;
	}
	
}
