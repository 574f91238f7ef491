/*
 * Binds a menu tool cell, an icon plus a label from resource ids. The constructor sets the click
 * listener and regular typeface once, and setData swaps content on each bind.
 */
package com.ralsaro.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ralsaro.R;
import com.ralsaro.utils.TextUtils;

public class MenuToolViewHolder extends RecyclerView.ViewHolder {

    private AQuery aq;
    private ImageButton image;
    private TextView text;

    public MenuToolViewHolder(View itemView, AQuery aq, View.OnClickListener clickListener) {
        super(itemView);
        this.aq = aq;
        image = (ImageButton) itemView.findViewById(R.id.menu_item_img);
        text = (TextView) itemView.findViewById(R.id.menu_item_text);

        itemView.setOnClickListener(clickListener);

        aq.id(text).typeface(TextUtils.getTypeface(aq.getContext(), "fonts/Roboto-Regular.ttf"));
    }

    /**
     * Both arguments are resource ids, for a drawable and a string; text.setText with an int looks
     * up the string resource.
     */
    public void setData(int imgRes, int textRes) {
        image.setImageResource(imgRes);
        text.setText(textRes);
    }
}
