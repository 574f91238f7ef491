/*
 * Shows a horizontal strip of video frame thumbnails, with one empty padding cell at each end. It
 * loads frames through its own Picasso instance, which uses a video frame request handler and a
 * single thread. Row positions are shifted by one against mFrameItems, and the end cells get a
 * separate layout through view type 1. The loader and its thread are shut down when the adapter
 * leaves its RecyclerView.
 */
package com.ralsaro.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ralsaro.R;
import com.ralsaro.adapters.holders.TrimVideoOutViewHolder;
import com.ralsaro.adapters.holders.TrimVideoViewHolder;
import com.ralsaro.adapters.items.TrimVideoFrameItem;
import com.ralsaro.components.Constants;
import com.ralsaro.components.VideoFrameRequestHandler;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TrimVideoAdapter extends RecyclerView.Adapter {

	private ArrayList<TrimVideoFrameItem> mFrameItems = new ArrayList<TrimVideoFrameItem>();
	private Picasso mPicasso;
	private ExecutorService mExecutor = Executors.newFixedThreadPool(1);
	private static final int PREVIEW_SIZE = 200;
	private int mItemWidth;

	public TrimVideoAdapter(Context context,
			ArrayList<TrimVideoFrameItem> frameItems) {
		mFrameItems = frameItems;
		// RGB_565 uses two bytes per pixel, half the memory of ARGB_8888, at the cost of
		// transparency.
		mPicasso = new Picasso.Builder(context)
				.addRequestHandler(new VideoFrameRequestHandler(PREVIEW_SIZE))
				.executor(mExecutor)
				.defaultBitmapConfig(Bitmap.Config.RGB_565).build();
		File framesDir = new File(Constants.TRIM_VIDEO_FRAMES_DIR);
		if (!framesDir.exists()) {
			// mkdir creates only the last directory, so the parent of the frames directory must
			// already exist.
			framesDir.mkdir();
		}

		mItemWidth = (context.getResources().getDisplayMetrics().widthPixels) / 4;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		RecyclerView.ViewHolder result;
		if (viewType == 0) {
			result = new TrimVideoViewHolder(inflater.inflate(
					R.layout.video_frame_item, parent, false));
		} else {
			result = new TrimVideoOutViewHolder(inflater.inflate(
					R.layout.video_frame_out_item, parent, false));
		}
		return result;
	}

	@Override
	public int getItemViewType(int position) {
		// With three frames the count is 5, so positions 0 and 4 are type 1 and positions 1 to 3
		// are type 0.
		return (position == 0 || position == getItemCount() - 1) ? 1 : 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		TrimVideoViewHolder trimVideoViewHolder = (TrimVideoViewHolder) holder;
		TrimVideoFrameItem item = null;
		boolean isEmpty = true;
		// The end cells bind with a null item and isEmpty true; position 2 reads
		// mFrameItems.get(1).
		if (position > 0 && position < getItemCount() - 1) {
			isEmpty = false;
			item = mFrameItems.get(position - 1);
		}
		trimVideoViewHolder.populate(item, mPicasso, isEmpty);
	}

	@Override
	public int getItemCount() {
		return mFrameItems.size() + 2;
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		// The strip's own loader ends with it; Picasso leaves an executor it was handed running.
		mPicasso.shutdown();
		mExecutor.shutdown();
	}
}
