/*
 * Drives full saves of a new editor project under Robolectric with native graphics. A shadow
 * encoder and a shadow muxer write real MP4 files through mp4parser, which MovieCreator reads
 * back. Each test opens home, starts the editor from its add button with a black photo as
 * background, and registers the clip path the render will write with the player and frame grabber.
 * The encoder callback counts full frames and records the largest share of bright pixels in any
 * frame; the tests use these as the render's progress and as proof of the watermark. save and
 * dontSave answer the dialog that the back button shows.
 */
package com.ralsaro;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.billingmaster.BillingHelper;
import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.sampleentry.AudioSampleEntry;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.ralsaro.components.Constants;
import com.ralsaro.adapters.PatternListAdapter;
import com.ralsaro.components.InternalStorage;
import com.ralsaro.components.RenderProgressHolder;
import com.ralsaro.data.DataSource;
import com.ralsaro.fragments.LoadFramePattern;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Save (render, audio, cover, home), don't save, and the watermark in the render. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SaveRenderTest.ShadowMp4Muxer.class)
public class SaveRenderTest extends AppTestCase {

    /**
     * Set by openNewProjectWithBackground and read by the tests: the home activity, the editor it
     * started and the editor's project id.
     */
    private MainActivity mHome;
    private EditProjectActivity mEditor;
    private String mId;
    /**
     * Frames seen by the encoder and the highest bright share of any one frame; both are volatile
     * so the waitFor conditions see the values written by the codec callback.
     */
    private volatile int mFrames;
    private volatile float mMostWatermark;

