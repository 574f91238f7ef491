/*
 * Home screen that lists saved clips in a recycler, plays the most visible one and routes taps to
 * edit, share, delete and mute actions. Row and button clicks all arrive in onClick, which finds
 * the row's adapter position and dispatches; edits come back through onActivityResult, which adds
 * or refreshes a row. The visibility calculator is built over the adapter's list, so it is rebuilt
 * on resume and after a deletion, and setupBackground is re-run wherever the list may switch
 * between empty and non-empty. The inner MenuHelper owns the settings popup and closes it on
 * pause.
 */
package com.ralsaro;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;

import com.afollestad.assent.Assent;
import com.afollestad.assent.AssentCallback;
import com.afollestad.assent.PermissionResultSet;
import com.afollestad.materialdialogs.MaterialDialog;
import com.androidquery.util.AQUtility;
import com.ralsaro.adapters.ClipsAdapter;
import com.ralsaro.adapters.holders.ClipViewHolder;
import com.ralsaro.adapters.items.SdCardVideoItem;
import com.ralsaro.components.Constants;
import com.ralsaro.data.DataSource;
import com.ralsaro.decorators.BottomMarginItemDecorator;
import com.ralsaro.fragments.FragmentNavigator;
import com.ralsaro.model.Clip;
import com.ralsaro.utils.DialogHelper;
import com.ralsaro.utils.LogUtil;
import com.ralsaro.utils.ProjectUtils;
import com.ralsaro.utils.TextUtils;
import com.ralsaro.utils.VideoUtils;
import com.ralsaro.utils.ViewUtils;
import com.ralsaro.views.ProjectsRecyclerView;
import com.volokh.danylo.video_player_manager.manager.PlayerItemChangeListener;
import com.volokh.danylo.video_player_manager.manager.SingleVideoPlayerManager;
import com.volokh.danylo.video_player_manager.manager.VideoPlayerManager;
import com.volokh.danylo.video_player_manager.meta.MetaData;
import com.volokh.danylo.visibility_utils.calculator.DefaultSingleItemCalculatorCallback;
import com.volokh.danylo.visibility_utils.calculator.ListItemsVisibilityCalculator;
import com.volokh.danylo.visibility_utils.calculator.SingleListViewItemActiveCalculator;
import com.volokh.danylo.visibility_utils.scroll_utils.RecyclerViewItemPositionGetter;

public final class MainActivity extends ShareActivity implements View.OnClickListener {

