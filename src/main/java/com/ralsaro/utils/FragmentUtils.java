package com.ralsaro.utils;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ralsaro.BaseActivity;
import com.ralsaro.fragments.BaseFragment;

/**
 * Helper class, that keeps all helper methods for fragment management
 *
 */
public final class FragmentUtils {

	/**
	 * Replace the current fragment by the one with given fragment manager
	 * 
	 * @param f
	 *            new added fragment.
	 * @param fm
	 *            fragment manager
	 * @param frameId
	 *            container id.
	 * @param toStack
	 *            {@code true} in case of adding to the back stack.
	 * @param tag
	 *            tag.
	 * @param anim
	 *            animation.
	 */
	public static void showFragment(Fragment f, FragmentManager fm, int frameId, boolean toStack, String tag, int[] anim) {
		if (fm != null) {
			FragmentTransaction transaction = fm.beginTransaction();
			setAnimation(anim, transaction);
			transaction.replace(frameId, f, tag);
			if (toStack) {
				transaction.addToBackStack(tag);
			}
			transaction.commit();
		}
	}

	private static void setAnimation(int[] anim, FragmentTransaction transaction) {
		// Null anim means no custom animation; an empty array picks fade in/out and slide
		// defaults.
		if (anim != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			if (anim.length == 0) {
				anim = new int[] { android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.slide_in_left, android.R.anim.slide_out_right };
			}
			// Only enter and exit animations, no pop animations
			if(anim.length == 2) {
				transaction.setCustomAnimations(anim[0], anim[1]);
			} else {
				transaction.setCustomAnimations(anim[0], anim[1], anim[2], anim[3]);				
			}
		}
	}
	
	public static void removeFragmentByTag(Fragment fragment, String tag) {
	    FragmentTransaction ft = fragment.getChildFragmentManager().beginTransaction();
	    Fragment prev =  fragment.getChildFragmentManager().findFragmentByTag(tag);
	    if (prev != null) {
	        ft.remove(prev);
	        // Commits even after state is saved, accepting that the removal may be lost on
	        // restore.
	        ft.commitAllowingStateLoss();
	    }
	}
	
	public static void removeFragmentByTag(BaseActivity activity, String tag) {
	    if(activity != null) {
		    FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		    Fragment prev =  activity.getSupportFragmentManager().findFragmentByTag(tag);
		    if (prev != null) {
			    // Set before remove(), as an operation takes the animations set before it.
			    ft.setCustomAnimations(0, android.R.anim.fade_out);
		        ft.remove(prev);
		        ft.commitAllowingStateLoss();
		    }
	    }
	}
	
	public static Fragment getFragmentByTag(BaseActivity activity, String tag) {
	    return activity.getSupportFragmentManager().findFragmentByTag(tag);	    
	}

	public static Fragment getFragmentByTag(BaseFragment fragment, String tag) {
		return fragment.getChildFragmentManager().findFragmentByTag(tag);
	}

    public static void clearBackStack(BaseActivity activity) {
        if (activity.getSupportFragmentManager() != null
                && activity.getSupportFragmentManager().getBackStackEntryCount() > 0
                && activity.getSupportFragmentManager().getBackStackEntryAt(0) != null) {
            // The first entry is popped too, so the whole stack is cleared.
            activity.getSupportFragmentManager().popBackStack(
                    activity.getSupportFragmentManager().getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

	/**
	 * Exact, case-sensitive match; a null tag returns false, while a null entry in the array
	 * throws.
	 */
	public static boolean tagIn(String[] tutorialTags, String tag) {
        boolean res = false;
        for (String t : tutorialTags) {
            if (t.equals(tag)) {
                res = true;
                break;
            }
        }
        return res;
    }

}
