/*
 * Fragment that lays out the tile slots of a Pattern and drives their appearance while a media
 * item is dragged onto them. It sizes and positions each tile container, records each tile's
 * on-screen rectangle in a static SparseArray that other code reads through getTilesCoordinates,
 * and keeps one ItemState per tile. Focus and drag callbacks from TileFocusBroadcastReceiver move
 * tiles between IDLE and FOCUSED and toggle their visibility; when a drag stops, focused or
 * loading tiles switch to a progress view and a synchronous local broadcast asks for the dropped
 * file to be processed as video or photo. The static ACTIVE flag follows the create, resume and
 * pause callbacks.
 */
package com.ralsaro.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.androidquery.AQuery;
import com.ralsaro.R;
import com.ralsaro.model.Pattern;
import com.ralsaro.receivers.TileFocusBroadcastReceiver;
import com.ralsaro.utils.LogUtil;
import com.ralsaro.utils.ProjectUtils;

import icepick.Icepick;
import icepick.State;

public class LoadFramePattern extends BaseFragment implements
                TileFocusBroadcastReceiver.ITileFocus {

	/**
	 * Used by FragmentNavigator.showTileSpace for both the lookup and the add.
	 */
	public static final String TAG = "frame_pattern_fragment";


	/**
	 * Saved and restored through Icepick so the layout and tile count can be rebuilt after
	 * recreation; it must be non-null by onCreate.
	 */
	@State
	public Pattern mPattern;
	/**
	 * One state per tile, indexed by tile order, the same index used for the view id arrays below.
	 */
	private ItemState[] mItemStates;
	/**
	 * Tile to put into loading on the next resume; -1 means none, and it is reset to -1 after use.
	 * Unlike mPattern it is not saved, so it does not survive recreation.
	 */
	private int mDefaultLoadingId = -1;
	private String mMediaPath;

	/**
	 * Set true in onCreate and onResume and false in onPause.
	 */
	public static boolean ACTIVE = false;

	private static enum ItemState {
		IDLE, FOCUSED, LOADING,
	};

	/**
	 * Index i of each id array belongs to tile i; the arrays hold nine entries, which bounds
	 * getCountTiles.
	 */
	private static final int[] PROGRESS_IDS = { R.id.p_tile_1,
	                R.id.p_tile_2,
	                R.id.p_tile_3,
	                R.id.p_tile_4,
	                R.id.p_tile_5,
	                R.id.p_tile_6,
	                R.id.p_tile_7,
	                R.id.p_tile_8,
	                R.id.p_tile_9 };
	private static final int[] FRAMES_IDS = { R.id.i_tile1,
	                R.id.i_tile2,
	                R.id.i_tile3,
	                R.id.i_tile4,
	                R.id.i_tile5,
	                R.id.i_tile6,
	                R.id.i_tile7,
	                R.id.i_tile8,
	                R.id.i_tile9 };
	private static final int[] STATUS_IDS = { R.id.status_tile_1,
	                R.id.status_tile_2,
	                R.id.status_tile_3,
	                R.id.status_tile_4,
	                R.id.status_tile_5,
	                R.id.status_tile_6,
	                R.id.status_tile_7,
	                R.id.status_tile_8,
	                R.id.status_tile_9 };

	protected static final int[] CONTAINER_IDS = { R.id.container_tile1,
	                R.id.container_tile2,
	                R.id.container_tile3,
	                R.id.container_tile4,
	                R.id.container_tile5,
	                R.id.container_tile6,
	                R.id.container_tile7,
	                R.id.container_tile8,
	                R.id.container_tile9 };

	/**
	 * Shared by every instance: cleared in onCreate and onDestroyView and filled on the first
	 * global layout after that, keyed by tile order.
	 */
	private static SparseArray<Rect> sItemRects = new SparseArray<Rect>();

	@Override
	protected void init() {
		// Adds the tile focus receiver with its filter to the fragment model's receiver map; its
		// events arrive through the ITileFocus methods below.
		mFragmentModel.receivers.put(new TileFocusBroadcastReceiver(this),
		                TileFocusBroadcastReceiver.sFilter);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restoring must come first because the next lines read mPattern.
		Icepick.restoreInstanceState(this, savedInstanceState);
		// The layout id is chosen from the pattern before the view is created.
		mFragmentModel.layout = getLayoutId(mPattern);
		mItemStates = new ItemState[mPattern.getCountTiles()];
		// Clears rectangles left by an earlier instance so this view's first layout records its
		// own.
		removeTilesCoordinates();
		for (int i = 0; i < mItemStates.length; i++) {
			mItemStates[i] = ItemState.IDLE;
		}
		ACTIVE = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Icepick.saveInstanceState(this, outState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
	                ViewGroup container,
	                Bundle savedInstanceState) {

		View view = super.onCreateView(inflater, container,
		                savedInstanceState);
		measureTiles(view);
		return view;

	}

	private void measureTiles(View view) {
		// Every container gets the same size; its position is the tile's grid offset multiplied by
		// that size.
		Point boxSize = mPattern.getTileSize(view.getContext(), -1);

		for (int i = 0; i < mPattern.getCountTiles(); i++) {

			// The cast requires each container in the pattern layout to be a FrameLayout.
			FrameLayout box = (FrameLayout) view
			                .findViewById(CONTAINER_IDS[i]);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
			                boxSize.x, boxSize.y);
			int[] offset = mPattern.getTileOffset(i);
			// offset[1] scales the width and offset[0] the height: for a 300x200 tile with offset
			// {1, 0}, leftMargin is 0 and topMargin is 200.
			params.leftMargin = offset[1] * boxSize.x;
			params.topMargin = offset[0] * boxSize.y;
			box.setLayoutParams(params);
		}

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listenTileCoordinates(view);
		ProjectUtils.markProjectChanged();
	}

	private void listenTileCoordinates(final View v) {
		v.getViewTreeObserver().addOnGlobalLayoutListener(
		                new ViewTreeObserver.OnGlobalLayoutListener() {
			                @SuppressWarnings("deprecation")
			                @SuppressLint("NewApi")
			                @Override
			                public void onGlobalLayout() {
				                // Removing itself first keeps this to a single pass per listener.
				                v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				                // Tile rectangles are measured once per layout of this fragment
				                if(sItemRects.size() == 0){
					                for (int i = 0; i < mPattern.getCountTiles(); i++) {
						                // The stored rectangle is the visible area of the frame's
						                // parent view in screen coordinates, logged for each tile.
						                Rect rect = new Rect();
						                ((View) aq()
						                                .id(FRAMES_IDS[i])
						                                .getView()
						                                .getParent())
						                                .getGlobalVisibleRect(rect);
						                sItemRects.append(i, rect);
					                	LogUtil.d(getClass(), " coords: " + rect.toString());				                	
					                }
				                }

			                }
		                });
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();
		ACTIVE = true;
		// Applies the loading tile passed to newInstance, if there is one.
		activateDefaultItemIfExists();
	}

	@Override
	public void onPause() {
		super.onPause();
		ACTIVE = false;
	}

	/**
	 * Switches the default tile to its progress view, hides every other tile, and sends the
	 * processing broadcast when a media path was given; the id is then reset so later resumes skip
	 * this. mItemStates is left unchanged.
	 */
	private void activateDefaultItemIfExists() {
		if (mDefaultLoadingId >= 0) {
			showLoading(mDefaultLoadingId);
			for (int i = 0; i < mItemStates.length; i++) {
				if (i != mDefaultLoadingId) {
					changeVisibilityForAll(i, false);
				}

			}
			if (mMediaPath !=null) {
				sendProcessVideoBroadcast(mDefaultLoadingId, mMediaPath);
			}
			mDefaultLoadingId = -1;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Same static array that onCreate clears, so coordinates are empty while no view exists.
		removeTilesCoordinates();

	}

	private void removeTilesCoordinates() {
		sItemRects.clear();
	}

	/**
	 * Of these fields only mPattern is restored after recreation; the loading id and path are lost
	 * then.
	 */
	public static LoadFramePattern newInstance(Pattern pattern,
	                int defaultLoadingId,
	                String path) {
		LoadFramePattern pf = new LoadFramePattern();
		pf.mPattern = pattern;
		pf.mDefaultLoadingId = defaultLoadingId;
		pf.mMediaPath = path;
		LogUtil.d(LoadFramePattern.class, "PAth: "+ path);
		return pf;
	}

	/**
	 * fillAfter keeps the frame at its scaled-up end state once the animation finishes; the
	 * progress view is hidden and status and frame are marked selected.
	 */
	public void animateExpand(int order) {

		View progress = aq().id(PROGRESS_IDS[order]).getView();
		View status = aq().id(STATUS_IDS[order]).getView();
		View frame = aq().id(FRAMES_IDS[order]).getView();

		Context ctx = aq().getContext();
		Animation expandAnim = AnimationUtils.loadAnimation(ctx,
		                R.anim.scale_up_add_item);
		expandAnim.setFillEnabled(true);
		expandAnim.setFillAfter(true);

		aq().id(progress).invisible();
		status.setSelected(true);
		frame.setSelected(true);
		frame.startAnimation(expandAnim);

	}

	/**
	 * Without fill settings the frame returns to its original scale when the scale-down animation
	 * ends.
	 */
	public void animateCollapse(int order) {
		View progress = aq().id(PROGRESS_IDS[order]).getView();
		View status = aq().id(STATUS_IDS[order]).getView();
		View frame = aq().id(FRAMES_IDS[order]).getView();

		Context ctx = aq().getContext();
		Animation collapseAnim = AnimationUtils.loadAnimation(ctx,
		                R.anim.scale_down_add_item);

		status.setSelected(false);
		frame.setSelected(false);
		frame.startAnimation(collapseAnim);
	}

	/**
	 * Collapses the tile, then swaps the status view for the progress view.
	 */
	public void showLoading(int order) {
		View progress = aq().id(PROGRESS_IDS[order]).getView();
		View status = aq().id(STATUS_IDS[order]).getView();
		View frame = aq().id(FRAMES_IDS[order]).getView();

		frame.setSelected(false);
		animateCollapse(order);

		aq().id(status).invisible();
		aq().id(progress).visible();

	}

	/**
	 * Hides only IDLE tiles, so a focused tile stays visible.
	 */
	public void onDrop() {
		for (int i = 0; i < mPattern.getCountTiles(); i++) {

			switch (mItemStates[i]) {
				case IDLE:
					changeVisibilityForAll(i, false);
					break;
				default:
					break;

			}

		}
	}

	/**
	 * Shows IDLE tiles again, the reverse of onDrop.
	 */
	public void onDrag() {
		for (int i = 0; i < mPattern.getCountTiles(); i++) {

			switch (mItemStates[i]) {
				case IDLE:
					changeVisibilityForAll(i, true);
					break;
				default:
					break;
			}

		}
	}

	private void changeVisibilityForAll(int order, boolean visible) {
		// INVISIBLE keeps each view's space in the layout, so tile positions do not shift.
		int visibility = visible ? View.VISIBLE : View.INVISIBLE;
		aq().id(STATUS_IDS[order]).visibility(visibility);
		aq().id(FRAMES_IDS[order]).visibility(visibility);
		aq().id(PROGRESS_IDS[order]).visibility(visibility);
	}

	/**
	 * Maps each listed Pattern constant to its tile layout; any other value yields 0.
	 */
	private static int getLayoutId(Pattern pattern) {
		int tilesLayoutId = 0;
		switch (pattern) {
			case H1:
				tilesLayoutId = R.layout.f_h1_add_item;
				break;
			case H2:
				tilesLayoutId = R.layout.f_h2_add_item;
				break;
			case V1:
				tilesLayoutId = R.layout.f_v1_add_item;
				break;
			case V2:
				tilesLayoutId = R.layout.f_v2_add_item;
				break;
			case H1V1:
				tilesLayoutId = R.layout.f_h1_v1_add_item;
				break;
			case V1H2:
				tilesLayoutId = R.layout.f_v1_h2_add_item;
				break;
			case V2H1:
				tilesLayoutId = R.layout.f_v2_h1_add_item;
				break;
			case H2V2:
				tilesLayoutId = R.layout.f_h2_v2_add_item;
				break;
			default:
				break;

		}
		return tilesLayoutId;
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	/**
	 * Returns the shared array itself, so its contents change whenever any instance clears or
	 * fills it.
	 */
	public static SparseArray<Rect> getTilesCoordinates() {
		return sItemRects;
	}

	@Override
	public void onStartDrag() {

	}

	/**
	 * A negative order only clears focus; otherwise the previous tile collapses before the new one
	 * expands, e.g. with tile 2 focused, onFocus(4) collapses 2 and expands 4.
	 */
	@Override
	public void onFocus(int order) {
		LogUtil.d(getClass(), "Tile id focused: " + order);
		if (order >= 0) {
			resetState();
			mItemStates[order] = ItemState.FOCUSED;
			animateExpand(order);
		} else {
			resetState();
		}

	}

	/**
	 * Stopping at the first FOCUSED tile is enough because onFocus marks only one tile, after
	 * clearing the previous one.
	 */
	private void resetState() {
		for (int i = 0; i < mItemStates.length; i++) {
			if (mItemStates[i].equals(ItemState.FOCUSED)) {
				mItemStates[i] = ItemState.IDLE;
				animateCollapse(i);
				break;
			}
		}
	}

	/**
	 * Every focused or loading tile receives the dragged path. When none does, a
	 * "com.ralsaro.space" broadcast with a null pattern is sent instead.
	 */
	@Override
	public void onStopDrag(String path) {
		// Tracks whether any tile took the path; every other tile is hidden, and the states
		// themselves are left as they were.
		boolean noLoading = true;

		for (int i = 0; i < mItemStates.length; i++) {
			if (mItemStates[i].equals(ItemState.FOCUSED)
			                || mItemStates[i].equals(ItemState.LOADING)) {
				showLoading(i);
				sendProcessVideoBroadcast(i, path);
				noLoading = false;
			} else {
				changeVisibilityForAll(i, false);
			}
		}

		if (noLoading) {
			LocalBroadcastManager.getInstance(aq().getContext())
			                .sendBroadcastSync(new Intent("com.ralsaro.space") {
				                {
					                putExtra("pattern",
					                                (Pattern) null);
				                }
			                });

		}

	}

	private void sendProcessVideoBroadcast(int orderId, String path) {
		// The action depends only on the path's suffix.
		String action = checkProcessExtension(path);
		// sendBroadcastSync runs the matching receivers before returning, so the request is
		// handled before this method ends.
		LocalBroadcastManager.getInstance(aq().getContext())
		                .sendBroadcastSync(new Intent(action) {
			                {
				                putExtra("path", path);
				                putExtra("order", orderId);
			                }
		                });
	}

	/**
	 * endsWith is case-sensitive, so only a suffix that exactly matches an entry of
	 * SUPPORTED_VIDEO_FORMATS selects the video action; any other path, including one with no
	 * extension, gets the photo action.
	 */
	private String checkProcessExtension(String path) {
		for (String format : ProjectUtils.SUPPORTED_VIDEO_FORMATS) {
			if (path.endsWith(format)) {
				return "com.ralsaro.edit_tile_video";
			}
		}
		return "com.ralsaro.edit_tile_photo";
	}

	@Override
	public AQuery aq() {
		return mFragmentModel.aq();
	}
}
