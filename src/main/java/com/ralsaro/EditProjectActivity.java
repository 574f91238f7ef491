/*
 * Hosts the project editor: it restores or creates a Project, shows the pattern work area and tool
 * navigator fragments, and plays the enter transitions that open the screen. Tile edits arrive
 * from the fragments as callbacks, which prepare video previews on worker threads and push the
 * results into the PatternFragment. Saving runs in a fixed order: saveProject persists the data
 * and sets LoadFramePattern.ACTIVE, makeClipAsync renders the clip and optionally mixes in audio,
 * and onRenderCompleted clears the lock and then either shares the clip or returns the project id
 * to the caller. mProject and mStorage hold the state that each step reads and writes.
 */
package com.ralsaro;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;

import com.afollestad.assent.Assent;
import com.afollestad.assent.AssentCallback;
import com.afollestad.assent.PermissionResultSet;
import com.afollestad.materialdialogs.MaterialDialog;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.ralsaro.components.Constants;
import com.ralsaro.components.PrepareVideoTilePreview;
import com.ralsaro.components.PreviewVideoFileProperty;
import com.ralsaro.components.RenderProgressHolder;
import com.ralsaro.components.TileResourceInfo;
import com.ralsaro.components.TutorialDialogsTypes;
import com.ralsaro.data.DataSource;
import com.ralsaro.fragments.BaseFragment;
import com.ralsaro.fragments.FragmentNavigator;
import com.ralsaro.fragments.LoadFramePattern;
import com.ralsaro.fragments.edit.ToolNavigationFragment;
import com.ralsaro.fragments.edit.TrimVideoToolFragment;
import com.ralsaro.fragments.pattern.PatternFragment;
import com.ralsaro.listeners.TransitionListener;
import com.ralsaro.model.EffectType;
import com.ralsaro.model.Pattern;
import com.ralsaro.model.Project;
import com.ralsaro.model.VideoFileProperty;
import com.ralsaro.receivers.ShareBroadcastReceiver;
import com.ralsaro.utils.AudioPlaybackManager;
import com.ralsaro.utils.DialogHelper;
import com.ralsaro.utils.FileUtils;
import com.ralsaro.utils.FragmentUtils;
import com.ralsaro.utils.ImageUtils;
import com.ralsaro.utils.LogUtil;
import com.ralsaro.utils.M4AHelper;
import com.ralsaro.utils.ProjectUtils;
import com.ralsaro.utils.VideoUtils;
import com.ralsaro.utils.inde.ClipTranscoder;
import com.ralsaro.utils.inde.VideoTranscoder;
import com.ralsaro.views.Expand4Grid;
import com.ralsaro.views.ScalableBackgroundImageView;

import icepick.State;

import java.io.File;

public class EditProjectActivity extends BaseEditProjectActivity {

    /**
     * Saved by Icepick across recreation; when it is non-null, initProjectState reuses it instead
     * of loading the project by id or creating a new one.
     */
    @State Project mProject;
    /**
     * Set once the fab-transition fade of the grid has ended; onResume then hides the grid again
     * after 1.5 seconds.
     */
    @State boolean mAnimated;

    @Bind(R.id.clip_bg) ScalableBackgroundImageView mBackground;
    @Bind(R.id.grid) FrameLayout mGrid;

    /**
     * The most recent tile preview preparer, kept so that onPause can stop a preparation that has
     * not finished.
     */
    private PrepareVideoTilePreview preparePreview;

