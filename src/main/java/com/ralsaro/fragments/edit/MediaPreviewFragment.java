/*
 * Base for camera preview screens that turns taps on the cancel, replay and done buttons into
 * matching synchronous local broadcasts.
 */
package com.ralsaro.fragments.edit;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.ralsaro.R;
import com.ralsaro.fragments.BaseFragment;

public class MediaPreviewFragment extends BaseFragment implements View.OnClickListener {

	@Override
	protected void init() {

	}

	@Override
	public String getFragmentTag() {
		// Returns no tag, so subclasses are expected to supply their own.
		return null;
	}

	@Override
	public void onClick(View v) {
		// Views with any other id are ignored.
		switch (v.getId()) {
			case R.id.camera_cancel:
				LocalBroadcastManager.getInstance(aq().getContext()).sendBroadcastSync(new Intent("com.ralsaro.action.CAMERA_CANCEL_ACTION"));
				break;
			case R.id.camera_replay:
				LocalBroadcastManager.getInstance(aq().getContext()).sendBroadcastSync(new Intent("com.ralsaro.action.CAMERA_REPLAY_ACTION"));
				break;
			case R.id.camera_done:
				LocalBroadcastManager.getInstance(aq().getContext()).sendBroadcastSync(new Intent("com.ralsaro.action.CAMERA_DONE_ACTION"));
				break;
		}

	}
}
