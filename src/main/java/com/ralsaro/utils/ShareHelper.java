/*
 * Hands a finished video file to other apps or places: Instagram through a targeted send intent,
 * mail apps through a chooser, Facebook through the SimpleFacebook library after a login when
 * needed, or a numbered copy in the public Movies directory. Each method takes the ShareActivity
 * and reports back through it, by its result callback, a toast or showShareMessage.
 */
package com.ralsaro.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.androidquery.util.AQUtility;
import com.ralsaro.R;
import com.ralsaro.ShareActivity;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Video;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public final class ShareHelper {

	private static final String INSTAGRAM_PACKAGE = "com.instagram.android";

	public static void toInstagram(ShareActivity shareActivity,
			String videoPath) {

		// If Instagram is not installed its store page is opened instead: first the market scheme,
		// then the web address when no store app handles it, and a toast only when neither can be
		// shown.
		if (checkPackageExists(shareActivity.getApplicationContext(),
				INSTAGRAM_PACKAGE)) {

			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			File video = new File(videoPath);
			Uri uri = Uri.fromFile(video);
			shareIntent.setType("video/*");
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

			// Target the Instagram application package
			shareIntent.setPackage(INSTAGRAM_PACKAGE);
			// Request code 201 lets the activity's result callback tell this share apart from the
			// mail chooser, which uses 200.
			shareActivity.startActivityForResult(shareIntent, 201);
		} else {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(String.format("market://details?id=%s",
								INSTAGRAM_PACKAGE)));
				shareActivity.startActivity(intent);
			} catch (android.content.ActivityNotFoundException e1) {
				try {
					shareActivity.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse(String.format(
									"http://play.google.com/store/apps/details?id=%s",
									INSTAGRAM_PACKAGE))));
				} catch (ActivityNotFoundException e) {
					e1.printStackTrace();
					Toast.makeText(shareActivity, R.string.error_no_browser,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	public static void toEmail(final ShareActivity shareActivity,
			String videoPath) {

		// ACTION_SENDTO with mailto: data limits the chooser to apps that handle mail addresses.
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setType("text/html");
		intent.setData(Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT,
				shareActivity.getString(R.string.share_subject));
		String message = shareActivity.getString(R.string.share_message);
		intent.putExtra(Intent.EXTRA_TEXT, message);
		File video = new File(videoPath);
		Uri uri = Uri.fromFile(video);
		intent.putExtra(Intent.EXTRA_STREAM, uri);

		Intent chooser = Intent.createChooser(intent,
				shareActivity.getString(R.string.send_message_email));

		shareActivity.startActivityForResult(chooser, 200);
	}

	public static void toFacebook(final ShareActivity activity,
			final String videoPath) {

		// Both listeners are built first because the login path publishes only once onLogin fires.
		final OnPublishListener publishListener = new OnPublishListener() {
			@Override
			public void onComplete(String response) {
				Toast.makeText(activity.getApplicationContext(),
						R.string.facebook_shared, Toast.LENGTH_LONG).show();
				activity.showShareMessage(activity
						.getString(R.string.facebook_shared));
			}
		};

		final OnLoginListener loginListener = new OnLoginListener() {
			@Override
			public void onLogin(String accessToken,
					List<Permission> acceptedPermissions,
					List<Permission> declinedPermissions) {
				// Publishes whichever permissions were accepted or declined.
				shareFacebook(activity, videoPath, publishListener);
			}

			// A cancelled login ends quietly, with no message.
			@Override
			public void onCancel() {
			}

			@Override
			public void onFail(String reason) {
				activity.showShareMessage(activity
						.getString(R.string.failed_to_login_facebook)
						+ ": "
						+ reason);
			}

			@Override
			public void onException(Throwable throwable) {
				activity.showShareMessage(activity
						.getString(R.string.unknow_error_login_facebook));
			}
		};

		// With no network nothing is attempted; with one, an existing session publishes directly
		// and otherwise login runs first.
		if (FeatureUtils.isNetworkAvailable(activity
				.getApplicationContext())) {
			if (SimpleFacebook.getInstance(activity).isLogin()) {
				shareFacebook(activity, videoPath, publishListener);
			} else {
				SimpleFacebook.getInstance(activity).login(loginListener);
			}
		} else {
			activity.showShareMessage(activity
					.getString(R.string.check_internet_connection));
		}
	}

	private static void shareFacebook(ShareActivity activity,
			String videoPath, OnPublishListener listener) {
		// Builds video
		Video video = new Video.Builder()
				.setVideo(new File(videoPath))
				.setDescription(
						activity.getString(R.string.facebook_share_description))
				.setName(activity.getString(R.string.facebook_share_name))
				.build();

		// Publish the video
		SimpleFacebook.getInstance(activity).publish(video, listener);
	}

	/**
	 * Asks the package manager for the app's info with no flags; NameNotFoundException is the only
	 * sign the package is absent.
	 */
	public static boolean checkPackageExists(Context context,
			String packageName) {
		try {
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void toVideoDir(ShareActivity activity, String clipPath) {
		final File inFile = new File(clipPath);

		final File moveDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);

		// mkdir creates only this last directory, not any missing parents.
		if (!moveDir.exists()) {
			moveDir.mkdir();
		}

		// The free name is chosen here on the calling thread, before the background copy, from the
		// files already in Movies.
		final File outFile = new File(moveDir, generateFileName(moveDir,
				inFile));

		// onPreExecute and onPostExecute run on the main thread, showing and dismissing the
		// progress dialog around the copy in doInBackground; an IOException there becomes false
		// and selects the error message.
		new AsyncTask<Void, Void, Boolean>() {

			MaterialDialog materialDialog;

			@Override
			protected void onPreExecute() {
				materialDialog = DialogHelper.buildProgressDialog(activity,
						R.string.share, R.string.please_wait, true);
				materialDialog.show();
			}

			@Override
			protected Boolean doInBackground(Void[] params) {
				try {
					AQUtility.copy(new FileInputStream(inFile),
							new FileOutputStream(outFile));
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}

				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				materialDialog.dismiss();
				materialDialog = null;

				int messageRes = result ? R.string.share_video_lib_success
						: R.string.error_copy_file_to_movies;

				activity.showShareMessage(activity.getString(messageRes));

				if (result) {
					// Only a successful copy goes to the media scanner, so galleries list the new
					// file; the completion listener does nothing.
					MediaScannerConnection.scanFile(activity,
							new String[] { outFile.getPath() }, null,
							new MediaScannerConnection.OnScanCompletedListener() {
								public void onScanCompleted(String path, Uri uri) {

								}
							});
				}
			}
		}.execute();
	}

	/**
	 * Expects the clip name to contain a dot: the part before the first dot is the base, the part
	 * after it the extension. The count of files containing the base is only a starting number,
	 * and the loop moves past any name already taken, e.g. ralsaro_42.mp4 with two matches tries
	 * ralsaro_42_3.mp4, then ralsaro_42_4.mp4 if that exists.
	 */
	@NonNull
	private static String generateFileName(File parent, File inFile) {
		String[] fileNameParts = inFile.getName().split("\\.");
		File[] files = parent.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				// A substring match, so a base of ralsaro_4 also counts files named ralsaro_42.
				return pathname.getName().contains(fileNameParts[0]);
			}
		});

		String fileName;
		int number = files == null ? 1 : files.length + 1;
		// A count can repeat a number still in use once an earlier copy was deleted.
		do {
			fileName = String.format("%s_%s.%s", fileNameParts[0], number++, fileNameParts[1]);
		} while (new File(parent, fileName).exists());
		return fileName;
	}
}