    @Override
    protected void init() {
        super.init();

        // Chooses the a_edit_project layout through the shared activity model.
        mActivityModel.layout = R.layout.a_edit_project;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The watermark is decoded as RGB_565, which uses two bytes per pixel instead of the four
        // of ARGB_8888, and it becomes the view's background, drawn under the image.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        mBackground.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.watermark, options)));

        // Must run before showPatternFragment below, because it sets the current edit pattern in
        // mStorage that this call reads.
        initProjectState();

        if (getIntent().hasExtra(getString(R.string.clip_transition))
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // When an existing clip is opened on Lollipop or later, the saved thumbnail
            // ralsaro_<id>.jpg is shown so the shared-element transition has an image to morph;
            // the scale type switches to MATRIX only in the transition-end listener.
            mBackground.setImageURI(Uri.fromFile(new File(Constants.getVideosPath(), String.format("ralsaro_%s.jpg", mProject.getId()))));

            getWindow().setSharedElementEnterTransition(
                    TransitionInflater.from(this).inflateTransition(R.transition.change_image_transform));

        } else {
            // Without the clip transition the background is placed by matrix right away, so a
            // stored pan and zoom can apply.
            mBackground.setScaleType(ImageView.ScaleType.MATRIX);
        }

        Expand4Grid expand4Grid = (Expand4Grid) findViewById(R.id.fake_fab);
        expand4Grid.setFillBg(true);
        ViewCompat.setTransitionName(findViewById(R.id.clip_bg), getString(R.string.clip_transition));

        boolean isLollipopNewProject = isLollipopNewProject();
        // The grid is visible only for a new project opened by the fab transition, where it is the
        // shared element that is later revealed and faded.
        aq().id(R.id.grid).visibility(isLollipopNewProject ? View.VISIBLE : View.INVISIBLE);
        // This reduces to: not a fab transition, or a restored instance. Example: a fresh start
        // with the fab transition on Lollipop gives false, so the tool navigator waits for the
        // transition end in processTransition; a restart after rotation gives true.
        boolean noAnim = (!isLollipopNewProject && savedInstanceState == null) || savedInstanceState != null;
        // The pattern animates on a fresh fab transition, or whenever the clip transition extra is
        // still present.
        boolean animatePattern = (isLollipopNewProject && savedInstanceState == null)
                || getIntent().hasExtra(getString(R.string.clip_transition));

        FragmentNavigator.showPatternFragment(this,
                mStorage.getCurrentEditPattern(), true, animatePattern);

        // without an enter transition the tool navigator is shown right away
        if (noAnim) {
            FragmentNavigator.showToolNavigatorFragment(this, mProject, true);
        }

        // Runs after the views are named and the fragments are added, and removes the transition
        // extras it uses, so a later recreation does not replay them.
        processTransition();

        LogUtil.d(getClass(), "onCreate ");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A leftover tile loading overlay is dropped when the editor comes back.
        if (getSupportFragmentManager().findFragmentByTag("frame_pattern_fragment") != null)
            FragmentUtils.removeFragmentByTag(this, "frame_pattern_fragment");

        // After the fab fade has played, the grid is hidden again once the 1.5 second delay
        // passes.
        if (mAnimated) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mGrid.setVisibility(View.INVISIBLE);
                }
            }, 1500);
        }

        // Adds the tool navigator after 1.5 seconds if no transition callback has added it yet;
        // this is skipped once the instance state is saved, when a fragment commit is no longer
        // allowed.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getSupportFragmentManager().findFragmentByTag("tool_navigation_fragment") == null) {
                    if (!isStateSaved()) {
                        FragmentNavigator.showToolNavigatorFragment(EditProjectActivity.this, mProject, true);
                        mGrid.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }, 1500);
    }

    /**
     * True only on Lollipop or later, and only when the caller asked for the fab transition.
     */
    private boolean isLollipopNewProject() {
        return getIntent().hasExtra(getString(R.string.fab_transition))
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void processTransition() {
        // Shared-element transitions exist only from Lollipop on, so older devices skip all of
        // this.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                || getIntent() == null)return;

        if (getIntent().hasExtra(getString(R.string.clip_transition))) {
            // The extra is removed so that a recreated activity does not wait again for a
            // transition that will not replay.
            getIntent().removeExtra(getString(R.string.clip_transition));
            ViewCompat.setTransitionName(findViewById(R.id.clip_bg), getString(R.string.clip_transition));
            LogUtil.d(getClass(), "Animate");

            // When the thumbnail morph ends, the background switches to matrix scaling and the
            // tool navigator is added, or the activity finishes if its state is already saved; the
            // listener and both transitions are then cleared so this runs only once.
            getWindow().getSharedElementEnterTransition().addListener(new TransitionListener() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    super.onTransitionEnd(transition);
                    mBackground.setScaleType(ImageView.ScaleType.MATRIX);
                    if (!isStateSaved()) {
                        FragmentNavigator.showToolNavigatorFragment(EditProjectActivity.this, mProject, true);
                    } else {
                        finish();
                    }
                    getWindow().getSharedElementEnterTransition().removeListener(this);
                    getWindow().setSharedElementEnterTransition(null);
                    getWindow().setSharedElementExitTransition(null);
                }
            });
        } else if (getIntent().hasExtra(getString(R.string.fab_transition))) {
            // For a new project the background stays hidden and the grid takes the fab's
            // transition name, so the fab morphs into the grid.
            mBackground.setVisibility(View.INVISIBLE);
            ViewCompat.setTransitionName(findViewById(R.id.grid), getString(R.string.fab_transition));

            // At transition end the grid is revealed and faded and the tool navigator is added; if
            // the state is already saved, the activity finishes instead.
            getWindow().getSharedElementEnterTransition().addListener(new TransitionListener() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    super.onTransitionEnd(transition);
                    animateIntroduceDefaultPattern();
                    if (!isStateSaved()) {
                        FragmentNavigator.showToolNavigatorFragment(EditProjectActivity.this, mProject, true);
                    } else {
                        finish();
                    }
                }
            });
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void animateIntroduceDefaultPattern() {
        final View grid = findViewById(R.id.grid);
        View fakeFab = findViewById(R.id.fake_fab);

        // The reveal is centred on the grid. Example: a grid from left 0 to right 1080 and from
        // top 200 to bottom 1280 gives cx 540 and cy 740, and the radius grows from 0 to the
        // screen width in pixels.
        int cx = (grid.getLeft() + grid.getRight()) / 2;
        int cy = (grid.getTop() + grid.getBottom()) / 2;

        int finalRadius = getResources().getDisplayMetrics().widthPixels;

        Animator anim =
                ViewAnimationUtils.createCircularReveal(grid, cx, cy, 0, finalRadius);
        grid.setVisibility(View.INVISIBLE);
        anim.start();

        fakeFab.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        LogUtil.d(getClass(), " ");

        // Continues into the grid fade-out, which sets mAnimated when it ends.
        handleUiTransition();
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open trim preview; the save-or-discard flow starts
        // only once no preview is shown.
        if (closePreviewVideo()) {
            onStartOver();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Returns true only when no trim_video_preview fragment exists. Otherwise it closes the trim
     * tool nested in the tool navigator, unless a trim is still preparing, and returns false, so
     * the back press is consumed in both of those cases.
     */
    private boolean closePreviewVideo() {
        //check whether the trim video preview is shown
        if (getSupportFragmentManager().getFragments() != null
                && getSupportFragmentManager().findFragmentByTag("trim_video_preview") != null) {

            if (!TrimVideoToolFragment.isPreparing()) {
                ToolNavigationFragment toolNavigationFragment = (ToolNavigationFragment) FragmentUtils.getFragmentByTag(this, "tool_navigation_fragment");
                TrimVideoToolFragment trimVideoToolFragment = (TrimVideoToolFragment) FragmentUtils.getFragmentByTag(toolNavigationFragment, "trim_video_fragment");
                if (trimVideoToolFragment != null && !TrimVideoToolFragment.isPreparing())
                    trimVideoToolFragment.close();
            }
        } else {
            return true;
        }

        return false;
    }

    @Override
    public void onChangeLoadPatternState(Pattern pattern, int position, String videoPath) {
        LogUtil.d(getClass(), "Pattern state changed: " + pattern + "path: " + videoPath);

        // A non-null pattern shows the tile loading space for that position and file; null removes
        // it, which is how the preview callbacks end the loading state.
        if (pattern != null) {
            FragmentNavigator.showTileSpace(this, pattern, position, videoPath);
        } else {
            FragmentUtils.removeFragmentByTag(this, "frame_pattern_fragment");
        }
    }

    @Override
    public void onChangeAudioTrack(String audioPath) {

    }

    @Override
    public void onChangePhotoTile(final int order, final String path) {
        LogUtil.d(getClass(), "Change photo tile: " + path + ", order: " + order);

        // Each tile has its own buffer directory, keyed by project id and tile order, and its
        // preview is built from that directory's video-buf.mp4.
        File previewFile = new File(String.format(Constants.TILE_BUF_DIR_FORMAT, mProject.getId(), order), "video-buf.mp4");

        LogUtil.d(getClass(), "Preview buf path: " + previewFile.getPath());

        //check is source video file not broken
        if (VideoFileProperty.validateVideoFile(previewFile.getPath())) {
            // The running preview is stopped before a new one is prepared for the tile.
            PatternFragment patternFragment = (PatternFragment) getSupportFragmentManager().findFragmentById(R.id.work_area_content_view);
            //init resource preview
            patternFragment.getController().stopPreview(false);

            // The photo preview spans 0 to TILE_DURATION with a fade-and-scale effect, unlike the
            // trimmed video's plain fade.
            final PreviewVideoFileProperty previewInfo = new PreviewVideoFileProperty(getApplicationContext(),
                    previewFile.getPath(),
                    new int[]{0, VideoUtils.TILE_DURATION},
                    EffectType.FADE_IN_OUT_SCALE);

            final PrepareVideoTilePreview prepare = new PrepareVideoTilePreview(getApplicationContext(), path);
            // Stored in the field so onPause can stop it; setTilePlace ties the result to this
            // project's tile slot.
            preparePreview = prepare;
            preparePreview.setTilePlace(mProject.getId(), order);

            // Preview preparation runs off the main thread; callbacks are posted back to the main
            // thread, where the preparer was created.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    prepare.go(previewInfo, new PrepareVideoTilePreview.Callback() {
                        @Override
                        public void onSuccess(TileResourceInfo info) {
                            LogUtil.d(getClass(), "Preview prepared successfully");
                            // The tile order becomes the resource id so updateTileSource replaces
                            // the right tile; the loading overlay is removed before that update.
                            info.setId(order);
                            onChangeLoadPatternState(null, -1, null);

                            BaseFragment bf = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.work_area_content_view);
                            // The work area may have switched to another fragment during
                            // preparation, so the update applies only to a PatternFragment.
                            if (bf instanceof PatternFragment) {
                                ((PatternFragment) bf).updateTileSource(info, false);
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            LogUtil.d(getClass(), "Preview is not prepared: " + error);
                            // On failure the overlay is cleared, the preview restarts and the user
                            // is warned.
                            notifyVideoBroken();
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public void onTrimVideoTile(final int order, final String path, int start, int end) {
        // The drag tutorial is shown first; the trim then goes ahead whether or not the dialog
        // appears.
        DialogHelper.showTutorialDialog(this, TutorialDialogsTypes.DRAG_VIDEO, null);

        LogUtil.d(getClass(), "Change video tile: " + path + ", order: " + order);

        File previewFile = new File(String.format(Constants.TILE_BUF_DIR_FORMAT, mProject.getId(), order), "video-buf.mp4");

        LogUtil.d(getClass(), "Preview buf path: " + previewFile.getPath());

        if (VideoFileProperty.validateVideoFile(previewFile.getPath())) {
            PatternFragment patternFragment = (PatternFragment) getSupportFragmentManager().findFragmentById(R.id.work_area_content_view);
            //init resource preview
            patternFragment.getController().stopPreview(false);

            // The preview covers the chosen trim start and end, with a fade effect.
            final PreviewVideoFileProperty previewInfo =
                    new PreviewVideoFileProperty(getApplicationContext(),
                            previewFile.getPath(), new int[]{start, end}, EffectType.FADE_IN_OUT);

            final PrepareVideoTilePreview prepare = new PrepareVideoTilePreview(getApplicationContext(), path);
            // Unlike the photo path, no tile place is set here; only the field is updated so
            // onPause can stop the preparer.
            preparePreview = prepare;

            new Thread(new Runnable() {
                @Override
                public void run() {

                    prepare.go(previewInfo, new PrepareVideoTilePreview.Callback() {
                        @Override
                        public void onSuccess(TileResourceInfo info) {
                            LogUtil.d(getClass(), "Preview prepared successfully");
                            info.setId(order);
                            onChangeLoadPatternState(null, -1, null);

                            BaseFragment bf = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.work_area_content_view);
                            if (bf instanceof PatternFragment) {
                                ((PatternFragment) bf).updateTileSource(info, false);
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            LogUtil.d(getClass(), "Preview is not prepared: " + error);
                            notifyVideoBroken();
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Clears the loading overlay and posts a restart of the PatternFragment preview through the
     * handler, so the restart runs on the main thread. An error alert is shown only while the
     * instance state is not yet saved.
     */
    private void notifyVideoBroken() {
        onChangeLoadPatternState(null, -1, null);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                BaseFragment f = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.work_area_content_view);
                if (f instanceof PatternFragment) {
                    PatternFragment p = (PatternFragment) f;
                    p.setRunVideo(true);
                    p.getController().preparePreview();
                }
            }
        });

        if (!mStateSaved)
            DialogHelper.showAlertDialog(this,
                    R.string.alert,
                    R.string.error_cannot_run_this_video,
                    R.string.ok);
    }

    @Override
    public void onEditVideoTile(TileResourceInfo info) {
        // Audio pauses while the tile is trimmed. The trim preview is shown first; the tool
        // navigator then receives the tile info, opens the trim tool and disables its navigation.
        AudioPlaybackManager.getInstance().pausePlayer();

        FragmentNavigator.showTrimPreview(this, info, true);

        ToolNavigationFragment tnf = (ToolNavigationFragment) getSupportFragmentManager().findFragmentById(R.id.content_view);
        tnf.setSerializableData(info);
        tnf.selectTool("trim_video_fragment");
        tnf.changeNavigationState(false);
    }

    @Override
    public void onChangeBackground(final String path, boolean remove) {
        // Removing a background and passing a different path resets the view's stored matrix
        // before the new image loads.
        if (remove && !path.equals(mProject.getBackgroundPath())) {
            mBackground.resetData();
        }

        // A load happens when the path differs from the project's path, or when the view is still
        // waiting for a load, or whenever the view has no drawable yet.
        if (path != null && (!path.equals(mProject.getBackgroundPath()) || mBackground.isWaitingForLoad())
                || mBackground.getDrawable() == null) {

            // Only an actual path change marks the project as modified.
            if (!path.equals(mProject.getBackgroundPath()))
                ProjectUtils.markProjectChanged();

            // The load is delayed by 700 ms, and AQuery decodes the file at most one screen width
            // wide.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    aq().id(mBackground).image(new File(path), false,
                            getResources().getDisplayMetrics().widthPixels, new BitmapAjaxCallback() {
                                @Override
                                protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                                    boolean zoomIn = false;
                                    if (bm != null) {
                                        // Whether the follow-up simulated touches zoom in depends
                                        // on whether this is a new image.
                                        zoomIn = !path.equals(mProject.getBackgroundPath());

                                        mProject.setBackgroundPath(path);

                                        // The bitmap is rotated around its centre by the image's
                                        // orientation; at 90 degrees a 4000x3000 bitmap becomes
                                        // 3000x4000. The original is recycled only when
                                        // createBitmap returned a new bitmap, because it can
                                        // return the source itself.
                                        int rotation = ImageUtils.getImageOrientation(getApplicationContext(), path);

                                        LogUtil.d(getClass(), "Background rotation: " + rotation);

                                        Matrix matrix = new Matrix();
                                        matrix.setRotate(rotation, bm.getWidth() / 2, bm.getHeight() / 2);
                                        Bitmap result = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);

                                        if (result != bm) {
                                            bm.recycle();
                                        }

                                        bm = result;

                                    } else if (!mStateSaved)
                                        DialogHelper.showAlertDialog(EditProjectActivity.this, R.string.alert, R.string.error_cannot_apply_bg, R.string.okay);

                                    // The parent callback puts the final, rotated bitmap on the
                                    // view, or handles the null result.
                                    super.callback(url, iv, bm, status);

                                    updateBackground(zoomIn);
                                }
                            });
                }
            }, 700);
        }

        LogUtil.d(getClass(), "Background path: " + path);
    }

    /**
     * Posts ten simulateTouch calls at 100 ms steps, from 0 to 900 ms, each passing the same
     * zoomIn flag.
     */
    private void updateBackground(final boolean zoomIn) {
        // repeat the simulated touch over one second
        for (int i = 0; i < 1000; i += 100) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBackground.simulateTouch(zoomIn);
                }
            }, i);
        }
    }

    /**
     * Removes the fab extra and fades the grid out; when the fade ends the grid is made invisible
     * and mAnimated is set, which onResume reads.
     */
    private void handleUiTransition() {
        if (getIntent().hasExtra(getString(R.string.fab_transition))
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            getIntent().removeExtra(getString(R.string.fab_transition));

            aq().id(R.id.grid).animate(R.anim.fade_out_200_fill, new com.ralsaro.listeners.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    aq().id(R.id.grid).invisible();
                    mAnimated = true;

                    LogUtil.d(EditProjectActivity.this.getClass(), "handle ui transition");
                }
            });
        }
    }

    private void initProjectState() {
        String projectId = getIntent().getStringExtra("id");

        // No restored project and no id means a new project: it is created, flagged as new, and
        // starts with the h1v1 pattern fragment.
        if (mProject == null && projectId == null) {
            mProject = DataSource.createOrUpdateProject(getApplicationContext(), null);
            mProject.setIsNew(true);

            mStorage.setCurrentEditPattern("h1v1_pattern_fragment");
        } else {
            // A restored project takes precedence over the intent id. Its audio path, crop range
            // and pattern tag are copied into mStorage, where the editing and render code reads
            // them.
            mProject = mProject == null ? DataSource.getProject(projectId) : mProject;
            mStorage.setCurrentEditAudio(mProject.getAudioPath());
            mStorage.setCurrentEditAudioCropStart(mProject.getAudioStart());
            mStorage.setCurrentEditAudioCropEnd(mProject.getAudioEnd());
            mStorage.setCurrentEditPattern(PatternFragment.getFragmentTagByPattern(mProject.getPattern()));
        }

        // The project id goes into storage, and the background is loaded last, once mProject is
        // settled.
        mStorage.setProjectId(mProject.getId());

        loadBackgroundResource();
    }

    private void loadBackgroundResource() {
        // check is background resource exists
        if (!FileUtils.exists(mProject.getBackgroundPath())) {
            //clear bg path
            mProject.setBackgroundPath(null);

        } else {
            //set bg matrix if state exists
            mBackground.setCurrentMatrix(mProject.getBackgroundMatrix());
            // The stored matrix is set before the load so the saved pan and zoom are kept; remove
            // is false, so the matrix is not reset.
            onChangeBackground(mProject.getBackgroundPath(), false);
        }
    }

    @Override
    public void onShare() {
        if (!isStateSaved()) {
            FragmentNavigator.Dialog.showShare(getSupportFragmentManager(), mProject.getId());
        }
    }

    @Override
    public void onRemoveWatermark() {
        buyAction();
    }

    @Override
    public void onStartOver() {
        // Start-over needs READ_EXTERNAL_STORAGE. The permission is requested with code 68, and
        // start-over goes ahead only if every requested permission is granted; otherwise the
        // editor stays open.
        if (!Assent.isPermissionGranted("android.permission.READ_EXTERNAL_STORAGE")) {
            Assent.requestPermissions(new AssentCallback() {
                @Override
                public void onPermissionResult(PermissionResultSet result) {
                    if (result.allPermissionsGranted()) {
                        startOver();
                    }
                }
            }, 68, new String[]{"android.permission.READ_EXTERNAL_STORAGE"});
        } else {
            startOver();
        }
    }

    private void startOver() {
        // While a render holds LoadFramePattern.ACTIVE, start-over only shows a please-wait toast.
        if (!LoadFramePattern.ACTIVE) {
            // The prompt differs for a new project and an edited one. Save renders with share id
            // 0, meaning nothing is shared afterwards; don't-save discards the changes.
            DialogHelper.showOkCancelDialog(this,
                    R.string.alert,
                    mProject.isNew()
                            ? R.string.save_project_for_later
                            : R.string.save_changes_in_project,
                    R.string.save,
                    R.string.dont_save,
                    new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            dialog.dismiss();

                            saveProject(0);
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            dialog.dismiss();

                            cancelProject();
                        }
                    });
        } else {
            Toast.makeText(aq().getContext(), R.string.please_wait, Toast.LENGTH_SHORT).show();
        }
    }

    private void cancelProject() {
        // A project that was never saved is removed entirely; one saved before gets its tile
        // resources restored on a worker thread. The caller receives RESULT_CANCELED in both
        // cases.
        if (!DataSource.checkProjectSavedOnce(mProject.getId())) {
            DataSource.deleteProjectAtAll(mProject.getId());
        } else {
            //restore all deleted resources
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DataSource.restoreTileResources(mProject.getId());
                }
            }).start();
        }

        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    private void saveProject(int shareId) {
        // The player is released before saving. Without a background file nothing is persisted or
        // rendered, and only an error is shown.
        AudioPlaybackManager.getInstance().releasePlayer();

        //if we cannot find background file of clip
        if (!FileUtils.exists(mProject.getBackgroundPath())) {
            //notify user
            DialogHelper.showAlertDialog(this, R.string.error, R.string.error_clip_background_source_not_found, R.string.okay);
        } else {
            //lock button action
            LoadFramePattern.ACTIVE = true;
            //stop preview
            PatternFragment patternFragment = (PatternFragment) getSupportFragmentManager().findFragmentById(R.id.work_area_content_view);
            // The tile geometry is read from the fragment after its preview stops. Project fields
            // are then refreshed from storage and the background view before the project is
            // persisted. ACTIVE stays set until onRenderCompleted clears it.
            patternFragment.getController().stopPreview(false);

            //store tile geometry
            DataSource.updateGeometryForTiles(mProject.getId(), patternFragment.getGeometryForTiles());

            //update project with the latest data
            ProjectUtils.updateProjectResources(mProject, mStorage, mBackground);

            //persist project
            DataSource.createOrUpdateProject(getApplicationContext(), mProject);

            // The data is persisted before rendering starts, so a failed render leaves the saved
            // project in place.
            DataSource.saveTileResources(mProject.getId());

            //start async clip transcode with progress dialog
            makeClipAsync(patternFragment, shareId);
        }
    }

    /**
     * Renders the clip asynchronously and shows render progress
     *
     * @param fragment {@link PatternFragment} of editable project
     */
    private void makeClipAsync(final PatternFragment fragment, final int shareId) {
        // Renders tiles to render_ralsaro_<id>.mp4, then optionally mixes audio into
        // render_audio_ralsaro_<id>.mp4, and finally renames the result to ralsaro_<id>.mp4.
        final RenderProgressHolder progress = new RenderProgressHolder(this);
        // The last argument tells the transcoder whether the watermark is removed; the callback
        // decides what happens to the rendered files.
        final ClipTranscoder clipTranscoder = new ClipTranscoder(getApplicationContext(), mProject.getId(), new VideoTranscoder.Callback() {

            // Runs after the tiles are rendered. If the audio file exists, its crop is mixed in
            // through M4AHelper and onRenderCompleted runs from the listener; otherwise the render
            // is renamed directly.
            private void renderSuccess(RenderProgressHolder progressHolder) {
                File projectDir = new File(String.format(Constants.PROJECT_DIR, mProject.getId()));
                final File renderedVideo = new File(projectDir, String.format("render_ralsaro_%s.mp4", mProject.getId()));
                final File renderedWithAudio = new File(projectDir, String.format("render_audio_ralsaro_%s.mp4", mProject.getId()));
                final File clipVideo = new File(projectDir, String.format("ralsaro_%s.mp4", mProject.getId()));

                // if an audio track is set, mix it into the rendered video
                if (mStorage.getCurrentEditAudio() != null && new File(mStorage.getCurrentEditAudio()).exists()) {

                    // The crop bounds are the storage values, which initProjectState fills from
                    // the project.
                    int startTrim = mStorage.getCurrentEditAudioCropStart();
                    int endTrim = mStorage.getCurrentEditAudioCropEnd();
                    String sourceAudioPath = mStorage.getCurrentEditAudio();

                    M4AHelper.ProgressListener listener = new M4AHelper.ProgressListener() {
                        @Override
                        public void updateProgress(int percent, String state) {
                        }

                        @Override
                        public void onComplete() {
                            clipVideo.delete(); //delete old video...
                            renderedWithAudio.renameTo(clipVideo); // rename new video to old one...

                            onRenderCompleted(false, shareId);
                        }

                        @Override
                        public void onError() {
                            // A mixing error is reported as a failed render, and the plain render
                            // file is left where it is.
                            onRenderCompleted(true, shareId);
                        }
                    };

                    M4AHelper.cropAudioAndAddToVideo(getApplicationContext(), sourceAudioPath, startTrim, endTrim, renderedVideo.getPath(), renderedWithAudio.getPath(), listener);
                } else {
                    clipVideo.delete(); //delete old video...
                    renderedVideo.renameTo(clipVideo); // rename new video to old one...

                    onRenderCompleted(false, shareId);
                }
            }

            @Override
            public void onSuccess() {
                LogUtil.d(getClass(), "Clip rendered successful");

                // The project is marked clear as soon as renderSuccess returns; with audio, that
                // happens before mixing has finished.
                renderSuccess(progress);
                ProjectUtils.markProjectClear();
            }

            @Override
            public void onFailure() {
                LogUtil.d(getClass(), "Clip rendered failure");

                // On failure the lock is cleared and the error reported first; the work area
                // preview is then restored on the UI thread.
                onRenderCompleted(true, shareId);

                //restore preview
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fragment.getController().preparePreview();
                    }
                });
            }
        }, mStorage.isWatermarkRemoved());

        // The progress holder is attached before the transcode starts. mCallback is set so that
        // its onPause cancels the render, stops the transcoder and clears itself.
        clipTranscoder.join(progress);

        mCallback = new Callback() {
            @Override
            void onPause() {
                progress.cancelRender();
                clipTranscoder.stopTranscode();

                mCallback = null;

                LogUtil.d(getClass(), "cancel render: ");
            }
        };

        clipTranscoder.startTranscode();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops an unfinished tile preview preparation when the editor leaves the foreground.
        if (preparePreview != null) {
            preparePreview.stop();
        }

        LogUtil.d(getClass(), "Pause: ");
    }

    @Override
    public void onRenderWithPostAction(int shareId) {
        LogUtil.d(getClass(), "onRenderWithPostAction. ShareId: " + shareId);

        // A non-zero share id runs the same save; onRenderCompleted then shares the clip instead
        // of finishing.
        saveProject(shareId);
    }

    /**
     * Clears the render lock on the calling thread, then does the rest on the UI thread. On
     * success without cancel, a plain save (share id 0) records the rendered info, and its result
     * becomes the new flag; the clip is copied to the videos folder. A share restarts the preview
     * and shares the clip file, while a plain save finishes with RESULT_OK. On error or cancel the
     * dialog is dismissed, an alert appears only for a real error, and the preview restarts.
     * Example: a user cancel sets sCanceled, so no alert appears and the flag is reset to false.
     */
    public void onRenderCompleted(final boolean hasError, final int shareId) {
        LoadFramePattern.ACTIVE = false;

        LogUtil.d(getClass(), "Render completed: " + hasError + " , canceled " + RenderProgressHolder.sCanceled);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                PatternFragment patternFragment = (PatternFragment) getSupportFragmentManager().findFragmentById(R.id.work_area_content_view);

                if (!hasError && !RenderProgressHolder.sCanceled) {
                    final boolean isNew = shareId == 0 ? DataSource.saveRenderedProjectInfo(mProject) : false;
                    DataSource.copyClipToVideos(EditProjectActivity.this, mProject);

                    RenderProgressHolder.sCanceled = false;
                    RenderProgressHolder.dismiss();

                    if (shareId != 0) {
                        if (patternFragment != null)
                            patternFragment.getController().preparePreview();

                        ShareBroadcastReceiver.shareById(
                                EditProjectActivity.this,
                                shareId,
                                ProjectUtils.getClipById(mProject.getId()).getPath()
                        );
                    } else {
                        ProjectUtils.markProjectClear();

                        // The anonymous Intent subclass fills in the id, hasAudio and new extras
                        // in its instance initializer.
                        setResult(RESULT_OK, new Intent() {
                            {
                                putExtra("id", mProject.getId());
                                putExtra("hasAudio", mProject.hasAudio());
                                putExtra("new", isNew);
                            }
                        });
                        finish();
                    }

                } else {
                    RenderProgressHolder.dismiss();
                    if (!RenderProgressHolder.sCanceled) {
                        ProjectUtils.markProjectClear();
                        DialogHelper.showAlertDialog(EditProjectActivity.this, R.string.alert, R.string.error_during_render_clip, R.string.ok);
                    }

                    RenderProgressHolder.sCanceled = false;
                    if (patternFragment != null)
                        patternFragment.getController().preparePreview();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
