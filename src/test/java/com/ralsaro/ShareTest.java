/*
 * Robolectric tests that drive the share flow to its end result: a clip is put where the app keeps
 * rendered clips, home's row share button opens the share dialog, and one of the dialog's buttons
 * is clicked. Results are read from the intents home starts, from the files in the public Movies
 * folder, or from the text of the alert titled "share". shareFromHome saves a project and its
 * clip, then calls shareAgain, which clicks the row and then calls pickShare; assertMessage then
 * polls until the alert appears. mClip is shared state: shareFromHome or the editor test sets it,
 * and the assertions read it afterwards.
 */
package com.ralsaro;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralsaro.components.Constants;
import com.ralsaro.components.InternalStorage;
import com.ralsaro.components.render.ClipFrameRenderer;
import com.ralsaro.data.DataSource;
import com.ralsaro.fragments.ShareDialogFragment;
import com.ralsaro.model.Project;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Share a clip from home and from the editor. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest extends AppTestCase {

    /**
     * Written as the rendered clip's content, so an exported copy can be compared with it byte for
     * byte.
     */
    private static final byte[] CLIP_BYTES = "rendered clip".getBytes();
    /**
     * The clip's path in the app's videos folder. Inserting "_1" before ".mp4" in its name gives
     * the first export copy's name.
     */
    private File mClip;
    /**
     * Counts the fake encoder's calls that had input. It is volatile so that the test thread sees
     * the increments made in the codec callback.
     */
    private volatile int mFrames;

    @Test
    public void exportFromHomeCopiesTheClipIntoMovies() throws Exception {
        // Export goes through the saved clip in the videos folder, so the first copy in Movies
        // gets the "_1" suffix.
        MainActivity home = shareFromHome(R.id.share_export_btn);
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                mClip.getName().replace(".mp4", "_1.mp4"));
        // The copy is read only after the success alert shows, because the export work may still
        // be running until then.
        assertMessage(home, R.string.share_video_lib_success);
        assertArrayEquals(CLIP_BYTES, readAll(copy));

        // with copy _1 deleted and _2 kept, the next export makes a third copy
        assertTrue(copy.renameTo(new File(copy.getParent(), mClip.getName().replace(".mp4", "_2.mp4"))));
        // Dismissing the earlier success alert keeps assertMessage from matching it again before
        // the second export has finished.
        ShadowDialog.getLatestDialog().dismiss();
        shareAgain(home, R.id.share_export_btn);
        assertMessage(home, R.string.share_video_lib_success);
        // Movies now holds the kept "_2" file and the new copy. A count of 2 shows that the export
        // did not overwrite "_2".
        assertEquals(2, copy.getParentFile().list().length);
    }

    @Test
    public void emailAttachesTheClip() throws Exception {
        MainActivity home = shareFromHome(R.id.share_email_btn);
        // Email goes through a chooser started for result with request code 200, and the mail
        // intent is wrapped in its EXTRA_INTENT.
        ShadowActivity.IntentForResult chooser = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(200, chooser.requestCode);
        Intent mail = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The attachment is the file URI of the clip in the videos folder, not the one in the
        // project directory.
        assertEquals(Uri.fromFile(mClip), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void instagramGetsTheClipOrIsOfferedInTheStore() throws Exception {
        MainActivity home = shareFromHome(R.id.share_instagram_btn);
        // With no Instagram package installed, the button opens the store page for that package
        // instead of sharing.
        assertEquals(Uri.parse("market://details?id=com.instagram.android"), shadowOf(home).getNextStartedActivity().getData());

        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        // Installing a package under that name in the shadow package manager makes the next tap
        // take the sending path.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(instagram);
        shareAgain(home, R.id.share_instagram_btn);
        ShadowActivity.IntentForResult send = shadowOf(home).getNextStartedActivityForResult();
        // The send intent is started for result with request code 201 and is pinned to the
        // Instagram package.
        assertEquals(201, send.requestCode);
        assertEquals("com.instagram.android", send.intent.getPackage());
        assertEquals(Uri.fromFile(mClip), send.intent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void facebookSignsInAndShares() throws Exception {
        MainActivity home = shareFromHome(R.id.share_facebook_btn);
        // With the default network state, this button ends in the "shared" alert.
        assertMessage(home, R.string.facebook_shared);
    }

    @Test
    public void facebookWithoutNetworkAsksForAConnection() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as no connection, so the Facebook path shows the connection
        // alert instead.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity home = shareFromHome(R.id.share_facebook_btn);
        assertMessage(home, R.string.check_internet_connection);
    }

    @Test
    public void shareFromTheEditorRendersTheChangedProjectFirst() throws Exception {
        // the device's H.264 encoder: it counts the frames and gives out a small sample for each
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 21, 64,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        // Only calls with input bytes count as frames, so an empty end-of-stream
                        // buffer is not counted.
                        if (in.hasRemaining())
                            mFrames++;
                        // Copies only as many bytes as the output buffer has room for, so each
                        // sample is capped at the output buffer's size.
                        while (out.hasRemaining() && in.hasRemaining())
                            out.put(in.get());
                    }
                }));
        // Storage permissions let the new project read the photo from the storage root.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A 960 by 960 PNG at the storage root becomes the newest photo, which the new project
        // takes as its background.
        Bitmap photo = Bitmap.createBitmap(960, 960, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "photo.png"))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainActivity home = startHome(false);
        Thread.sleep(1100); // home ignores clicks in its first second
        home.findViewById(R.id.add_project).performClick();
        // The editor is built from the very intent home started for result, as if the system had
        // launched it.
        final EditProjectActivity editor = Robolectric.buildActivity(EditProjectActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home); // the editor covers home
        // The editor's project id names its clip file. mClip must be set here, before the
        // assertions compare it with the exported copy.
        String id = new InternalStorage(editor).getProjectId();
        mClip = new File(Constants.getVideosPath(), String.format(Constants.CLIP_FORMAT, id));
        // the new project takes the newest photo as its background: an unsaved change, and no clip yet
        waitFor(() -> ((ImageView) editor.findViewById(R.id.clip_bg)).getDrawable() != null, 30000);
        // Lets the background change settle before the menu is opened.
        idleFor(2000);
        editor.findViewById(R.id.tool_menu_btn).performClick();
        // The first entry in the menu tool's gallery is reached through the tool navigation
        // fragment's child fragments. Clicking it opens the share dialog that pickShare looks up.
        idleFor(1000);
        ((RecyclerView) editor.getSupportFragmentManager().findFragmentByTag("tool_navigation_fragment")
                .getChildFragmentManager().findFragmentByTag("menu_tool_fragment").getView()
                .findViewById(R.id.gallery_recycler)).getChildAt(0).performClick();
        idle();
        pickShare(editor, R.id.share_export_btn);

        assertMessage(editor, R.string.share_video_lib_success);
        // The encoder saw exactly one renderer's worth of frames, which shows the changed project
        // was rendered before the export.
        assertEquals(ClipFrameRenderer.COUNT_FRAMES, mFrames);
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                mClip.getName().replace(".mp4", "_1.mp4"));
        // The clip is the freshly rendered file, and the copy in Movies matches it byte for byte.
        assertTrue(mClip.length() > 0);
        assertArrayEquals(readAll(mClip), readAll(copy));
        // Sharing leaves the editor open.
        assertFalse(editor.isFinishing());
    }

    /** A clip saved by the app's own save path, then home's row share button and the dialog's button. */
    private MainActivity shareFromHome(int buttonId) throws Exception {
        // Creates a project through the data layer and writes CLIP_BYTES to the clip's path in the
        // project directory. The clip must be there before copyClipToVideos runs.
        Project project = DataSource.createOrUpdateProject(RuntimeEnvironment.getApplication(), null);
        File rendered = new File(String.format(Constants.PROJECT_DIR, project.getId()),
                String.format(Constants.CLIP_FORMAT, project.getId()));
        try (FileOutputStream out = new FileOutputStream(rendered)) {
            out.write(CLIP_BYTES);
        }
        // The clip keeps its file name in the videos folder, and later assertions read it there.
        mClip = new File(Constants.getVideosPath(), rendered.getName());
        // Registers the videos-folder path as a 15000 ms, 640 by 640 video, so media reads of the
        // copied clip find metadata.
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
        // Runs the queued work so the share dialog fragment is added before pickShare looks it up
        // by tag.
        idle();
        pickShare(home, buttonId);
    }

    private static void pickShare(ShareActivity activity, int buttonId) {
        // A missing ShareDialogFragment here fails the test with a NullPointerException.
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ShareDialogFragment.TAG)).getDialog();
        dialog.findViewById(buttonId).performClick();
        // Gives the chosen button's work a second of looper time to start before the caller checks
        // its result.
        idleFor(1000);
    }

    /** Waits for the work behind the share to end in the "share" alert with the given message. */
    private static void assertMessage(ShareActivity home, int messageRes) throws InterruptedException {
        String message = null;
        // Polls up to 3600 rounds of a 50 ms sleep and 50 ms of looper time, about six minutes at
        // most. The first round runs without sleeping, and the loop stops as soon as the expected
        // text is seen.
        for (int i = 0; i < 3600 && !home.getString(messageRes).equals(message); i++) {
            Thread.sleep(i == 0 ? 0 : 50);
            idleFor(50);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a MaterialDialog that is showing and titled with the share string counts. Other
            // dialogs and other alert titles are skipped.
            if (dialog instanceof MaterialDialog && dialog.isShowing()
                    && home.getString(R.string.share).equals(((MaterialDialog) dialog).getTitleView().getText().toString()))
                message = ((MaterialDialog) dialog).getContentView().getText().toString();
        }
        // If the alert never appears, the failure reports the last share message seen, or null.
        assertEquals(home.getString(messageRes), message);
    }

    private static byte[] readAll(File file) throws Exception {
        return java.nio.file.Files.readAllBytes(file.toPath());
    }
}
