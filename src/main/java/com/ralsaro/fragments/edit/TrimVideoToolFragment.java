/*
 * Lets the user pick a start point inside a video by scrolling a horizontal strip of frame
 * thumbnails, then reports the choice to the rest of the app through local broadcasts.
 * onCreateView builds the strip with getVideoTimeLine, which also sets the pixels-per-second and
 * milliseconds-per-thumbnail scales, then scrolls to the saved or initial position. The scroll
 * listener turns the accumulated pixel offset into seconds for the two time labels. When scrolling
 * stops, it sends a padded millisecond start to the preview. Apply and cancel both go through
 * showPreviousState to hand control back to the parent tool navigation, and apply also sends the
 * chosen start and end after a delay.
 */
package com.ralsaro.fragments.edit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindDimen;

import com.ralsaro.BaseActivity;
import com.ralsaro.RalsaroApplication;
import com.ralsaro.R;
import com.ralsaro.adapters.TrimVideoAdapter;
import com.ralsaro.adapters.items.TrimVideoFrameItem;
import com.ralsaro.components.TileResourceInfo;
import com.ralsaro.fragments.BaseFragment;
import com.ralsaro.fragments.LoadFramePattern;
import com.ralsaro.model.VideoFileProperty;
import com.ralsaro.utils.DialogHelper;
import com.ralsaro.utils.LogUtil;
import com.ralsaro.utils.TextUtils;
import com.ralsaro.utils.VideoUtils;

import icepick.State;

import java.io.File;
import java.util.ArrayList;

/**
 * Tool fragment for trimming video segments
 */
public class TrimVideoToolFragment extends BaseFragment implements View.OnClickListener {


    public static final String TAG = "trim_video_fragment";

    /**
     * Shared by all instances; it is set in onCreateView and cleared 500 ms after onResume, and
     * other code reads it through isPreparing.
     */
    static boolean sPreparing = false;

    @State
    long mVideoDuration;

    /**
     * Horizontal scroll position read from the RecyclerView when scrolling goes idle; it is kept
     * in saved state so a new view can scroll back to it.
     */
    @State
    int mCurrentRecyclerOffset = 0;
    /**
     * Sum of the onScrolled dx values; this offset, not mCurrentRecyclerOffset, feeds the time
     * labels and the applied start.
     */
    int mScrollOffset = 0;

    @Bind(R.id.left_trim_time)
    TextView mLeftTrimBound;

    @Bind(R.id.right_trim_time)
    TextView mRightTrimBound;

    /**
     * Pixels per second of video: the trim rect spans two seconds, so this is half the rect width.
     */
    @State
    int mFrameStep;

    /**
     * Milliseconds between consecutive thumbnails in the strip.
     */
    @State
    int mFrameStepMillis;

    @BindDimen(R.dimen.trim_video_frame_width)
    int mFrameWidth;

    @BindDimen(R.dimen.trim_out_width)
    int mOutTrimWidth;

    @BindDimen(R.dimen.trim_video_rect_height)
    int mTrimOutHeight;

    @BindDimen(R.dimen.trim_tool_elevation)
    int mContainerElevation;

    @BindDimen(R.dimen.trim_border_width)
    int mTrimBorder;

    @Bind(R.id.recycler_view)
    RecyclerView mRecycler;

    /**
     * Tile being trimmed; it is set by newInstance and kept in saved state, and its source file
     * and preview start are read in onCreateView.
     */
    @State
    TileResourceInfo mTileResourceInfo;
    TrimVideoAdapter mAdapter;

    /**
     * Converts a pixel offset to seconds by dividing by mFrameStep; for example, with mFrameStep
     * 400 an offset of 1000 px gives 2.5 s.
     */
    private float getTrimLeftBound(int scrollOffset) {
        LogUtil.d(getClass(), "Scroll offset: " + scrollOffset);
        return (float) scrollOffset / (float) mFrameStep;
    }

    /**
     * Turns seconds into a start in ms that leaves room for a whole tile. It takes 50 ms off, or,
     * if a tile from that point would reach the end, it pulls the start back to duration minus
     * TILE_DURATION minus 50; negative results become 0. For example, 2.5 s gives 2450 when the
     * video is long enough.
     */
    private int getTrimTimeOffset(float sec) {
        float ms = sec * 1000.0f;
        float timePadding = 50.0f;
        if (ms + VideoUtils.TILE_DURATION >= mVideoDuration) {
            ms = mVideoDuration - VideoUtils.TILE_DURATION - timePadding;
        } else {
            ms -= timePadding;
        }
        ms = ms < 0 ? 0 : ms;
        int time = (int) (ms);
        LogUtil.d(getClass(), "New time: " + ms);
        return time;
    }