    @Before
    public void setUpDevice() throws Exception {
        // Storage permissions are granted before the editor reads photos and before the render
        // writes files.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The device's H.264 encoder: it notes the most of a frame that is lighter than the black
        // background (the watermark's grey; the grid's thin lines are under 1 %), and gives out a
        // small sample for the muxer.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 21, 64,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        // Only inputs holding at least a 960 by 960 plane count as frames; smaller
                        // buffers are copied without being counted.
                        if (in.remaining() >= 960 * 960) {
                            int bright = 0, all = 0;
                            // Every 97th byte of the first 921600 is tested, 9502 bytes in all; a
                            // byte above 48 counts as bright, and the frame's share is bright
                            // divided by the bytes tested.
                            for (int i = in.position(); i < in.position() + 960 * 960; i += 97, all++)
                                if ((in.get(i) & 0xFF) > 48)
                                    bright++;
                            mMostWatermark = Math.max(mMostWatermark, (float) bright / all);
                            mFrames++;
                        }
                        // The output gets as many input bytes as fit, and these are the sample the
                        // muxer writes.
                        while (out.hasRemaining() && in.hasRemaining())
                            out.put(in.get());
                    }
                }));
    }

    @Test
    public void saveRendersTheClipWithItsAudioAndHomeShowsItOnTop() throws Exception {
        // The song is 20000 ms long, so the 2000 to 17000 window lies inside it.
        File song = writeSong(new File(Environment.getExternalStorageDirectory(), "song.m4a"), 20000);
        openNewProjectWithBackground();
        // The audio window, as the audio editor keeps it.
        InternalStorage storage = new InternalStorage(mEditor);
        storage.setCurrentEditAudio(song.getPath());
        storage.setCurrentEditAudioCropStart(2000);
        storage.setCurrentEditAudioCropEnd(17000);

        // Save is answered with the positive button, and awaitFinish waits, up to the 300000
        // limit, for the editor to finish.
        save();
        awaitFinish();

        // 450 frames for the 15000 ms clip registered in openNewProjectWithBackground is 30 a
        // second; the video track holds the same count.
        assertEquals(450, mFrames);
        // More than 5 % bright pixels in some frame shows that the watermark was drawn.
        assertTrue("watermark in the frames: " + mMostWatermark, mMostWatermark > 0.05f);
        File clip = new File(Constants.getVideosPath(), "ralsaro_" + mId + ".mp4");
        Movie movie = MovieCreator.build(clip.getPath());
        // The handlers read back from the file show two tracks, video first and sound second.
        assertEquals(2, movie.getTracks().size());
        assertEquals("vide", movie.getTracks().get(0).getHandler());
        assertEquals(450, movie.getTracks().get(0).getSamples().size());
        assertEquals("soun", movie.getTracks().get(1).getHandler());
        // The window's 15 s of the song's 870 samples (22 ms each by its length): 90 to 771.
        assertEquals(681, movie.getTracks().get(1).getSamples().size());
        // The cover is written beside the clip as a non-empty jpg, and the data source lists the
        // new clip first.
        assertTrue(new File(Constants.getVideosPath(), "ralsaro_" + mId + ".jpg").length() > 0);
        assertEquals(mId, DataSource.getClips().get(0).getId());

        // The editor's result is delivered to home by hand, with the intent home started for a
        // result, plus the editor's result code and data. openNewProjectWithBackground only peeked
        // at that intent, so it is still queued here.
        shadowOf(mHome).receiveResult(shadowOf(mHome).getNextStartedActivityForResult().intent,
                shadowOf(mEditor).getResultCode(), shadowOf(mEditor).getResultIntent());
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(mEditor).getResultCode());
        // Home's adapter then shows the new clip at the top.
        assertEquals(mId, mHome.mAdapter.getClips().get(0).getId());
    }

    @Test
    public void aPaidPurchaseKeepsTheWatermarkOutAndCancellingTheRenderLeavesNoClip() throws Exception {
        openNewProjectWithBackground();
        // With a paid answer set, item 1 of the editor's menu tool completes the purchase and
        // stores the watermark flag.
        BillingHelper.succeedNextPurchaseForTest("paid-by-the-test");
        Fragment toolBar = mEditor.getSupportFragmentManager().findFragmentByTag("tool_navigation_fragment");
        // tap waits out the tool bar's guard and returns the menu tool, whose gallery list holds
        // the items.
        RecyclerView menu = list(tap(toolBar, R.id.tool_menu_btn, "menu_tool_fragment"));
        menu.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertTrue(new InternalStorage(mEditor).isWatermarkRemoved());

        save();
        // Cancelled once the frames where the watermark would show (from 14.04 s) have gone by.
        waitFor(() -> mFrames >= 426, 300000);
        // The progress dialog's negative button cancels the render; the test then waits for
        // LoadFramePattern.ACTIVE to turn false.
        RenderProgressHolder.sProgressDialog.getActionButton(DialogAction.NEGATIVE).performClick();
        waitFor(() -> !LoadFramePattern.ACTIVE, 300000);
        // Under 2 % bright pixels in every frame seen means no watermark, and fewer than 450
        // frames shows that the cancel cut the render short.
        assertTrue("watermark in the frames: " + mMostWatermark, mMostWatermark < 0.02f);
        assertTrue(mFrames < 450);
        // After the cancel there is no clip in the project folder or the videos folder, the
        // project is not marked as saved, and the editor stays open.
        assertFalse(new File(String.format(Constants.PROJECT_DIR, mId), "ralsaro_" + mId + ".mp4").exists());
        assertFalse(new File(Constants.getVideosPath(), "ralsaro_" + mId + ".mp4").exists());
        assertFalse(DataSource.checkProjectSavedOnce(mId));
        assertFalse(mEditor.isFinishing());
    }

    @Test
    public void dontSaveDeletesANeverSavedProject() throws Exception {
        openNewProjectWithBackground();
        // A new project's folder exists as soon as the editor opens. Don't save removes it, sets
        // the result to cancelled and finishes the editor.
        File project = new File(String.format(Constants.PROJECT_DIR, mId));
        assertTrue(project.exists());
        dontSave();
        assertFalse(project.exists());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mEditor).getResultCode());
        assertTrue(mEditor.isFinishing());
    }

    @Test
    public void dontSaveGivesASavedProjectItsSavedTilesBack() throws Exception {
        openNewProjectWithBackground();
        // The project as a save leaves it: its tiles kept and its entry in info.json.
        DataSource.saveTileResources(mId);
        DataSource.saveRenderedProjectInfo(mEditor.mProject);
        // Tile folders are indexed from 0, so 4 and 5 are the fifth and sixth tiles.
        final File fifth = new File(String.format(Constants.TILE_DIR_PATH_FORMAT, mId, 4));
        final File sixth = new File(String.format(Constants.TILE_DIR_PATH_FORMAT, mId, 5));
        // A six-tile layout gives the fifth and sixth tiles their sources in the buffers.
        Fragment toolBar = mEditor.getSupportFragmentManager().findFragmentByTag("tool_navigation_fragment");
        RecyclerView layouts = list(tap(toolBar, R.id.tool_pattern_btn, "pattern_tool_fragment"));
        // The layout list is scrolled first so that the V2H1 row has a view holder to click.
        layouts.scrollToPosition(PatternListAdapter.V2H1_POSITION);
        idleFor(1000);
        layouts.findViewHolderForAdapterPosition(PatternListAdapter.V2H1_POSITION).itemView.performClick();
        // Each tile's buffer folder gets a media_source_info.json once the layout gives that tile
        // a source; both files must appear within the 300000 limit.
        waitFor(() -> new File(fifth, "buffer/media_source_info.json").exists()
                && new File(sixth, "buffer/media_source_info.json").exists(), 300000);

        dontSave();
        waitFor(() -> !new File(fifth, "buffer/media_source_info.json").exists()
                && !new File(sixth, "buffer/media_source_info.json").exists(), 300000);
        // For each of the 9 tile folders, the sorted names in buffer must equal the sorted names
        // saved beside it, not counting buffer itself. Each buffer therefore holds exactly its
        // saved tile files again.
        for (int i = 0; i < 9; i++) {
            File saved = new File(String.format(Constants.TILE_DIR_PATH_FORMAT, mId, i));
            String[] names = new File(saved, "buffer").list();
            Arrays.sort(names);
            List<String> kept = new ArrayList<>(Arrays.asList(saved.list()));
            kept.remove("buffer");
            Collections.sort(kept);
            assertEquals(kept, Arrays.asList(names));
        }
        assertTrue(mEditor.isFinishing());
    }

    private void openNewProjectWithBackground() throws Exception {
        // A name of its own: the background tool's static list matches photos by name, and a late
        // loader of an earlier test may still fill it.
        writeBlackPhoto(new File(Environment.getExternalStorageDirectory(), "black" + System.nanoTime() + ".png"));
        mHome = startHome(false);
        Thread.sleep(1000); // home ignores clicks in its first second
        mHome.findViewById(R.id.add_project).performClick();
        idle();
        // peek leaves the intent queued, so the save test can take it later with
        // getNextStartedActivityForResult.
        Intent intent = shadowOf(mHome).peekNextStartedActivityForResult().intent;
        mEditor = Robolectric.buildActivity(EditProjectActivity.class, intent).setup().get();
        // The project id is read from the editor's storage and names the clip path used below.
        mId = new InternalStorage(mEditor).getProjectId();
        // The device's player and frame grabber know the clip that the save will write.
        String clip = new File(Constants.getVideosPath(), "ralsaro_" + mId + ".mp4").getPath();
        // The clip is registered as 15000 ms at 960 by 960, the frame size that the encoder
        // callback counts.
        registerVideo(clip, 15000, 960, 960);
        ShadowMediaMetadataRetriever.addFrame(org.robolectric.shadows.util.DataSource.toDataSource(clip), -1,
                Bitmap.createBitmap(960, 960, Bitmap.Config.ARGB_8888));
        // Waits, up to the 300000 limit, until the background photo is chosen and shown.
        waitFor(() -> mEditor.mProject.getBackgroundPath() != null
                && ((ImageView) mEditor.findViewById(R.id.clip_bg)).getDrawable() != null, 300000);
    }

    private void save() {
        answerBack(DialogAction.POSITIVE);
    }

    private void dontSave() {
        answerBack(DialogAction.NEGATIVE);
    }

    /** The device's back button in the editor, and the save dialog's answer. */
    private void answerBack(DialogAction answer) {
        // The back press shows the save dialog; idle lets it appear before the latest dialog is
        // read.
        mEditor.onBackPressed();
        idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(answer).performClick();
        idle();
    }

    /** Taps a tool bar button and gives the tool that it shows. */
    private static Fragment tap(Fragment toolBar, int button, String tool) throws InterruptedException {
        Thread.sleep(800); // the tool bar drops a tap within 0.8 s (of the wall clock) of the last
        toolBar.getView().findViewById(button).performClick();
        // Two seconds of idle time let the tool fragment attach before it is looked up by its tag.
        idleFor(2000);
        return toolBar.getChildFragmentManager().findFragmentByTag(tool);
    }

    private static RecyclerView list(Fragment tool) {
        return (RecyclerView) tool.getView().findViewById(R.id.gallery_recycler);
    }

    private void awaitFinish() throws Exception {
        waitFor(() -> mEditor.isFinishing(), 300000);
    }

    private static void writeBlackPhoto(File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(960, 960, Bitmap.Config.ARGB_8888);
        // A black background keeps the encoder's bright count near zero except where the watermark
        // is drawn.
        bitmap.eraseColor(Color.BLACK);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A song as the device records one: AAC samples every 23 ms in an MP4, its length known to the retriever. */
    private static File writeSong(File file, int durationMs) throws IOException {
        // The muxer class is shadowed in this test class, so the song file is written through
        // mp4parser as an audio track.
        MediaMuxer muxer = new MediaMuxer(file.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // One channel at 44100 Hz; the shadow's audio entry uses the same values.
        int track = muxer.addTrack(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1));
        muxer.start();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Sample times start at 0 and step by 23000 µs while below the duration. For 20000 ms that
        // gives 0 to 19987000, which is 870 samples.
        for (long us = 0; us < durationMs * 1000L; us += 23000) {
            // Each sample is 8 bytes from offset 0, with no flags.
            info.set(0, 8, us, 0);
            muxer.writeSampleData(track, ByteBuffer.wrap(new byte[8]), info);
        }
        muxer.stop();
        muxer.release();
        // The duration is registered with the retriever's shadow, because the shadow answers only
        // with metadata registered for a path.
        ShadowMediaMetadataRetriever.addMetadata(org.robolectric.shadows.util.DataSource.toDataSource(file.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        return file;
    }

    /** The device's muxer: writes the samples of its one track as a real MP4 through mp4parser. */
    @Implements(MediaMuxer.class)
    public static class ShadowMp4Muxer {
        /**
         * The path given to the constructor; stop writes the whole file there in one go, replacing
         * whatever it held.
         */
        private String mPath;
        /**
         * The format from the last addTrack; it alone decides whether stop writes a video track or
         * an audio track.
         */
        private MediaFormat mFormat;
        /**
         * Each sample's bytes and its presentation time are kept in parallel lists, in the order
         * they were written.
         */
        private final List<Sample> mSamples = new ArrayList<>();
        private final List<Long> mTimesUs = new ArrayList<>();

        @Implementation
        protected void __constructor__(String path, int format) {
            mPath = path;
        }

        @Implementation
        protected void setOrientationHint(int degrees) {
        }

        @Implementation
        protected int addTrack(MediaFormat format) {
            mFormat = format;
            // Always index 0, and writeSampleData doesn't read the index.
            return 0;
        }

        @Implementation
        protected void start() {
        }

        @Implementation
        protected void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
            // Copies info.size bytes, starting at info.offset, into a new array; the read moves
            // the caller's buffer position.
            byte[] bytes = new byte[info.size];
            data.position(info.offset);
            data.get(bytes);
            mSamples.add(new SampleImpl(ByteBuffer.wrap(bytes)));
            mTimesUs.add(info.presentationTimeUs);
        }

        @Implementation
        protected void stop() throws IOException {
            final boolean video = mFormat.getString(MediaFormat.KEY_MIME).startsWith("video/");
            final long[] durations = new long[mSamples.size()];
            for (int i = 0; i < durations.length; i++)
                durations[i] = i + 1 < durations.length ? mTimesUs.get(i + 1) - mTimesUs.get(i) : 1000000 / 30;
            final TrackMetaData meta = new TrackMetaData();
            // A timescale of 1000000 makes the durations count in microseconds.
            meta.setTimescale(1000000);
            final SampleDescriptionBox stsd = new SampleDescriptionBox();
            if (video) {
                // Video gets a visual entry with the format's width and height; any other mime
                // type gets a mono, 44100 Hz, 16-bit audio entry.
                VisualSampleEntry avc1 = new VisualSampleEntry(VisualSampleEntry.TYPE3);
                avc1.setWidth(mFormat.getInteger(MediaFormat.KEY_WIDTH));
                avc1.setHeight(mFormat.getInteger(MediaFormat.KEY_HEIGHT));
                stsd.addBox(avc1);
            } else {
                AudioSampleEntry mp4a = new AudioSampleEntry(AudioSampleEntry.TYPE3);
                mp4a.setChannelCount(1);
                mp4a.setSampleRate(44100);
                mp4a.setSampleSize(16);
                stsd.addBox(mp4a);
            }
            Movie movie = new Movie();
            // A one-track movie built from the kept samples; close does nothing because the track
            // holds nothing open.
            movie.addTrack(new AbstractTrack(mPath) {
                public SampleDescriptionBox getSampleDescriptionBox() {
                    return stsd;
                }

                public long[] getSampleDurations() {
                    return durations;
                }

                public TrackMetaData getTrackMetaData() {
                    return meta;
                }

                public String getHandler() {
                    return video ? "vide" : "soun";
                }

                public List<Sample> getSamples() {
                    return mSamples;
                }

                public void close() {
                }
            });
            // DefaultMp4Builder lays out the movie, and the result is written through the file's
            // channel.
            try (FileOutputStream out = new FileOutputStream(mPath)) {
                new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
            }
        }

        @Implementation
        protected void release() {
        }
    }
}
