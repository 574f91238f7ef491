/*
 * Binds a pattern tool cell: one image button whose icon and selected state are set on each bind,
 * with a click listener on the whole cell.
 */
package com.ralsaro.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import com.ralsaro.R;

public class PatternToolViewHolder extends RecyclerView.ViewHolder {
    private ImageButton image;

    public PatternToolViewHolder(View itemView, View.OnClickListener onClick) {
        super(itemView);
        image = (ImageButton) itemView.findViewById(R.id.pattern_image);

        itemView.setOnClickListener(onClick);
    }

    /**
     * The selected flag goes to the image button so its selector drawable can show the chosen
     * pattern.
     */
    public void setImage(int imgRes, boolean isSelected) {
        image.setImageResource(imgRes);
        image.setSelected(isSelected);
    }
}
