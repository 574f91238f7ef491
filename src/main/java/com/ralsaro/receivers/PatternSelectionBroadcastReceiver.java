/*
 * Delivers the currently selected pattern tag from a broadcast to an IPatternSelect listener.
 * onReceive accepts only the single action in sFilter and forwards the "edit_current_pattern"
 * string extra.
 */
package com.ralsaro.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralsaro.fragments.edit.PatternToolFragment;
import com.ralsaro.utils.LogUtil;

public class PatternSelectionBroadcastReceiver extends BaseBroadcastReceiver{

	private IPatternSelect mPatternToolFragment;
	
	public interface IPatternSelect{
		public void onSelectPattern(String newPatternTag);
	}
	
	private static final IntentFilter sFilter = new IntentFilter()
	{{
		addAction("com.ralsaro.broadcast.CURRENT_PATTERN_SELECTION_ACTION");
	}};
		

	/**
	 * Takes a PatternToolFragment but keeps it as IPatternSelect, so that fragment type must
	 * implement the interface.
	 */
	public PatternSelectionBroadcastReceiver(PatternToolFragment patternToolFragment) 
	{
		mPatternToolFragment = patternToolFragment;
	}
	


	@Override
	public void reset() {
		
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		if (intent == null || !intent.getAction().equals("com.ralsaro.broadcast.CURRENT_PATTERN_SELECTION_ACTION"))
		{
			return;
		}
		LogUtil.d(getClass(), "Edit state. CURRENT_EDIT_STATE");
		
		// A missing extra reaches onSelectPattern as null.
		String newPatternTag = intent.getStringExtra("edit_current_pattern"); 
						
		mPatternToolFragment.onSelectPattern(newPatternTag);
	}
	
	public static IntentFilter getDefaultFilter() {
		
		return sFilter;
	}
	
}
