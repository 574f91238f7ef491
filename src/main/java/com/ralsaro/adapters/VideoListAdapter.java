/*
 * Feeds a video gallery grid from VideoFileItem rows. The rows are led by one placeholder and
 * padded at the end with more, all of them the same item with a null file. setVideos drops videos
 * whose file length repeats an earlier one, writes the result back into the caller's list and
 * rebuilds the rows. The IDragItem methods flag and clear drag state on single rows.
 */
package com.ralsaro.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.ralsaro.R;
import com.ralsaro.adapters.holders.VideoGalleryViewHolder;
import com.ralsaro.adapters.items.VideoFileItem;
import com.ralsaro.interfaces.IDragItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class VideoListAdapter extends
		RecyclerView.Adapter<VideoGalleryViewHolder> implements IDragItem {

	private Context mContext;
	private Picasso mPicasso;
	private View.OnClickListener onClickListener;
	private View.OnLongClickListener onLongClickListener;
	private AQuery aq;

	private ArrayList<VideoFileItem> mVideos = new ArrayList<VideoFileItem>();
	private ArrayList<VideoFileItem> mFooterItems = new ArrayList<VideoFileItem>();

	private int mDragIndex = -1;

	/**
	 * One shared placeholder instance fills the first slot and every footer slot, so a flag set on
	 * one of them is seen in all.
	 */
	private VideoFileItem emptyItem = new VideoFileItem(null);

	public VideoListAdapter(Context context, AQuery aq,
			View.OnClickListener onPlayClick, View.OnLongClickListener onLongClickListener) {
		this.mContext = context;
		this.aq = aq;
		this.onClickListener = onPlayClick;
		this.onLongClickListener = onLongClickListener;
		mPicasso = Picasso.with(mContext);
	}

	public void setVideos(ArrayList<VideoFileItem> videos) {
		// A null list leaves the rows and footers untouched.
		if (videos != null) {
			ArrayList<VideoFileItem> buff = new ArrayList<VideoFileItem>();
			boolean add;
			for (int i = 0; i < videos.size(); i++) {
				VideoFileItem v = videos.get(i);
				add = true;
				for (int j = 0; j < buff.size(); j++) {

					// Two different files of equal byte length count as duplicates, and the first
					// one wins.
					if (buff.get(j).getFile().length() == videos.get(i)
							.getFile().length()) {
						add = false;
					}
				}
				if (add) {
					buff.add(v);
				}
			}
			// The caller's list is trimmed in place to the same deduplicated videos.
			videos.clear();
			videos.addAll(buff);

			mVideos.clear();
			mFooterItems.clear();
			mVideos.add(emptyItem);
			mVideos.addAll(buff);

			// With three videos there are 4 rows, 4 % 4 is 0, so 5 placeholders follow, for 9
			// rows.
			for (int i = 0; i < 5 - mVideos.size() % 4; i++) {
				mFooterItems.add(emptyItem);
			}
			mVideos.addAll(mFooterItems);
			notifyDataSetChanged();
		}
	}

	@Override
	public VideoGalleryViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.i_video_gallery, parent, false);
		return new VideoGalleryViewHolder(v, aq, mPicasso, onClickListener,
				onLongClickListener);
	}

	@Override
	public void onBindViewHolder(VideoGalleryViewHolder holder, int position) {
		holder.setData(mVideos.get(position), position,
				position >= mVideos.size() - mFooterItems.size(),
				position == mVideos.size() - 1);
	}

	@Override
	public int getItemCount() {
		return mVideos.size();
	}

	@Override
	public void dragIndex(int index) {
		mDragIndex = index;
		// Index 0 is never flagged, which keeps the leading placeholder out of drags.
		if (mDragIndex > 0 && mVideos.size() > mDragIndex) {
			mVideos.get(mDragIndex).setDragged(true);
			notifyItemChanged(index);
		}
	}

	@Override
	public int getDragIndex() {
		return mDragIndex;
	}

	public boolean isDefault(int position) {
		return mVideos.get(position).getFile() == null;
	}

	@Override
	public void resetIndex() {
		for (int i = 0; i < mVideos.size(); i++) {
			VideoFileItem p = mVideos.get(i);
			if (p.isDragged()) {
				p.setDragged(false);
				notifyItemChanged(i);
			}
		}
		mDragIndex = -1;
	}
}
