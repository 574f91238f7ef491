/*
 * Robolectric tests of filling the editor's tiles from the photo and video galleries by double tap
 * or by drag, refusing short or unencodable media, trimming, panning and emptying a tile.
 * openEditor creates a project from home, builds the editor under a controller and opens the tile
 * tool. Each test first writes or registers its media, and registerEncoded registers the buffer
 * files the encoder will write, so later reads find metadata. The two shadows share state:
 * SurfaceEncoder remembers the codec whose input surface was last created, and SurfaceEgl queues a
 * 4-byte input into that codec on every buffer swap, with timestamps at 30 frames a second.
 * deviceCodecs runs before each test and resets the static flag.
 */
package com.ralsaro;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralsaro.components.Constants;
import com.ralsaro.components.InternalStorage;
import com.ralsaro.components.TileGeometry;
import com.ralsaro.data.DataSource;
import com.ralsaro.fragments.LoadFramePattern;
import com.ralsaro.fragments.edit.ToolPagerFragment;
import com.ralsaro.fragments.edit.TrimVideoToolFragment;
import com.ralsaro.fragments.edit.gallery.GalleryFragment;
import com.ralsaro.fragments.edit.gallery.PhotoGalleryFragment;
import com.ralsaro.fragments.edit.gallery.VideoGalleryFragment;
import com.ralsaro.views.TileTextureView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A photo or a video into a tile, and the tile edits. The device's part: the media files are
 * registered with the retriever, extractor and player, the H.264 encoder is a fake codec, and the
 * encoder's input surface hands each swapped frame on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {TileMediaTest.SurfaceEncoder.class, TileMediaTest.SurfaceEgl.class})
public class TileMediaTest extends AppTestCase {

    // Kept so that a test can pause, resume or destroy the editor it opened. openEditor sets it.
    private ActivityController<EditProjectActivity> mController;
    private EditProjectActivity mEditor;

