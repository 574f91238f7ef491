/*
 * Static checks on whether external storage is usable and whether an active network is connected,
 * plus two bluetooth request-code constants. Each check asks the platform afresh on every call and
 * holds no state.
 */
package com.ralsaro.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/**
 * 
 * Helper class, that keeps all helper methods
 *
 */
public final class FeatureUtils {

	public final static int ENABLE_BLUETOOTH_REQUEST = 43;
	public final static int BLUETOOTH_VISIBILITY_REQUEST = 44;

	public static boolean isExternalStorageAvailable() {
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;

		// Storage that cannot be removed is reported available without checking its state.
		if (Environment.isExternalStorageRemovable()) {

			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				// Only a writable mount counts: a read-only mount leads to false below.
				mExternalStorageAvailable = mExternalStorageWriteable = true;
			} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				mExternalStorageAvailable = true;
				mExternalStorageWriteable = false;
			} else {
				mExternalStorageAvailable = mExternalStorageWriteable = false;
			}

			if (mExternalStorageAvailable && mExternalStorageWriteable) {
				return true;
			} else {
				return false;
			}

		}
		return true;
	}	
	
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager mConnectivityManager = null;
		NetworkInfo mNetworkInfo = null;

		mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service or no active network both give false.
		if (mConnectivityManager != null) {
			mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();

			if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
				return true;
			}
		}
		return false;
	}

	public static boolean isSDMounted() {
		// Unlike isExternalStorageAvailable, this checks the mount state whatever the storage
		// type.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
}
