package com.ralsaro;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;

import com.ralsaro.components.Constants;
import com.ralsaro.components.InternalStorage;
import com.ralsaro.fragments.edit.BackgroundChooseToolFragment;
import com.ralsaro.fragments.edit.gallery.PhotoGalleryFragment;
import com.ralsaro.fragments.edit.gallery.VideoGalleryFragment;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What every app test shares: the app's start from its launcher intent, the device's part for
 * media files, and the clean-up of the state that outlives a test in one JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /** Starts the app as its launcher does, past the first-launch tutorial unless asked for. */
    protected static MainActivity startHome(boolean firstLaunch) {
        // A device's storage is mounted; the host reports it removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A device's player opens a file descriptor as the file it names (AudioPlaybackManager).
        DataSource.setFileDescriptorTransform((fd, offset) -> fileOf(fd));
        // Answers the media store's calls on the host.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // Marks the tutorial as seen, so home opens directly.
        if (!firstLaunch)
            new InternalStorage(RuntimeEnvironment.getApplication()).commitFirstLaunch();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs what start-up posted to the main looper before the test goes on.
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long ms) {
        // Advances the paused main looper's clock by ms and runs what falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the worker threads and the main looper run until the condition holds, or fails after timeoutMs. */
    protected static void waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        // The condition is checked before any wait, so a condition that already holds costs
        // nothing.
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The wall-clock sleep gives worker threads time; each round then moves the main
            // looper's clock 100 ms, five times the real pause.
            Thread.sleep(20);
            idleFor(100);
        }
    }

    /** A finger's touch event at (x, y), dispatched to the view. */
    protected static void touch(View view, long downTime, int action, long eventTime, float x, float y) {
        // A single pointer with no meta keys.
        MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Recycled after dispatch, so the view must not keep the event.
        event.recycle();
    }

    /** The first fragment of the given type under a fragment manager, its children included. */
    protected static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        // The list may be null when the manager holds no fragments, and may hold null entries for
        // removed ones; both are skipped.
        if (manager.getFragments() != null)
            for (Fragment fragment : manager.getFragments()) {
                if (type.isInstance(fragment))
                    return type.cast(fragment);
                // Depth first: a fragment's children are searched before its later siblings.
                T child = fragment == null ? null : find(fragment.getChildFragmentManager(), type);
                if (child != null)
                    return child;
            }
        return null;
    }

    /** The device's part: a media file that the player and the retriever can open. */
    protected static void registerVideo(String path, int durationMs, int width, int height) {
        // The shadows key on this path, so the app must open the file under the same path string.
        DataSource source = DataSource.toDataSource(path);
        // The player reports the duration and prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4");
    }

    /** The device's media store: a camera intent's output file is scanned into it (target SDK 23). */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // arg is taken as a file path and handed back as its file Uri.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every other operation has no data: query and getType return null, insert returns
            // null, and delete and update change 0 rows.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Resolves the descriptor through /proc, so it only finds a name on Linux; otherwise the
     * descriptor's own toString is returned.
     */
    private static String fileOf(FileDescriptor fd) {
        try {
            // FileDescriptor's private int field "fd" holds the descriptor number.
            Field number = FileDescriptor.class.getDeclaredField("fd");
            number.setAccessible(true);
            return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + number.getInt(fd))).toString();
        } catch (Exception e) {
            return fd.toString();
        }
    }

    @After
    public void releaseApp() throws Exception {
        // RalsaroApplication.onCreate sets Picasso's singleton, which outlives the test in this JVM.
        clear(Picasso.class, "singleton");
        // LocalBroadcastManager's one instance would hand this test's broadcasts to the next one.
        clear(LocalBroadcastManager.class, "mInstance");
        // So do the galleries' file lists.
        clear(BackgroundChooseToolFragment.class, "mImages");
        clear(PhotoGalleryFragment.class, "mImages");
        clear(VideoGalleryFragment.class, "mVideos");
        // Constants' static folders were fixed by the first test of this JVM; empty them.
        delete(new File(Constants.PROJECTS_DIR));
        delete(new File(Constants.PATTERNS_DIR));
        delete(new File(Constants.TRIM_VIDEO_FRAMES_DIR));
    }

    /**
     * The field must be static, since it is set with a null target; a renamed field throws
     * NoSuchFieldException and fails the test.
     */
    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    private static void delete(File file) {
        // null for a missing folder or a plain file, so either is simply deleted.
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        // Children go first, since a folder is only deleted once it is empty; the folder itself
        // goes too, and a failed delete is ignored.
        file.delete();
    }
}
