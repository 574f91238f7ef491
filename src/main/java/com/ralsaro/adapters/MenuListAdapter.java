/*
 * Shows three fixed menu rows for share, watermark and over. On each bind the watermark row's
 * label is chosen from InternalStorage.isWatermarkRemoved, so rebinding after the watermark is
 * removed shows the other label.
 */
package com.ralsaro.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.ralsaro.R;
import com.ralsaro.adapters.holders.MenuToolViewHolder;
import com.ralsaro.components.InternalStorage;

public class MenuListAdapter extends RecyclerView.Adapter<MenuToolViewHolder> {

    private AQuery mAQuery;
    private InternalStorage mStorage;
    private View.OnClickListener onClickListener;
    /**
     * The name, removed-name and image arrays are parallel by row; the row count comes from
     * mImages.
     */
    private int[] mNamesWatermark = new int[] {R.string.share, R.string.remove_watermark, R.string.menu_over};
    private int[] mWatermarkRemoved = new int[] {R.string.share, R.string.menu_watermark_removed, R.string.menu_over};
    private int[] mImages = new int[] {R.drawable.menu_share_selector, R.drawable.menu_remove_selector, R.drawable.menu_over_selector };

    public MenuListAdapter(AQuery aQuery, View.OnClickListener onClickListener) {
        mAQuery = aQuery;
        this.onClickListener = onClickListener;
        // Storage is created from the AQuery's application context.
        mStorage = new InternalStorage(aQuery.getContext().getApplicationContext());
    }

    @Override
    public MenuToolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.i_menu_tool, parent, false);
        return new MenuToolViewHolder(view, mAQuery, onClickListener);
    }

    @Override
    public void onBindViewHolder(MenuToolViewHolder holder, int position) {
        // Storage is read on every bind; the choice only changes the labels, since both name
        // arrays share the share and over entries.
        holder.setData(mImages[position], mStorage.isWatermarkRemoved() ? mWatermarkRemoved[position] : mNamesWatermark[position]);
    }

    @Override
    public int getItemCount() {
        return mImages.length;
    }
}
