/*
 * Base for list items that play a video inside a scrolling list, connecting the visibility
 * callbacks to a shared VideoPlayerManager. init stores the holder as the row view's tag and
 * registers a player listener, and setActive later reads that tag, so init must run on a view
 * before it is activated. Subclasses supply playNewVideo and stopPlayback, which EmptyItem leaves
 * empty. getVisibilityPercents measures how much of a row is on screen, and the listener reuses it
 * to decide whether to hide the cover once the video is prepared.
 */
package com.ralsaro.adapters.items;

import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import com.androidquery.util.AQUtility;
import com.ralsaro.R;
import com.ralsaro.adapters.holders.VideoViewHolder;
import com.ralsaro.utils.LogUtil;
import com.volokh.danylo.video_player_manager.manager.VideoPlayerManager;
import com.volokh.danylo.video_player_manager.meta.CurrentItemMetaData;
import com.volokh.danylo.video_player_manager.meta.MetaData;
import com.volokh.danylo.video_player_manager.ui.MediaPlayerWrapper;
import com.volokh.danylo.video_player_manager.ui.VideoPlayerView;

public abstract class BaseVideoItem extends EmptyItem {

    /**
     * One Rect is reused by every getVisibilityPercents call instead of allocating one per
     * measurement.
     */
    private Rect mCurrentViewRect = new Rect();
    private VideoPlayerManager<MetaData> mVideoPlayerManager;
    /**
     * Handler() binds to the constructing thread's Looper, so items must be created on a thread
     * that has one; it posts the delayed cover hiding.
     */
    private Handler mHandler = new Handler();
    protected boolean muted;

    protected BaseVideoItem(VideoPlayerManager<MetaData> videoPlayerManager) {
        mVideoPlayerManager = videoPlayerManager;
    }

    @Override
    public void setActive(View newActiveView, int newActiveViewPosition) {
        // The tag is the holder stored by init; a view that never went through init yields null
        // and a NullPointerException on mPlayer.
        VideoViewHolder viewHolder = (VideoViewHolder) newActiveView.getTag();

        playNewVideo(new CurrentItemMetaData(newActiveViewPosition, newActiveView),
                viewHolder.mPlayer, mVideoPlayerManager);
    }

    @Override
    public void deactivate(View currentView, int position) {
        VideoPlayerView videoPlayerView = (VideoPlayerView) currentView.findViewById(R.id.player_view);

        // Deactivation is skipped when the player has no state or is preparing, in error or
        // already stopped. In any other state playback is stopped through the subclass and the
        // cover is shown over the video again.
        MediaPlayerWrapper.State state = videoPlayerView.getCurrentState();
        if (state == null ||
                state.equals(MediaPlayerWrapper.State.PREPARING) ||
                state.equals(MediaPlayerWrapper.State.ERROR) ||
                state.equals(MediaPlayerWrapper.State.STOPPED)) {
            return;
        }

        stopPlayback(mVideoPlayerManager);
        currentView.findViewById(R.id.player_cover).setVisibility(View.VISIBLE);
    }

    @Override
    public void init(final VideoViewHolder viewHolder) {
        // setActive depends on this tag to reach the player of a newly active row.
        viewHolder.itemView.setTag(viewHolder);

        viewHolder.mPlayer.addMediaPlayerListener(new MediaPlayerWrapper.MainThreadMediaPlayerListener() {
            // The cover is hidden only if at least 50 percent of the row is visible 400 ms after
            // preparation; otherwise it stays shown.
            private int visibilityPercent = 50;
            private long previewDelay = 400;

            @Override
            public void onVideoSizeChangedMainThread(int width, int height) {
            }

            @Override
            public void onVideoPreparedMainThread() {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(getVisibilityPercents(viewHolder.itemView) >= visibilityPercent) {
                            viewHolder.mCover.setVisibility(View.INVISIBLE);
                        }
                    }
                }, previewDelay);
                // The mute icon's drawable decides sound. An AnimationDrawable starts animating
                // and the video is unmuted; any other drawable mutes it.
                Drawable drawable = viewHolder.mMute.getDrawable();
                try {
                    if (drawable instanceof AnimationDrawable) {
                        ((AnimationDrawable) drawable).start();
                        viewHolder.mPlayer.unMuteVideo();
                    } else {
                        viewHolder.mPlayer.muteVideo();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVideoCompletionMainThread() {
                // Restarting on completion makes the video loop.
                viewHolder.mPlayer.start();
            }

            @Override
            public void onErrorMainThread(int what, int extra) {
                LogUtil.d(getClass(), "Media player error: " + what + ", " + extra);

                // The reset goes through AQUtility.postAsync rather than running inline on this
                // main-thread callback.
                AQUtility.postAsync(new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.mPlayer.reset();
                    }
                });
            }

            @Override
            public void onBufferingUpdateMainThread(int percent) {
                LogUtil.d(getClass(), "Video buffering percent: " + percent);
            }

            @Override
            public void onVideoStoppedMainThread() {
                // Showing the cover and stopping the mute animation undo what
                // onVideoPreparedMainThread did.
                viewHolder.mCover.setVisibility(View.VISIBLE);

                Drawable drawable = viewHolder.mMute.getDrawable();
                if (drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).stop();
                }
                LogUtil.d(getClass(), "Media player stopped: ");
            }
        });
    }

    @Override
    public int getVisibilityPercents(View currentView) {
        // A null view counts as fully visible.
        int percents = 100;

        if (currentView == null) {
            return percents;
        }
        // getLocalVisibleRect gives the visible part in the view's own coordinates. Example with
        // height 200: top 50 gives (200-50)*100/200 = 75, and bottom 60 gives 60*100/200 = 30. A
        // fully visible view (top 0, bottom 200) keeps 100.
        currentView.getLocalVisibleRect(mCurrentViewRect);
        int height = currentView.getHeight();

        if (viewIsPartiallyHiddenTop()) {
            // view is partially hidden behind the top edge
            percents = (height - mCurrentViewRect.top) * 100 / height;
        } else if (viewIsPartiallyHiddenBottom(height)) {
            percents = mCurrentViewRect.bottom * 100 / height;
        }

        return percents;
    }

    private boolean viewIsPartiallyHiddenBottom(int height) {
        // A bottom at or beyond the height means the view is not clipped below.
        return mCurrentViewRect.bottom > 0 && mCurrentViewRect.bottom < height;
    }

    private boolean viewIsPartiallyHiddenTop() {
        return mCurrentViewRect.top > 0;
    }

    /**
     * Subclasses read muted when starting playback; changing it does not affect a video already
     * playing.
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }
}
