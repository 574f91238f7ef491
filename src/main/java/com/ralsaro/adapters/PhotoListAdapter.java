/*
 * Feeds a photo gallery grid from PhotoFileItem rows. A full rebuild puts a placeholder first,
 * whose file is a copy of a camera drawable, then one row per photo, then trailing placeholders; a
 * custom photo is instead inserted at slot 1. After either, selectCurrentBg marks the row that
 * matches the background path. The IDragItem methods flag one row as dragged and clear all flags
 * again, and setSelected moves the selection flag without posting change notices.
 */
package com.ralsaro.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.androidquery.AQuery;
import com.ralsaro.R;
import com.ralsaro.adapters.holders.PhotoGalleryViewHolder;
import com.ralsaro.adapters.items.PhotoFileItem;
import com.ralsaro.interfaces.IDragItem;
import com.ralsaro.utils.LogUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class PhotoListAdapter extends
		RecyclerView.Adapter<PhotoGalleryViewHolder> implements IDragItem {

	private Picasso mPicasso;
	private AQuery aq;

	private ArrayList<PhotoFileItem> mImages = new ArrayList<PhotoFileItem>();
	private ArrayList<PhotoFileItem> mFooterItems = new ArrayList<PhotoFileItem>();

	private int mDragIndex = -1;

	private String mDefaultFileName = "default_photo.jpg";

	private PhotoFileItem defaultItem;

	private Context mContext;
	private View.OnClickListener onClickListener;
	private View.OnLongClickListener onLongClickListener;

	public PhotoListAdapter(Context context, AQuery activityAq,
			View.OnClickListener onClickListener,
			View.OnLongClickListener onLongClickListener) {
		this.onClickListener = onClickListener;
		this.onLongClickListener = onLongClickListener;
		this.mContext = context;
		this.aq = activityAq;
		mPicasso = Picasso.with(mContext);
	}

	/**
	 * Builds the placeholder once and caches it. The first call copies the camera drawable's raw
	 * bytes into the app files directory under mDefaultFileName, in 1 KB chunks. A failed copy is
	 * only logged, and the item is still returned.
	 */
	private PhotoFileItem getDefaultItem() {
		if (defaultItem != null)
			return defaultItem;
		defaultItem = new PhotoFileItem(new File(mContext.getFilesDir(),
				mDefaultFileName), false);

		try {
			InputStream in = mContext.getResources().openRawResource(R.drawable.btn_camera_photo_dark);
			OutputStream out = new FileOutputStream(defaultItem.getFile());

			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}

			out.close();
			in.close();

		} catch (IOException e) {
			e.printStackTrace();
			LogUtil.d(getClass(), "Cannot save default photo");
		}
		return defaultItem;
	}

	public void setImages(ArrayList<File> images, String currentBgPath,
			boolean isCustom) {
		if (!isCustom) {
			fillListItems(images);
		} else {
			insertSecond(images);
		}
		
		// For a custom photo the inserted file becomes the background to select, and currentBgPath
		// is not used.
		String bgPath = isCustom ? (images.get(0).getPath()) : currentBgPath;
		selectCurrentBg(bgPath);

		// Change notices were already posted on the custom path, so only a rebuild needs a full
		// refresh.
		if (!isCustom) {
			notifyDataSetChanged();
		}
	}

	public void setImages(ArrayList<File> images) {
		fillListItems(images);
		notifyDataSetChanged();
	}

	private void fillListItems(ArrayList<File> images) {
		mImages.clear();
		mFooterItems.clear();
		mImages.add(getDefaultItem());
		mImages.addAll(filesToItems(images));

		// The footer count is 5 minus the size modulo 4: five photos give 6 items, 6 % 4 is 2, so
		// 3 placeholders follow, for 9 rows.
		for (int i = 0; i < 5 - mImages.size() % 4; i++) {
			mFooterItems.add(getDefaultItem());
		}

		mImages.addAll(mFooterItems);
	}

	private void insertSecond(ArrayList<File> images) {
		int pos;
		// Slot 1 puts the new photo just after the leading placeholder; an empty list has no
		// placeholder, so the photo goes first.
		if (mImages.size() == 0) {
			pos = 0;
		} else {
			pos = 1;
		}
		mImages.add(pos, new PhotoFileItem(images.get(0), true));
		// Notified before selectCurrentBg's change notices, which cover the new position.
		notifyItemInserted(pos);
	}

	private void selectCurrentBg(String currentBgPath) {

		if (currentBgPath == null) {

			for (PhotoFileItem c : mImages) {
				if (c.getFile().getPath().equals(currentBgPath)) {
					c.setSelected(false);
					break;
				}
			}

			// Without a path, row 1, the first photo after the placeholder, becomes selected
			// unless its file name marks it as a placeholder.
			if (mImages.size() > 1
					&& !mImages.get(1).getFile().getName()
							.contains(mDefaultFileName)) {
				mImages.get(1).setSelected(true);
			}
		} else {// select current bg

			for (int i = 0; i < mImages.size(); i++) {
				PhotoFileItem it = mImages.get(i);
				// A row is selected only if its path matches and it is not a placeholder, so the
				// placeholders, which share one file, never show as selected.
				boolean isSelected = it.getFile().getPath().equals(currentBgPath)
						&& !it.getFile().getName().contains(mDefaultFileName);
				notifyItemChanged(i);
				it.setSelected(isSelected);
			}
		}
	}

	private ArrayList<PhotoFileItem> filesToItems(ArrayList<File> images) {
		ArrayList<PhotoFileItem> result = new ArrayList<PhotoFileItem>();
		if (images != null) {
			for (File img : images) {
				PhotoFileItem item = new PhotoFileItem(img, false);
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * @return the mImages
	 */
	public ArrayList<PhotoFileItem> getImages() {
		return mImages;
	}

	@Override
	public PhotoGalleryViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.i_photo_gallery, parent, false);
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 200);
		v.setLayoutParams(p);
		return new PhotoGalleryViewHolder(v, aq, mPicasso, onClickListener,
				onLongClickListener);
	}

	@Override
	public void onBindViewHolder(PhotoGalleryViewHolder holder, int position) {
		// The third argument is true for the trailing placeholder rows, and the fourth only for
		// the very last row.
		holder.setImage(mImages.get(position), position,
				position >= mImages.size() - mFooterItems.size(),
				position == mImages.size() - 1);
	}

	@Override
	public int getItemCount() {
		return mImages.size();
	}

	@Override
	public void onViewDetachedFromWindow(PhotoGalleryViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
		holder.clearAnimation();
	}

	@Override
	public void dragIndex(int index) {
		mDragIndex = index;
		// Index 0, the leading placeholder, and indexes past the end are stored but never flagged
		// as dragged.
		if (mDragIndex > 0 && mImages.size() > mDragIndex) {
			mImages.get(mDragIndex).setDragged(true);
			notifyItemChanged(index);
		}
	}

	@Override
	public int getDragIndex() {
		return mDragIndex;
	}

	@Override
	public void resetIndex() {
		for (int i = 0; i < mImages.size(); i++) {
			PhotoFileItem p = mImages.get(i);
			if (p.isDragged()) {
				p.setDragged(false);
				notifyItemChanged(i);
			}
		}
		mDragIndex = -1;
	}

	/**
	 * Clears every selection flag and returns the last index that had one, or -1. It then flags
	 * index when it is below the size; a negative index throws from ArrayList.get.
	 */
	public int setSelected(int index) {

		int res = -1;
		for (int i = 0; i < mImages.size(); i++) {
			PhotoFileItem p = mImages.get(i);
			boolean selected = p.isSelected();
			if (selected) {
				res = i;
			}
			p.setSelected(false);
		}
		if (index < mImages.size()) {
			mImages.get(index).setSelected(true);
		}
		return res;
	}

	public boolean isDefault(int position) {

		PhotoFileItem pi = mImages.get(position);
		// Placeholders are recognised by name, so any photo whose file name contains the default
		// name also counts as one.
		return pi.getFile() == null
				|| pi.getFile().getName().contains(mDefaultFileName);
	}
}