    @Override
    protected void init() {
        // Declares the layout, routes both buttons to onClick, and assigns fonts to the two time
        // labels and the two buttons.
        mFragmentModel.layout = R.layout.f_edit_video;
        mFragmentModel.setClickIdsFor(this, R.id.apply_btn, R.id.cancel_btn);
        mFragmentModel.addTypefaceFor("fonts/Roboto-Regular.ttf", R.id.left_trim_time, R.id.right_trim_time);
        mFragmentModel.addTypefaceFor("fonts/Roboto-Medium.ttf", R.id.apply_btn, R.id.cancel_btn);
    }

    public static TrimVideoToolFragment newInstance(TileResourceInfo tileResourceInfo) {
        TrimVideoToolFragment trimVideoToolFragment = new TrimVideoToolFragment();
        // The tile info goes straight into the field rather than an arguments bundle, so after
        // recreation it comes back through the @State restore.
        trimVideoToolFragment.mTileResourceInfo = tileResourceInfo;
        return trimVideoToolFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        sPreparing = true;
        mRecycler = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecycler.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
        mRecycler.setHasFixedSize(true);
        // getVideoTimeLine runs inside this call, before the scroll below, because it sets
        // mFrameStep, which the initial offset depends on.
        mRecycler.setAdapter(mAdapter = new TrimVideoAdapter(view.getContext(), getVideoTimeLine(mTileResourceInfo.getSourceInfo().getSource())));
        // Removing before adding keeps this listener registered at most once on the RecyclerView.
        mRecycler.removeOnScrollListener(mScrollListener);
        mRecycler.addOnScrollListener(mScrollListener);
        mScrollOffset = 0;
        // A saved offset wins. Otherwise the offset comes from the tile's preview start; for
        // example, mFrameStep 400 and a start of 2500 ms give 1000 px.
        if (mCurrentRecyclerOffset > 0) {
            mRecycler.smoothScrollBy(mCurrentRecyclerOffset, 0);
        } else {
            mCurrentRecyclerOffset = (int) (mFrameStep * mTileResourceInfo.getPreviewInfo().getStart() / 1000.0);
            mRecycler.smoothScrollBy(mCurrentRecyclerOffset, 0);
        }
        return view;
    }

