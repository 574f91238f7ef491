/*
 * Answers a fragment's "ready for edit state" broadcast. It asks the ICurrentState owner to send
 * its current edit state to the tag named in the "edit_requester_tag" extra. Only the single
 * action in sFilter is handled.
 */
package com.ralsaro.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralsaro.BaseEditProjectActivity;

public class FragmentReadyForEditStateBroadcastReceiver extends BaseBroadcastReceiver{

	public interface ICurrentState{
		public void sendCurrentEditState(String tagToSendTo);
	}
	
	private static final IntentFilter sFilter = new IntentFilter(){{
		addAction("com.ralsaro.broadcast.FRAGMENT_READY_TO_GET_CURRENT_EDIT_STATE_ACTION");
	}};
	

	private ICurrentState mEditProjectActivity;


	/**
	 * Takes a BaseEditProjectActivity and stores it as ICurrentState, so that activity type must
	 * implement the interface for this assignment to compile.
	 */
	public FragmentReadyForEditStateBroadcastReceiver(BaseEditProjectActivity editProjectActivity) {
		mEditProjectActivity = editProjectActivity;
	}

	@Override
	public void reset() {
		
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (intent == null || !intent.getAction().equals("com.ralsaro.broadcast.FRAGMENT_READY_TO_GET_CURRENT_EDIT_STATE_ACTION"))
		{
			return;
		}
		
		// A missing tag is passed on as null.
		String tag = intent.getStringExtra("edit_requester_tag"); 
		mEditProjectActivity.sendCurrentEditState(tag);
	}
	
	public static IntentFilter getDefaultFilter(){
		
		return sFilter;
	}
	
}
