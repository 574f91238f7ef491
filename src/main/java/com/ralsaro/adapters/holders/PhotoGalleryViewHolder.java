/*
 * Binds one cell of a photo grid whose mode depends on its position and item. Position 0 shows the
 * camera button, a dragged item shows a placeholder, and others load their file through Glide.
 * Empty cells hide the image and may get a fixed height. The selection frame mirrors the item's
 * selected flag. When the static ToolNavigationFragment.animateGallery flag is set, each bind runs
 * a staggered entrance animation on the image.
 */
package com.ralsaro.adapters.holders;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;
import com.ralsaro.R;
import com.ralsaro.adapters.items.PhotoFileItem;
import com.ralsaro.fragments.edit.ToolNavigationFragment;
import com.ralsaro.listeners.AnimationListener;
import com.ralsaro.utils.FitToSizeTransform;
import com.ralsaro.views.SquareImageView;
import com.squareup.picasso.Picasso;

import java.io.File;

public class PhotoGalleryViewHolder extends RecyclerView.ViewHolder {

    private SquareImageView image;

    /**
     * Public so callers can read or change the selection frame directly, besides the selected
     * state set in setImage.
     */
    public View mSelection;

    private AQuery mAQuery;
    private View mItemView;
    /**
     * The grid cell size in pixels, read once from resources and used both for the empty last cell
     * height and as the Picasso target size.
     */
    private int imageSize;
    private Picasso mPicasso;

    public PhotoGalleryViewHolder(View itemView, AQuery aq, Picasso picasso, View.OnClickListener onClick, View.OnLongClickListener onLongClickListener) {
        super(itemView);
        mItemView = itemView;
        mAQuery = aq;
        image = (SquareImageView) mItemView.findViewById(R.id.gallery_image);
        mSelection = mItemView.findViewById(R.id.select_frame);

        itemView.setOnClickListener(onClick);
        itemView.setOnLongClickListener(onLongClickListener);

        mPicasso = picasso;

        // Without a long-click listener the selection frame is always shown
        if (onLongClickListener == null) {
            mSelection.setVisibility(View.VISIBLE);
        }

        // Pixel size is needed here because layout params and the Picasso transform take raw
        // pixels, not dp.
        imageSize = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.image_in_grid_size);
    }

    public void setImage(int imgRes) {
        image.setImageResource(imgRes);
    }

    public void setImage(Bitmap bmp) {
        image.setImageBitmap(bmp);
    }

    /**
     * item is read only when isEmpty is false. Even for position 0 its selected flag is checked,
     * so it must not be null there.
     */
    public void setImage(final PhotoFileItem item, final int position,
                         final boolean isEmpty, final boolean isLast) {
        // Only the last empty cell gets a fixed height of one grid cell; other empty cells keep
        // whatever height the recycled view had.
        if (isEmpty) {
            image.setVisibility(View.GONE);
            if (isLast) {
                mItemView.getLayoutParams().height = imageSize;
            }
        } else {
            image.setVisibility(View.VISIBLE);
            // Non-empty cells fill their parent's height, undoing any fixed height left from an
            // earlier empty binding.
            mItemView.getLayoutParams().height = RecyclerView.LayoutParams.MATCH_PARENT;
            if (position == 0) {
                image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                mAQuery.id(image).backgroundColor(Color.TRANSPARENT).image(R.drawable.btn_camera_photo);
            } else if (item.isDragged()) {
                image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                mAQuery.id(image).image(R.drawable.ic_photo_empty);
            } else {
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Glide is given the application context, so the load is not tied to the lifecycle
                // of the hosting screen.
                Glide.with(itemView.getContext().getApplicationContext()).load(item.getFile()).centerCrop().into(image);

            }

            if (item.isSelected()) {
                mSelection.setSelected(true);
            } else {
                mSelection.setSelected(false);
            }
            // Each cell's start is delayed by 150 ms plus 50 ms per position; position 4, for
            // example, starts after 150 + 200 = 350 ms.
            if (ToolNavigationFragment.animateGallery) {
                Animation anim = AnimationUtils.loadAnimation(mAQuery.getContext(), R.anim.add_item_anim_150);
                anim.setFillAfter(false);
                anim.setStartOffset(150 + position * 50);
                anim.setAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Clearing the animation and requesting layout when it ends leaves the
                        // image at its normal state and size.
                        image.clearAnimation();
                        image.requestLayout();
                    }
                });
                image.startAnimation(anim);
            }
        }
    }

    /**
     * Loads the file through the Picasso instance given to the constructor, decoding to RGB_565
     * and fitting it into an imageSize square with FitToSizeTransform, keyed by the file name.
     */
    private void downScaleSource(File file) {
        mPicasso.
                load(file)
                .noFade()
                .config(Bitmap.Config.RGB_565)
                .transform(new FitToSizeTransform(file.getName(), imageSize, imageSize))
                .into(image);
    }

    /**
     * Stops any running entrance animation, for example before the cell is reused.
     */
    public void clearAnimation() {
        image.clearAnimation();
    }
}
