package com.ralsaro;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralsaro.components.Constants;
import com.ralsaro.data.DataSource;
import com.ralsaro.fragments.ShareDialogFragment;
import com.ralsaro.model.Project;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: share a clip from home and from the editor. */
public class ShareTest extends AppTestCase {

    private static final byte[] CLIP_BYTES = "rendered clip".getBytes();
    private File mClip;

    @Test
    public void exportFromHomeCopiesTheClipIntoMovies() throws Exception {
        MainActivity home = shareFromHome(R.id.share_export_btn);
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                mClip.getName().replace(".mp4", "_1.mp4"));
        assertMessage(home, R.string.share_video_lib_success);
        assertArrayEquals(CLIP_BYTES, readAll(copy));
    }

    @Test
    public void emailAttachesTheClip() throws Exception {
        MainActivity home = shareFromHome(R.id.share_email_btn);
        ShadowActivity.IntentForResult chooser = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(200, chooser.requestCode);
        Intent mail = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.fromFile(mClip), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void instagramGetsTheClipOrIsOfferedInTheStore() throws Exception {
        MainActivity home = shareFromHome(R.id.share_instagram_btn);
        assertEquals(Uri.parse("market://details?id=com.instagram.android"), shadowOf(home).getNextStartedActivity().getData());

        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(instagram);
        shareAgain(home, R.id.share_instagram_btn);
        ShadowActivity.IntentForResult send = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(201, send.requestCode);
        assertEquals("com.instagram.android", send.intent.getPackage());
        assertEquals(Uri.fromFile(mClip), send.intent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void facebookSignsInAndShares() throws Exception {
        MainActivity home = shareFromHome(R.id.share_facebook_btn);
        assertMessage(home, R.string.facebook_shared);
    }

    @Test
    public void facebookWithoutNetworkAsksForAConnection() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity home = shareFromHome(R.id.share_facebook_btn);
        assertMessage(home, R.string.check_internet_connection);
    }

    /** A clip saved by the app's own save path, then home's row share button and the dialog's button. */
    private MainActivity shareFromHome(int buttonId) throws Exception {
        Project project = DataSource.createOrUpdateProject(RuntimeEnvironment.getApplication(), null);
        File rendered = new File(String.format(Constants.PROJECT_DIR, project.getId()),
                String.format(Constants.CLIP_FORMAT, project.getId()));
        try (FileOutputStream out = new FileOutputStream(rendered)) {
            out.write(CLIP_BYTES);
        }
        mClip = new File(Constants.getVideosPath(), rendered.getName());
        registerVideo(mClip.getPath(), 15000, 640, 640);
        DataSource.saveRenderedProjectInfo(project);
        DataSource.copyClipToVideos(RuntimeEnvironment.getApplication(), project);
        MainActivity home = startHome(false);
        shareAgain(home, buttonId);
        return home;
    }

    private static void shareAgain(MainActivity home, int buttonId) throws InterruptedException {
        Thread.sleep(1100); // home drops a click within a second (real time) of the one before
        home.mRecycler.getChildAt(0).findViewById(R.id.share_clip_btn).performClick();
        idle();
        Dialog dialog = ((DialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag(ShareDialogFragment.TAG)).getDialog();
        dialog.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Waits for the work behind the share to end in the "share" alert with the given message. */
    private static void assertMessage(MainActivity home, int messageRes) throws InterruptedException {
        String message = null;
        for (int i = 0; i < 200 && !home.getString(messageRes).equals(message); i++) {
            Thread.sleep(i == 0 ? 0 : 50);
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof MaterialDialog && dialog.isShowing()
                    && home.getString(R.string.share).equals(((MaterialDialog) dialog).getTitleView().getText().toString()))
                message = ((MaterialDialog) dialog).getContentView().getText().toString();
        }
        assertEquals(home.getString(messageRes), message);
    }

    private static byte[] readAll(File file) throws Exception {
        return java.nio.file.Files.readAllBytes(file.toPath());
    }
}