    @Bind(R.id.clips_bg)
    ImageView mBackground;
    @Bind(R.id.text_first_ralsaro_title)
    TextView firstRalsaroTextView;
    @Bind(R.id.add_project)
    ImageView mAddProject;
    @Bind(R.id.recycler_view)
    ProjectsRecyclerView mRecycler;
    /**
     * Request code matched in onActivityResult; only results carrying it update or refresh the
     * list.
     */
    public static final int PROJECT_REQUEST_CODE = 1101;
    LinearLayoutManager mLayoutManager;
    ClipsAdapter mAdapter;
    /**
     * Last scroll state from onScrollStateChanged, handed to the calculator on every onScrolled
     * call.
     */
    private int mScrollState = 0;
    private MenuHelper mMenuHelper = new MenuHelper();
    private static final String PRIVACY_URL = "http://moviemaker.example/privacy.html";
    ListItemsVisibilityCalculator mVideoVisibilityCalculator;
    /**
     * Time of the last accepted click for onClick's one-second debounce; starting at construction
     * time means clicks in the first second are ignored as well.
     */
    private long lastClicked = System.currentTimeMillis();
    /**
     * One manager is handed to the adapter, so every row plays through it; the item-change
     * callback is left empty.
     */
    private final VideoPlayerManager<MetaData> mVideoPlayerManager = new SingleVideoPlayerManager(new PlayerItemChangeListener() {
        @Override
        public void onPlayerItemChanged(MetaData currentItemMetaData) {
        }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initRecycler dereferences the bound views, so they must be bound once super.onCreate
        // returns; setupBackground has to follow initRecycler because it reads mAdapter's item
        // count.
        initRecycler();
        setupBackground();
        if (mStorage.isFirstLaunch())
            ActivityNavigator.showTutorial(this);

        LogUtil.d(getClass(), "Create: ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the visibility calculator and, after a delay, activates whichever row is most
        // visible.
        resumeCurrentPlayback();
        ProjectUtils.markProjectClear();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The popup is closed before the window pauses, then any playing video is stopped;
        // onResume starts playback again.
        mMenuHelper.onPause();
        mVideoPlayerManager.stopAnyPlayback();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop goes further than pause: the media player is reset and the AQuery cache is cleaned
        // off the main thread.
        mVideoPlayerManager.resetMediaPlayer();
        AQUtility.cleanCacheAsync(getApplicationContext());
    }

    @Override
    protected void init() {
        super.init();

        mActivityModel.layout = R.layout.a_main;
        mActivityModel.menu = R.menu.projects_menu;
        mActivityModel.title = R.string.app_name;
        mActivityModel.hasActionBar = true;
        mActivityModel.hasBack = false;

        // Registering add_project here is what sends its taps to onClick's add_project branch.
        mActivityModel.setClickIdsFor(this, R.id.add_project);
        mActivityModel.addTypefaceFor("fonts/Roboto-Regular.ttf", R.id.text_first_ralsaro_title);
    }

    private void setupBackground() {
        // An empty list shows the create-movie image and the first-use title; any clip switches to
        // a white background and hides the title with INVISIBLE, so it keeps its layout space.
        boolean hasList = mAdapter.getItemCount() != 0;
        mBackground.setImageResource(hasList ? R.color.white : R.drawable.img_create_movie);
        firstRalsaroTextView.setVisibility(hasList ? View.INVISIBLE : View.VISIBLE);
    }

    private void initRecycler() {
        // The layout manager and adapter are kept in fields because the scroll listener and
        // resumeCurrentPlayback read visible positions and the list through them.
        mRecycler.setLayoutManager(mLayoutManager = new LinearLayoutManager(this));
        mRecycler.setHasFixedSize(true);
        mRecycler.setAdapter(mAdapter = new ClipsAdapter(this, mVideoPlayerManager, DataSource.getClips()));
        mRecycler.addItemDecoration(new BottomMarginItemDecorator(getResources().getDimensionPixelSize(R.dimen.list_bottom_margin)));

        // The position getter lets the visibility calculator map adapter positions to on-screen
        // row views.
        mAdapter.setItemsPositionGetter(new RecyclerViewItemPositionGetter(mRecycler.getCurrentLayoutManager(), mRecycler));
        // Row controls report to this activity's onClick.
        mAdapter.setItemClickListener(this);

        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newScrollState) {
                // Stored before the idle check so onScrolled always forwards the latest state.
                mScrollState = newScrollState;
                // When scrolling settles, the calculator picks the active item from the visible
                // range; skipped on an empty list, where resumeCurrentPlayback builds no
                // calculator.
                if (newScrollState == RecyclerView.SCROLL_STATE_IDLE && !mAdapter.isEmpty()) {
                    mVideoVisibilityCalculator.onScrollStateIdle(mAdapter.getItemsPositionGetter(), mLayoutManager.findFirstVisibleItemPosition(), mLayoutManager.findLastVisibleItemPosition());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!mAdapter.isEmpty()) {
                    try {
                        // The third argument is the visible item count, last minus first plus one:
                        // first 2 and last 4 give 3. Any exception from the calculator is only
                        // logged, so scrolling carries on.
                        mVideoVisibilityCalculator.onScroll(mAdapter.getItemsPositionGetter(), mLayoutManager.findFirstVisibleItemPosition(), mLayoutManager.findLastVisibleItemPosition() - mRecycler.getCurrentLayoutManager().findFirstVisibleItemPosition() + 1, mScrollState);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // A click less than 1000 ms after the last accepted one is dropped: 700 ms later is
        // ignored, 1500 ms later is handled; Math.abs also covers the clock moving backwards.
        if (Math.abs(System.currentTimeMillis() - lastClicked) < 1000)
            return;
        lastClicked = System.currentTimeMillis();

        int itemPosition;
        // The player view sits directly in the row, so its parent is the row view whose adapter
        // position is looked up.
        if (view.getId() == R.id.player_view) {
            itemPosition = mRecycler.getChildAdapterPosition((View) view.getParent());
            try {
                animateSelectClip((View) view.getParent(), mAdapter.getClip(itemPosition));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (view.getId() == R.id.add_project) {
            animateCreateProject();
        } else {
            // Row buttons sit one container deeper, so the row is the grandparent of the tapped
            // view.
            itemPosition = mRecycler.getChildAdapterPosition((View) view.getParent().getParent());
            if (view.getId() == R.id.delete_clip_btn) {
                deleteClip(itemPosition);
            } else if (view.getId() == R.id.share_clip_btn) {
                shareClip(mAdapter.getClip(itemPosition));
            } else if (view.getId() == R.id.mute) {
                // The holder is null when the row is not laid out, in which case the tap changes
                // nothing.
                ClipViewHolder holder = (ClipViewHolder) mRecycler.findViewHolderForAdapterPosition(itemPosition);
                Clip clip = mAdapter.getClip(itemPosition);
                if (holder != null) {
                    try {
                        if (holder.mPlayer != null) {
                            if (clip.isMuted())
                                holder.mPlayer.unMuteVideo();
                            else
                                holder.mPlayer.muteVideo();
                            // Flipped after the player call so the Clip, the adapter's
                            // SdCardVideoItem and the mute icon all end up with the same new
                            // state.
                            clip.setMute(!clip.isMuted());
                            ((SdCardVideoItem) mAdapter.getList().get(itemPosition)).setMuted(clip.isMuted());

                            holder.updateMuteState(clip, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void animateCreateProject() {
        // The same transition name is set on the button and passed to makeSceneTransitionAnimation
        // so the shared element can be matched in the next screen.
        ViewCompat.setTransitionName(mAddProject, getString(R.string.fab_transition));
        ActivityOptionsCompat screenPlayOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(this, mAddProject, getString(R.string.fab_transition));
        // No clip id is passed here, unlike animateSelectClip, which is how a new project is
        // opened.
        ActivityNavigator.showEditProject(this, null, screenPlayOptions, R.string.fab_transition);
    }

    private void animateSelectClip(View view, Clip clip) {
        // Scene transitions are built only from Lollipop on; earlier versions open the same screen
        // with null options and no shared element.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The row's cover image is the shared element that animates into the editor.
            ImageView imageView = (ImageView) view.findViewById(R.id.player_cover);
            ViewCompat.setTransitionName(imageView, getString(R.string.clip_transition));
            ActivityOptionsCompat screenPlayOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(this, imageView, getString(R.string.clip_transition));
            ActivityNavigator.showEditProject(this, clip.getId(), screenPlayOptions, R.string.clip_transition);
        } else {
            ActivityNavigator.showEditProject(this, clip.getId(), null, R.string.clip_transition);
        }
    }

    private void shareClip(Clip clip) {
        LogUtil.d(getClass(), "Share clip");
        FragmentNavigator.Dialog.showShare(getSupportFragmentManager(), clip.getId());
    }

    private void resumeCurrentPlayback() {
        // With no clips no calculator is created, which is why the scroll listener checks isEmpty
        // before using it.
        if (!mAdapter.isEmpty()) {
            // A new calculator is built over the adapter's current list on each resume, since the
            // list may have changed while the screen was away.
            mVideoVisibilityCalculator = new SingleListViewItemActiveCalculator(new DefaultSingleItemCalculatorCallback(), mAdapter.getList());
            long delay = 500;
            // Visible positions are read 500 ms later, from the recycler's queue, rather than at
            // once; an ArrayIndexOutOfBoundsException from the calculator is only logged.
            mRecycler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        mVideoVisibilityCalculator.onScrollStateIdle(mAdapter.getItemsPositionGetter(), mLayoutManager.findFirstVisibleItemPosition(), mLayoutManager.findLastVisibleItemPosition());
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            }, delay);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // op_settings toggles the popup menu; any other item goes to the base class, whose answer
        // is returned.
        switch (item.getItemId()) {
            case R.id.op_settings:
                mMenuHelper.showHideMenu();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void deleteClip(final int position) {
        // The clip is fetched when the dialog opens, so the id used to delete stored data is the
        // one shown to the user.
        final Clip clip = mAdapter.getClip(position);
        DialogHelper.showOkCancelDialog(this, R.string.alert, R.string.delete_clip_confirmation, R.string.ok, R.string.cancel, new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                // This looks up the position captured when the dialog opened. If rows shifted
                // while the dialog was showing, the holder found here may belong to another clip.
                ClipViewHolder holder = (ClipViewHolder) mRecycler.findViewHolderForAdapterPosition(position);
                if (holder != null) {
                    try {
                        // The row's video is muted before the row goes away; a failure here is
                        // only logged so the deletion still proceeds.
                        holder.mPlayer.muteVideo();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The item leaves the adapter list, the calculator is rebuilt over the shorter
                // list, and notifyItemRemoved animates the change before the stored resources and
                // project are deleted by id.
                mAdapter.removeClip(position);
                mVideoVisibilityCalculator = new SingleListViewItemActiveCalculator(new DefaultSingleItemCalculatorCallback(), mAdapter.getList());
                mAdapter.notifyItemRemoved(position);
                DataSource.deleteResourcesById(clip.getId());
                DataSource.deleteProjectAtAll(clip.getId());
                // Brings back the empty-state background if that was the last clip.
                setupBackground();
                // Item decorations are recomputed 100 ms later so bottom margins match the new
                // last row.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRecycler.invalidateItemDecorations();
                    }
                }, 100);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // OK with data merges the project into the list, OK without data does nothing, and cancel
        // rebinds every row from 0 to the item count; other codes are ignored.
        if (requestCode == PROJECT_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                updateClipsList(data);
            }
        } else if (requestCode == PROJECT_REQUEST_CODE && resultCode == RESULT_CANCELED) {
            mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount());
        }
    }

    private void updateClipsList(Intent data) {
        // Missing boolean extras default to false, so a result without new is handled as an edit
        // of an existing project.
        boolean isNew = data.getBooleanExtra("new", false);
        boolean hasAudio = data.getBooleanExtra("hasAudio", false);
        String projectId = data.getStringExtra("id");
        String path;

        if (isNew) {
            // A new project whose id is already listed is ignored, which also skips
            // setupBackground.
            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                Clip clip = mAdapter.getClips().get(i);
                if (clip.getId().equals(projectId)) {
                    return;
                }
            }

            Clip clip = new Clip(projectId);
            clip.setHasAudio(hasAudio);
            path = getClipPath(projectId, clip);
            // New clips go to the top, the whole list is refreshed, and the view scrolls to
            // position 0 so the new row is visible.
            mAdapter.addFirstItem(clip, path, mVideoPlayerManager);
            mAdapter.notifyDataSetChanged();
            mRecycler.scrollToPosition(0);
        } else {
            // For an edit, the matching row gets its audio flag and path updated and only that row
            // is rebound; the early return skips setupBackground since the count is unchanged.
            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                Clip clip = mAdapter.getClips().get(i);
                if (clip.getId().equals(projectId)) {
                    clip.setHasAudio(hasAudio);
                    path = getClipPath(projectId, clip);
                    mAdapter.changeVideoPath(i, path);
                    mAdapter.notifyItemChanged(i);
                    return;
                }
            }
        }
        // Reached after adding a clip, when the list may have gone from empty to one item, or when
        // an edited id matched no row.
        setupBackground();
    }

    private String getClipPath(String projectId, Clip clip) {
        String path;
        // An invalid video gets Constants.EMPTY_CLIP_PATH instead of the stored clip's path.
        if (VideoUtils.isVideoValid(clip)) {
            path = ProjectUtils.getClipById(projectId).getPath();
        } else {
            path = Constants.EMPTY_CLIP_PATH;
        }
        return path;
    }

    /**
     * Owns the settings popup; mMenu is non-null while it is shown, since the dismiss listener and
     * dismissPopup both clear it.
     */
    class MenuHelper {
        PopupWindow mMenu;

        public void showHideMenu() {
            // Each call toggles: a null mMenu builds and shows a fresh popup, otherwise the open
            // one is dismissed.
            if (mMenu == null) {
                View menuView = View.inflate(MainActivity.this, R.layout.projects_popup_menu, null);

                TextUtils.setTypeface(getApplicationContext(), "fonts/Roboto-Regular.ttf", menuView.findViewById(R.id.rate_app),
                        menuView.findViewById(R.id.remove_watermark), menuView.findViewById(R.id.view_tutorial), menuView.findViewById(R.id.support));
                TextUtils.setTypeface(getApplicationContext(), "fonts/Roboto-Regular.ttf", menuView.findViewById(R.id.price));

                View parentView = mToolBar;

                setMenuItemsClickListener(menuView);

                //[START]:DIMENSIONS
                int menuWidth = getResources().getDimensionPixelSize(R.dimen.popup_item_width);
                int topBottomMargin = getResources().getDimensionPixelSize(R.dimen.project_popup_top);
                int elevation = getResources().getDimensionPixelSize(R.dimen.popup_elevation);
                // The watermark row is hidden once the watermark is removed, leaving four of the
                // five items.
                int menuItemsCount = mStorage.isWatermarkRemoved() ? 4 : 5;
                // Height covers the items plus margins and elevation on both ends: item 48, margin
                // 8, elevation 4 and 5 items give 240 + 16 + 8 = 264 px.
                int menuHeight = getResources().getDimensionPixelSize(R.dimen.popup_item_height) * menuItemsCount + (2 * topBottomMargin) + (2 * elevation);
                // Half of this width is subtracted from the toolbar's right edge to place the
                // popup.
                int rightPositionMargin = mRecycler.getMeasuredWidth();
                //[END]:DIMENSIONS

                Rect popupCoordinates = ViewUtils.locateView(parentView);

                // Width and height are fixed from the dimensions above rather than measured from
                // the content.
                mMenu = new PopupWindow(menuView, menuWidth, menuHeight);
                mMenu.setBackgroundDrawable(new BitmapDrawable());
                mMenu.setAnimationStyle(R.style.PopupAnimationStyle);
                mMenu.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                // Clearing mMenu on any dismissal, including outside touches, makes the next
                // showHideMenu build a new popup.
                mMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        mMenu = null;
                    }
                });
                mMenu.setOutsideTouchable(true);
                mMenu.setFocusable(true);
                mMenu.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
                // x is the toolbar's right edge minus half the recycler width, so left 0, width
                // 1080 and recycler 1080 give 540; y lifts the popup by its own height from the
                // toolbar's bottom, then 15 px back down.
                mMenu.showAtLocation(mRecycler, Gravity.TOP, parentView.getLeft() + parentView.getMeasuredWidth() - (rightPositionMargin / 2), popupCoordinates.bottom - menuHeight + 15);
            } else {
                dismissPopup();
            }
        }

        private void setMenuItemsClickListener(View menuView) {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Every item first needs the internet permission; if it is missing, INTERNET
                    // and ACCESS_NETWORK_STATE are requested with code 72 and the item runs only
                    // when all are granted.
                    if (!Assent.isPermissionGranted("android.permission.INTERNET")) {
                        Assent.requestPermissions(new AssentCallback() {
                            @Override public void onPermissionResult(PermissionResultSet result) {
                                if (result.allPermissionsGranted())
                                    onMenuClicked(view);
                            }
                        }, 72, "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
                    } else {
                        onMenuClicked(view);
                    }
                }

                private void onMenuClicked(View view) {
                    // Dismissing here also nulls mMenu through the dismiss listener.
                    mMenu.dismiss();
                    switch (view.getId()) {
                        case R.id.rate_app:
                            DialogHelper.showRate(MainActivity.this, new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    // Ratings of 4 or more take the store route, 3 or below the
                                    // mail route.
                                    int minRate = 4;
                                    if (getStorage().getRating() >= minRate) {
                                        ActivityNavigator.showInGooglePlay(MainActivity.this);
                                    } else {
                                        ActivityNavigator.showMailAgent(MainActivity.this);
                                    }
                                }
                            });
                            break;
                        case R.id.remove_watermark:
                            LogUtil.d(getClass(), "Remove watermark");
                            buyAction();
                            break;
                        case R.id.view_tutorial:
                            LogUtil.d(getClass(), "View tutorial");
                            ActivityNavigator.showTutorial(MainActivity.this);
                            break;
                        case R.id.privacy:
                            LogUtil.d(getClass(), "Privacy");
                            ActivityNavigator.showInBrowser(MainActivity.this, PRIVACY_URL);
                            break;
                        case R.id.support:
                            LogUtil.d(getClass(), "Support");
                            ActivityNavigator.showMailAgent(MainActivity.this);
                            break;
                    }
                }
            };

            TextView rateUs = (TextView) menuView.findViewById(R.id.rate_app);
            rateUs.setOnClickListener(listener);

            TextView removeWatermark = (TextView) menuView.findViewById(R.id.remove_watermark);
            removeWatermark.setOnClickListener(listener);
            // The listener stays attached, but its container is removed from view once the
            // watermark is already gone.
            if (mStorage.isWatermarkRemoved()) {
                menuView.findViewById(R.id.watermark_container).setVisibility(View.GONE);
            }

            TextView viewTutorial = (TextView) menuView.findViewById(R.id.view_tutorial);
            viewTutorial.setOnClickListener(listener);

            TextView support = (TextView) menuView.findViewById(R.id.support);
            support.setOnClickListener(listener);

            TextView privacy = (TextView) menuView.findViewById(R.id.privacy);
            privacy.setOnClickListener(listener);

            // Staggered entry animations in the items' order, from 50 to 190; the hidden watermark
            // row gets none.
            aq().id(rateUs).animate(R.anim.add_item_anim_50);

            if (!mStorage.isWatermarkRemoved()) {
                aq().id(removeWatermark).animate(R.anim.add_item_anim_100);
            }

            aq().id(viewTutorial).animate(R.anim.add_item_anim_150);
            aq().id(privacy).animate(R.anim.add_item_anim_175);
            aq().id(support).animate(R.anim.add_item_anim_190);
        }

        private void dismissPopup() {
            // Null-checked so it can be called with no popup open; mMenu is cleared here too, not
            // only by the dismiss listener.
            if (mMenu != null) {
                mMenu.dismiss();
            }
            mMenu = null;
        }

        public void onPause() {
            // Closing the popup on pause keeps it from staying attached to a window that is going
            // to the background.
            dismissPopup();
        }
    }
}
