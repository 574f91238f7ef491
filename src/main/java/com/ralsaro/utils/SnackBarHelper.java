/*
 * Shows a long Snackbar with one action button on the given view, with the message given as text
 * or as a string resource id; a null view shows nothing.
 */
package com.ralsaro.utils;

import android.support.design.widget.Snackbar;
import android.view.View;

public final class SnackBarHelper {
	private static final int DURATION = Snackbar.LENGTH_LONG;

	public static void show(View view, String content, int ok,
			View.OnClickListener clickListener) {
		if (view != null) {
			Snackbar.make(view, content, DURATION).setAction(ok, clickListener)
					.show();
		}
	}

	public static void show(View view, int content, int ok,
			View.OnClickListener clickListener) {
		if (view != null) {
			Snackbar.make(view, content, DURATION).setAction(ok, clickListener)
					.show();
		}
	}
}
