package com.ralsaro;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ralsaro.adapters.items.AudioFileItem;
import com.ralsaro.components.Constants;
import com.ralsaro.utils.FileUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 20: online songs through the iTunes replacement in stubs/itunes, which serves two songs.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineSongsTest {

    private static Process sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        File folder = Files.createTempDirectory("itunes").toFile();
        for (String name : new String[]{"Ann Lee - Blue Sky.m4a", "Bob Ray - Blue Moon.m4a"}) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                out.write(new byte[2048]);
            }
        }
        String port = System.getProperty("itunes.host").replaceAll(".*:", "");
        sServer = new ProcessBuilder("python3", "stubs/itunes/itunes_server.py", folder.getPath(), port).inheritIO().start();
        Thread.sleep(1000);
    }

    @AfterClass
    public static void stopServer() {
        sServer.destroy();
    }

    @Test
    public void searchDownloadsPreviewIntoSongList() throws Exception {
        ItunesSearchActivity activity = Robolectric.buildActivity(ItunesSearchActivity.class).setup().get();
        EditText field = (EditText) activity.findViewById(R.id.itunes_search_field);
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.itunes_recycler);

        field.setText("blue");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(recycler, 3);
        assertEquals(3, recycler.getAdapter().getItemCount());

        recycler.getChildAt(0).performClick();
        File song = new File(Constants.getSongsPath(), "Ann Lee - Blue Sky.m4a");
        for (int i = 0; i < 400 && FileUtils.readFileAsString(Constants.getSongListFilePath()).isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2048, song.length());
        String line = FileUtils.readFileAsString(Constants.getSongListFilePath()).trim();
        assertEquals(song.getAbsolutePath(), new AudioFileItem(line).getFile().getAbsolutePath());

        field.setText("nothing");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(recycler, 1);
        assertEquals(1, recycler.getAdapter().getItemCount());
    }

    private static void waitFor(RecyclerView recycler, int count) throws InterruptedException {
        for (int i = 0; i < 400 && recycler.getAdapter().getItemCount() != count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
