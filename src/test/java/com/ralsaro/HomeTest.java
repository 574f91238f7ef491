/*
 * Drives the home screen under Robolectric end to end: each test starts the activity through
 * startHome, seeds clips with saveClip, and acts through the view tree, the options menu's popup
 * and the dialogs the shadows record. saveClip builds a clip as a finished render leaves it and
 * registers its video with the shadow player and frame grabber so that rows can play. Helpers find
 * the recycler and its ClipsAdapter, and reach the platform player inside a row's wrapper by
 * reflection. clickInRow and the menu helpers sleep or idle so that clicks get past the screen's
 * click guard and their posted work runs.
 */
package com.ralsaro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.billingmaster.BillingHelper;
import com.ralsaro.adapters.ClipsAdapter;
import com.ralsaro.adapters.holders.ClipViewHolder;
import com.ralsaro.components.Constants;
import com.ralsaro.data.DataSource;
import com.ralsaro.model.Project;
import com.ralsaro.utils.FileUtils;
import com.volokh.danylo.video_player_manager.ui.MediaPlayerWrapper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen: the saved clips, the menu, the feed, deleting a clip and the watermark
 * purchase.
 */
public class HomeTest extends AppTestCase {

    @Test
    public void startShowsTheCreateArtWithNoClipsAndTheSavedClipsRowOtherwise() {
        MainActivity home = startHome(false);
        assertEquals(View.VISIBLE, home.findViewById(R.id.text_first_ralsaro_title).getVisibility());
        // Robolectric's shadow drawable records the resource id it was loaded from, so the
        // background art is identified without comparing pixels.
        assertEquals(R.drawable.img_create_movie, shadowOf(((ImageView) home.findViewById(R.id.clips_bg)).getDrawable()).getCreatedFromResId());
        assertEquals(0, recycler(home).getChildCount());

        // Once a clip exists, a fresh start hides the title with INVISIBLE rather than GONE, and
        // the single row holds the saved clip's id.
        String id = saveClip(false);
        home = startHome(false);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.text_first_ralsaro_title).getVisibility());
        assertEquals(1, recycler(home).getChildCount());
        assertEquals(id, adapter(home).getClip(0).getId());
    }

    @Test
    public void menuRatesTowardsTheStoreOrMailAndOpensTutorialPrivacyAndSupport() {
        MainActivity home = startHome(false);
        // Both permissions are granted on the shadow application before the rating and link
        // actions run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");

        // Five stars opens the store's details page for the app's package, and two stars opens a
        // mail intent to the support address instead. Each getNextStartedActivity call takes its
        // intent off the queue, so each check reads the intent started by the step just before it.
        rate(home, 5);
        assertEquals("market://details?id=com.ralsaro", shadowOf(home).getNextStartedActivity().getDataString());
        rate(home, 2);
        assertEquals(Constants.SUPPORT_MAIL, shadowOf(home).getNextStartedActivity().getData().getSchemeSpecificPart());

        // The remaining items are checked only by the intent they start: the tutorial activity by
        // its class, the privacy page as a VIEW of an http link, and support as a SENDTO.
        clickMenu(home, R.id.view_tutorial);
        assertEquals(TutorialActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        clickMenu(home, R.id.privacy);
        Intent privacy = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertTrue(privacy.getDataString().startsWith("http"));
        clickMenu(home, R.id.support);
        assertEquals(Intent.ACTION_SENDTO, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void theVisibleClipPlaysAndMuteFlipsItsFlagAndSound() throws Exception {
        // The clip is saved with an audio path so its row has sound to mute; the second of idle
        // time lets the visible row's player reach STARTED.
        saveClip(true);
        MainActivity home = startHome(false);
        idleFor(1000);

        ClipViewHolder row = (ClipViewHolder) recycler(home).findViewHolderForAdapterPosition(0);
        assertEquals(MediaPlayerWrapper.State.STARTED, row.mPlayer.getCurrentState());
        // Volume is read from the shadow of the platform player inside the wrapper, because the
        // wrapper's state alone doesn't show the sound level.
        ShadowMediaPlayer player = shadowOf(player(row));
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(1f, player.getLeftVolume(), 0f);

        // Each mute tap flips the clip's muted flag and sets the player's volume to match, from 1
        // to 0 and then back to 1.
        clickInRow(row.mMute);
        assertTrue(adapter(home).getClip(0).isMuted());
        assertEquals(0f, player.getLeftVolume(), 0f);
        clickInRow(row.mMute);
        assertFalse(adapter(home).getClip(0).isMuted());
        assertEquals(1f, player.getLeftVolume(), 0f);
    }

    @Test
    public void scrollingHandsPlaybackToTheMostVisibleRow() {
        // Two clips give two rows. Scrolling by exactly one row height brings the second row to
        // the top, after which the second row plays and the first drops back to IDLE.
        saveClip(false);
        saveClip(false);
        MainActivity home = startHome(false);
        idleFor(1000);
        ClipViewHolder first = (ClipViewHolder) recycler(home).findViewHolderForAdapterPosition(0);
        assertEquals(MediaPlayerWrapper.State.STARTED, first.mPlayer.getCurrentState());

        recycler(home).scrollBy(0, first.itemView.getHeight());
        idleFor(1000);
        ClipViewHolder second = (ClipViewHolder) recycler(home).findViewHolderForAdapterPosition(1);
        assertEquals(MediaPlayerWrapper.State.STARTED, second.mPlayer.getCurrentState());
        assertEquals(MediaPlayerWrapper.State.IDLE, first.mPlayer.getCurrentState());
    }

    @Test
    public void deleteRemovesTheChosenRowItsFilesAndItsProject() throws Exception {
        // Clips are listed newest first, so the clip saved second sits at position 0 and is the
        // one deleted.
        String kept = saveClip(false);
        String deleted = saveClip(false);
        MainActivity home = startHome(false);
        assertEquals(deleted, adapter(home).getClip(0).getId());
        assertTrue(clipFile(deleted, Constants.CLIP_PREVIEW_FORMAT).exists());

        // The row's delete button opens a confirmation dialog; only its positive button deletes,
        // and idle then runs the work the button posts.
        clickInRow(recycler(home).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_clip_btn));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();

        // After deletion the adapter and the data source each hold one clip, the deleted clip's
        // video, preview and project folder are gone, and the kept clip's video is untouched.
        assertEquals(1, adapter(home).getItemCount());
        assertEquals(kept, adapter(home).getClip(0).getId());
        assertFalse(clipFile(deleted, Constants.CLIP_FORMAT).exists());
        assertFalse(clipFile(deleted, Constants.CLIP_PREVIEW_FORMAT).exists());
        assertFalse(new File(String.format(Constants.PROJECT_DIR, deleted)).exists());
        assertEquals(1, DataSource.getClips().size());
        assertTrue(clipFile(kept, Constants.CLIP_FORMAT).exists());
    }

    @Test
    public void removeWatermarkStaysUnpaidUntilATestSetsAPaidAnswer() {
        MainActivity home = startHome(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");

        // Without a preset answer the purchase shows no dialog, leaves the flag unset and keeps
        // the watermark row in the menu. The popup is dismissed so that the next openMenu works on
        // a freshly shown one.
        clickMenu(home, R.id.remove_watermark);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(home.getStorage().isWatermarkRemoved());
        assertEquals(View.VISIBLE, openMenu(home).findViewById(R.id.watermark_container).getVisibility());
        popup().dismiss();

        // succeedNextPurchaseForTest makes the next purchase succeed with the given token, so the
        // same click now shows a dialog, stores the flag and hides the watermark row.
        BillingHelper.succeedNextPurchaseForTest("token-24");
        clickMenu(home, R.id.remove_watermark);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(home.getStorage().isWatermarkRemoved());
        assertEquals(View.GONE, openMenu(home).findViewById(R.id.watermark_container).getVisibility());
    }

    /**
     * Saves a clip as the editor's render does: the project, its entry in info.json, and the
     * rendered video copied into the videos folder with its cover.
     */
    private static String saveClip(boolean hasAudio) {
        idleFor(10);
        Project project = DataSource.createOrUpdateProject(RuntimeEnvironment.getApplication(), null);
        // With hasAudio only the project's audio path is set; this method writes no audio file.
        if (hasAudio)
            project.setAudioPath(new File(project.getPath(), "audio.m4a").getPath());
        String id = project.getId();
        // The raw tile resource is copied into the project folder under the clip name, where a
        // render's output would be.
        FileUtils.copyFileFromRaw(RuntimeEnvironment.getApplication().getResources(), R.raw.tile,
                new File(project.getPath(), String.format(Constants.CLIP_FORMAT, id)));
        // The shadow player and frame grabber are given the clip's path in the videos folder
        // before copyClipToVideos puts the clip there, so they already know it when home reads it.
        String clip = clipFile(id, Constants.CLIP_FORMAT).getPath();
        registerVideo(clip, 15000, 480, 480);
        ShadowMediaMetadataRetriever.addFrame(clip, -1, Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
        DataSource.saveRenderedProjectInfo(project);
        DataSource.copyClipToVideos(RuntimeEnvironment.getApplication(), project);
        return id;
    }

    /**
     * Builds the path of a clip's file in the videos folder; format is one of the Constants name
     * patterns, filled in with the clip id.
     */
    private static File clipFile(String id, String format) {
        return new File(Constants.getVideosPath(), String.format(format, id));
    }

    private static RecyclerView recycler(MainActivity home) {
        return (RecyclerView) home.findViewById(R.id.recycler_view);
    }

    private static ClipsAdapter adapter(MainActivity home) {
        return (ClipsAdapter) recycler(home).getAdapter();
    }

    /**
     * Reads the wrapper's private mMediaPlayer field so the test can take its shadow;
     * getDeclaredField throws NoSuchFieldException if the wrapper class declares no such field.
     */
    private static android.media.MediaPlayer player(ClipViewHolder row) throws Exception {
        Field field = row.mPlayer.getClass().getDeclaredField("mMediaPlayer");
        field.setAccessible(true);
        return (android.media.MediaPlayer) field.get(row.mPlayer);
    }

    /** The home screen drops a click that comes within a second (of the wall clock) of the last. */
    private static void clickInRow(View view) throws InterruptedException {
        // Sleeping in real time, rather than idling the scheduler, is what gets past the guard;
        // idle afterwards runs the work that the click posts.
        Thread.sleep(1000);
        view.performClick();
        idle();
    }

    private static PopupWindow popup() {
        // The shadow application keeps the most recently shown popup, which is the menu that
        // openMenu opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static View openMenu(MainActivity home) {
        // The options item shows the menu as a popup window; the checks confirm both that the item
        // was handled and that the popup is showing.
        assertTrue(shadowOf(home).clickMenuItem(R.id.op_settings));
        idle();
        assertTrue(popup().isShowing());
        return popup().getContentView();
    }

    private static void clickMenu(MainActivity home, int item) {
        // Every call reopens the menu, so each item is clicked inside a freshly shown popup.
        openMenu(home).findViewById(item).performClick();
        idle();
    }

    /** Rates through the rating dialog's bar as a user's touch does, then presses its button. */
    private static void rate(MainActivity home, int stars) {
        clickMenu(home, R.id.rate_app);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RatingBar bar = (RatingBar) dialog.getCustomView().findViewById(R.id.bar);
        // Setting the rating in code would report fromUser as false, so the listener is called
        // directly with true and the star count.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, stars, true);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }
}
