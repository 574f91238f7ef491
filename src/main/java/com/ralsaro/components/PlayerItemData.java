package com.ralsaro.components;

import android.media.MediaPlayer;
import android.view.View;

import com.volokh.danylo.video_player_manager.meta.CurrentItemMetaData;

/**
 * Player item data
 */
public class PlayerItemData extends CurrentItemMetaData {

    /**
     * The constructor always overwrites this default.
     */
    private Boolean mMuted = true;
    private MediaPlayer mPlayer;

    /**
     * This constructor for pairs player and view
     *
     * @param positionOfCurrentItem will be used to scroll list view item to that position
     * @param currentItemView       view of current item in list view
     * @param player                media player whose volume is controlled
     * @param muted                 whether the sound is muted
     */
    public PlayerItemData(int positionOfCurrentItem, View currentItemView, MediaPlayer player, Boolean muted) {
        super(positionOfCurrentItem, currentItemView);

        mPlayer = player;
        mMuted = muted;
    }

    /**
     * Update mute state function make sound enabled or disabled
     */
    public void updateMuteState() {

        // mMuted is unboxed here, so a null muted value throws a NullPointerException.
        if (mMuted) {
            // Volumes are per channel, left then right, on a 0 to 1 scale.
            mPlayer.setVolume(0, 0);
        } else {
            mPlayer.setVolume(1, 1);
        }
    }
}
