/*
 * Lets the user pick a frame pattern from a list and announces each change. List taps and
 * PatternSelectionBroadcastReceiver selections both go through switchPattern. When the position
 * differs, that method moves the adapter's highlight, stores the pattern tag in mStorage and
 * synchronously broadcasts PATTERN_SWITCHED with the tag. On large display ratios the list is a
 * 4-column grid, otherwise a horizontal strip. Each onResume broadcasts a request carrying this
 * fragment's tag.
 */
package com.ralsaro.fragments.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralsaro.RalsaroApplication;
import com.ralsaro.R;
import com.ralsaro.adapters.PatternListAdapter;
import com.ralsaro.fragments.LoadFramePattern;
import com.ralsaro.model.Pattern;
import com.ralsaro.receivers.PatternSelectionBroadcastReceiver;
import com.ralsaro.receivers.PatternSwitchBroadcastReceiver;
import com.ralsaro.utils.LogUtil;
import com.ralsaro.utils.ProjectUtils;
import com.ralsaro.utils.ViewUtils;

import icepick.State;

public class PatternToolFragment extends ToolFragment implements PatternSelectionBroadcastReceiver.IPatternSelect {

	public static final String TAG = "pattern_tool_fragment";

	private RecyclerView mRecycler;
	private PatternListAdapter mAdapter;
	/**
	 * Restored by the Icepick class. It is assigned only by broadcast selections, not by taps.
	 */
	@State int mCurrentPosition = 0;

	public static PatternToolFragment newInstance() {
		return new PatternToolFragment();
	}

	@Override
	protected void init() {
		super.init();
		mFragmentModel.layout = R.layout.f_edit_gallery;
		// Pairs the selection receiver with its default filter. The map is cleared again in
		// onDetach.
		mFragmentModel.receivers.put(new PatternSelectionBroadcastReceiver(this), PatternSelectionBroadcastReceiver.getDefaultFilter());
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public void onResume() {
		super.onResume();
		// An anonymous Intent subclass whose initializer block adds the requester tag before the
		// broadcast is sent.
		LocalBroadcastManager.getInstance(aq().getContext().getApplicationContext()).sendBroadcastSync(new Intent("com.ralsaro.broadcast.FRAGMENT_READY_TO_GET_CURRENT_EDIT_STATE_ACTION") {{
			putExtra("edit_requester_tag", getFragmentTag());
		}});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initRecycler(view);
		// The initial highlight comes from the application-wide sPattern, not from the restored
		// mCurrentPosition.
		mAdapter.setCurrentPosition(getPositionByPattern(RalsaroApplication.sPattern));
	}

	private int getPositionByPattern(Pattern pattern) {
		int position = 0;
		// Switching on a null pattern throws NullPointerException. Any enum value not listed falls
		// through to position 0.
		switch (pattern) {
			case V1:
				position = PatternListAdapter.V1_POSITION;
				break;
			case V2:
				position = PatternListAdapter.V2_POSITION;
				break;
			case H1:
				position = PatternListAdapter.H1_POSITION;
				break;
			case H2:
				position = PatternListAdapter.H2_POSITION;
				break;
			case V1H2:
				position = PatternListAdapter.V1H2_POSITION;
				break;
			case V2H1:
				position = PatternListAdapter.V2H1_POSITION;
				break;
			case H2V2:
				position = PatternListAdapter.H2V2_POSITION;
				break;
		}
		return position;
	}

	private void initRecycler(View view) {
		mRecycler = (RecyclerView) view.findViewById(R.id.gallery_recycler);

		mAdapter = new PatternListAdapter(new View.OnClickListener() {
			// Timestamp of the last accepted tap, kept per listener instance.
			long lastClicked = 0;

			@Override
			public void onClick(View v) {
				if (LoadFramePattern.ACTIVE) {
					Toast.makeText(v.getContext(), R.string.please_wait, Toast.LENGTH_SHORT).show();
				} else {
					// Taps within one second of the last accepted tap are dropped. For example,
					// with lastClicked at 5000, a tap at 5800 gives 800 and is ignored, while a
					// tap at 6001 passes. The timestamp is updated even when switchPattern returns
					// false.
					if (SystemClock.uptimeMillis() - lastClicked > 1000) {
						int position = mRecycler.getChildLayoutPosition(v);
						if (switchPattern(position)) {
							// The project is marked changed only when the tapped position differed
							// from the current one.
							ProjectUtils.markProjectChanged();
						}
						lastClicked = SystemClock.uptimeMillis();
					}
				}
			}
		});

		Context context = aq().getContext().getApplicationContext();

		if (ViewUtils.displayRatioIsLarge(context)) {
			mRecycler.setLayoutManager(new GridLayoutManager(context, 4));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewUtils.getPatternGridRecyclerWidth(context),
					ViewUtils.getPatternGridRecyclerHeight(context)
			);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			// Margin values are raw pixels, not density-scaled.
			params.setMargins(30, 10, 30, 10);
			mRecycler.setLayoutParams(params);
			mRecycler.requestLayout();
		} else {
			mRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewUtils.getPatternLinearRecyclerWidth(context),
					ViewGroup.LayoutParams.WRAP_CONTENT
			);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			params.setMargins(10, 5, 10, 5);
			mRecycler.setLayoutParams(params);
			mRecycler.requestLayout();
		}

		mRecycler.setAdapter(mAdapter);

		// Disables the overscroll glow at the list ends.
		mRecycler.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
	}

	@Override
	public void onSelectPattern(String patternTag) {
		// A broadcast can arrive before onViewCreated has built the adapter, and then it is
		// ignored.
		if(mAdapter != null)
			switchPattern(mCurrentPosition = mAdapter.getPatternPositionByTag(patternTag));
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping the receivers keeps a later attach from reusing this fragment's selection
		// receiver.
		if (mFragmentModel != null)
			mFragmentModel.receivers.clear();
	}

	private boolean switchPattern(int position) {
		boolean switched = false;
		// Re-selecting the current position changes nothing and sends no broadcast.
		if (position != mAdapter.getCurrentPosition()) {
			switched = true;
			mAdapter.setCurrentPosition(position);
			mAdapter.notifyDataSetChanged();

			LogUtil.d(PatternToolFragment.class, "On pattern switched: " + mAdapter.getCurrentPosition());

			Intent intent = new Intent("com.ralsaro.broadcast.PATTERN_SWITCHED_ACTION");
			String tag = PatternListAdapter.getPatternTagByPosition(position);
			intent.putExtra("pattern_tag", tag);
			// The tag is stored before the broadcast, so receivers that read mStorage
			// synchronously already see the new pattern.
			mStorage.setCurrentEditPattern(tag);

			LocalBroadcastManager.getInstance(mFragmentModel.aq().getContext().getApplicationContext()).sendBroadcastSync(intent);
		}
		return switched;
	}
}
