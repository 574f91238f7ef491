/*
 * Static helpers that add fragments either to the host activity's support fragment manager or to a
 * parent fragment's child fragment manager, choosing the container view, tag and animation pair
 * for each screen. Most methods first look the tag up and add nothing when a fragment with that
 * tag already exists, so repeated calls do not stack duplicates; the audio progress fragment and
 * the share dialog are shown without that lookup. Animation arguments are the two-entry arrays
 * declared here, or null for none, and the callers' boolean flags only choose among them.
 */
package com.ralsaro.fragments;

import android.support.v4.app.FragmentManager;

import com.ralsaro.BaseActivity;
import com.ralsaro.R;
import com.ralsaro.components.TileResourceInfo;
import com.ralsaro.fragments.edit.AudioEditFragment;
import com.ralsaro.fragments.edit.AudioProgressFragment;
import com.ralsaro.fragments.edit.AudioToolFragment;
import com.ralsaro.fragments.edit.BackgroundChooseToolFragment;
import com.ralsaro.fragments.edit.MenuToolFragment;
import com.ralsaro.fragments.edit.PatternToolFragment;
import com.ralsaro.fragments.edit.RecorderFragment;
import com.ralsaro.fragments.edit.TileToolFragment;
import com.ralsaro.fragments.edit.ToolNavigationFragment;
import com.ralsaro.fragments.edit.TrimVideoPreviewFragment;
import com.ralsaro.fragments.edit.TrimVideoToolFragment;
import com.ralsaro.fragments.pattern.H1PatternFragment;
import com.ralsaro.fragments.pattern.H1V1PatternFragment;
import com.ralsaro.fragments.pattern.H2PatternFragment;
import com.ralsaro.fragments.pattern.H2V2PatternFragment;
import com.ralsaro.fragments.pattern.PatternFragment;
import com.ralsaro.fragments.pattern.V1H2PatternFragment;
import com.ralsaro.fragments.pattern.V1PatternFragment;
import com.ralsaro.fragments.pattern.V2H1PatternFragment;
import com.ralsaro.fragments.pattern.V2PatternFragment;
import com.ralsaro.model.Pattern;
import com.ralsaro.model.Project;
import com.ralsaro.utils.FragmentUtils;

public final class FragmentNavigator {

	/**
	 * Two-entry animation pairs passed to FragmentUtils.showFragment; a 0 entry leaves that
	 * position without an animation resource.
	 */
	public static final int[] UP_DOWN_ANIMATION = { R.anim.fragment_up,
	                R.anim.fragment_down, };
	public static final int[] NULL_DOWN_ANIMATION = { 0,
	                R.anim.fragment_down, };
	public static final int[] UP_NULL_ANIMATION = { R.anim.fragment_up,
	                0,
	};
	public static final int[] APPEAR_ANIMATION = { R.anim.fade_in_1000,
	                0,
	};

	/**
	 * Shows the tool navigation only when no fragment tagged "tool_navigation_fragment" is
	 * present; the transaction itself is in showToolNavigation.
	 */
	public static void showToolNavigatorFragment(BaseActivity activity,
	                Project project,
	                boolean animate) {
		if (FragmentUtils.getFragmentByTag(activity,
		                "tool_navigation_fragment") == null) {
			showToolNavigation(activity, project, animate);
		}

	}

	private static void showToolNavigation(BaseActivity activity,
	                Project project,
	                boolean animate) {
		// Once the activity has saved its state the call returns without showing anything, so a
		// request made then is dropped rather than deferred.
		if (!activity.isStateSaved()) {
			FragmentUtils.showFragment(ToolNavigationFragment
			                .newInstance(project),
			                activity.getSupportFragmentManager(),
			                R.id.content_view, false,
			                "tool_navigation_fragment",
			                animate ? APPEAR_ANIMATION : null);
		}
	}

	public static void showBackgroundChooserFragment(BaseFragment parent,
	                boolean needNull,
	                Project project,
	                boolean upOutAnimation) {
		if (FragmentUtils.getFragmentByTag(parent,
		                "background_choose_tool_fragment") == null) {
			// upOutAnimation wins over needNull: (true, any) gives UP_NULL_ANIMATION, (false,
			// true) gives UP_DOWN_ANIMATION and (false, false) passes null.
			FragmentUtils.showFragment(BackgroundChooseToolFragment
			                .newInstance(project),
			                parent.getChildFragmentManager(),
			                R.id.child_content_view, false,
			                "background_choose_tool_fragment",
			                upOutAnimation ? UP_NULL_ANIMATION : needNull ? UP_DOWN_ANIMATION : null);
		}

	}

