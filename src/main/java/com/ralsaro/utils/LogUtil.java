package com.ralsaro.utils;

import android.util.Log;

/**
 * This will prefix logs with the prefix string defined in this file
 * 
 */
public final class LogUtil {

	private static final boolean ENABLED = false;

	private static final String TAG = "Ralsaro";

	/**
	 * Debug Logs, currently disabled
	 */
	public static void d(final Class clss, final String s) {
	}

	/**
	 * INFO Logs
	 */
	public static void i(final Class clss, final String s) {
        // The class name is appended straight after the prefix with no separator, e.g.
        // "Ralsarocom.ralsaro.X".
        final String compTag = String.format("%s%s", TAG, clss.getName());
        if (s == null) {
            Log.i(compTag, "Empty message");
        } else {
            Log.i(compTag, "" + s);
        }
    }

}
