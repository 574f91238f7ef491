/*
 * Base holder for playable clip rows that looks up the player, cover and mute views shared by
 * subclasses. Subclasses implement bind for a Clip and may extend setItemClickListener to cover
 * more views.
 */
package com.ralsaro.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.ralsaro.R;
import com.ralsaro.model.Clip;
import com.volokh.danylo.video_player_manager.ui.VideoPlayerView;

public abstract class VideoViewHolder extends RecyclerView.ViewHolder {
    public AQuery mAq;
    public VideoPlayerView mPlayer;
    public ImageView mCover;
    public ImageButton mMute;


    public VideoViewHolder(View view) {
        super(view);
        // The AQuery instance is built on the row view itself, so its lookups stay within this
        // row.
        mAq = new AQuery(view);
        // Any of these views may be missing from a layout, which is why click wiring checks for
        // null before use.
        mPlayer = (VideoPlayerView) view.findViewById(R.id.player_view);
        mCover = (ImageView) view.findViewById(R.id.player_cover);
        mMute = (ImageButton) view.findViewById(R.id.mute);
    }

    /**
     * Called by the adapter for each clip so a subclass can show that clip's state in the shared
     * views.
     */
    public abstract void bind(Clip item);

    /**
     * The base version only wires the player view; subclasses call super and then add their own
     * buttons.
     */
    public void setItemClickListener(View.OnClickListener listener) {
        if (mPlayer != null) {
            mPlayer.setOnClickListener(listener);
        }
    }
}
