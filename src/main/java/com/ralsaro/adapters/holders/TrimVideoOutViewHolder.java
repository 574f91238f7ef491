/*
 * Inherits all frame binding from TrimVideoViewHolder, adding nothing, so the adapter can tell
 * these cells apart by their class.
 */
package com.ralsaro.adapters.holders;

import android.view.View;

public class TrimVideoOutViewHolder extends TrimVideoViewHolder {
    public TrimVideoOutViewHolder(View view) {
        super(view);
    }
}
