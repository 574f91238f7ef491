/*
 * Lays out and runs a grid of video tiles with watermark overlays for the pattern that subclasses
 * return from getPattern. onCreateView places each tile container from the pattern's cell size and
 * offsets, and onViewCreated builds a VideoTile and a WatermarkTile per tile in TilesController,
 * then fills in watermark files asynchronously. When as many tiles have reported prepared as the
 * pattern has, the controller schedules looped, staggered playback on a PreviewTimer. On pause
 * every tile's geometry is saved for the project and playback stops. Long clicks, double taps and
 * local broadcasts replace, edit or place tile sources through DataSource and the controller.
 */
package com.ralsaro.fragments.pattern;

import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralsaro.BaseActivity;
import com.ralsaro.RalsaroApplication;
import com.ralsaro.R;
import com.ralsaro.components.Constants;
import com.ralsaro.components.PreviewTimer;
import com.ralsaro.components.TileGeometry;
import com.ralsaro.components.TileResourceInfo;
import com.ralsaro.components.TileState;
import com.ralsaro.components.VideoTile;
import com.ralsaro.components.WatermarkTile;
import com.ralsaro.data.DataSource;
import com.ralsaro.fragments.BaseFragment;
import com.ralsaro.fragments.LoadFramePattern;
import com.ralsaro.interfaces.ITile;
import com.ralsaro.model.Pattern;
import com.ralsaro.receivers.CheckEmptyTileBroadcastReceiver;
import com.ralsaro.receivers.ResetPlaybackBroadcastReceiver;
import com.ralsaro.receivers.ToolStateBroadcastReceiver;
import com.ralsaro.receivers.ToolSwitchBroadcastReceiver;
import com.ralsaro.utils.AudioPlaybackManager;
import com.ralsaro.utils.DialogHelper;
import com.ralsaro.utils.FileUtils;
import com.ralsaro.utils.LogUtil;
import com.ralsaro.utils.ProjectUtils;
import com.ralsaro.utils.SnackBarHelper;
import com.ralsaro.utils.VideoUtils;
import com.ralsaro.views.TileTextureView;

import icepick.State;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TimerTask;

