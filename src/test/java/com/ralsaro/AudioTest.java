package com.ralsaro;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralsaro.components.Constants;
import com.ralsaro.components.InternalStorage;
import com.ralsaro.fragments.edit.AudioEditFragment;
import com.ralsaro.fragments.edit.AudioToolFragment;
import com.ralsaro.fragments.edit.RecorderFragment;
import com.ralsaro.fragments.edit.gallery.RecordGalleryFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 11: record, the audio lists, import and the 15 s window (jobs 17, 18, 19, 21).
 */
public class AudioTest extends AppTestCase {

    /** The device's microphone and encoder: a steady tone, and a real m4a once the take stops. */
    @Implements(MediaRecorder.class)
    public static class DeviceRecorder extends ShadowMediaRecorder {
        @Implementation
        protected int getMaxAmplitude() {
            return 20000;
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            copyResource("tone.m4a", new File(getOutputPath()));
        }
    }

    @Test
    @Config(shadows = DeviceRecorder.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void recordsAVoiceTrackAndOpensTheAudioEditorOnIt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        EditProjectActivity editor = openAudioTool(0);
        row(editor, RecordGalleryFragment.class, 0).performClick();
        waitFor(2000);
        RecorderFragment recorder = find(editor.getSupportFragmentManager(), RecorderFragment.class);
        assertNotNull(recorder);

        recorder.getView().findViewById(R.id.recorder_rec_btn).performClick();
        waitFor(1000);
        View level = recorder.getView().findViewById(R.id.recorder_visualizer);
        Bitmap drawn = Bitmap.createBitmap(level.getWidth(), level.getHeight(), Bitmap.Config.ARGB_8888);
        level.draw(new Canvas(drawn));
        assertEquals(Color.rgb(239, 83, 80), drawn.getPixel(level.getWidth() - 3, level.getHeight() / 2));

        sleep(800); // the recorder drops a second tap within 800 ms
        recorder.getView().findViewById(R.id.recorder_rec_btn).performClick();
        waitFor(1000);
        String take = new InternalStorage(editor).getCurrentEditAudio();
        assertEquals(new File(Constants.getRecordsPath()), new File(take).getParentFile());
        assertWaveformShown(editor);
    }

    private void assertWaveformShown(EditProjectActivity editor) {
        waitFor(1000);
        for (int i = 0; i < 100 && !AudioEditFragment.waveformIsReady; i++) {
            sleep(50);
            waitFor(50);
        }
        AudioEditFragment edit = find(editor.getSupportFragmentManager(), AudioEditFragment.class);
        assertNotNull(edit);
        assertTrue(AudioEditFragment.waveformIsReady);
        assertEquals(View.VISIBLE, edit.getView().findViewById(R.id.playback_area_layout).getVisibility());
        assertEquals(View.GONE, edit.getView().findViewById(R.id.progress).getVisibility());
    }

    /** Home's add button opens the editor; its audio tool button opens the audio tool on a tab. */
    private EditProjectActivity openAudioTool(int tab) {
        MainActivity home = startHome(false);
        home.findViewById(R.id.add_project).performClick();
        EditProjectActivity editor = Robolectric.buildActivity(EditProjectActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        waitFor(3000);
        editor.findViewById(R.id.tool_audio_btn).performClick();
        waitFor(1000);
        AudioToolFragment tool = find(editor.getSupportFragmentManager(), AudioToolFragment.class);
        ((TabLayout) tool.getView().findViewById(R.id.tab_layout)).getTabAt(tab).select();
        waitFor(1000);
        return editor;
    }

    private static View row(EditProjectActivity editor, Class<? extends Fragment> list, int position) {
        RecyclerView recycler = (RecyclerView) find(editor.getSupportFragmentManager(), list).getView().findViewById(R.id.gallery_recycler);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        if (manager.getFragments() != null)
            for (Fragment fragment : manager.getFragments()) {
                if (type.isInstance(fragment))
                    return type.cast(fragment);
                T child = fragment == null ? null : find(fragment.getChildFragmentManager(), type);
                if (child != null)
                    return child;
            }
        return null;
    }

    private static void waitFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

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
            Files.copy(new File("src/test/resources/audio", name).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
