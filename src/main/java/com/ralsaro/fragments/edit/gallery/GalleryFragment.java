/*
 * Shows the user's media files in a four-column grid and lets a long-pressed item be dragged onto
 * the tiles of a frame layout. Vertical touch gestures on the grid are turned into synchronous
 * local broadcasts that expand the gallery, force it open or stop expanding it. A long press swaps
 * the grid's touch listener for one that moves a popup copy of the item, reports which tile is
 * under the finger, and on release either closes the popup or animates it back first. Closing the
 * popup restores the grid listener and pager scrolling, broadcasts the finished drag with the file
 * path, and clears the adapter's drag marker.
 */
package com.ralsaro.fragments.edit.gallery;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ralsaro.BaseActivity;
import com.ralsaro.RalsaroApplication;
import com.ralsaro.R;
import com.ralsaro.adapters.PhotoListAdapter;
import com.ralsaro.fragments.BaseFragment;
import com.ralsaro.fragments.LoadFramePattern;
import com.ralsaro.fragments.edit.ToolPagerFragment;
import com.ralsaro.interfaces.IDragItem;
import com.ralsaro.listeners.AnimatorListener;
import com.ralsaro.receivers.UpdateGalleryBroadcastReceiver;
import com.ralsaro.utils.DialogHelper;
import com.ralsaro.utils.FileUtils;
import com.ralsaro.utils.LogUtil;
import com.ralsaro.utils.ProjectUtils;
import com.ralsaro.utils.VideoUtils;
import com.ralsaro.utils.ViewUtils;
import com.ralsaro.views.MediaItemRecyclerView;
import com.ralsaro.views.SquareImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * Subclasses supply the file list, the default-item rule and the click actions; adapter position 0
 * is a separate leading cell, so file i sits at adapter position i + 1.
 */
public abstract class GalleryFragment extends BaseFragment implements UpdateGalleryBroadcastReceiver.IUpdateGallery, LoaderManager.LoaderCallbacks, View.OnTouchListener, View.OnClickListener, View.OnLongClickListener {

    /**
     * Column count of the grid, also used to size the drag popup as one column of the screen
     * width.
     */
    public static final int ITEMS_IN_ROW = 4;
    protected MediaItemRecyclerView mRecycler;
    protected RecyclerView.Adapter mAdapter;
    private DragDropMediaHelper mDragDropHelper = new DragDropMediaHelper();
    private GestureDetector mGestureDetector;
    /**
     * Set while an upward scroll is sending expand deltas, so the matching finger-up can send
     * exactly one stop broadcast; a fling that forces expansion clears it first.
     */
    private boolean isExpanding;

    /**
     * Milliseconds within which a second click on the same cell counts as a double click.
     */
    private static final long DOUBLE_CLICK_TIME_DELTA = 300;


    private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            LogUtil.d(getClass(), "Fling. e1: " + e1 + ", e2: " + e2 + ", vX: " + velocityX + ", vY: " + velocityY);

            boolean isHandled = false;

            // Masking drops the pointer-index bits so multi-touch events still match the plain
            // action constants.
            switch (e2.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    LogUtil.d(getClass(), "Touch. ACTION_UP. y: " + e2.getY());
                    // A negative y means the gesture ended above the grid's top edge, which is
                    // read as a request to open the gallery fully.
                    if (e2.getY() < 0) {
                        isExpanding = false;
                        LocalBroadcastManager.getInstance(aq().getContext()).sendBroadcastSync(new Intent("com.ralsaro.action.ON_FORCE_GALLERY_EXPAND_ACTION"));
                        isHandled = true;
                    }

                    break;
            }