	public static void showPatternChooserFragment(BaseFragment parent,
	                boolean needNull,
	                boolean upOutAnimation) {
		if (FragmentUtils.getFragmentByTag(parent,
		                "pattern_tool_fragment") == null) {
			// Same precedence as the background chooser: upOutAnimation first, then needNull,
			// otherwise no animation.
			FragmentUtils.showFragment(PatternToolFragment.newInstance(),
			                parent.getChildFragmentManager(),
			                R.id.child_content_view, false,
			                "pattern_tool_fragment",
			                upOutAnimation ? UP_NULL_ANIMATION : needNull ? UP_DOWN_ANIMATION : null);
		}

	}

	public static void showTileToolFragment(BaseFragment parent,
	                boolean needNull,
	                boolean down) {
		if (FragmentUtils.getFragmentByTag(parent,
		                "tile_tool_fragment") == null) {
			// Here down takes precedence: down=true selects NULL_DOWN_ANIMATION even when needNull
			// is true, and only down=false with needNull=true yields UP_DOWN_ANIMATION.
			FragmentUtils.showFragment(TileToolFragment.newInstance(),
			                parent.getChildFragmentManager(),
			                R.id.child_content_view, false,
			                "tile_tool_fragment",
			                down ? NULL_DOWN_ANIMATION : needNull ? UP_DOWN_ANIMATION : null);
		}

	}

	public static void showAudioChooserFragment(BaseFragment parent,
	                boolean needNull,
	                boolean down) {
		if (FragmentUtils.getFragmentByTag(parent,
		                "audio_tool_fragment") == null) {
			// Same down-then-needNull choice as the tile tool.
			FragmentUtils.showFragment(AudioToolFragment.newInstance(),
			                parent.getChildFragmentManager(),
			                R.id.child_content_view, false,
			                "audio_tool_fragment",
			                down ? NULL_DOWN_ANIMATION : needNull ? UP_DOWN_ANIMATION : null);
		}

	}

	public static void showMenuToolFragment(BaseFragment parent,
	                boolean needNull,
	                boolean upOutAnimation) {
		if (FragmentUtils.getFragmentByTag(parent, "menu_tool_fragment") == null) {
			// Uses the upOutAnimation-first order, like the background and pattern choosers.
			FragmentUtils.showFragment(MenuToolFragment.newInstance(),
			                parent.getChildFragmentManager(),
			                R.id.child_content_view, false,
			                "menu_tool_fragment",
			                upOutAnimation ? UP_NULL_ANIMATION : needNull ? UP_DOWN_ANIMATION : null);
		}

	}

	/**
	 * The tag both selects the PatternFragment subclass and becomes the tag it is added under, so
	 * a later lookup with the same string finds it. A tag outside the eight listed leaves pattern
	 * null and nothing is shown.
	 */
	public static void showPatternFragment(BaseActivity activity,
	                String patternTag,
	                boolean runVideo,
	                boolean visibleDelay) {
		if (FragmentUtils.getFragmentByTag(activity, patternTag) == null) {
			PatternFragment pattern = null;
			if (patternTag.equals("h1_pattern_fragment")) {
				pattern = H1PatternFragment.newInstance();
			} else if (patternTag.equals("v1_pattern_fragment")) {
				pattern = V1PatternFragment.newInstance();
			} else if (patternTag.equals("h2_pattern_fragment")) {
				pattern = H2PatternFragment.newInstance();
			} else if (patternTag.equals("v2_pattern_fragment")) {
				pattern = V2PatternFragment.newInstance();
			} else if (patternTag.equals("h1v1_pattern_fragment")) {
				pattern = H1V1PatternFragment.newInstance();
			} else if (patternTag.equals("v1h2_pattern_fragment")) {
				pattern = V1H2PatternFragment.newInstance();
			} else if (patternTag.equals("v2h1_pattern_fragment")) {
				pattern = V2H1PatternFragment.newInstance();
			} else if (patternTag.equals("h2v2_pattern_fragment")) {
				pattern = H2V2PatternFragment.newInstance();
			}
			if (activity != null && pattern != null) {
				// Both flags are set on the new instance before it is handed to the fragment
				// manager.
				pattern.setRunVideo(runVideo);
				pattern.setVisibleDelay(visibleDelay);
				FragmentUtils.showFragment(pattern,
				                activity.getSupportFragmentManager(),
				                R.id.work_area_content_view, false, patternTag,
				                null);

			}
		}

	}

