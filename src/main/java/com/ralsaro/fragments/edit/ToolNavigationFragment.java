/*
 * Runs the editor's tool bar. Its buttons, and broadcasts from other screens, pick a tool and open
 * that tool's fragment through FragmentNavigator. The choice is kept in static fields, so it
 * outlives this fragment instance. When the user leaves the tile or audio tool, selectTool first
 * broadcasts a collapse request and records the new tool. The shadow-collapse callback then calls
 * selectTool again with upOutAnimation true, which opens the tool. Receivers registered in init
 * call back into this fragment for tool selection, shadow animations, gallery expand state and
 * audio events.
 */
package com.ralsaro.fragments.edit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.ralsaro.R;
import com.ralsaro.components.TileResourceInfo;
import com.ralsaro.fragments.BaseFragment;
import com.ralsaro.fragments.FragmentNavigator;
import com.ralsaro.listeners.AnimationListener;
import com.ralsaro.model.Project;
import com.ralsaro.receivers.AudioStateBroadcastReceiver;
import com.ralsaro.receivers.GalleryExpandStateBroadcastReceiver;
import com.ralsaro.receivers.ToolSelectionBroadcastReceiver;
import com.ralsaro.receivers.ToolShadowAnimationBroadcastReceiver;
import com.ralsaro.utils.LogUtil;
import com.ralsaro.utils.TextUtils;
import com.ralsaro.utils.ViewUtils;

import icepick.State;

import java.io.Serializable;