            return isHandled;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            switch (e2.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_MOVE:
                    LogUtil.d(getClass(), "Touch. ACTION_MOVE. y: " + e2.getY());
                    // The finger's y relative to the grid is sent as the expand delta; for example
                    // y = -40 sends -40, and only positions above the top edge send anything.
                    float shift = e2.getY();
                    if (shift < 0) {
                        isExpanding = true;
                        final Intent intent = new Intent("com.ralsaro.action.DO_GALLERY_EXPAND_ACTION");
                        intent.putExtra("gallery_expand_delta", (int) shift);
                        LocalBroadcastManager.getInstance(aq().getContext()).sendBroadcastSync(intent);
                    }

                    break;
            }
            // Returning false leaves scroll handling to the grid itself.
            return false;
        }
    };

    @Override
    protected void init() {
        // The receiver is given this fragment as its callback and stored with its default filter
        // in the fragment model.
        mFragmentModel.layout = R.layout.f_edit_gallery;
        mFragmentModel.retainInstance = false;
        mFragmentModel.receivers.put(new UpdateGalleryBroadcastReceiver(this), UpdateGalleryBroadcastReceiver.getDefaultFilter());
    }

    @Override
    public String getFragmentTag() {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecycler(view);
        // The detector turns raw grid touches into the fling and scroll callbacks above; onTouch
        // feeds it every event.
        mGestureDetector = new GestureDetector(aq().getContext(), mGestureListener);
        mRecycler.setOnTouchListener(this);
    }

    @Override
    public void onDestroyView() {
        // A drag popup still showing closes with the view, which also turns pager scrolling back
        // on.
        mDragDropHelper.onPause();
        super.onDestroyView();
    }

    protected void initRecycler(final View view) {
        mRecycler = (MediaItemRecyclerView) view.findViewById(R.id.gallery_recycler);
        mAdapter = new PhotoListAdapter(aq().getContext(), aq(), this, this);
        mRecycler.setLayoutManager(new GridLayoutManager(aq().getContext(), ITEMS_IN_ROW));
        mRecycler.setAdapter(mAdapter);
        ((PhotoListAdapter) mAdapter).setImages(null);
    }


    @Override
    public void onUpdateGallery() {
        // Loader 0 is reloaded in place if it already exists, otherwise created with this fragment
        // as its callbacks.
        if (getLoaderManager().getLoader(0) != null) {
            getLoaderManager().getLoader(0).forceLoad();
        } else {
            getLoaderManager().initLoader(0, null, this);
        }
    }

    /**
     * Files backing the grid, indexed from adapter position 1; this base version returns an empty
     * list, so long presses find no file.
     */
    protected ArrayList<File> getSourceFiles() {
        return new ArrayList<>();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {

    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every event goes to the gesture detector first so scroll and fling detection see the
        // whole sequence.
        mGestureDetector.onTouchEvent(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                LogUtil.d(getClass(), "Touch. ACTION_DOWN. y: " + event.getY());
                break;
            case MotionEvent.ACTION_UP:
                LogUtil.d(getClass(), "Touch. ACTION_UP. y: " + event.getY());
                // Only a gesture that actually sent expand deltas ends with a stop broadcast.
                if (isExpanding) {
                    isExpanding = false;
                    LocalBroadcastManager.getInstance(aq().getContext()).sendBroadcastSync(new Intent("com.ralsaro.action.ON_STOP_GALLERY_EXPAND_ACTION"));
                }
                break;
        }
        // Not consuming the event keeps the grid's own scrolling and the item clicks working.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Position 0 takes a single click at once; other cells only react to double clicks.
        final int pos = mRecycler.getChildLayoutPosition(v);
        if (pos == 0) {
            onSingleClick(pos);
        } else if (!LoadFramePattern.ACTIVE) {
            long lastTime;
            if (v.getTag() == null) {
                lastTime = 0L;
            } else {
                lastTime = (long) v.getTag();
            }

            long clickTime = System.currentTimeMillis();
            // Each cell's tag keeps its last click time; clicks at 1000 ms and 1200 ms differ by
            // 200, under 300, so the second is a double click unless the item is a default one.
            if (clickTime - lastTime < DOUBLE_CLICK_TIME_DELTA && !isDefault(pos)) {
                onDoubleClick(pos);
                // Resetting the tag to 0 makes a third quick click start a new pair instead of
                // firing again.
                v.setTag(0L);
            } else {
                v.setTag(clickTime);
            }
        }
    }

    protected void onSingleClick(int pos) {
    }

    protected void onDoubleClick(int pos) {
    }

    /**
     * Default items never get double clicks and are not dragged on a long press.
     */
    protected abstract boolean isDefault(int position);

    protected void sendLoadEmptyTile(String path) {
        // Shows a wait message while a pattern loads; otherwise the gallery is collapsed before
        // the space check is broadcast with the path, and since both sends are synchronous that
        // order holds for the receivers.
        if (LoadFramePattern.ACTIVE) {
            Toast.makeText(aq().getContext(), R.string.please_wait, Toast.LENGTH_SHORT).show();
        } else {
            //collapse gallery
            LocalBroadcastManager.getInstance(aq().getContext()).sendBroadcastSync(new Intent("com.ralsaro.action.ON_FORCE_GALLERY_COLLAPSE_ACTION"));
            LocalBroadcastManager.getInstance(aq().getContext()).sendBroadcastSync(new Intent("com.ralsaro.check_space") {{
                putExtra("path", path);
            }});

        }
    }

    @Override
    public boolean onLongClick(View v) {
        boolean isHandled = false;
        final int position = mRecycler.getChildLayoutPosition(v);
        if (position != 0) {
            LogUtil.d(getClass(), "Lond click media item: " + position);
            ArrayList<File> sourceItems = getSourceFiles();
            // Position 0 is not a file, so position - 1 indexes the source list; positions beyond
            // the list are ignored.
            if ((position - 1) < sourceItems.size()) {

                if (isDefault(position)) {
                    isHandled = true;
                } else {

                    if (LoadFramePattern.ACTIVE) {
                        Toast.makeText(aq().getContext(), R.string.please_wait, Toast.LENGTH_SHORT).show();
                        isHandled = true;
                    } else {
                        File file = sourceItems.get(position - 1);
                        if (FileUtils.checkFormats(file.getName(), ProjectUtils.SUPPORTED_VIDEO_FORMATS)) {
                            // Video files must pass a duration check first; too-short clips show
                            // an error and the press counts as handled.
                            boolean enough = VideoUtils.checkDuration(mFragmentModel.aq().getContext(), file.getPath());
                            if (!enough) {
                                DialogHelper.showAlertDialog((BaseActivity) getActivity(),
                                        R.string.error,
                                        R.string.clip_2seconds,
                                        R.string.okay);
                                return true;
                            }
                        }

                        // A file missing on disk shows an error dialog instead of starting a drag.
                        if (!file.exists()) {
                            DialogHelper.showAlertDialog((BaseActivity) getActivity(),
                                    R.string.error,
                                    R.string.error,
                                    R.string.okay);
                            isHandled = true;
                        } else {
                            LogUtil.d(getClass(), "Selected pos: " + (position - 1));
                            // The popup opens first, then the gallery is collapsed, then the
                            // adapter marks the dragged position.
                            mDragDropHelper.showHideMenu(v, sourceItems.get(position - 1));
                            LocalBroadcastManager.getInstance(aq().getContext()).sendBroadcastSync(new Intent("com.ralsaro.action.ON_FORCE_GALLERY_COLLAPSE_ACTION"));
                            initDragItem(position);
                        }
                    }
                }
            }
        }
        return isHandled;
    }

    private void initDragItem(int position) {
        ((IDragItem) mAdapter).dragIndex(position);
    }

    private void resetDragItem() {
        ((IDragItem) mAdapter).resetIndex();
    }

    /**
     * Owns the single drag popup; it is non-null exactly while a drag popup is open, and the
     * dismiss listener is where all drag state is undone.
     */
    class DragDropMediaHelper {
        PopupWindow mDragMediaItem;
        SquareImageView mSourcePoppedView;

        private final static long MOVE_DURATION = 200;
        private final static long CHANGE_ITEM_DURATION = 200;


        /**
         * Acts as a toggle: with no popup open it starts a drag, otherwise it closes the open one.
         */
        public void showHideMenu(final View poppedView, final File source) {
            if (mDragMediaItem == null) {
                sendStartDrag();
                View popupView = View.inflate(aq().getContext(), R.layout.media_popup_item, null);
                mSourcePoppedView = (SquareImageView) poppedView.findViewById(R.id.gallery_image);
                final SquareImageView targetImageView = (SquareImageView) popupView.findViewById(R.id.gallery_image);
                final Drawable drawable = mSourcePoppedView.getDrawable();
                targetImageView.setImageDrawable(drawable);
                final int elevation = aq().getContext().getResources().getDimensionPixelSize(R.dimen.popup_elevation);
                final int displayWidth = aq().getContext().getResources().getDisplayMetrics().widthPixels;
                // For example a 1080-pixel-wide screen gives 270-pixel popups, plus the elevation
                // size on each side.
                final int popupSide = displayWidth / ITEMS_IN_ROW;
                Rect viewRect = ViewUtils.locateView(poppedView);
                mDragMediaItem = new PopupWindow(popupView, popupSide + elevation, popupSide + elevation);
                mDragMediaItem.setBackgroundDrawable(new BitmapDrawable());
                mDragMediaItem.setAnimationStyle(R.style.PopupMediaAnimationStyle);
                mDragMediaItem.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                mDragMediaItem.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Clearing the field lets the next long press create a fresh popup; the
                        // broadcast with the source path goes out on every dismissal, whatever
                        // ended the drag.
                        mDragMediaItem = null;
                        //restore the gallery touch listener replaced while dragging
                        mRecycler.setOnTouchListener(GalleryFragment.this);
                        ToolPagerFragment.sEnableScroll = true;
                        sendFinishDrag(source);
                        resetDragItem();
                    }
                });
                mDragMediaItem.setOutsideTouchable(true);
                mDragMediaItem.setFocusable(true);
                // Index 0 holds the popup's current offset and index 1 the offset at the first
                // move, used as the return point; arrays let the listener and the delayed check
                // share and change them.
                final int[] mCurrentX = {0, 0};
                final int[] mCurrentY = {0, 0};
                //disable scroll listener
                ToolPagerFragment.sEnableScroll = false;

                // While dragging, this listener takes every grid touch and moves the popup instead
                // of scrolling the grid.
                mRecycler.setOnTouchListener(new View.OnTouchListener() {
                    private float mDx = 0;
                    private float mDy = 0;
                    // This starting rectangle is empty, since its right edge lies left of its left
                    // edge, so leaving tiles before any tile was focused sends no -1 focus.
                    private Rect mCurrentRect = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE - 1, Integer.MAX_VALUE);

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        LogUtil.d(getClass(), "Touch drag item: " + event.getRawX() + ", " + event.getRawY());
                        final int action = event.getAction();
                        switch (action) {
                            case MotionEvent.ACTION_DOWN:
                                mDx = mCurrentX[0] - event.getRawX();
                                mDy = mCurrentY[0] - event.getRawY();
                                LogUtil.d(getClass(), "Update window pos start: " + mDx + ", " + mDy);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                // Equal offsets, normally both still 0, mean no down event reached
                                // this listener, as when the finger went down before the long
                                // press installed it; the offsets are then taken from the first
                                // move.
                                if (mDx == mDy) {
                                    mDx = mCurrentX[0] - event.getRawX();
                                    mDy = mCurrentY[0] - event.getRawY();
                                }
                                mCurrentX[0] = (int) (event.getRawX() + mDx);
                                mCurrentY[0] = (int) (event.getRawY() + mDy);
                                // The first move records the start offset; for example a popup
                                // first moved to (-135, 400) returns there if dropped outside
                                // every tile.
                                if (mCurrentX[1] == 0 && mCurrentY[1] == 0) {
                                    //init animation pos
                                    mCurrentX[1] = mCurrentX[0];
                                    mCurrentY[1] = mCurrentY[0];
                                }
                                LogUtil.d(getClass(), "Update window pos: " + mCurrentX[0] + ", " + mCurrentY[0]);
                                // Width and height of -1 keep the popup's current size while it
                                // moves.
                                mDragMediaItem.update(mCurrentX[0], mCurrentY[0], -1, -1);
                                break;
                        }

                        // The touch point is tested in raw screen coordinates against each tile
                        // rectangle; finding the already focused tile skips a repeat broadcast but
                        // still counts as being over a tile.
                        boolean needRecalculate = true;
                        Rect target;
                        int index = Integer.MAX_VALUE;

                        final float rawX = event.getRawX();
                        final float rawY = event.getRawY();
                        //find the tile under the touch point
                        for (int i = 0; i < LoadFramePattern.getTilesCoordinates().size(); i++) {
                            Rect t = LoadFramePattern.getTilesCoordinates().get(i);

                            if (t.contains((int) rawX, (int) rawY)) {
                                needRecalculate = false;
                                if (t.equals(mCurrentRect)) {
                                    //already focused tile, keep looking
                                    continue;
                                }

                                target = t;
                                index = i;
                                mCurrentRect = target;
                                sendTileFocus(index);
                                break;
                            }
                        }

                        // Releasing over a tile simply dismisses the popup, leaving the dismiss
                        // listener to broadcast the finished drag.
                        if (!needRecalculate) {
                            if (action == MotionEvent.ACTION_UP) {
                                mDragMediaItem.dismiss();
                            }
                        } else {
                            // Leaving every tile clears the focus once and broadcasts -1; later
                            // moves outside send nothing more.
                            if (mCurrentRect != null && !mCurrentRect.isEmpty()) {
                                mCurrentRect = null;
                                sendTileFocus(-1);
                            }
                            if (action == MotionEvent.ACTION_UP) {
                                moveToPosition();
                            }
                        }
                        // Consuming every event keeps the grid still during the drag.
                        return true;
                    }

                    // Animates offsets from the current point back to the start point: current
                    // (160, 250) and start (100, 300) give x up to 60 and y up to 50, ending at
                    // 160 - 60 = 100 and 250 + 50 = 300.
                    private void moveToPosition() {
                        final PropertyValuesHolder pvhX = PropertyValuesHolder.ofInt("x", Math.abs(mCurrentX[0] - mCurrentX[1]));
                        final PropertyValuesHolder pvhY = PropertyValuesHolder.ofInt("y", Math.abs(mCurrentY[0] - mCurrentY[1]));
                        final ValueAnimator animator = ObjectAnimator.ofPropertyValuesHolder(pvhX, pvhY)
                                .setDuration(CHANGE_ITEM_DURATION);
                        final PopupWindow popupWindow = mDragMediaItem;
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                // Change animations of grid items are turned off while the popup
                                // returns and set back to CHANGE_ITEM_DURATION when it ends.
                                mRecycler.getItemAnimator().setChangeDuration(0);
                                popupWindow.setTouchInterceptor(null);
                                int x = (int) animation.getAnimatedValue("x");
                                int y = (int) animation.getAnimatedValue("y");
                                LogUtil.d(getClass(), "Animate: " + x + ", " + y);
                                popupWindow.update(mCurrentX[0] + (mCurrentX[0] > mCurrentX[1] ? -x : x), mCurrentY[0] + (mCurrentY[0] > mCurrentY[1] ? -y : y), -1, -1);
                            }
                        });
                        animator.addListener(new AnimatorListener() {

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mRecycler.getItemAnimator().setChangeDuration(CHANGE_ITEM_DURATION);
                                popupWindow.dismiss();
                                resetDragItem();
                            }
                        });
                        animator.start();
                        // If the drag offsets were never set apart, the popup is closed at once
                        // rather than after the animation.
                        if (mDx == mDy) {
                            popupWindow.dismiss();
                            resetDragItem();
                        }
                    }
                });
                mDragMediaItem.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);

                //Show media item near action View
                mCurrentX[0] = poppedView.getLeft() + poppedView.getMeasuredWidth() / 2 - displayWidth / 2;
                // The popup's top is placed one popup height above the cell's bottom edge in
                // screen coordinates.
                mCurrentY[0] = viewRect.bottom - popupSide;
                // The x offset is treated as measured from the screen's horizontal centre: a
                // 270-pixel cell at left 270 on a 1080-pixel screen gives 270 + 135 - 540 = -135.
                mDragMediaItem.showAtLocation(mRecycler, Gravity.TOP, mCurrentX[0], mCurrentY[0]);
                // After one second, if this popup is still the open one and no move has set the
                // start point (both index-1 values still equal, normally 0), it is closed so a long
                // click without a drag does not leave it open.
                final PopupWindow shownPopup = mDragMediaItem;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //dismiss if the popup has not been dragged yet
                        if (mCurrentX[1] == mCurrentY[1] && mDragMediaItem == shownPopup) {
                            dismissPopup();
                            resetDragItem();
                        }
                    }
                }, 1000);
            } else {
                // A second call while a popup is open closes it.
                dismissPopup();
            }
        }

        /**
         * Tells listeners which tile index the dragged item is over, or -1 for none.
         */
        private void sendTileFocus(final int index) {
            LocalBroadcastManager.getInstance(aq().getContext()).sendBroadcastSync(new Intent("com.cinepicdrag") {
                {
                    putExtra("focus_drag", index);
                }
            });
        }

        /**
         * Sent from the dismiss listener with the dragged file's path.
         */
        private void sendFinishDrag(final File source) {
            LocalBroadcastManager.getInstance(aq().getContext()).sendBroadcastSync(new Intent("com.cinepicdrag") {
                {
                    putExtra("finish_drag", true);
                    putExtra("path", source.getPath());
                }
            });
        }

        /**
         * Announces the drag start along with the application's current pattern, before the popup
         * is built.
         */
        private void sendStartDrag() {
            LocalBroadcastManager.getInstance(aq().getContext()).sendBroadcastSync(new Intent("com.ralsaro.space") {
                {
                    putExtra("pattern", RalsaroApplication.sPattern);
                }
            });
        }

        /**
         * The field is nulled here as well, so it is cleared even when no popup was open.
         */
        private void dismissPopup() {
            if (mDragMediaItem != null) {
                mDragMediaItem.dismiss();
            }
            mDragMediaItem = null;
        }

        /**
         * Called when the fragment's view is destroyed so an open popup does not outlive it.
         */
        public void onPause() {
            dismissPopup();
        }

    }
}
