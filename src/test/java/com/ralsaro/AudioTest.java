package com.ralsaro;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralsaro.adapters.items.AudioFileItem;
import com.ralsaro.components.Constants;
import com.ralsaro.components.InternalStorage;
import com.ralsaro.components.soundfile.SimpleSoundFile;
import com.ralsaro.fragments.edit.AudioEditFragment;
import com.ralsaro.fragments.edit.AudioProgressFragment;
import com.ralsaro.fragments.edit.AudioToolFragment;
import com.ralsaro.fragments.edit.RecorderFragment;
import com.ralsaro.fragments.edit.gallery.MusicGalleryFragment;
import com.ralsaro.fragments.edit.gallery.RecordGalleryFragment;
import com.ralsaro.utils.AudioPlaybackManager;
import com.ralsaro.utils.FileUtils;
import com.ralsaro.utils.TextUtils;
import com.ralsaro.views.WaveFormView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Record, the audio lists, import and the 15 s window. The device's part: the microphone and its
 * encoder (Robolectric's MediaRecorder writes no file), the extractor's and retriever's knowledge
 * of a file, and the AAC encoder; the host's muxer writes the samples without an MP4 box, so an
 * imported song's waveform comes from the cache made from its source.
 */
public class AudioTest extends AppTestCase {

    /** The device's microphone and encoder: a steady tone, and a real m4a once the take stops. */
    @Implements(MediaRecorder.class)
    public static class DeviceRecorder extends ShadowMediaRecorder {
        /**
         * A constant 20000 out of 32767 makes each visualizer line about 0.61 of the half height,
         * so every line drawn crosses the view's middle.
         */
        @Implementation
        protected int getMaxAmplitude() {
            return 20000;
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            // The copy runs after the shadow's own stop, so a real m4a sits at the output path
            // once the take ends.
            copyResource("tone.m4a", new File(getOutputPath()));
        }
    }

    @Test
    @Config(shadows = DeviceRecorder.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void recordsAVoiceTrackAndOpensTheAudioEditorOnIt() throws Exception {
        RecorderFragment recorder = openRecorder();
        assertNotNull(recorder);
        EditProjectActivity editor = (EditProjectActivity) recorder.getActivity();

        recorder.getView().findViewById(R.id.recorder_rec_btn).performClick();
        // The drawing below needs at least one amplitude in the view, so looper time passes first.
        idleFor(1000);
        View level = recorder.getView().findViewById(R.id.recorder_visualizer);
        Bitmap drawn = Bitmap.createBitmap(level.getWidth(), level.getHeight(), Bitmap.Config.ARGB_8888);
        level.draw(new Canvas(drawn));
        // The visualizer draws its newest line at x = width - 3 (one LINE_STEP from the right
        // edge), through the middle, so this pixel has the line colour; a 300 px wide view puts it
        // at x 297.
        assertEquals(Color.rgb(239, 83, 80), drawn.getPixel(level.getWidth() - 3, level.getHeight() / 2));

        sleep(800); // the recorder drops a second tap within 800 ms (of the wall clock)
        // The second tap ends the take, which reaches DeviceRecorder.stop and its copy of
        // tone.m4a.
        recorder.getView().findViewById(R.id.recorder_rec_btn).performClick();
        idleFor(1000);
        String take = new InternalStorage(editor).getCurrentEditAudio();
        // Comparing parent Files checks only the folder, since the take's file name is chosen by
        // the app.
        assertEquals(new File(Constants.getRecordsPath()), new File(take).getParentFile());
        assertWaveformShown(editor);
    }

    @Test
    @Config(shadows = DeviceRecorder.class)
    public void aTakeEndedByTheFiveMinuteTimerOpensInTheAudioEditor() throws Exception {
        RecorderFragment recorder = openRecorder();
        EditProjectActivity editor = (EditProjectActivity) recorder.getActivity();
        recorder.getView().findViewById(R.id.recorder_rec_btn).performClick();
        // The take started 301 s ago by the wall clock that the timer reads.
        Field start = RecorderFragment.class.getDeclaredField("startTime");
        start.setAccessible(true);
        // Shifting the stored start back replaces a real wait; 301 is one past the five-minute
        // limit of 300, so the next tick finds it passed.
        start.setInt(recorder, start.getInt(recorder) - 301);
        // Three seconds of looper time let the timer fire and the stopped take reach the audio
        // editor.
        idleFor(3000);
        String take = new InternalStorage(editor).getCurrentEditAudio();
        assertEquals(new File(Constants.getRecordsPath()), new File(take).getParentFile());
        assertWaveformShown(editor);
    }

    @Test
    public void listsRecordingsAndSongsDeletesARecordingAndPicksASong() throws Exception {
        // record() dates each take at time × 1000 ms, so older is at 1000 s, newer at 2000 s and
        // unreadable at 500 s after the epoch.
        File older = record(1000), newer = record(2000), unreadable = record(500);
        // The retriever throws for this take, yet the count below still includes it, so an
        // unreadable take keeps its row.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(unreadable.getPath()), new IllegalArgumentException());
        File song = song("song_a", true); // its waveform file as saved for a sound with no frames
        EditProjectActivity editor = openAudioTool(0);
        RecyclerView records = recycler(editor, RecordGalleryFragment.class);
        assertEquals(6, records.getAdapter().getItemCount()); // two fixed rows, three takes, a blank
        assertNotEquals(records.getHeight(), row(records, 2).getHeight()); // a row wraps its content
        // Takes sit at rows 2 to 4; row 3 holds older here, as the asserts show, between newer and
        // unreadable in newest-first order.
        row(records, 3).performLongClick();
        confirm();
        assertFalse(older.exists());
        // Deleting a take also removes the _wf waveform file beside it.
        assertFalse(new File(older + "_wf").exists());
        assertTrue(newer.exists());
        // One row fewer than before: 6 - 1 = 5.
        assertEquals(5, records.getAdapter().getItemCount());

        selectTab(editor, 1);
        RecyclerView songs = recycler(editor, MusicGalleryFragment.class);
        // The title shows the file name song_a.m4a with the underscore as a space and without its
        // extension.
        assertEquals("song a", title(songs, 2));
        row(songs, 2).performClick();
        idleFor(2000);
        // The picked song becomes the edited audio, stored as its absolute path.
        assertEquals(song.getAbsolutePath(), new InternalStorage(editor).getCurrentEditAudio());
        assertWaveformShown(editor);
    }

    @Test
    public void deletingASongKeepsTheOtherSongsRowsAndListOrder() throws Exception {
        // The list gets the lines a, b, c in that order, so the rows read c, b, a from row 2.
        File a = song("song_a", false), b = song("song_b", true), c = song("song_c", false);
        EditProjectActivity editor = openAudioTool(1);
        RecyclerView songs = recycler(editor, MusicGalleryFragment.class);
        assertEquals("song b", title(songs, 3)); // the last line of the list comes first
        row(songs, 3).performLongClick();
        confirm();
        assertFalse(b.exists());
        assertFalse(new File(b + "_wf").exists());
        // The row count goes from 2 fixed rows + 3 songs + 1 blank = 6 down to 5.
        assertEquals(5, songs.getAdapter().getItemCount());
        assertEquals("song c", title(songs, 2));
        assertEquals("song a", title(songs, 3));
        // The list file keeps the remaining lines in their written order, a then c, with b's line
        // gone.
        String[] lines = FileUtils.readFileAsString(Constants.getSongListFilePath()).trim().split("\n");
        assertEquals(2, lines.length);
        assertEquals(a, new AudioFileItem(lines[0]).getFile());
        assertEquals(c, new AudioFileItem(lines[1]).getFile());
    }

    @Test
    public void importsAPickedWavAsAnM4aSongAndOpensItInTheAudioEditor() throws Exception {
        // This must be registered before the import runs, or the conversion finds no AAC encoder.
        playAacEncoder();
        // a rate under 10 kHz, as a phone's recordings have
        File wav = device(wav(new File(Environment.getExternalStorageDirectory(), "Tone_Song.wav"), 1, 8000, 30000), "audio/raw", 8000);
        EditProjectActivity editor = openAudioTool(1);
        pick(editor, wav);
        // This commits the pending transaction now, so the progress fragment can be found while
        // the import still runs.
        editor.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(find(editor.getSupportFragmentManager(), AudioProgressFragment.class));

        // The source Tone_Song.wav becomes Tone_Song.m4a in the songs folder.
        assertImported(editor, "Tone_Song.m4a");
        // The progress fragment is gone once the import has finished.
        assertNull(find(editor.getSupportFragmentManager(), AudioProgressFragment.class));
        assertWaveformShown(editor);
        assertEquals("Tone Song", ((TextView) editor.findViewById(R.id.playback_track_name)).getText().toString());
    }

    @Test
    public void refusesAnUnsupportedFileAndImportsAnMp3() throws Exception {
        playAacEncoder();
        File ogg = new File(Environment.getExternalStorageDirectory(), "voice.ogg");
        // Only the marker text is written and no extractor track is registered for this file,
        // unlike the mp3.
        FileUtils.writeStringToFile("OggS", ogg, false);
        File mp3 = new File(Environment.getExternalStorageDirectory(), "Tone_Mp3.mp3");
        copyResource("tone.mp3", mp3);
        device(mp3, "audio/mpeg", 22050);
        EditProjectActivity editor = openAudioTool(1);
        pick(editor, ogg);
        idle();
        // The refusal shows as the latest MaterialDialog, carrying the not-supported text.
        assertEquals(editor.getString(R.string.not_supported_file_format),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());

        pick(editor, mp3);
        File m4a = assertImported(editor, "Tone_Mp3.m4a");
        SimpleSoundFile waveform = new SimpleSoundFile(new File(m4a + "_wf")); // drawn from the mp3's frames
        // 22050 is the rate device() registered for the mp3's track, so the waveform's rate
        // follows the source.
        assertEquals(22050, waveform.getSampleRate());
        assertTrue(waveform.getNumFrames() > 50);
        assertWaveformShown(editor);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scrollingTheWaveformMovesTheFifteenSecondWindowAndKeepsIt() throws Exception {
        // 30 s at 8000 Hz with a peak of 30000.
        EditProjectActivity editor = openListedWav("long_tone.wav", 30000);
        WaveFormView wave = (WaveFormView) editor.findViewById(R.id.audio_waveform);
        assertTrue(loudPixels(wave) > 0);

        // A one-element array lets the anonymous receiver count, since it can only capture
        // effectively final locals.
        final int[] resets = {0};
        LocalBroadcastManager.getInstance(editor).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                resets[0]++;
            }
        }, new IntentFilter("com.ralsaro.reset_playback"));
        long now = SystemClock.uptimeMillis();
        // The drag goes from x 200 to 120, 80 px to the left, in two moves on one horizontal line.
        wave.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 40, 0));
        wave.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 160, 40, 0));
        wave.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 120, 40, 0));
        // No reset while the finger moves; only the release commits the new window.
        assertEquals(0, resets[0]);
        wave.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 120, 40, 0));
        InternalStorage storage = new InternalStorage(editor);
        int start = storage.getCurrentEditAudioCropStart();
        // The 80 px dragged converts to milliseconds through the view's own scale.
        assertEquals(wave.pixelsToMillis(80), start);
        // The window keeps its 15000 ms length from the new start.
        assertEquals(start + 15000, storage.getCurrentEditAudioCropEnd());
        assertEquals(TextUtils.durationFormatMills(start), ((TextView) editor.findViewById(R.id.playback_start_time)).getText().toString());
        // Exactly one reset broadcast for the whole drag.
        assertEquals(1, resets[0]);
        // Playback is moved to the new start but left stopped.
        assertEquals(start, AudioPlaybackManager.getInstance().getStartTime());
        assertFalse(AudioPlaybackManager.getInstance().isPlaying());

        // a new size loads the waveform again for it
        wave.layout(0, 0, wave.getWidth() - 20, wave.getHeight());
        // Bars can be missing right after the new layout, so this polls for up to 20 s instead of
        // asserting at once.
        waitFor(() -> loudPixels(wave) > 0, 20000);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSilentSongDrawsNoBars() throws Exception {
        EditProjectActivity editor = openListedWav("silence.wav", 0);
        // With a peak of 0 every sample is 0, so no pixel above the middle passes the red test.
        assertEquals(0, loudPixels((WaveFormView) editor.findViewById(R.id.audio_waveform)));
    }

    /** The recorder, opened from the Records tab's first row, the microphone allowed. */
    private RecorderFragment openRecorder() throws Exception {
        // Grants RECORD_AUDIO on the shadow application so the app's permission check passes
        // without a dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        EditProjectActivity editor = openAudioTool(0);
        row(recycler(editor, RecordGalleryFragment.class), 0).performClick();
        idleFor(2000);
        // This is null if the recorder never appeared; the first test asserts it.
        return find(editor.getSupportFragmentManager(), RecorderFragment.class);
    }

    /** A 30 s song of the given loudness in the song list, picked in the Music tab: its waveform shows. */
    private EditProjectActivity openListedWav(String name, int volume) throws Exception {
        // 30 s at 8000 Hz is 240000 samples, a 480044-byte file, registered as raw audio at that
        // rate.
        File song = device(wav(new File(Constants.getSongsPath(), name), 30, 8000, volume), "audio/raw", 8000);
        // The appended line makes it the newest song, and songs are listed newest first from row
        // 2.
        FileUtils.writeStringToFile(new AudioFileItem(song).toString(), Constants.getSongListFilePath(), true);
        EditProjectActivity editor = openAudioTool(1);
        row(recycler(editor, MusicGalleryFragment.class), 2).performClick();
        idleFor(2000);
        assertWaveformShown(editor);
        return editor;
    }

    /** Pixels of the window's red lines, well above the middle line. */
    private static int loudPixels(WaveFormView wave) {
        Bitmap drawn = Bitmap.createBitmap(wave.getWidth(), wave.getHeight(), Bitmap.Config.ARGB_8888);
        wave.draw(new Canvas(drawn));
        int loud = 0;
        // Only rows above height / 2 - 4 are scanned, so the middle line and pixels just beside it
        // never count.
        for (int x = 0; x < wave.getWidth(); x++)
            for (int y = 0; y < wave.getHeight() / 2 - 4; y++)
                if (Color.alpha(drawn.getPixel(x, y)) > 0 && Color.red(drawn.getPixel(x, y)) - Color.green(drawn.getPixel(x, y)) > 100)
                    loud++;
        return loud;
    }

    /**
     * Gives the looper a second, polls the static waveformIsReady flag for up to 20 s, then checks
     * that the audio editor shows its playback area with the spinner gone.
     */
    private void assertWaveformShown(EditProjectActivity editor) throws Exception {
        idleFor(1000);
        waitFor(() -> AudioEditFragment.waveformIsReady, 20000);
        AudioEditFragment edit = find(editor.getSupportFragmentManager(), AudioEditFragment.class);
        assertNotNull(edit);
        assertEquals(View.VISIBLE, edit.getView().findViewById(R.id.playback_area_layout).getVisibility());
        assertEquals(View.GONE, edit.getView().findViewById(R.id.progress).getVisibility());
    }

    /** Home's add button opens the editor; its audio tool button opens the audio tool on a tab. */
    private EditProjectActivity openAudioTool(int tab) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0)); // the device plays audio
        MainActivity home = startHome(false);
        sleep(1000); // home drops a click in its first second (of the wall clock)
        home.findViewById(R.id.add_project).performClick();
        // Robolectric does not start activities itself, so the editor is built from the very
        // intent that home started for a result.
        EditProjectActivity editor = Robolectric.buildActivity(EditProjectActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        idleFor(3000);
        editor.findViewById(R.id.tool_audio_btn).performClick();
        idleFor(1000);
        // Tab 0 is Records and tab 1 is Music, as the tests use them.
        selectTab(editor, tab);
        return editor;
    }

    /** Waits for the import to open the audio editor on the song, an m4a on the song list. */
    private static File assertImported(EditProjectActivity editor, String name) throws Exception {
        File m4a = new File(Constants.getSongsPath(), name);
        // This polls for up to 20 s because the import runs off the main thread until the editor
        // opens the song.
        waitFor(() -> m4a.getAbsolutePath().equals(new InternalStorage(editor).getCurrentEditAudio()), 20000);
        assertTrue(m4a.length() > 0);
        String[] songs = FileUtils.readFileAsString(Constants.getSongListFilePath()).split("\n");
        // The new song must be the last line of the list file, since imports append to it.
        assertEquals(m4a.getAbsoluteFile(), new AudioFileItem(songs[songs.length - 1]).getFile());
        idleFor(2000);
        return m4a;
    }

    /** The device's part for an audio file: its extractor's track format, its retriever's duration. */
    private static File device(File file, String mime, int rate) {
        DataSource source = DataSource.toDataSource(file.getAbsolutePath());
        // Registers one mono track of the given MIME type and rate, with no sample bytes.
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat(mime, rate, 1), new byte[0]);
        // Every file registered here reports 1000 ms, whatever its real length.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        return file;
    }

    /** The songs folder and its list, as an import leaves them: a line per song, the newest last. */
    private static File song(String name, boolean withWaveform) {
        File song = new File(Constants.getSongsPath(), name + ".m4a");
        device(song, MediaFormat.MIMETYPE_AUDIO_AAC, 8000);
        copyResource("tone.m4a", song);
        if (withWaveform)
            FileUtils.writeStringToFile("{\"sample_rate\":8000,\"samples_per_frame\":1024,\"num_frames\":0,\"frame_gains\":\"\"}",
                    new File(song + "_wf"), false);
        FileUtils.writeStringToFile(new AudioFileItem(song).toString(), Constants.getSongListFilePath(), true);
        return song;
    }

    private static File record(long time) {
        File take = new File(Constants.getRecordsPath(), "Record-" + time + ".m4a");
        copyResource("tone.m4a", take);
        FileUtils.writeStringToFile("{}", new File(take + "_wf"), false);
        // setLastModified takes milliseconds, so time 2000 dates the file 2000000 ms after the
        // epoch.
        take.setLastModified(time * 1000);
        return take;
    }

    /** A mono 16-bit PCM WAV: a 440 Hz tone of the given peak, whose loudness rises and falls each second. */
    private static File wav(File file, int seconds, int rate, int volume) {
        int samples = rate * seconds;
        // The 44-byte header is followed by 2 bytes per sample; 1 s at 8000 Hz gives 16044 bytes
        // in all.
        ByteBuffer data = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
        // The header fields are the RIFF size (36 + data bytes), PCM format 1, one channel, the
        // rate, a byte rate of 2 × rate, a block align of 2, 16 bits, and the data size.
        data.put("RIFF".getBytes()).putInt(36 + 2 * samples).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(2 * rate)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(2 * samples);
        for (int i = 0; i < samples; i++)
            data.putShort((short) (volume * Math.sin(Math.PI * i / rate) * Math.sin(2 * Math.PI * 440 * i / rate)));
        try {
            Files.write(file.toPath(), data.array());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /** The device's AAC encoder: each PCM buffer comes out as a frame an eighth of its size. */
    private static void playAacEncoder() {
        // 4096 is the capacity of the codec's input and output buffers.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(4096, 4096,
                (in, out) -> {
                    // Keeps the first of each 8 bytes and skips the other 7, so a 4096-byte input
                    // gives 512 bytes out.
                    while (in.remaining() >= 8) {
                        out.put(in.get());
                        in.position(in.position() + 7);
                    }
                    // A tail under 8 bytes is dropped by moving to the limit, so the whole input
                    // counts as consumed.
                    in.position(in.limit());
                }));
    }

    /** "From the device" in the menu of Music's first row; the picker hands the chosen file back. */
    private static void pick(EditProjectActivity editor, File file) {
        // Selects the menu item directly, without showing the context menu.
        editor.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(R.id.library_i));
        idle();
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * Clicks the positive button of the latest MaterialDialog, then gives the looper a second for
     * the deletion to take effect.
     */
    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idleFor(1000);
    }

    private static void selectTab(EditProjectActivity editor, int tab) {
        AudioToolFragment tool = find(editor.getSupportFragmentManager(), AudioToolFragment.class);
        ((TabLayout) tool.getView().findViewById(R.id.tab_layout)).getTabAt(tab).select();
        idleFor(1000);
    }

    private static RecyclerView recycler(EditProjectActivity editor, Class<? extends Fragment> list) {
        return (RecyclerView) find(editor.getSupportFragmentManager(), list).getView().findViewById(R.id.gallery_recycler);
    }

    /** A row scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // Scrolling first makes the RecyclerView bind a holder; an unbound position returns null
        // and the next line throws.
        list.scrollToPosition(position);
        idleFor(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.audio_title)).getText().toString();
    }


    /**
     * A wall-clock wait, unlike idleFor, for code that checks real elapsed time.
     */
    private static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Read from the source folder: the build filters the copies of test resources. */
    private static void copyResource(String name, File to) {
        try {
            // The source path is relative to the working directory, so tests must run from the
            // module root; an existing target is overwritten.
            Files.copy(new File("src/test/resources/audio", name).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