    @Before
    public void deviceCodecs() throws Exception {
        // This flag is static and would otherwise carry over from a test that set it.
        SurfaceEncoder.sNoSurface = false;
        // The fake H.264 encoder uses up all of its input and writes a fixed five-byte sample for
        // each call.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 21, 64,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    public void process(java.nio.ByteBuffer in, java.nio.ByteBuffer out) {
                        // Moving the position to the limit marks the whole input buffer as
                        // consumed.
                        in.position(in.limit());
                        out.put(new byte[]{0, 0, 0, 1, 0x65});
                    }
                }));
        // Lists an AVC encoder that accepts surface input, so the app's encoder lookup finds a
        // codec it can feed from a surface.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 480))
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build())
                .build());
    }

    @Test
    public void aPhotoDoubleTappedInTheGalleryBecomesTheFirstTilesVideo() throws Exception {
        writePhoto();
        openEditor();
        // The first tile's (order 0) buffer directory. The photo's buffer files are made there.
        File buffer = bufferDir(0);
        // All three buffer videos the photo path writes are registered as 3000 ms, 112 by 80, so
        // reading any of them finds metadata.
        registerEncoded(new File(buffer, "emptyVideo.mp4"), 3000, 112, 80);
        registerEncoded(new File(buffer, "video-buf.mp4"), 3000, 112, 80);
        registerEncoded(new File(buffer, "video.mp4"), 3000, 112, 80);

        doubleTapFirstItem(PhotoGalleryFragment.class);
        TileTextureView tile = waitForSource(R.id.v_tile1);
        // The tile keeps the photo's buffer copy, and plays the video made from it.
        assertEquals(new File(buffer, "image-buf.jpg"), tile.getTileResources().getSourceInfo().getSource());
        assertEquals(new File(buffer, "video.mp4"), tile.getTileResources().getPreviewInfo().getSource());
        // The final video was written, and the intermediate empty video was removed afterwards.
        assertTrue(new File(buffer, "video.mp4").length() > 0);
        assertFalse(new File(buffer, "emptyVideo.mp4").exists());
    }

    @Test
    public void aPhotoDraggedOntoTheSecondTileExpandsThatTileAndFillsIt() throws Exception {
        writePhoto();
        openEditor();
        // The files are registered in the second tile's buffer directory (order 1), because the
        // drop targets that tile.
        for (String name : new String[]{"emptyVideo.mp4", "video-buf.mp4", "video.mp4"})
            registerEncoded(new File(bufferDir(1), name), 3000, 112, 80);
        GalleryFragment gallery = find(mEditor.getSupportFragmentManager(), PhotoGalleryFragment.class);
        View item = firstItem(gallery);
        // A long press lifts the photo and shows the drop targets over the tiles; moving over the
        // second one focuses it, and letting go there drops the photo on it.
        item.performLongClick();
        // Gives the drop-target popup time to appear over the tiles.
        idleFor(500);
        final Fragment targets = mEditor.getSupportFragmentManager().findFragmentByTag("frame_pattern_fragment");
        assertNotNull(targets);
        // The centre of the second tile, as the frame pattern lays it out.
        android.graphics.Rect second = LoadFramePattern.getTilesCoordinates().get(1);
        View recycler = gallery.getView().findViewById(R.id.gallery_recycler);
        long now = SystemClock.uptimeMillis();
        // The move goes to the gallery's recycler, which still holds the gesture, with a down time
        // equal to the event time.
        touch(recycler, now, MotionEvent.ACTION_MOVE, now, second.centerX(), second.centerY());
        assertTrue(targets.getView().findViewById(R.id.i_tile2).isSelected());
        touch(recycler, now, MotionEvent.ACTION_UP, now + 20, second.centerX(), second.centerY());
        idle();
        TileTextureView tile = waitForSource(R.id.v_tile2);
        assertEquals(new File(bufferDir(1), "video.mp4"), tile.getTileResources().getPreviewInfo().getSource());
        // Dropping on the second tile leaves the first one at its default resources.
        assertTrue(((TileTextureView) mEditor.findViewById(R.id.v_tile1)).getTileResources().isDefault());
    }

    @Test
    public void aLongPressLetGoWithoutADragLeavesTheNextDragOpenUntilTheScreenCloses() throws Exception {
        writePhoto();
        openEditor();
        GalleryFragment gallery = find(mEditor.getSupportFragmentManager(), PhotoGalleryFragment.class);
        View item = firstItem(gallery);
        View recycler = gallery.getView().findViewById(R.id.gallery_recycler);
        // The bottom pixel row, at x 1 or 2, keeps the touches away from the tiles.
        int bottom = mEditor.getResources().getDisplayMetrics().heightPixels - 1;
        long now = SystemClock.uptimeMillis();
        item.performLongClick();
        idleFor(300);
        // Releasing after a long press with no move closes the popup without dropping anything.
        touch(recycler, now, MotionEvent.ACTION_UP, now, 1, bottom);
        idleFor(300);
        assertNull(mEditor.getSupportFragmentManager().findFragmentByTag("frame_pattern_fragment"));
        // A second drag within the first one's second stays open past that second.
        item.performLongClick();
        idleFor(100);
        // This move reuses the first gesture's down time, and the 600 ms wait takes the total
        // since the first long press to about 1.3 s.
        touch(recycler, now, MotionEvent.ACTION_MOVE, now + 20, 2, bottom);
        idleFor(600);
        assertNotNull(mEditor.getSupportFragmentManager().findFragmentByTag("frame_pattern_fragment"));
        // Horizontal paging stays off while the drag is open.
        assertFalse(ToolPagerFragment.sEnableScroll);
        // Closing the screen mid-drag closes the popup, and the pager scrolls again.
        mController.pause().stop().destroy();
        assertTrue(ToolPagerFragment.sEnableScroll);
    }

    @Test
    public void aPhotoTheEncoderCannotTakeLeavesTheTileEmptyAndNoTemporaryFiles() throws Exception {
        writePhoto();
        // With this flag set, createInputSurface returns null, so the encoder has no surface to
        // draw into.
        SurfaceEncoder.sNoSurface = true;
        openEditor();
        doubleTapFirstItem(PhotoGalleryFragment.class);
        // The popup closes once the encoding attempt has failed.
        waitFor(() -> mEditor.getSupportFragmentManager().findFragmentByTag("frame_pattern_fragment") == null, 10000);
        assertAlert(R.string.error_cannot_run_this_video);
        assertTrue(((TileTextureView) mEditor.findViewById(R.id.v_tile1)).getTileResources().isDefault());
        // None of the temporary files the photo path makes are left in the tile's buffer.
        for (String name : new String[]{"image-buf.jpg", "emptyVideo.mp4", "video-buf.mp4"})
            assertFalse(name, new File(bufferDir(0), name).exists());
    }

    @Test
    public void aVideoShorterThanTwoSecondsIsRefused() throws Exception {
        File clip = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        // A 60 KiB file puts the video on disk. What the app reads about it comes from the
        // registration on the next line.
        new RandomAccessFile(clip, "rw").setLength(60 * 1024);
        // 1900 ms is just under the two-second minimum that the alert text names.
        registerEncoded(clip, 1900, 64, 48);
        openEditor();
        doubleTapFirstItem(VideoGalleryFragment.class);
        assertAlert(R.string.clip_2seconds);
        assertNull(mEditor.getSupportFragmentManager().findFragmentByTag("frame_pattern_fragment"));
    }

    @Test
    public void aVideoDoubleTappedInTheGalleryFillsATileAndTheTrimToolPicksItsWindow() throws Exception {
        File clip = fillFirstTileWithVideo();
        // The tile's extracted frames directory.
        File frames = new File(bufferDir(0), Constants.FRAMES);
        // 61 frames, the first one blue, come from the window starting at 0 ms.
        assertEquals(61, frames.list().length);
        assertEquals(Color.BLUE, firstFrameColor(frames));

        // A double tap on the video tile opens the trim tool with its preview.
        final TileTextureView tile = (TileTextureView) mEditor.findViewById(R.id.v_tile1);
        long now = SystemClock.uptimeMillis();
        // Two short taps at x 10, y 20, 150 ms apart, make a double tap.
        touch(tile, now, MotionEvent.ACTION_DOWN, now, 10);
        touch(tile, now, MotionEvent.ACTION_UP, now + 50, 10);
        touch(tile, now + 150, MotionEvent.ACTION_DOWN, now + 150, 10);
        touch(tile, now + 150, MotionEvent.ACTION_UP, now + 200, 10);
        idleFor(1000);
        assertNotNull(mEditor.getSupportFragmentManager().findFragmentByTag("trim_video_preview"));
        TrimVideoToolFragment trim = find(mEditor.getSupportFragmentManager(), TrimVideoToolFragment.class);
        assertNotNull(trim);
        // The tile tool button stays disabled while the trim tool is open.
        assertFalse(mEditor.findViewById(R.id.tool_tile_btn).isEnabled());

        // The strip moved by one step (a second) picks the window from 950 ms (the tool's 50 ms
        // lead); applying sends it, and the tile's buffer video and frames are made from there.
        Field step = TrimVideoToolFragment.class.getDeclaredField("mFrameStep");
        // The private step size is read by reflection, so the scroll moves the strip by exactly
        // one step.
        step.setAccessible(true);
        ((RecyclerView) trim.getView().findViewById(R.id.recycler_view)).scrollBy(step.getInt(trim), 0);
        trim.getView().findViewById(R.id.apply_btn).performClick();
        idleFor(1000);
        // The preview start changes once the new window has been applied.
        waitFor(() -> ((TileTextureView) mEditor.findViewById(R.id.v_tile1)).getTileResources().getPreviewInfo().getStart() == 950, 10000);
        assertEquals(61, frames.list().length);
        // The first frame is now one of the green frames, which are registered from 950 ms.
        assertEquals(Color.GREEN, firstFrameColor(frames));
        assertTrue(new File(bufferDir(0), "video.mp4").length() > 0);
        // The source stays the original clip; only the window and the buffer files change.
        assertEquals(clip, ((TileTextureView) mEditor.findViewById(R.id.v_tile1)).getTileResources().getSourceInfo().getSource());
        assertTrue(mEditor.findViewById(R.id.tool_tile_btn).isEnabled());
    }

    @Test
    public void aPanMovesTheStoredGeometryAndALongPressEmptiesTheTile() throws Exception {
        fillFirstTileWithVideo();
        TileTextureView tile = (TileTextureView) mEditor.findViewById(R.id.v_tile1);
        // Takes a copy of the tile's geometry before the pan.
        TileGeometry before = new TileGeometry();
        tile.bindGeometryData(before);
        long now = SystemClock.uptimeMillis();
        // A drag from x 20 to x 15 should move the focus 5 to the left.
        touch(tile, now, MotionEvent.ACTION_DOWN, now, 20);
        touch(tile, now, MotionEvent.ACTION_MOVE, now + 20, 15);
        touch(tile, now, MotionEvent.ACTION_UP, now + 40, 15);
        // Pausing the editor stores the tile geometry, which is then read back from the data
        // layer.
        mController.pause();
        String id = new InternalStorage(mEditor).getProjectId();
        assertEquals(before.getFocusX() - 5, DataSource.getTileGeometry(id, 0).getFocusX(), 0.01);
        DataSource.updateProjectMediaSourceInfo(id, tile.getTileResources()); // as a new window of the same clip does
        assertEquals(before.getFocusX() - 5, DataSource.getTileGeometry(id, 0).getFocusX(), 0.01);
        mController.resume();
        // Resuming rebuilds the editor's views, so the tile is looked up again below.
        idleFor(2000);

        tile = (TileTextureView) mEditor.findViewById(R.id.v_tile1);
        now = SystemClock.uptimeMillis();
        touch(tile, now, MotionEvent.ACTION_DOWN, now, 20);
        // A touch held down for a second without release counts as a long press, which opens the
        // confirmation dialog.
        idleFor(1000);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        // Confirming resets the tile to default and deletes its buffer video.
        assertTrue(tile.getTileResources().isDefault());
        assertFalse(new File(bufferDir(0), "video.mp4").exists());
    }

    /** A 6 s video double tapped in the video gallery, made into the first tile's buffer video. */
    private File fillFirstTileWithVideo() throws Exception {
        File clip = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        new RandomAccessFile(clip, "rw").setLength(60 * 1024);
        registerEncoded(clip, 6000, 64, 48);
        // Registers 61 frames of each colour, 1/30 s apart: blue from 0 ms and green from 950 ms.
        // For example, k = 30 gives blue at 1,000,000 µs and green at 1,950,000 µs.
        for (int k = 0; k <= 60; k++) {
            ShadowMediaMetadataRetriever.addFrame(org.robolectric.shadows.util.DataSource.toDataSource(clip.getPath()),
                    k * 1000000L / 30, solid(64, 48, Color.BLUE));
            ShadowMediaMetadataRetriever.addFrame(org.robolectric.shadows.util.DataSource.toDataSource(clip.getPath()),
                    950000 + k * 1000000L / 30, solid(64, 48, Color.GREEN));
        }
        openEditor();
        // The buffer videos are registered only now, because their directory depends on the
        // project id that openEditor creates.
        registerEncoded(new File(bufferDir(0), "video-buf.mp4"), 2000, 112, 80);
        registerEncoded(new File(bufferDir(0), "video.mp4"), 2000, 112, 80);
        doubleTapFirstItem(VideoGalleryFragment.class);
        waitForSource(R.id.v_tile1);
        return clip;
    }

    private void assertAlert(int message) {
        // The latest dialog must be a MaterialDialog that is showing, or the cast or the assertion
        // fails.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(mEditor.getString(message), dialog.getContentView().getText().toString());
    }

    private static int firstFrameColor(File frames) {
        // The first frame file in the directory is decoded, and its centre pixel is sampled.
        Bitmap frame = BitmapFactory.decodeFile(new File(frames, ".frame-00.cjpg").getPath());
        // Each channel is rounded to 0 or 255. For example, (250, 4, 6) becomes (255, 0, 0), which
        // equals Color.RED.
        int pixel = frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2);
        // JPEG keeps a solid colour within a few levels.
        return Color.rgb(Math.round(Color.red(pixel) / 255f) * 255, Math.round(Color.green(pixel) / 255f) * 255,
                Math.round(Color.blue(pixel) / 255f) * 255);
    }

    private static void touch(View view, long downTime, int action, long eventTime, float x) {
        // Taps here all happen at y 20.
        touch(view, downTime, action, eventTime, x, 20);
    }

    private void openEditor() throws Exception {
        // Camera and storage permissions let the galleries list media without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity home = startHome(false);
        Thread.sleep(1000); // home ignores clicks in its first second
        home.findViewById(R.id.add_project).performClick();
        idle();
        // The editor is built from the intent home started, so it opens on the project home just
        // created.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        // setup runs the editor through create, start and resume.
        mController = Robolectric.buildActivity(EditProjectActivity.class, intent).setup();
        mEditor = mController.get();
        idleFor(2000);
        // The tile tool holds the photo and video galleries that the tests tap.
        mEditor.findViewById(R.id.tool_tile_btn).performClick();
        idleFor(1000);
    }

    private File bufferDir(int order) {
        // The buffer directory is per project and per tile order, so the project id must exist
        // before this is called.
        return new File(String.format(Constants.TILE_BUF_DIR_FORMAT, new InternalStorage(mEditor).getProjectId(), order));
    }

    private void doubleTapFirstItem(Class<? extends GalleryFragment> type) throws Exception {
        View item = firstItem(find(mEditor.getSupportFragmentManager(), type));
        // Two clicks with no delay between them make the gallery's double tap.
        item.performClick();
        item.performClick();
        idle();
    }

    /** The tile, once it has a source. */
    private TileTextureView waitForSource(int id) throws Exception {
        TileTextureView tile = (TileTextureView) mEditor.findViewById(id);
        // Waits up to 10 s for the tile to leave its default resources.
        waitFor(() -> !tile.getTileResources().isDefault(), 10000);
        return tile;
    }

    /** The gallery's first file, once its loader has listed it. */
    private static View firstItem(GalleryFragment gallery) throws Exception {
        assertNotNull(gallery);
        final RecyclerView recycler = (RecyclerView) gallery.getView().findViewById(R.id.gallery_recycler);
        // The adapter's isDefault method is looked up by reflection on its runtime class.
        final java.lang.reflect.Method isDefault = recycler.getAdapter().getClass().getMethod("isDefault", int.class);
        // Position 1 is the first file, since position 0 is skipped. The wait lasts until that
        // entry is loaded, is not a default entry, and has a laid-out view.
        waitFor(() -> recycler.getAdapter().getItemCount() > 1 && !(Boolean) isDefault.invoke(recycler.getAdapter(), 1)
                && recycler.getLayoutManager().findViewByPosition(1) != null, 10000);
        return recycler.getLayoutManager().findViewByPosition(1);
    }

    /** The device's part for a file that the encoder writes: what its retriever and extractor read. */
    private static void registerEncoded(File file, int ms, int width, int height) {
        registerVideo(file.getPath(), ms, width, height);
        // The extractor also gets one AVC track, with 16 zero bytes of sample data, at the same
        // path.
        ShadowMediaExtractor.addTrack(org.robolectric.shadows.util.DataSource.toDataSource(file.getPath()),
                MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height), new byte[16]);
    }

    /** A photo at the storage's root, which the gallery lists whatever its size. */
    private static void writePhoto() throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "photo.jpg"))) {
            // A solid red 160 by 120 JPEG at quality 90.
            solid(160, 120, Color.RED).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** The device's encoder: gives a surface for its input, which the host's MediaCodec doesn't. */
    @Implements(MediaCodec.class)
    public static class SurfaceEncoder extends ShadowMediaCodec {
        /**
         * The codec whose input surface was created last. SurfaceEgl sends every swapped frame to
         * it, so only one surface encoding is fed at a time.
         */
        static MediaCodec sSurfaceInput;
        static boolean sNoSurface;
        @RealObject MediaCodec mCodec;

        @Implementation
        protected Surface createInputSurface() {
            // Each new input surface restarts the frame count, so timestamps start again at 0.
            sSurfaceInput = mCodec;
            SurfaceEgl.sFrames = 0;
            // When sNoSurface is set, the app gets null in place of a surface.
            return sNoSurface ? null : new Surface(new SurfaceTexture(0));
        }

        @Implementation
        protected void signalEndOfInputStream() {
            // End of input reaches the codec as an empty buffer carrying the end-of-stream flag.
            SurfaceEgl.hand(MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
    }

    /** The device's EGL: a swapped window surface hands its frame to the encoder it came from. */
    @Implements(android.opengl.EGL14.class)
    public static class SurfaceEgl extends ShadowEGL14 {
        /**
         * The count of frames handed to the current codec. It sets each frame's timestamp.
         */
        static long sFrames;

        @Implementation
        protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
            hand(0);
            return true;
        }

        /**
         * Dequeues with a zero timeout and writes into the returned index directly.
         */
        static void hand(int flags) {
            MediaCodec codec = SurfaceEncoder.sSurfaceInput;
            int index = codec.dequeueInputBuffer(0);
            codec.getInputBuffer(index).put(new byte[]{1, 2, 3, 4});
            // Frames carry 4 bytes and end of stream carries none. Frame n gets n × 1,000,000 / 30
            // µs, so frame 3 gets 100,000 µs.
            codec.queueInputBuffer(index, 0, flags == 0 ? 4 : 0, sFrames++ * 1000000L / 30, flags);
        }
    }
}