public class ToolNavigationFragment extends BaseFragment implements
        View.OnClickListener,
        ToolShadowAnimationBroadcastReceiver.IShadowAnimation,
        ToolSelectionBroadcastReceiver.ISelectTool,
        GalleryExpandStateBroadcastReceiver.IExpandState,
        AudioStateBroadcastReceiver.IAudioState {

    /**
     * Returned by getFragmentTag and sent as edit_requester_tag when asking for the current edit
     * state.
     */
    public static final String TAG = "tool_navigation_fragment";

    /**
     * Layout ids of the bar's buttons. They double as tool ids, compared against sLastSelection
     * and passed to selectTool.
     */
    public static final int BG_TOOL_BUTTON = R.id.tool_bg_btn;
    public static final int PATTERNS_TOOL_BUTTON = R.id.tool_pattern_btn;
    public static final int TILE_TOOL_BUTTON = R.id.tool_tile_btn;
    public static final int AUDIO_TOOL_BUTTON = R.id.tool_audio_btn;
    public static final int MENU_TOOL_BUTTON = R.id.tool_menu_btn;
    public static final int COLLAPSE_BUTTON = R.id.tool_collapse_layout;
    // Pseudo ids for tools that have no button of their own
    public static final int RECORDER_BUTTON = -111;
    public static final int PLAYER_BUTTON = -222;
    public static final int VIDEO_TRIM_BUTTON = -333;
    /**
     * Static, so it survives fragment recreation until resetStaticSelections puts it back to the
     * background tool. selectTool sets it even when it only sends a collapse request.
     */
    public static int sLastSelection = BG_TOOL_BUTTON;
    /**
     * Copied from sLastSelection when a shadow animation ends or a delayed reselect runs.
     */
    public static int sLastAnimatedSelection = sLastSelection;
    /**
     * True only for the first 2000 ms after the view is created.
     */
    public static boolean animateGallery = true;
    public static boolean mPicassoIsOk = false;
    /**
     * Set through setSerializableData. It is cast to TileResourceInfo when the video trim tool
     * opens, so it must hold one by then.
     */
    @State
    Serializable mObject;
    /**
     * Tag of the child fragment that was showing just before the trim tool replaced it.
     */
    @State
    String mPreviousSelection;
    /**
     * Handed to the background chooser. newInstance sets it directly rather than through
     * arguments.
     */
    @State
    Project mProject;
    /**
     * Blocks clicks from isExpanding() until isExpanded() or isCollapsed() clears it.
     */
    private boolean isExpanding = false;
    /**
     * Time of the last accepted tap, in milliseconds, used by the 800 ms debounce in onClick.
     */
    private long lastTapTime = 0L;

    /**
     * Clears both static selections back to the background tool. These otherwise carry over to the
     * next instance.
     */
    public static void resetStaticSelections() {
        sLastSelection = BG_TOOL_BUTTON;
        sLastAnimatedSelection = sLastSelection;
    }

    public static ToolNavigationFragment newInstance(Project project) {
        ToolNavigationFragment fragment = new ToolNavigationFragment();
        fragment.mProject = project;
        return fragment;
    }

    @Override
    protected void init() {
        mFragmentModel.layout = R.layout.f_edit_tool_bar;
        // Each receiver gets this fragment as its callback target, paired with that receiver's
        // default filter.
        mFragmentModel.receivers.put(new ToolShadowAnimationBroadcastReceiver(this),
                ToolShadowAnimationBroadcastReceiver.getDefaultFilter());
        mFragmentModel.receivers.put(new ToolSelectionBroadcastReceiver(this),
                ToolSelectionBroadcastReceiver.getDefaultFilter());
        mFragmentModel.receivers.put(new GalleryExpandStateBroadcastReceiver(this),
                GalleryExpandStateBroadcastReceiver.getDefaultFilter());
        mFragmentModel.receivers.put(new AudioStateBroadcastReceiver(this),
                AudioStateBroadcastReceiver.getDefaultFilter());
        // Routes taps on the five tool buttons and the collapse button to onClick.
        mFragmentModel.setClickIdsFor(this, BG_TOOL_BUTTON, PATTERNS_TOOL_BUTTON, TILE_TOOL_BUTTON,
                AUDIO_TOOL_BUTTON, MENU_TOOL_BUTTON, COLLAPSE_BUTTON);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        aq().id(R.id.tool_title).typeface(TextUtils.getTypeface(aq().getContext(),"fonts/Roboto-Regular.ttf"));
        // Re-armed on every view creation, then turned off by the delayed runnable below.
        animateGallery = true;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateGallery = false;
            }
        }, 2000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // sendBroadcastSync runs matching receivers before it returns. A reply can reach
        // selectTool(String) while onResume is still running.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(new Intent(
                "com.ralsaro.broadcast.FRAGMENT_READY_TO_GET_CURRENT_EDIT_STATE_ACTION") {
            {
                putExtra("edit_requester_tag", getFragmentTag());
            }
        });
        // Stores the button layout's height 100 ms later. Both shadow animations slide by that
        // height.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtils.initToolNavBarHeight(mFragmentModel.aq().id(R.id.tool_buttons_layout).getView());
            }
        }, 100);
    }

    /**
     * Enable/disable buttons.
     *
     * @param enabled enable
     */
    public void changeNavigationState(boolean enabled) {
        // The collapse button is not touched, so it stays usable while the tool buttons are
        // disabled.
        aq().id(R.id.tool_bg_btn).enabled(enabled);
        aq().id(R.id.tool_pattern_btn).enabled(enabled);
        aq().id(R.id.tool_tile_btn).enabled(enabled);
        aq().id(R.id.tool_audio_btn).enabled(enabled);
        aq().id(R.id.tool_menu_btn).enabled(enabled);
    }

    /**
     * Highlights exactly one bar button. Pseudo ids light their parent: recorder and player light
     * audio, and video trim lights tile.
     */
    private void changeSelection(final int btnId) {
        aq().id(BG_TOOL_BUTTON).getView().setSelected(btnId == BG_TOOL_BUTTON);
        aq().id(PATTERNS_TOOL_BUTTON).getView().setSelected(btnId == PATTERNS_TOOL_BUTTON);
        aq().id(TILE_TOOL_BUTTON).getView().setSelected(btnId == TILE_TOOL_BUTTON || btnId == VIDEO_TRIM_BUTTON);
        aq().id(AUDIO_TOOL_BUTTON).getView().setSelected(btnId == AUDIO_TOOL_BUTTON || btnId == RECORDER_BUTTON || btnId == PLAYER_BUTTON);
        aq().id(MENU_TOOL_BUTTON).getView().setSelected(btnId == MENU_TOOL_BUTTON);
    }

    @Override
    public void selectTool(String tag) {
        // An unknown tag falls back to the background tool.
        selectTool(getToolIdByTag(tag), false);
    }

    /**
     * upOutAnimation is true when this is the second call made after a collapse, and also when an
     * audio event asks for a direct switch.
     */
    private void selectTool(final int btnId, boolean upOutAnimation) {
        final View shadow = aq().id(R.id.tool_bar_shadow).getView();
        final Intent collapseIntent = new Intent("com.ralsaro.broadcast.TABS_NEED_TO_COLLAPSE");
        // The collapse request carries the target id, so the later shadow-collapse callback can
        // reselect the same tool.
        collapseIntent.putExtra("btn_id", btnId);

        switch (btnId) {
            case BG_TOOL_BUTTON:
                // Leaving an expanding tool only asks for a collapse. For example, going from tile
                // to background broadcasts, sets sLastSelection to background, and later
                // shadowCollapseAnimation(background) calls this again. That second call opens the
                // chooser because the last selection is no longer tile.
                if (sLastSelection == TILE_TOOL_BUTTON || sLastSelection == AUDIO_TOOL_BUTTON) {
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(collapseIntent);
                    break;
                }
                shadow.clearAnimation();
                FragmentNavigator.showBackgroundChooserFragment(this, true, mProject, upOutAnimation);
                sendToolSelectedBroadcast("background_choose_tool_fragment");
                break;
            case PATTERNS_TOOL_BUTTON:
                if (sLastSelection == TILE_TOOL_BUTTON || sLastSelection == AUDIO_TOOL_BUTTON) {
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(collapseIntent);
                    break;
                }
                shadow.clearAnimation();
                FragmentNavigator.showPatternChooserFragment(this, true, upOutAnimation);
                sendToolSelectedBroadcast("pattern_tool_fragment");
                break;
            case TILE_TOOL_BUTTON:
                // The collapse check is skipped when upOutAnimation is true. That is how the
                // second call after a collapse gets through to show the tool.
                if ((sLastSelection == TILE_TOOL_BUTTON || sLastSelection == AUDIO_TOOL_BUTTON) && !upOutAnimation) {
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(collapseIntent);
                    break;
                }
                // The last argument is true only when coming from a tool other than tile or audio.
                // For example, audio then tile gives false.
                FragmentNavigator.showTileToolFragment(this, false, !(sLastSelection == TILE_TOOL_BUTTON || sLastSelection == AUDIO_TOOL_BUTTON));
                sendToolSelectedBroadcast("tile_tool_fragment");
                break;
            case AUDIO_TOOL_BUTTON:
                if ((sLastSelection == TILE_TOOL_BUTTON || sLastSelection == AUDIO_TOOL_BUTTON) && !upOutAnimation) {
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(collapseIntent);
                    break;
                }
                FragmentNavigator.showAudioChooserFragment(this, false, !(sLastSelection == TILE_TOOL_BUTTON || sLastSelection == AUDIO_TOOL_BUTTON));
                sendToolSelectedBroadcast("audio_tool_fragment");
                break;
            case RECORDER_BUTTON:
                // Only the audio tool triggers a collapse here. Coming from tile opens the
                // recorder directly.
                if (sLastSelection == AUDIO_TOOL_BUTTON) {
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(collapseIntent);
                    break;
                }
                shadow.clearAnimation();
                FragmentNavigator.showRecorderFragment(this);
                sendToolSelectedBroadcast("recorder_fragment");
                break;
            case PLAYER_BUTTON:
                if (sLastSelection == AUDIO_TOOL_BUTTON) {
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(collapseIntent);
                    break;
                }
                shadow.clearAnimation();
                FragmentNavigator.showAudioEditFragment(this, upOutAnimation);
                break;
            case VIDEO_TRIM_BUTTON:
                if (sLastSelection == TILE_TOOL_BUTTON) {
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(collapseIntent);
                    break;
                }
                // Must run before the trim tool replaces the child fragment, and it assumes the
                // current child is a BaseFragment.
                mPreviousSelection = ((BaseFragment) getChildFragmentManager().findFragmentById(R.id.child_content_view)).getFragmentTag();
                shadow.clearAnimation();
                FragmentNavigator.showVideoTrimTool(this, (TileResourceInfo) mObject, true);
                sendToolSelectedBroadcast("trim_video_fragment");
                break;
            case MENU_TOOL_BUTTON:
                if (sLastSelection == TILE_TOOL_BUTTON || sLastSelection == AUDIO_TOOL_BUTTON) {
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(collapseIntent);
                    break;
                }
                // Fragment transactions after state is saved throw. Returning here also leaves
                // sLastSelection and the highlight unchanged.
                if (mStateSaved) {
                    return;
                }
                try {
                    shadow.clearAnimation();

                    FragmentNavigator.showMenuToolFragment(this, true, upOutAnimation);
                    sendToolSelectedBroadcast("menu_tool_fragment");
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                break;
        }
        // Reached after every break, including the collapse-only branches. This records the
        // pending tool before the collapse callback arrives.
        sLastSelection = btnId;
        changeSelection(btnId);
    }

    @Override
    public void shadowExpandAnimation() {
        final View shadow = aq().id(R.id.tool_bar_shadow).getView();
        shadow.clearAnimation();
        // Slides the shadow down from one bar height above into place over 200 ms. fillAfter keeps
        // it at the end position.
        TranslateAnimation slideAnimation =
                new TranslateAnimation(
                        0,
                        0,
                        -ViewUtils.getToolNavBarHeight(),
                        0);
        slideAnimation.setDuration(200);
        slideAnimation.setInterpolator(new AccelerateInterpolator());
        slideAnimation.setFillAfter(true);
        slideAnimation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                LogUtil.d(ToolNavigationFragment.class, "Shadow. onAnimationEnd");
                sLastAnimatedSelection = sLastSelection;
            }
        });
        shadow.setAnimation(slideAnimation);
        shadow.animate();
    }

    @Override
    public void shadowCollapseAnimation(final int btnId) {
        // Tile and audio get no shadow slide. The tool is reselected with upOutAnimation true
        // after 50 ms.
        if (btnId == TILE_TOOL_BUTTON || btnId == AUDIO_TOOL_BUTTON) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sLastAnimatedSelection = sLastSelection;
                    selectTool(btnId, true);
                }
            }, 50);
        } else {
            final View shadow = aq().id(R.id.tool_bar_shadow).getView();
            shadow.clearAnimation();
            // Other tools wait 300 ms, slide the shadow up by the bar height over 180 ms, then
            // reselect 50 ms after the end. That is about 530 ms in all.
            final TranslateAnimation slideAnimation =
                    new TranslateAnimation(
                            0,
                            0,
                            0,
                            -ViewUtils.getToolNavBarHeight());
            slideAnimation.setStartOffset(300);
            slideAnimation.setDuration(180);
            slideAnimation.setInterpolator(new AccelerateInterpolator());
            slideAnimation.setFillAfter(true);
            slideAnimation.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    LogUtil.d(ToolNavigationFragment.class, "Shadow. COLLAPSE. onAnimationEnd");
                    // Skips the reselect once state is saved, since it would start a fragment
                    // transaction.
                    if (mStateSaved) {
                        return;
                    }
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sLastAnimatedSelection = sLastSelection;
                            selectTool(btnId, true);
                        }
                    }, 50);
                }
            });
            shadow.setAnimation(slideAnimation);
            shadow.animate();
        }
    }

    private void sendToolSelectedBroadcast(final String tag) {
        // Announces the opened tool by its fragment tag. This is the same tag set that
        // getToolIdByTag maps back to ids.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(new Intent(
                "com.ralsaro.broadcast.TOOL_SWITCHED_ACTION") {
            {
                putExtra("tool_tag", tag);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while the trim preview is visible, when the tool is already selected,
        // or while the gallery is expanding.
        if (TrimVideoPreviewFragment.sVisible || sLastSelection == v.getId() || isExpanding) {
            return;
        }
        // Ignore taps that follow the previous one too quickly
        if (System.currentTimeMillis() > lastTapTime + 800) {
            // With lastTapTime at 1000, a tap at 1500 is dropped because 1500 is not after 1800. A
            // tap at 1900 is accepted and becomes the new lastTapTime.
            lastTapTime = System.currentTimeMillis();
        } else {
            return;
        }
        // The collapse button forces the gallery closed instead of choosing a tool.
        if (v.getId() == COLLAPSE_BUTTON) {
            onCollapseClicked();
        } else {
            selectTool(v.getId(), false);
        }
    }

    @Override
    public void onRecordNewSound() {
        // The buttons are hidden only after isExpanded, so an expanded gallery is forced closed
        // before the recorder opens.
        if (aq().id(R.id.tool_buttons_layout).getView().getVisibility() == View.INVISIBLE) {
            onCollapseClicked();
        }
        selectTool(RECORDER_BUTTON, true);
    }

    @Override
    public void onEditSound(boolean isFromRecorder) {
        if (aq().id(R.id.tool_buttons_layout).getView().getVisibility() == View.INVISIBLE) {
            onCollapseClicked();
        }
        // isFromRecorder becomes upOutAnimation for the audio edit screen.
        selectTool(PLAYER_BUTTON, isFromRecorder);
    }

    @Override
    public void onCloseAudioCard(int audioButtonId) {
        // The id is ignored. Passing true skips the collapse check, so the audio tool opens at
        // once.
        selectTool(AUDIO_TOOL_BUTTON, true);
    }

    private void onCollapseClicked() {
        // Broadcast on the view's context rather than getActivity().
        LocalBroadcastManager.getInstance(aq().getContext()).sendBroadcastSync(new Intent(
                "com.ralsaro.action.ON_FORCE_GALLERY_COLLAPSE_ACTION"));
    }

    @Override
    public void isExpanding() {
        // Set when expansion starts, so onClick drops taps until an end state arrives.
        isExpanding = true;
    }

    @Override
    public void isExpanded() {
        // The title is built from the last selection, for example "Add box" after the tile tool.
        // Tools with no name give "Add ".
        aq().id(R.id.tool_buttons_layout).getView().setVisibility(View.INVISIBLE);
        aq().id(R.id.tool_title).text("Add " + getToolNameById(sLastSelection));
        isExpanding = false;
    }

    @Override
    public void isCollapsed() {
        aq().id(R.id.tool_buttons_layout).getView().setVisibility(View.VISIBLE);
        isExpanding = false;
    }

    /**
     * String.equals is called on tag, so a null tag throws. The player pseudo id has no tag and
     * maps to the background tool.
     */
    private int getToolIdByTag(String tag) {
        int toolId = BG_TOOL_BUTTON;
        if (tag.equals("background_choose_tool_fragment")) {
            toolId = BG_TOOL_BUTTON;
        } else if (tag.equals("pattern_tool_fragment")) {
            toolId = PATTERNS_TOOL_BUTTON;
        } else if (tag.equals("tile_tool_fragment")) {
            toolId = TILE_TOOL_BUTTON;
        } else if (tag.equals("audio_tool_fragment")) {
            toolId = AUDIO_TOOL_BUTTON;
        } else if (tag.equals("menu_tool_fragment")) {
            toolId = MENU_TOOL_BUTTON;
        } else if (tag.equals("trim_video_fragment")) {
            toolId = VIDEO_TRIM_BUTTON;
        } else if (tag.equals("recorder_fragment")) {
            toolId = RECORDER_BUTTON;
        }
        return toolId;
    }

    /**
     * Names only the three tools that can expand the gallery. Every other id gives an empty
     * string.
     */
    private String getToolNameById(int toolId) {
        String toolName;
        switch (toolId) {
            case TILE_TOOL_BUTTON:
                toolName = "box";
                break;
            case AUDIO_TOOL_BUTTON:
                toolName = "audio";
                break;
            case BG_TOOL_BUTTON:
                toolName = "background";
                break;
            default:
                toolName = "";
        }
        return toolName;
    }

    /**
     * Must be called before the video trim tool is selected, with a TileResourceInfo.
     */
    public void setSerializableData(Serializable serializableData) {
        mObject = serializableData;
    }

}
