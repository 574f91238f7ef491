/*
 * Base for video list adapters. Each row's EmptyItem binds itself through update, given its
 * position, the holder and the shared VideoPlayerManager, while subclasses supply the view
 * holders.
 */
package com.ralsaro.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.ralsaro.adapters.holders.VideoViewHolder;
import com.ralsaro.adapters.items.EmptyItem;
import com.volokh.danylo.video_player_manager.manager.VideoPlayerManager;
import com.volokh.danylo.visibility_utils.items.ListItem;
import com.volokh.danylo.visibility_utils.scroll_utils.ItemsPositionGetter;

import java.util.List;

public abstract class RecyclerVideoAdapter extends RecyclerView.Adapter<VideoViewHolder> {

	protected VideoPlayerManager mVideoPlayerManager;
	protected final List<EmptyItem> mList;
	protected Context mContext;
	private ItemsPositionGetter mItemsPositionGetter;

	public RecyclerVideoAdapter(Context context, VideoPlayerManager singleVideoPlayerManager, List<EmptyItem> list) {
		mVideoPlayerManager = singleVideoPlayerManager;
		mContext = context;
		mList = list;
	}

	@Override
	public void onBindViewHolder(VideoViewHolder holder, final int position) {
		final EmptyItem videoItem = mList.get(position);
		// Binding is left entirely to the item, so one adapter can host rows that behave
		// differently.
		videoItem.update(position, holder, mVideoPlayerManager);
	}

	@Override
	public int getItemCount() {
		return mList.size();
	}

	public ItemsPositionGetter getItemsPositionGetter() {
		return mItemsPositionGetter;
	}

	public void setItemsPositionGetter(ItemsPositionGetter itemsPositionGetter) {
		mItemsPositionGetter = itemsPositionGetter;
	}

	/**
	 * Returns the live list the adapter binds from, typed for code that works with ListItem rows.
	 */
	public List<? extends ListItem> getList() {
		return mList;
	}

}
