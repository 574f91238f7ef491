/*
 * Supplies a RecyclerView with eight pattern thumbnails, one drawable selector per row, and marks
 * the row at the current position as selected when it binds. The position constants serve both as
 * indexes into the drawable array and as keys for the tag strings. getPatternTagByPosition and
 * getPatternPositionByTag use them to translate between a row and its fragment tag in both
 * directions. The selection lives only in mCurrentPosition. Neither setter triggers a rebind, so
 * rows already on screen keep their old look until the adapter is notified.
 */
package com.ralsaro.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralsaro.R;
import com.ralsaro.adapters.holders.PatternToolViewHolder;

public class PatternListAdapter extends RecyclerView.Adapter<PatternToolViewHolder> {

	/**
	 * Each constant is the row index of its pattern in mPatterns and the case label used to pick
	 * its tag, so all three must keep the same order.
	 */
	public static final int H1V1_POSITION = 0;
	public static final int H1_POSITION = 1;
	public static final int V1_POSITION = 2;
	public static final int V2_POSITION = 3;
	public static final int H2_POSITION = 4;
	public static final int V1H2_POSITION = 5;
	public static final int V2H1_POSITION = 6;
	public static final int H2V2_POSITION = 7;

	private View.OnClickListener onClickListener;

	/**
	 * Index i holds the selector for the pattern whose position constant equals i; getItemCount is
	 * this array's length, eight.
	 */
	private int[] mPatterns = new int[] { R.drawable.pattern_h1v1_selector,
			R.drawable.pattern_h1_selector, R.drawable.pattern_v1_selector,
			R.drawable.pattern_v2_selector, R.drawable.pattern_h2_selector,
			R.drawable.pattern_v1h2_selector,
			R.drawable.pattern_v2h1_selector,
			R.drawable.pattern_h2v2_selector

	};

	/**
	 * Starts at 0, so the first pattern shows as selected until it is set otherwise.
	 */
	private int mCurrentPosition = 0;

	public PatternListAdapter(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public int getCurrentPosition() {
		return mCurrentPosition;
	}

	public void setCurrentPosition(int pos) {
		mCurrentPosition = pos;
	}

	@Override
	public PatternToolViewHolder onCreateViewHolder(ViewGroup viewGroup,
			int viewType) {
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.i_pattern_tool, viewGroup, false);
		return new PatternToolViewHolder(v, onClickListener);
	}

	@Override
	public void onBindViewHolder(PatternToolViewHolder viewHolder, int position) {
		// The second argument is true for exactly one row, the one equal to mCurrentPosition; with
		// mCurrentPosition at 3, only the row drawn from pattern_v2_selector is highlighted.
		viewHolder.setImage(mPatterns[position], position == mCurrentPosition);
	}

	@Override
	public int getItemCount() {
		return mPatterns.length;
	}

	/**
	 * A position outside 0 to 7 matches no case and returns the empty string.
	 */
	public static String getPatternTagByPosition(int pos) {
		String tag = "";
		switch (pos) {
		case PatternListAdapter.H1V1_POSITION:
			tag = "h1v1_pattern_fragment";
			break;
		case PatternListAdapter.H1_POSITION:
			tag = "h1_pattern_fragment";
			break;
		case PatternListAdapter.V1_POSITION:
			tag = "v1_pattern_fragment";
			break;
		case PatternListAdapter.V2_POSITION:
			tag = "v2_pattern_fragment";
			break;
		case PatternListAdapter.H2_POSITION:
			tag = "h2_pattern_fragment";
			break;
		case PatternListAdapter.V1H2_POSITION:
			tag = "v1h2_pattern_fragment";
			break;
		case PatternListAdapter.V2H1_POSITION:
			tag = "v2h1_pattern_fragment";
			break;
		case PatternListAdapter.H2V2_POSITION:
			tag = "h2v2_pattern_fragment";
			break;
		}
		return tag;
	}

	/**
	 * Reverse of getPatternTagByPosition, which also moves the selection to the matched position;
	 * an unknown tag falls back to position 0. A null tag throws here.
	 */
	public int getPatternPositionByTag(String tag) {
		int pos;
		if (tag.equals("v1_pattern_fragment")) {
			pos = PatternListAdapter.V1_POSITION;
			mCurrentPosition = PatternListAdapter.V1_POSITION;
		} else if (tag.equals("h1_pattern_fragment")) {
			pos = PatternListAdapter.H1_POSITION;
			mCurrentPosition = PatternListAdapter.H1_POSITION;
		} else if (tag.equals("v2_pattern_fragment")) {
			pos = PatternListAdapter.V2_POSITION;
			mCurrentPosition = PatternListAdapter.V2_POSITION;
		} else if (tag.equals("h2_pattern_fragment")) {
			pos = PatternListAdapter.H2_POSITION;
			mCurrentPosition = PatternListAdapter.H2_POSITION;
		} else if (tag.equals("h1v1_pattern_fragment")) {
			pos = PatternListAdapter.H1V1_POSITION;
			mCurrentPosition = PatternListAdapter.H1V1_POSITION;
		} else if (tag.equals("v2h1_pattern_fragment")) {
			pos = PatternListAdapter.V2H1_POSITION;
			mCurrentPosition = PatternListAdapter.V2H1_POSITION;
		} else if (tag.equals("v1h2_pattern_fragment")) {
			pos = PatternListAdapter.V1H2_POSITION;
			mCurrentPosition = PatternListAdapter.V1H2_POSITION;
		} else if (tag.equals("h2v2_pattern_fragment")) {
			pos = PatternListAdapter.H2V2_POSITION;
			mCurrentPosition = PatternListAdapter.H2V2_POSITION;
		} else {
			pos = 0;
			mCurrentPosition = 0;
		}
		return pos;
	}
}
