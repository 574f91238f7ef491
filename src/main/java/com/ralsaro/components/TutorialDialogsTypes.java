/*
 * Tutorial dialog kinds, each mapped to the string resource holding its message.
 */
package com.ralsaro.components;

import com.ralsaro.R;

public enum TutorialDialogsTypes {
    SELECT_BACKGROUND(R.string.select_bg_image),

    DRAG_VIDEO_IMAGES(R.string.drag_videos_or_images),
    DRAG_PINCH_BACKGROUND(R.string.drag_background_to_position),

    DRAG_VIDEO(R.string.drag_video_to_position),
    VIDEO_TWO_SECONDS(R.string.clip_2seconds),

    LOVE_RALSARO(R.string.do_you_love_ralsaro);

    /**
     * A resource id, not the text; resolve it with Context.getString.
     */
    private int mMsgRes;

    TutorialDialogsTypes(int msgResId) {
        this.mMsgRes = msgResId;
    }

    public int getMessageRes() {
        return mMsgRes;
    }
}