	/**
	 * Adds LoadFramePattern over the load item container with a fade-in; orderId and mediaFile
	 * become its default loading tile and media path, which it acts on when it resumes.
	 */
	public static void showTileSpace(BaseActivity activity,
	                Pattern pattern,
	                int orderId,
	                String mediaFile) {
		if (FragmentUtils.getFragmentByTag(activity,
		                LoadFramePattern.TAG) == null) {
			FragmentUtils.showFragment(LoadFramePattern.newInstance(pattern,
			                orderId, mediaFile),
			                activity.getSupportFragmentManager(),
			                R.id.load_item_content_view, false,
			                LoadFramePattern.TAG,
			                new int[] { android.R.anim.fade_in,
			                                0
			                });

		}
	}

	/**
	 * The recorder always enters with UP_NULL_ANIMATION; there is no flag to change it.
	 */
	public static void showRecorderFragment(BaseFragment parent) {
		if (FragmentUtils.getFragmentByTag(parent,
		                "recorder_fragment") == null) {
			FragmentUtils.showFragment(RecorderFragment.newInstance(),
			                parent.getChildFragmentManager(),
			                R.id.child_content_view, false,
			                "recorder_fragment", UP_NULL_ANIMATION);

		}
	}

	/**
	 * needNull only changes the second entry: true gives fragment_down, false gives 0; both enter
	 * with fragment_up.
	 */
	public static void showAudioEditFragment(BaseFragment parent, boolean needNull) {
		if (FragmentUtils.getFragmentByTag(parent,
		                "audio_edit_fragment") == null) {
			FragmentUtils.showFragment(AudioEditFragment.newInstance(),
			                parent.getChildFragmentManager(),
			                R.id.child_content_view, false,
			                "audio_edit_fragment",
			                needNull ? UP_DOWN_ANIMATION : UP_NULL_ANIMATION);

		}
	}

	/**
	 * No tag lookup here, so every call hands a new AudioProgressFragment to showFragment.
	 */
	public static void showAudioProgressFragment(BaseActivity activity) {
		FragmentUtils.showFragment(AudioProgressFragment.newInstance(),
		                activity.getSupportFragmentManager(),
		                R.id.audio_progress_content_view, false,
		                "audio_progress_fragment",
		                null);
	}

	/**
	 * Removal depends on this tag matching the one used in showAudioProgressFragment exactly.
	 */
	public static void closeAudioProgressFragment(BaseActivity activity) {
		FragmentUtils.removeFragmentByTag(activity,
		                "audio_progress_fragment");
	}

	/**
	 * animate=true gives UP_DOWN_ANIMATION and false gives UP_NULL_ANIMATION; both enter with
	 * fragment_up.
	 */
	public static void showVideoTrimTool(BaseFragment parent,
	                TileResourceInfo tileResourceInfo,
	                boolean animate) {
		if (FragmentUtils.getFragmentByTag(parent,
		                "trim_video_fragment") == null) {
			FragmentUtils.showFragment(TrimVideoToolFragment
			                .newInstance(tileResourceInfo),
			                parent.getChildFragmentManager(),
			                R.id.child_content_view, false,
			                "trim_video_fragment",
			                animate ? UP_DOWN_ANIMATION : UP_NULL_ANIMATION);
		}
	}

	/**
	 * The preview receives only the source file path, read through
	 * getSourceInfo().getSource().getPath(), so tileResourceInfo and each link in that chain must
	 * be non-null.
	 */
	public static void showTrimPreview(BaseActivity activity,
	                TileResourceInfo tileResourceInfo,
	                boolean animate) {
		if (FragmentUtils.getFragmentByTag(activity,
		                "trim_video_preview") == null) {
			FragmentUtils.showFragment(TrimVideoPreviewFragment
			                .newInstance(tileResourceInfo.getSourceInfo()
			                                .getSource()
			                                .getPath()),
			                activity.getSupportFragmentManager(),
			                R.id.work_area_content_view, false,
			                "trim_video_preview",
			                animate ? APPEAR_ANIMATION : null);

		}
	}

	/**
	 * Dialog helpers, kept apart from the container-based fragments above.
	 */
	public static final class Dialog {

		/**
		 * Shows a ShareDialogFragment for the project id under the "share_dialog_fragment" tag;
		 * unlike most methods here it does not check for an existing fragment with that tag first.
		 */
		public static void showShare(FragmentManager fm, String projectId) {
			ShareDialogFragment.newInstance(projectId)
			                .show(fm, "share_dialog_fragment");
		}
	}
}