    /**
     * Reads the duration and builds one item per thumbnail position. The rect holds trimRectWidth
     * / mFrameWidth thumbnails and covers two seconds. For example, 5000 ms, an 800 px rect and
     * 100 px frames give 8 per rect, 20 frames 250 ms apart, and mFrameStep 400.
     */
    private ArrayList<TrimVideoFrameItem> getVideoTimeLine(File videoFile) {
        ArrayList<TrimVideoFrameItem> videoFrameItems = new ArrayList<TrimVideoFrameItem>();
        VideoFileProperty property = VideoUtils.getProperty(aq().getContext().getApplicationContext(), videoFile.getPath());
        mVideoDuration = property.getDurationMs();
        LogUtil.d(getClass(), "Video duration: " + mVideoDuration);
        int displayWidth = aq().getContext().getResources().getDisplayMetrics().widthPixels;
        //string rect minus empty space before and after rect content minus trim bounds minus sides of drawing rect area
        int trimRectWidth = displayWidth - mOutTrimWidth * 2 - mContainerElevation / 2 - mTrimBorder * 2;
        float countFramesPerRect = (float) trimRectWidth / (float) mFrameWidth;
        float countFrames = property.getDurationMs() / 2000.0f * countFramesPerRect;
        mFrameStepMillis = (int) (property.getDurationMs() / countFrames);
        mFrameStep = trimRectWidth / 2;
        LogUtil.d(getClass(), "Count frames for video segment: " + countFrames + ", Step: " + mFrameStepMillis);
        // The loop compares against the float count, so a fractional count adds one extra item
        // placed 3 ms before the end instead of at i * step. For example, 20.5 frames gives items
        // 0 to 20, with item 20 at duration minus 3. A zero duration yields an empty list.
        for (int i = 0; i < countFrames; i++) {
            int millis = i * mFrameStepMillis;
            if (i + 1 > countFrames) {
                millis = (int) property.getDurationMs() - 3;
            }
            LogUtil.d(getClass(), "Frame millis: " + millis);
            videoFrameItems.add(new TrimVideoFrameItem(videoFile.getPath(), millis));
        }
        return videoFrameItems;
    }

    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            LogUtil.d(getClass(), "Scroll state: " + newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Stored only for saved state; the time sent next is computed from mScrollOffset.
                mCurrentRecyclerOffset = mRecycler.computeHorizontalScrollOffset();
                sendTrimTimeToPreview(getTrimLeftBound(mScrollOffset));
            }
        }

        // Sent with sendBroadcastSync, so registered receivers handle the new start, in ms under
        // "time", before this method returns.
        private void sendTrimTimeToPreview(float sec) {
            final int time = getTrimTimeOffset(sec);
            LogUtil.d(getClass(), "Trim time start: " + time);
            LocalBroadcastManager.getInstance(mRecycler.getContext().getApplicationContext())
                    .sendBroadcastSync(new Intent("com.ralsaro.trim_preview") {
                        {
                            putExtra("time", time);
                        }
                    });
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // mScrollOffset is built from the dx deltas and is not in saved state, so it starts at
            // zero on each new view. The restore scroll in onCreateView builds it back up
            // through these callbacks.
            mScrollOffset += dx;
            // Seconds are truncated to whole numbers, and the right label always shows two seconds
            // later, matching the two-second rect.
            int leftBoundSec = (int) getTrimLeftBound(mScrollOffset);
            mLeftTrimBound.setText(TextUtils.durationFormat(leftBoundSec));
            mRightTrimBound.setText(TextUtils.durationFormat(leftBoundSec + 2));
            LogUtil.d(getClass(), "Scroll offset dx: " + dx);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // isPreparing stays true until 500 ms after the fragment resumes.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sPreparing = false;
            }
        }, 500);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apply_btn:
                onApplyClicked();
                // Clearing the listener lets apply run only once per view, while cancel stays
                // clickable.
                v.setOnClickListener(null);
                break;
            case R.id.cancel_btn:
                onCancelClicked();
                break;
        }
    }

    /**
     * A missing source file shows an error and falls back to the cancel path, which passes
     * runVideo true. Otherwise the previous state is restored without running video, and the space
     * broadcast goes out at once. 700 ms later, the edit broadcast carries the path, the tile id,
     * and a start and end TILE_DURATION apart.
     */
    private void onApplyClicked() {
        if (!mTileResourceInfo.getSourceInfo().getSource().exists()) {
            DialogHelper.showAlertDialog((BaseActivity) getActivity(), R.string.error, R.string.error, R.string.okay);
            onCancelClicked();
        } else {
            LoadFramePattern.ACTIVE = true;
            showPreviousState(false);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LocalBroadcastManager.getInstance(mFragmentModel.aq().getContext())
                            .sendBroadcastSync(new Intent("com.ralsaro.edit_tile_video") {
                                {
                                    putExtra("path", mTileResourceInfo.getSourceInfo().getSource().getPath());
                                    putExtra("order", mTileResourceInfo.getId());
                                    // Computed when the delayed runnable runs, so it reflects
                                    // mScrollOffset at that moment rather than at the tap.
                                    int timeOffset = getTrimTimeOffset(getTrimLeftBound(mScrollOffset));
                                    putExtra("start", timeOffset);
                                    putExtra("end", timeOffset + VideoUtils.TILE_DURATION);
                                }
                            });
                }
            }, 700);
            LocalBroadcastManager.getInstance(aq().getContext()).sendBroadcastSync(new Intent("com.ralsaro.space") {{
                putExtra("pattern", RalsaroApplication.sPattern);
                putExtra("order", mTileResourceInfo.getId());
            }});
        }
    }

    private void onCancelClicked() {
        showPreviousState(true);
    }

    /**
     * Broadcasts the current edit pattern with runVideo as run_video, then the parent's previous
     * tool selection. If the parent is present, it records video trim as the last selection,
     * re-enables navigation and switches to the tile tool.
     */
    private void showPreviousState(boolean runVideo) {
        LocalBroadcastManager.getInstance(mFragmentModel.aq().getContext())
                .sendBroadcastSync(new Intent("com.ralsaro.broadcast.PATTERN_SWITCHED_ACTION") {
                    {
                        putExtra("pattern_tag", mStorage.getCurrentEditPattern());
                        putExtra("run_video", runVideo);
                    }
                });
        LocalBroadcastManager.getInstance(aq().getContext()).sendBroadcastSync(new Intent("com.ralsaro.broadcast.CURRENT_TOOL_SELECTION_ACTION") {{
            putExtra("edit_current_tool", ((ToolNavigationFragment) getParentFragment()).mPreviousSelection);
        }});
        ToolNavigationFragment toolNavigationFragment = (ToolNavigationFragment) getParentFragment();
        if (toolNavigationFragment != null) {
            ToolNavigationFragment.sLastSelection = ToolNavigationFragment.VIDEO_TRIM_BUTTON;
            toolNavigationFragment.changeNavigationState(true);
            toolNavigationFragment.selectTool("tile_tool_fragment");
        }
    }

    /**
     * Public way to close the tool; it behaves like cancel, so runVideo is passed as true.
     */
    public void close() {
        onCancelClicked();
    }

    public static boolean isPreparing() {
        // Reads the shared static flag, so the answer covers the most recently created view of any
        // instance.
        return sPreparing;
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter ends its frame loader.
        mRecycler.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
