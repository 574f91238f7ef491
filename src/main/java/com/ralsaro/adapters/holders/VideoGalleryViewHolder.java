/*
 * Binds one cell of a video grid from its position and item. Position 0 shows the camera button
 * with no duration, a dragged item shows an empty placeholder, and others load a frame through the
 * video scheme with the duration label. Empty cells are hidden but keep their space, and the last
 * one gets a fixed height. The Picasso instance and AQuery come from the adapter, so all cells
 * share them.
 */
package com.ralsaro.adapters.holders;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ralsaro.R;
import com.ralsaro.adapters.items.VideoFileItem;
import com.ralsaro.components.VideoFrameRequestHandler;
import com.ralsaro.utils.LogUtil;
import com.ralsaro.utils.TextUtils;
import com.ralsaro.views.SquareImageView;
import com.squareup.picasso.Picasso;

public class VideoGalleryViewHolder extends RecyclerView.ViewHolder {
    private SquareImageView image;
    private TextView duration;

    private View mItemView;
    private AQuery mAQuery;
    private Picasso mPicasso;

    private int mDragIndex = -1;

    public VideoGalleryViewHolder(View itemView, AQuery aq, Picasso picasso, View.OnClickListener onClick, View.OnLongClickListener longClickListener) {
        super(itemView);
        mAQuery = aq;
        mItemView = itemView;
        image = (SquareImageView) mItemView.findViewById(R.id.gallery_image);
        duration = (TextView) mItemView.findViewById(R.id.gallery_duration);

        itemView.setOnClickListener(onClick);
        itemView.setOnLongClickListener(longClickListener);

        mAQuery.id(duration).typeface(TextUtils.getTypeface(mAQuery.getContext(), "fonts/Roboto-Regular.ttf"));

        mPicasso = picasso;
    }

    /**
     * item is read only for non-empty cells past position 0, so callers may pass null for empty
     * cells and the camera cell.
     */
    public void setData(final VideoFileItem item, final int position,
                        final boolean isEmpty, final boolean isLast) {
        LogUtil.d(getClass(), "Update grid item: " + position + ",  " + mDragIndex);
        if (isEmpty) {
            mItemView.setVisibility(View.INVISIBLE);
            if (isLast) {
                // The last empty cell is fixed at 120 pixels; other empty cells keep their
                // recycled height while invisible.
                mItemView.getLayoutParams().height = 120;
            }
        } else {
            mItemView.setVisibility(View.VISIBLE);
            // Non-empty cells fill their parent's height, undoing a fixed height left by an
            // earlier empty binding.
            mItemView.getLayoutParams().height = RecyclerView.LayoutParams.MATCH_PARENT;
            if (position == 0) {
                image.setBackgroundColor(Color.TRANSPARENT);
                image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                mAQuery.id(image).image(R.drawable.btn_camera_video);
                // The duration is cleared in the camera and dragged cases so a recycled cell does
                // not keep an old video's length.
                duration.setText("");
            } else if (item.isDragged()) {
                image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                mAQuery.id(image).image(R.drawable.ic_video_empty);
                duration.setText("");
            } else {
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The video file's absolute path goes through the video scheme, so a frame from
                // the video is loaded, cropped to 120 by 120 pixels, without a fade.
                mPicasso.
                        load(VideoFrameRequestHandler.SCHEME_VIDEO + ":" + item.getFile().getAbsolutePath()).
                        noFade().
                        resize(120, 120).
                        centerCrop().
                        into(image);
                duration.setText(item.getDurationDisplay());
            }
        }
    }
}
