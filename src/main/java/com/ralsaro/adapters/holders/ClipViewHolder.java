/*
 * Binds a clip row on top of the shared player views from VideoViewHolder, adding share and delete
 * buttons and a mute toggle. bind shows the mute button only for clips with audio and always shows
 * the cover. updateMuteState swaps the icon between a static equalizer and an animated drawable.
 */
package com.ralsaro.adapters.holders;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.Button;

import com.ralsaro.R;
import com.ralsaro.model.Clip;

public class ClipViewHolder extends VideoViewHolder {
    Button mShareBtn;
    Button mDeleteBtn;

    public ClipViewHolder(View view) {
        super(view);
        mShareBtn = (Button) view.findViewById(R.id.share_clip_btn);
        mDeleteBtn = (Button) view.findViewById(R.id.delete_clip_btn);
    }

    /**
     * The mute button is made INVISIBLE rather than GONE when a clip has no audio, so the row
     * layout does not shift.
     */
    @Override
    public void bind(Clip item) {
        if (item.hasAudio()) {
            mMute.setVisibility(View.VISIBLE);
            updateMuteState(item, false);
        } else {
            mMute.setVisibility(View.INVISIBLE);
        }
        mCover.setVisibility(View.VISIBLE);
    }

    /**
     * A muted clip gets the static equalizer icon. Otherwise a fresh animated drawable is loaded
     * on each call, and it is started only when play is true, so bind shows it stopped.
     */
    public void updateMuteState(Clip item, boolean play) {
        if (item.isMuted()) {
            mMute.setImageResource(R.drawable.ic_equalizer);
        } else {
            mMute.setImageDrawable(itemView.getContext().getResources().getDrawable(R.drawable.clip_audio_anim));
            if (play) {
                ((AnimationDrawable) mMute.getDrawable()).start();
            }
        }
    }

    /**
     * One listener serves the player, delete, share and mute views, so it has to tell them apart
     * by the clicked view.
     */
    @Override
    public void setItemClickListener(View.OnClickListener listener) {
        super.setItemClickListener(listener);
        mDeleteBtn.setOnClickListener(listener);
        mShareBtn.setOnClickListener(listener);
        if (mMute != null) {
            mMute.setOnClickListener(listener);
        }
    }
}
