/*
 * Holds an inflated empty layout with no data binding, used for list cells that show nothing.
 */
package com.ralsaro.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ralsaro.R;

public class EmptyViewHolder extends RecyclerView.ViewHolder {

    public EmptyViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.i_empty, parent, false));
    }
}