public abstract class PatternFragment extends BaseFragment
        implements ToolSwitchBroadcastReceiver.IToolSwitch, ToolStateBroadcastReceiver.IToolState,
        View.OnLongClickListener,
        TileTextureView.IDoubleTap,
        ResetPlaybackBroadcastReceiver.IResetPlayback, CheckEmptyTileBroadcastReceiver.ICheckEmptySpace {

    public static final String TAG = "pattern_fragment";
    /**
     * Indexed by tile id 0 to 8, so a pattern with more than nine tiles would index past the end
     * of these arrays.
     */
    private static final int[] TEXTURE_IDS = {R.id.v_tile1, R.id.v_tile2, R.id.v_tile3, R.id.v_tile4,
            R.id.v_tile5, R.id.v_tile6, R.id.v_tile7, R.id.v_tile8, R.id.v_tile9};
    private static final int[] IMAGES_IDS = {R.id.i_tile1, R.id.i_tile2, R.id.i_tile3, R.id.i_tile4,
            R.id.i_tile5, R.id.i_tile6, R.id.i_tile7, R.id.i_tile8, R.id.i_tile9};
    protected final static int[] CONTAINER_IDS = {R.id.container_tile1, R.id.container_tile2,
            R.id.container_tile3,
            R.id.container_tile4, R.id.container_tile5, R.id.container_tile6,
            R.id.container_tile7, R.id.container_tile8, R.id.container_tile9};
    /**
     * Created with the fragment and kept across views; onDestroyView empties its tile lists so
     * initController can refill them for the next view.
     */
    protected final TilesController mController = new TilesController();
    /**
     * Texture views in tile id order; position i matches position i in mController.mTiles, which
     * updateTileSource and preparePreview rely on.
     */
    private final ArrayList<TileTextureView> mTextures = new ArrayList<>();
    /**
     * Kept across saved instance state; when false, onPrepared still resets the count but does not
     * start playback.
     */
    @State
    boolean mAutoRunVideo = true;
    /**
     * One-shot flag read in onViewCreated and reset there to false after it hides the view.
     */
    boolean mVisibleDelay = false;

    /**
     * Get pattern
     */
    public abstract Pattern getPattern();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        measureTiles(view);
        return view;
    }

    /**
     * Resize tiles for current pattern
     */
    private void measureTiles(View view) {
        Point boxSize = getPattern().getTileSize(view.getContext(), -1);
        for (int i = 0; i < getPattern().getCountTiles(); i++) {
            FrameLayout box = (FrameLayout) view.findViewById(CONTAINER_IDS[i]);
            ImageView watermark = (ImageView) view.findViewById(IMAGES_IDS[i]);
            FrameLayout.LayoutParams boxParams = new FrameLayout.LayoutParams(boxSize.x, boxSize.y);
            FrameLayout.LayoutParams watermarkParams = new FrameLayout.LayoutParams(boxSize.x, boxSize.y);
            // The offset is read as {row, column} in cells: an offset of {1, 2} with a 300x200
            // cell gives leftMargin 2*300 = 600 and topMargin 1*200 = 200.
            int[] tileOffset = getPattern().getTileOffset(i);
            boxParams.leftMargin = tileOffset[1] * boxSize.x;
            boxParams.topMargin = tileOffset[0] * boxSize.y;

            // The watermark image gets the same size and margins as its box, so it sits exactly
            // over the tile.
            watermarkParams.leftMargin = boxParams.leftMargin;
            watermarkParams.topMargin = boxParams.topMargin;
            box.setLayoutParams(boxParams);
            watermark.setLayoutParams(watermarkParams);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Published globally so that broadcasts such as "com.ralsaro.space" can carry the active
        // pattern.
        RalsaroApplication.sPattern = getPattern();
        // Runs before the watermark callback, so mWatermarkTiles is filled before the callback
        // indexes it, and mTextures is ready for onResume.
        initController(view);
        VideoUtils.generateWatermarkTilesAsync(view.getContext(), getPattern(), new VideoUtils.WatermarkTileCallback() {
            @Override
            public void onLoaded(final File[] tiles) {
                // Skipped while the fragment is being removed; otherwise watermark tile i receives
                // tiles[i], so the array must have at least as many entries as there are watermark
                // tiles.
                if (!isRemoving()) {
                    for (int i = 0; i < mController.mWatermarkTiles.size(); i++) {
                        ((WatermarkTile) mController.mWatermarkTiles.get(i)).setTileFile(tiles[i], mFragmentModel.aq());
                    }
                }
            }
        });
        // When setVisibleDelay(true) was called before creation, the new view stays invisible for
        // 1000 ms; clearing the flag lets later views show at once.
        if (mVisibleDelay) {
            mVisibleDelay = false;
            view.setVisibility(View.INVISIBLE);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.VISIBLE);
                }
            }, 1000);
        }
        LogUtil.d(getClass(), "View created");
    }

    @Override
    public void onCheckEmptySpace(final String path) {
        // Scans tiles in id order and broadcasts for the first tile that still holds the default
        // resource, then returns; the Toast appears only when no tile is default.
        for (TileTextureView tileTextureView : mTextures) {
            final int order = tileTextureView.getTileResources().getId();
            if (tileTextureView.getTileResources().isDefault()) {
                // Sent synchronously, so receivers run before this method returns; the extras
                // carry the globally published pattern, the free tile's id and the incoming path.
                LocalBroadcastManager.getInstance(mFragmentModel.aq().getContext()).sendBroadcastSync(
                        new Intent("com.ralsaro.space") {
                            {
                                putExtra("pattern", RalsaroApplication.sPattern);
                                putExtra("order", order);
                                putExtra("path", path);
                            }
                        }
                );
                return;
            }
        }
        Toast.makeText(mFragmentModel.aq().getContext(), R.string.sorry_no_space, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDoubleTap(TileResourceInfo tileResourceInfo) {
        LogUtil.d(getClass(), "Double tap clicked: " + tileResourceInfo.getId() + ", source: " + tileResourceInfo.getSourceInfo().getSource().getPath());

        // A video whose source file no longer exists gets an error alert instead of an edit
        // request.
        if (tileResourceInfo.getSourceInfo().isVideo() && !tileResourceInfo.getSourceInfo().getSource().exists()) {
            DialogHelper.showAlertDialog((BaseActivity) getActivity(), R.string.error, R.string.error, R.string.okay);
            return;
        }
        // The edit request goes out only for videos and only while LoadFramePattern.ACTIVE is
        // false; images do nothing here.
        if (tileResourceInfo.getSourceInfo().isVideo() && !LoadFramePattern.ACTIVE)
            LocalBroadcastManager.getInstance(mFragmentModel.aq().getContext()).sendBroadcastSync(
                    new Intent("com.ralsaro.edit_video") {
                        {
                            putExtra("resource_info", tileResourceInfo);
                        }
                    }
            );
    }

    @Override
    public boolean onLongClick(View v) {
        // The cast relies on this listener being set only on TileTextureView instances, as
        // initController and updateTileSource do.
        final TileTextureView tileTextureView = (TileTextureView) v;
        final int orderId = tileTextureView.getTileId();
        if (!LoadFramePattern.ACTIVE) {
            int alertMsg = R.string.delete_this_video;
            // The video wording is the default and switches to the image wording when the source
            // path has a supported image format.
            if (FileUtils.checkFormats(tileTextureView.getTileResources().getSourceInfo().getSource().getPath(), ProjectUtils.SUPPORTED_IMAGE_FORMATS))
                alertMsg = R.string.delete_this_image;
            DialogHelper.showOkCancelDialog(getBaseActivity(), R.string.alert, alertMsg,
                    R.string.ok, R.string.cancel, new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            LogUtil.d(getClass(), "Tile clicked: " + orderId);
                            // Listeners are dropped first, so the tile, now becoming default,
                            // can't be deleted or edited again. Playback stops before the default
                            // resource replaces the source with isDefault true.
                            tileTextureView.setOnLongClickListener(null);
                            tileTextureView.setDoubleTapListener(null);
                            mController.stopPreview(false);
                            updateTileSource(DataSource.getDefaultTileResource(tileTextureView.getContext(), mStorage.getProjectId(), orderId), true);
                            ProjectUtils.markProjectChanged();
                        }
                    }
            );
        }
        // Returns true whether or not a dialog was shown, so the long click is consumed either
        // way.
        return true;
    }

    /**
     * Init tiles controller and set tile source
     */
    private void initController(View view) {
        // For each tile id, loads the stored resource and geometry, configures the texture, then
        // registers a VideoTile and a WatermarkTile in the same id order as mTextures.
        for (int tileId = 0; tileId < getPattern().getCountTiles(); tileId++) {
            //init video
            TileTextureView tileTextureView = (TileTextureView) view.findViewById(TEXTURE_IDS[tileId]);
            mTextures.add(tileTextureView);
            tileTextureView.setTileId(tileId);
            Point cellSize = getPattern().getTileSize(mFragmentModel.aq().getContext(), -1);

            TileResourceInfo tileResourceInfo = DataSource.getTileResourceInfo(view.getContext(), mStorage.getProjectId(), tileId);
            TileGeometry tileGeometry = DataSource.getTileGeometry(mStorage.getProjectId(), tileId);

            // Stored geometry is reused only if it was saved for this same pattern and the tile
            // has a non-default resource. Otherwise the preview is sized from the cell alone and
            // the geometry of the tiles added so far is saved.
            if (getPattern().equals(tileGeometry.getPattern()) && !tileResourceInfo.isDefault()) {
                tileTextureView.configurePreview(tileResourceInfo, tileGeometry, cellSize);
            } else {
                tileTextureView.configurePreview(tileResourceInfo, cellSize);
                saveTilesGeometry();
            }

            VideoTile videoTile = new VideoTile(tileTextureView, mController, tileResourceInfo);
            // The tile's id is the texture view's resource id, not its index, and that is what
            // TilesController.get compares against.
            videoTile.setId(TEXTURE_IDS[tileId]);
            mController.addVideo(videoTile);

            //init watermark
            WatermarkTile watermarkTile = new WatermarkTile((ImageView) view.findViewById(IMAGES_IDS[tileId]), getPattern(), tileId);
            mController.addWatermark(watermarkTile);

            // Default tiles get no long-click or double-tap listener, so they can't be deleted or
            // sent for editing.
            tileTextureView.setOnLongClickListener(tileResourceInfo.isDefault() ? null : this);
            tileTextureView.setDoubleTapListener(tileResourceInfo.isDefault() ? null : this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(getClass(), "View resumed");
        // Layout is refreshed before preparing; preparePreview does nothing unless mState is
        // STOPPED, which only stop sets.
        for (TileTextureView tileTextureView : mTextures) {
            tileTextureView.onGlobalLayout();
        }
        mController.preparePreview();

        // Tells listeners this fragment can now receive the current edit state. Sent
        // synchronously, tagged with the common pattern_fragment tag.
        LocalBroadcastManager.getInstance(mFragmentModel.aq().getContext())
                .sendBroadcastSync(new Intent("com.ralsaro.broadcast.FRAGMENT_READY_TO_GET_CURRENT_EDIT_STATE_ACTION") {
                    {
                        putExtra("edit_requester_tag", PatternFragment.TAG);
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();

        // Every tile's geometry is persisted for the project before playback stops.
        saveTilesGeometry();

        // isCompleted is false only on API level 18 (JELLY_BEAN_MR2) and true on every other
        // level; stopPreview also swaps in a fresh timer, so scheduled plays are dropped.
        mController.stopPreview(Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN_MR2);
    }

    /**
     * Refreshes each texture's layout, copies its geometry into a new TileGeometry tagged with
     * this pattern, and writes the whole list for the project in one call.
     */
    private void saveTilesGeometry() {
        ArrayList<TileGeometry> tileGeometries = new ArrayList<>();
        for (TileTextureView tileTextureView : mTextures) {
            tileTextureView.onGlobalLayout();
            TileGeometry tileGeometry = new TileGeometry();
            tileTextureView.bindGeometryData(tileGeometry);
            tileGeometry.setPattern(getPattern());
            tileGeometries.add(tileGeometry);
        }
        DataSource.updateGeometryForTiles(mStorage.getProjectId(), tileGeometries);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees the tiles and replaces the timer, so a later view starts with a fresh timer and
        // fresh tile lists.
        mController.releaseItems();
        // Cleared so the next initController fills the list from the new views instead of
        // appending to the old ones.
        mTextures.clear();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Nothing is released when mFragmentModel is null.
        if (mFragmentModel != null) {
            mFragmentModel.release();
        }
        LogUtil.d(getClass(), this.getClass().toString() + ", detached");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void init() {
        // The four receivers feed onSwitchTool, onRestoreToolState, resetPlayback and
        // onCheckEmptySpace.
        mFragmentModel.layout = R.layout.f_pattern;
        mFragmentModel.receivers.put(new ToolSwitchBroadcastReceiver(this), ToolSwitchBroadcastReceiver.getDefaultFilter());
        mFragmentModel.receivers.put(new ToolStateBroadcastReceiver(this), ToolStateBroadcastReceiver.getDefaultFilter());
        mFragmentModel.receivers.put(new ResetPlaybackBroadcastReceiver(this), ResetPlaybackBroadcastReceiver.getDefaultFilter());
        mFragmentModel.receivers.put(new CheckEmptyTileBroadcastReceiver(this), CheckEmptyTileBroadcastReceiver.getDefaultFilter());
    }

    /**
     * Update or set tile source
     */
    public void updateTileSource(TileResourceInfo tileResourceInfo, boolean isDefault) {
        LogUtil.d(getClass(), "Update tile source: " + tileResourceInfo.getSourceInfo().getSource().getPath());
        // Any source update turns autoplay back on, so playback restarts once the tiles report
        // prepared.
        mAutoRunVideo = true;
        // Only the tile whose index equals tileResourceInfo.getId() is updated; if no index in
        // range matches, only preparePreview runs.
        for (int i = 0; i < getPattern().getCountTiles(); i++) {
            if (tileResourceInfo.getId() != i) continue;
            // The tile's buffered video.mp4 is deleted first; for a non-default resource the
            // preview file is then renamed to that path.
            File bufDir = new File(String.format(Constants.TILE_BUF_DIR_FORMAT, mStorage.getProjectId(), i));
            File videoFile = new File(bufDir, "video.mp4");
            videoFile.delete();
            if (!isDefault) {
                tileResourceInfo.getPreviewInfo().renameTo(videoFile.getPath());
            }
            TileTextureView tileView = mTextures.get(i);
            Point cellSize = getPattern().getTileSize(mFragmentModel.aq().getContext(), -1);

            boolean sameSource = false;
            // A different source resets geometry and configures the preview from scratch; the same
            // source keeps geometry and only copies in the new source info and time range.
            if (!FileUtils.equalsPaths(tileResourceInfo.getSourceInfo().getSource(), tileView.getTileResources().getSourceInfo().getSource())) {
                LogUtil.d(getClass(), "Paths not equals: ");
                tileView.resetGeometry();
                tileView.configurePreview(tileResourceInfo, cellSize);
            } else {
                sameSource = true;
                tileView.getTileResources().setSourceInfo(tileResourceInfo.getSourceInfo());
                tileView.getTileResources().getPreviewInfo().setTimeRange(tileResourceInfo.getPreviewInfo().getTimeRange());
            }

            tileView.setOnLongClickListener(isDefault ? null : this);
            tileView.setDoubleTapListener(isDefault ? null : this);

            // The cast relies on mTiles holding VideoTile instances in tile id order, as
            // initController adds them.
            VideoTile videoTile = (VideoTile) mController.mTiles.get(i);
            videoTile.updateResources(tileResourceInfo);

            // For the same source with a non-default resource, the view's own resources, now
            // holding the new source info and time range, are stored; in every other case the
            // incoming info is stored.
            DataSource.updateProjectMediaSourceInfo(mStorage.getProjectId(),
                    (sameSource && !isDefault) ? tileView.getTileResources() : tileResourceInfo);

            tileView.onGlobalLayout();
            break;
        }
        // Tiles are prepared only if the controller is in STOPPED, as the stopPreview call before
        // a deletion ensures.
        mController.preparePreview();
    }

    public TilesController getController() {
        return mController;
    }

    /**
     * Set a flag to launch playback
     */
    public void setRunVideo(boolean run) {
        mAutoRunVideo = run;
    }

    @Override
    public void resetPlayback() {
        // Replacing the timer drops every scheduled play, then playback is scheduled again from
        // the start.
        mController.releaseTimer();
        mController.startPreview();
    }

    /**
     * Get geometry current for all tiles
     */
    public ArrayList<TileGeometry> getGeometryForTiles() {
        // Does the same as saveTilesGeometry but without refreshing the layout or persisting; the
        // list follows mTextures order.
        ArrayList<TileGeometry> geometries = new ArrayList<>();
        for (TileTextureView tileTextureView : mTextures) {
            TileGeometry geometry = new TileGeometry();
            tileTextureView.bindGeometryData(geometry);
            geometry.setPattern(getPattern());
            geometries.add(geometry);
        }
        return geometries;
    }

    /**
     * Static method to get fragment tag for pattern type
     */
    public static String getFragmentTagByPattern(Pattern pattern) {
        // Any pattern not listed in the switch falls back to the h1v1 tag.
        String fragmentTag = "h1v1_pattern_fragment";
        switch (pattern) {
            case H1:
                fragmentTag = "h1_pattern_fragment";
                break;
            case H2:
                fragmentTag = "h2_pattern_fragment";
                break;
            case V1:
                fragmentTag = "v1_pattern_fragment";
                break;
            case V2:
                fragmentTag = "v2_pattern_fragment";
                break;
            case H1V1:
                fragmentTag = "h1v1_pattern_fragment";
                break;
            case V1H2:
                fragmentTag = "v1h2_pattern_fragment";
                break;
            case V2H1:
                fragmentTag = "v2h1_pattern_fragment";
                break;
            case H2V2:
                fragmentTag = "h2v2_pattern_fragment";
                break;
        }
        return fragmentTag;
    }

    /**
     * Set a flag to hide the view for a second after it is created
     */
    public void setVisibleDelay(boolean visibleDelay) {
        mVisibleDelay = visibleDelay;
    }

    @Override
    public void onSwitchTool(String tag) {
        // Any tag other than the four listed falls through to menuToolSelected.
        if (tag.equals("background_choose_tool_fragment")) {
            backgroundToolSelected();
        } else if (tag.equals("pattern_tool_fragment")) {
            patternToolSelected();
        } else if (tag.equals("tile_tool_fragment")) {
            tileToolSelected();
        } else if (tag.equals("audio_tool_fragment")) {
            audioToolSelected();
        } else {
            menuToolSelected();
        }
    }

    @Override
    public void onRestoreToolState(String tag) {
        // Restoring a tool state runs the same dispatch as a tool switch.
        onSwitchTool(tag);
    }

    /**
     * Empty hooks that subclasses can override to react to the selected tool.
     */
    protected void backgroundToolSelected() {
    }

    protected void patternToolSelected() {
    }

    protected void tileToolSelected() {
    }

    protected void audioToolSelected() {
    }

    protected void menuToolSelected() {
    }


    /**
     * Holds the video and watermark tiles and a PreviewTimer. Tiles report prepared and error
     * events through ITile.Callback, and once as many prepared events as the pattern's tile count
     * have arrived, it schedules their playback in pattern order.
     */
    public class TilesController implements ITile.Callback {


        protected ArrayList<ITile> mTiles = new ArrayList<>();
        protected ArrayList<ITile> mWatermarkTiles = new ArrayList<>();
        /**
         * Counts onPrepared calls since the last full round and is reset to 0 when it reaches
         * count().
         */
        protected int mPreparedCount = 0;
        /**
         * Null until stop sets STOPPED or onPrepared sets READY.
         */
        TileState mState;
        /**
         * Replaced with a new instance after every cancel, in stopPreview, releaseTimer and
         * releaseItems.
         */
        private PreviewTimer mTimer = new PreviewTimer(PatternFragment.this.getClass().getSimpleName());

        public TilesController() {
        }

        public void addVideo(ITile iTile) {
            mTiles.add(iTile);
        }

        public void addWatermark(ITile iTile) {
            mWatermarkTiles.add(iTile);
        }

        private void startPreview() {
            LogUtil.d(getClass(), "Ready count: " + mPreparedCount);
            // Nothing is scheduled once breakLoop has been called on the current timer, as
            // releaseItems does.
            if (!mTimer.isLoopBreaked()) {
                // getOrder holds 1-based tile positions: entry i schedules mTiles[order[i] - 1]
                // with delay starts[i], repeating every CLIP_DURATION. For example, order {2, 1}
                // with starts {0, 500} schedules the second tile with delay 0 and the first with
                // delay 500.
                for (int i = 0; i < getPattern().getOrder().length; i++) {
                    final int index = getPattern().getOrder()[i];
                    final int tileIndex = i;
                    // Returns as soon as an order entry points past the tiles present, which also
                    // skips the watermark scheduling below.
                    if (mTiles.size() <= (index - 1)) return;
                    final ITile tile = mTiles.get(index - 1);
                    mTimer.schedule(new TimerTask() {
                        public void run() {
                            tile.play();
                            // The first entry in the order also restarts the audio player when
                            // there is one and it is playable, so audio restarts with each loop.
                            if (tileIndex == 0 && AudioPlaybackManager.getInstance() != null && AudioPlaybackManager.getInstance().isPlayable())
                                AudioPlaybackManager.getInstance().restartPlayer();
                        }
                    }, getPattern().getStarts()[i], VideoUtils.CLIP_DURATION);
                }
                // Watermarks are scheduled only while not removed, and each run checks again, so
                // removing the watermark mid-preview stops further plays.
                if (!mStorage.isWatermarkRemoved())
                    for (int i = 0; i < mWatermarkTiles.size(); i++) {
                        if (mWatermarkTiles.size() > i) {
                            final int index = i;
                            mTimer.schedule(new TimerTask() {
                                public void run() {
                                    if (!mStorage.isWatermarkRemoved())
                                        mWatermarkTiles.get(index).play();
                                }
                            }, getPattern().getWatermarkStarts()[i], VideoUtils.CLIP_DURATION);
                        }
                    }
            }
        }

        public void preparePreview() {
            if (!TileState.STOPPED.equals(mState)) return;
            // Each VideoTile is paired with the texture view at the same index.
            for (int i = 0; i < mTiles.size(); i++) {
                ((VideoTile) mTiles.get(i)).preparePreview(mTextures.get(i));
            }
        }

        public void stopPreview(boolean isCompleted) {
            // Stops all tiles and sets STOPPED, then cancels and replaces the timer so scheduled
            // plays don't fire again.
            stop(isCompleted);
            mTimer.cancel();
            mTimer.purge();
            mTimer = new PreviewTimer(PatternFragment.this.getClass().getSimpleName());
        }

        public void releaseTimer() {
            mTimer.cancel();
            mTimer.purge();
            mTimer = new PreviewTimer(PatternFragment.this.getClass().getSimpleName());
        }

        /**
         * Matches on ITile.getId, which for video tiles is the texture view's resource id; returns
         * null when nothing matches.
         */
        public ITile get(int id) {
            LogUtil.d(getClass(), "Get tile by id: " + id);
            ITile foundTile = null;
            for (int i = 0; i < mTiles.size(); i++) {
                ITile tile = mTiles.get(i);
                if (id == tile.getId()) {
                    foundTile = tile;
                    break;
                }
            }

            return foundTile;
        }

        /**
         * Only logs; no tile is paused.
         */
        public void pause(int id) {
            LogUtil.d(getClass(), "Pause controller by id: " + id);
        }

        public void pause() {
            LogUtil.d(getClass(), "Pause controller");
            for (ITile tile : mTiles) {
                tile.pause();
            }
        }

        public void play() {
            for (int i = 0; i < mTiles.size(); i++) {
                ITile tile = mTiles.get(i);
                tile.play();
            }
        }

        public void releaseItems() {
            LogUtil.d(getClass(), "Release controller");
            // The timer is cancelled first, so no scheduled play runs on tiles being released.
            // With -1 each call releases the first video tile, and the first call every watermark
            // tile, so it is repeated until no video tile is left.
            mTimer.breakLoop();
            mTimer.cancel();
            mTimer.purge();
            do {
                releaseItem(-1);
            } while (!mTiles.isEmpty());
            mTimer = new PreviewTimer(PatternFragment.this.getClass().getSimpleName());
        }

        public void stop(boolean isCompleted) {
            LogUtil.d(getClass(), "Stop controller");
            for (Iterator<ITile> iTileIterator = mTiles.iterator(); iTileIterator.hasNext(); ) {
                // The cast expects every entry to be a VideoTile, since stop(boolean) is called on
                // it; watermark tiles get the no-argument stop.
                VideoTile tile = (VideoTile) iTileIterator.next();
                tile.stop(isCompleted);
            }

            for (Iterator<ITile> iTileIterator = mWatermarkTiles.iterator(); iTileIterator.hasNext(); ) {
                ITile tile = iTileIterator.next();
                tile.stop();
            }
            // Setting STOPPED is what lets the next preparePreview run.
            mState = TileState.STOPPED;
        }

        /**
         * Only id -1 removes anything: the first video tile and every watermark tile. Any other id
         * leaves both lists unchanged.
         */
        public void releaseItem(int id) {
            LogUtil.d(getClass(), "Remove id");
            for (Iterator<ITile> iTileIterator = mTiles.iterator(); iTileIterator.hasNext(); ) {
                ITile tile = iTileIterator.next();
                if (id == -1) {
                    tile.stop();
                    tile.release();
                    iTileIterator.remove();
                    LogUtil.d(getClass(), "Removed tile: " + id);
                    break;
                }
            }

            for (Iterator<ITile> iTileIterator = mWatermarkTiles.iterator(); iTileIterator.hasNext(); ) {
                ITile tile = iTileIterator.next();
                if (id == -1) {
                    tile.stop();
                    tile.release();
                    iTileIterator.remove();
                    LogUtil.d(getClass(), "Removed tile: " + id);
                }
            }
        }

        @Override
        public void onError(final int id, final int errorCode) {
            // CANNOT_PLAY gets its own message, while NO_FOUND and any other code show the generic
            // error. releaseItem removes tiles only when id is -1, and the snackbar is skipped
            // once instance state has been saved.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    int msgId = R.string.error;
                    if (errorCode == ITile.CANNOT_PLAY) {
                        msgId = R.string.error_cannot_run_this_video;
                    } else if (errorCode == ITile.NO_FOUND) {
                        msgId = R.string.error;
                    }
                    releaseItem(id);
                    if (!mStateSaved) {
                        SnackBarHelper.show(mFragmentModel.aq().getView(), msgId, R.string.ok, null);
                    }
                }
            });
        }

        @Override
        public void onPrepared(int id) {
            // When the count reaches count(), it resets to 0 and, if autoplay is on, sets READY
            // and schedules playback; with four tiles, the fourth call starts the preview.
            mPreparedCount++;
            if (mPreparedCount == count()) {
                mPreparedCount = 0;
                if (mAutoRunVideo) {
                    mState = TileState.READY;
                    mController.startPreview();
                }
            }
            LogUtil.d(getClass(), "Prepared count: " + mPreparedCount + " from: " + count());
        }

        public int count() {
            // Based on the pattern's tile count rather than mTiles.size(); the two differ once
            // tiles have been released.
            return getPattern().getCountTiles();
        }
    }

}
