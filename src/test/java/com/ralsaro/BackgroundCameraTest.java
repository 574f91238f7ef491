/*
 * Drives the editor through Robolectric to check the background tool and the camera. The photo
 * loader lists photos written to the simulated external storage, newest first. The newest becomes
 * the background when the project has none, and a tapped or freshly captured photo replaces it.
 * Each test opens the editor from home through openEditor or openBackgroundTool, which fill the
 * two fields that the helpers then share. answerCamera stands in for the camera app, so it must
 * come after a click has made the editor start a capture intent.
 */
package com.ralsaro;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralsaro.adapters.PhotoListAdapter;
import com.ralsaro.adapters.VideoListAdapter;
import com.ralsaro.components.Constants;
import com.ralsaro.fragments.edit.BackgroundChooseToolFragment;
import com.ralsaro.fragments.edit.gallery.PhotoGalleryFragment;
import com.ralsaro.fragments.edit.gallery.VideoGalleryFragment;
import com.ralsaro.utils.async.ImagesLoader;
import com.ralsaro.views.ScalableBackgroundImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The background photo and the camera with the galleries; an editor whose background has no
 * image size yet.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundCameraTest extends AppTestCase {

    /**
     * Kept so answerCamera can pause, stop, restart and resume the editor around a capture; set
     * afresh by each openEditor call.
     */
    private ActivityController<EditProjectActivity> mController;
    private EditProjectActivity mEditor;

    @Test
    public void theBackgroundToolListsThePhotosAndAPickedOneBecomesTheBackground() throws Exception {
        // Both photos are 200 px high, so their widths of 200 and 240 let waitForBackground tell
        // them apart, while their dates of 1000 and 2000 fix the list order.
        File older = writePhoto(new File(Environment.getExternalStorageDirectory(), "Pictures/beach.jpg"), 200, 1000);
        File newer = writePhoto(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_1.jpg"), 240, 2000);
        RecyclerView grid = openBackgroundTool(true);
        PhotoListAdapter adapter = (PhotoListAdapter) grid.getAdapter();
        // Position 0 is the camera cell, so photos start at 1, newest first: the 2000-dated one,
        // then the 1000-dated one, then a default cell at 3 after the two photos.
        assertEquals(newer, adapter.getImages().get(1).getFile());
        assertEquals(older, adapter.getImages().get(2).getFile());
        assertTrue(adapter.isDefault(3));
        // with no background yet, the newest photo becomes it; a finger drags it left, with a
        // later view of the kind made meanwhile
        waitForBackground(newer, 240);
        idleFor(1000); // the simulated touches of updateBackground
        // Made and dropped at once, so the drag below runs after a second view of the same class
        // has been constructed.
        new ScalableBackgroundImageView(mEditor);
        long now = SystemClock.uptimeMillis();
        // A down at x 200 and a move to x 100 within 20 ms drag the background 100 px left before
        // the other photo is picked.
        touch(mEditor.mBackground, now, MotionEvent.ACTION_DOWN, now, 200, 100);
        touch(mEditor.mBackground, now, MotionEvent.ACTION_MOVE, now + 20, 100, 100);
        touch(mEditor.mBackground, now, MotionEvent.ACTION_UP, now + 40, 100, 100);

        Thread.sleep(1000); // the tool drops a photo tap in its first second (of the wall clock)
        // Position 2 holds the older photo; clicking its cell is what replaces the background.
        grid.getLayoutManager().findViewByPosition(2).performClick();
        waitForBackground(older, 200);
        assertTrue(adapter.getImages().get(2).isSelected());
        // the picked photo starts anew, covering the square from its left edge
        idleFor(1000);
        // An MTRANS_X of 0 shows the new photo's matrix did not keep the 100 px leftward offset of
        // the earlier drag.
        float[] values = new float[9];
        mEditor.mBackground.getCurrentMatrix().getValues(values);
        assertEquals(0, values[Matrix.MTRANS_X], 0);
    }

    @Test
    public void thePhotoLoaderScansThePhotoFoldersAndTheRootOnly() throws Exception {
        // Mounted storage is set before the files; the REMOVED case below then checks that without
        // it the list is empty.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File sdcard = Environment.getExternalStorageDirectory();
        File camera = writePhoto(new File(sdcard, "DCIM/Camera/IMG_1.jpg"), 200, 1000);
        // This root file is only 1 px wide, yet the expected list holds it, while the equally
        // small one under Pictures is left out.
        File root = writePhoto(new File(sdcard, "small.png"), 1, 3000);
        File taken = writePhoto(new File(Constants.getPhotosPath(), "CP_1.jpg"), 200, 2000);
        // below the 50 KB floor, named as a thumbnail or as the app's own output, or elsewhere
        writePhoto(new File(sdcard, "Pictures/small.jpg"), 1, 1000);
        writePhoto(new File(sdcard, "DCIM/.thumbnails/thumb_1.jpg"), 200, 1000);
        writePhoto(new File(sdcard, "Pictures/ralsaro_1.jpg"), 200, 1000);
        writePhoto(new File(sdcard, "Download/IMG_2.jpg"), 200, 1000);
        // The expected order follows the dates, newest first: root at 3000, the app's own photo at
        // 2000, the camera one at 1000; the Download file and the thumbnail and ralsaro-named ones
        // are absent.
        assertEquals(Arrays.asList(root, taken, camera), new ImagesLoader(RuntimeEnvironment.getApplication()).loadInBackground());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertTrue(new ImagesLoader(RuntimeEnvironment.getApplication()).loadInBackground().isEmpty());
    }

    @Test
    public void aPhotoTakenFromTheBackgroundToolBecomesTheBackground() throws Exception {
        // Only one photo exists, so it both becomes the background and stands first after the
        // camera cell.
        File first = writePhoto(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_1.jpg"), 200, 1000);
        RecyclerView grid = openBackgroundTool(true);
        // with no background yet, the newest photo becomes it
        waitForBackground(first, 200);
        // Position 0 is the camera cell; its click starts the capture intent that answerCamera
        // then answers with a 240 px wide photo.
        grid.getLayoutManager().findViewByPosition(0).performClick();
        File photo = answerCamera(MediaStore.ACTION_IMAGE_CAPTURE, 240);
        waitForBackground(photo, 240);
        // The captured photo, being the newest file, is listed at position 1 right after the
        // camera cell.
        assertEquals(photo, ((PhotoListAdapter) grid.getAdapter()).getImages().get(1).getFile());
    }

    @Test
    public void withoutTheCameraPermissionTheCellAsksForItAndTheCameraStartsOnceGranted() throws Exception {
        // Only the storage permissions are granted here, not CAMERA.
        RecyclerView grid = openBackgroundTool(false);
        grid.getLayoutManager().findViewByPosition(0).performClick();
        // Runs pending main-looper work so the started intent can be read.
        idle();
        // the system's permission dialog, not the camera, is what starts
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(mEditor).getNextStartedActivityForResult().intent.getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(mEditor).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));

        // The permission is granted on the shadow application and then reported to the editor, as
        // when the user accepts the system dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        mEditor.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Passing shows that the granted result alone led the editor to start the image capture.
        answerCamera(MediaStore.ACTION_IMAGE_CAPTURE, 200);
    }

    @Test
    public void theCameraCellsTakeAPhotoAndAVideoThatTheGalleriesThenShow() throws Exception {
        openEditor(true);
        // The tile tool shows the photo and video galleries in a pager, photos first.
        mEditor.findViewById(R.id.tool_tile_btn).performClick();
        idleFor(1000);
        PhotoGalleryFragment photos = find(mEditor.getSupportFragmentManager(), PhotoGalleryFragment.class);
        recycler(photos).getLayoutManager().findViewByPosition(0).performClick();
        File photo = answerCamera(MediaStore.ACTION_IMAGE_CAPTURE, 200);
        final PhotoListAdapter photoAdapter = (PhotoListAdapter) recycler(photos).getAdapter();
        // Position 1 stops being a default cell once the captured photo has been loaded.
        waitFor(() -> !photoAdapter.isDefault(1), 20000);
        assertEquals(photo, photoAdapter.getImages().get(1).getFile());

        ((ViewPager) mEditor.findViewById(R.id.gallery_pager)).setCurrentItem(1);
        idleFor(1000);
        final RecyclerView videos = recycler(find(mEditor.getSupportFragmentManager(), VideoGalleryFragment.class));
        videos.getLayoutManager().findViewByPosition(0).performClick();
        // The first time, a tutorial tells of the 2 s minimum; its button goes on to the camera.
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // A width of 0 makes answerCamera write a 300 KB file and register it as a 3000 ms video.
        answerCamera(MediaStore.ACTION_VIDEO_CAPTURE, 0);
        waitFor(() -> !((VideoListAdapter) videos.getAdapter()).isDefault(1), 20000);
        View cell = videos.getLayoutManager().findViewByPosition(1);
        // 3000 ms shows as 0:03 in the cell's duration label.
        assertEquals("0:03", ((TextView) cell.findViewById(R.id.gallery_duration)).getText().toString());
    }

    @Test
    public void withNoBackgroundImageADragOnATileReturnsAndTheEditorGoesOn() throws Exception {
        openBackgroundTool(true); // no photos on the device: no background
        View tile = mEditor.findViewById(R.id.v_tile1);
        long now = SystemClock.uptimeMillis();
        // A down, a move and an up from (20,20) to (40,30) drag the tile while there is no
        // background image.
        touch(tile, now, MotionEvent.ACTION_DOWN, now, 20, 20);
        touch(tile, now, MotionEvent.ACTION_MOVE, now + 20, 40, 30);
        touch(tile, now, MotionEvent.ACTION_UP, now + 40, 40, 30);
        assertEditorGoesOn();
    }

    @Test
    public void anUndecodableNewestPhotoShowsTheAlertAndTheEditorGoesOn() throws Exception {
        File broken = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_1.jpg");
        broken.getParentFile().mkdirs();
        // 60 KB of seeded random bytes clears the 50 KB floor, so the file is listed and picked as
        // newest, but cannot be decoded as an image.
        byte[] noise = new byte[60 * 1024];
        new Random(1).nextBytes(noise);
        Files.write(broken.toPath(), noise);
        openBackgroundTool(true);
        // the alert, beside the background tool's own tutorial dialog
        final String alert = mEditor.getString(R.string.error_cannot_apply_bg);
        // The alert is matched by its text among all shown dialogs, since the tutorial dialog may
        // be the latest one.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof MaterialDialog
                && alert.equals(((MaterialDialog) dialog).getContentView().getText().toString())), 20000);
        idleFor(1000); // the simulated touches of updateBackground
        assertEditorGoesOn();
    }

    /**
     * Passes when the tile tool can still open its photo gallery after the earlier failure.
     */
    private void assertEditorGoesOn() {
        mEditor.findViewById(R.id.tool_tile_btn).performClick();
        idleFor(1000);
        assertNotNull(find(mEditor.getSupportFragmentManager(), PhotoGalleryFragment.class));
    }

    /**
     * The camera app's part: takes the capture intent that the editor started, writes the photo
     * (of the given width) or a 3 s video to its output file and answers OK, the editor being
     * stopped meanwhile as it is behind the camera.
     */
    private File answerCamera(String action, int photoWidth) throws Exception {
        // Runs pending main-looper work so the capture intent has been started before it is read.
        idle();
        Intent capture = shadowOf(mEditor).getNextStartedActivityForResult().intent;
        assertEquals(action, capture.getAction());
        // The editor names the output file through EXTRA_OUTPUT, and it must lie directly in the
        // app's photos folder.
        File output = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(new File(Constants.getPhotosPath()), output.getParentFile());
        mController.pause().stop();
        if (photoWidth > 0) {
            // The current time dates the photo, so it is newer than those written with small
            // dates.
            writePhoto(output, photoWidth, System.currentTimeMillis());
        } else {
            try (RandomAccessFile video = new RandomAccessFile(output, "rw")) {
                // Only the file's size is written; the duration and frame size come from
                // registerVideo.
                video.setLength(300 * 1024);
            }
            registerVideo(output.getPath(), 3000, 320, 240);
        }
        mController.restart();
        // The result is delivered between restart and resume, as on returning from the camera app.
        shadowOf(mEditor).receiveResult(capture, Activity.RESULT_OK, new Intent());
        mController.resume();
        return output;
    }

    private void waitForBackground(final File photo, final int width) throws Exception {
        final ImageView background = (ImageView) mEditor.findViewById(R.id.clip_bg);
        // All three must hold at once: the project's path, a drawable at all, and its width, which
        // separates photos of the same 200 px height.
        waitFor(() -> photo.getPath().equals(mEditor.mProject.getBackgroundPath()) && background.getDrawable() != null
                        && background.getDrawable().getIntrinsicWidth() == width, 20000);
    }

    /** Opens the editor, whose first tool is the background, and waits for its photos. */
    private RecyclerView openBackgroundTool(boolean cameraGranted) throws Exception {
        openEditor(cameraGranted);
        final RecyclerView grid = recycler(find(mEditor.getSupportFragmentManager(), BackgroundChooseToolFragment.class));
        // The grid fills asynchronously, so this waits for its first cell.
        waitFor(() -> grid.getAdapter().getItemCount() > 0, 20000);
        return grid;
    }

    private void openEditor(boolean cameraGranted) throws Exception {
        // Storage permissions are always granted so the loader can read the photos; only the
        // camera one depends on the argument.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (cameraGranted)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity home = startHome(false);
        Thread.sleep(1000); // home drops a click in its first second (of the wall clock)
        home.findViewById(R.id.add_project).performClick();
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        // setup runs the editor's creation through to resume with the intent that home's add
        // button started.
        mController = Robolectric.buildActivity(EditProjectActivity.class, intent).setup();
        mEditor = mController.get();
        // no enter transition ends on the host: the editor's fallback shows the tool bar after 1.5 s
        idleFor(1600);
    }

    private static RecyclerView recycler(Fragment fragment) {
        // The gallery fragments share this list id.
        return (RecyclerView) fragment.getView().findViewById(R.id.gallery_recycler);
    }

    /** A photo of noise, so that it passes the loaders' 50 KB floor, dated as given. */
    private static File writePhoto(File file, int width, long modified) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, 200, Bitmap.Config.ARGB_8888);
        // Seeding with the date makes each photo's pixels repeatable yet different from those of
        // other dates.
        Random random = new Random(modified);
        // Each pixel is opaque, with a random RGB value from 0 to 0xfffffe.
        for (int y = 0; y < 200; y++)
            for (int x = 0; x < width; x++)
                bitmap.setPixel(x, y, 0xff000000 | random.nextInt(0xffffff));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Noise at quality 100 barely compresses, so a 200x200 photo stays above the floor.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // Set after the write, since writing the file updates its modification time.
        file.setLastModified(modified);
        return file;
    }
}
