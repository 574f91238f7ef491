/*
 * Runs the online song search against a local Python server, which the class starts once and which
 * serves the files of a temporary folder. startServer writes two 2048-byte previews, starts the
 * server on the port taken from the itunes.host property and waits until it accepts connections;
 * stopServer ends the process after all tests. The first test walks from home through the editor's
 * audio tool to the search screen, downloads a preview and checks that it reaches the Music tab.
 * The second makes a listed preview vanish before its download. search and waitForDownload poll
 * the UI through waitFor with a 20000 limit.
 */
package com.ralsaro;

import android.app.AlertDialog;
import android.media.MediaMetadataRetriever;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsaro.components.Constants;
import com.ralsaro.fragments.edit.AudioToolFragment;
import com.ralsaro.fragments.edit.gallery.MusicGalleryFragment;
import com.ralsaro.utils.FileUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Online songs, through the iTunes replacement in stubs/itunes, which serves the songs of a
 * folder.
 */
public class OnlineSongsTest extends AppTestCase {

    /**
     * The folder that the server serves. startServer and serve write to it, and the second test
     * adds a file of its own.
     */
    private static File sServed;
    /**
     * The server process; it outlives each test and is destroyed only after the whole class.
     */
    private static Process sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServed = Files.createTempDirectory("itunes").toFile();
        serve("Ann Lee - Blue Sky.m4a");
        serve("Bob Ray - Blue Moon.m4a");
        // Keeps what follows the last colon of the host property, so a value such as host:8000
        // gives 8000.
        String port = System.getProperty("itunes.host").replaceAll(".*:", "");
        // inheritIO sends the server's output to the test's console.
        sServer = new ProcessBuilder("python3", "stubs/itunes/itunes_server.py", sServed.getPath(), port).inheritIO().start();
        // Tries to connect up to 200 times, 50 ms apart, for about 10 s in all. The first
        // successful connection returns; if none succeeds, the method ends after the last try
        // without failing.
        for (int i = 0; i < 200; i++) { // until it listens
            try (Socket socket = new Socket("127.0.0.1", Integer.parseInt(port))) {
                return;
            } catch (IOException e) {
                Thread.sleep(50);
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        sServer.destroy();
    }

    @Test
    public void musicTabSearchesOnlineAndListsTheDownloadedPreview() throws Exception {
        MainActivity home = startHome(false);
        Thread.sleep(1000); // home drops a click in its first second (of the wall clock)
        // The add button starts the editor for a result; the test builds that activity itself from
        // the recorded intent.
        home.findViewById(R.id.add_project).performClick();
        ActivityController<EditProjectActivity> editor = Robolectric.buildActivity(EditProjectActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup();
        idleFor(3000);
        editor.get().findViewById(R.id.tool_audio_btn).performClick();
        idleFor(1000);
        AudioToolFragment tool = find(editor.get().getSupportFragmentManager(), AudioToolFragment.class);
        ((TabLayout) tool.getView().findViewById(R.id.tab_layout)).getTabAt(1).select();
        idleFor(1000);
        MusicGalleryFragment music = find(editor.get().getSupportFragmentManager(), MusicGalleryFragment.class);
        RecyclerView songs = (RecyclerView) music.getView().findViewById(R.id.gallery_recycler);
        songs.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // "Search songs online"
        ActivityController<ItunesSearchActivity> search = Robolectric.buildActivity(ItunesSearchActivity.class,
                shadowOf(editor.get()).getNextStartedActivity()).setup();

        // The term blue matches both served songs, and Ann Lee's song is listed first.
        RecyclerView tracks = search(search.get(), "blue", 3); // both songs and the footer row
        assertEquals("Blue Sky", text(tracks.getChildAt(0), R.id.title));
        assertEquals("Bob Ray", text(tracks.getChildAt(1), R.id.subtitle));

        // the device's retriever reads the preview's tags
        File song = new File(Constants.getSongsPath(), "Ann Lee - Blue Sky.m4a");
        // The tags are registered for the download's target path before the tap, so the retriever
        // can answer as soon as the file lands.
        ShadowMediaMetadataRetriever.addMetadata(song.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "30000");
        ShadowMediaMetadataRetriever.addMetadata(song.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_TITLE, "Blue Sky");
        ShadowMediaMetadataRetriever.addMetadata(song.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ann Lee");
        tracks.getChildAt(0).performClick();
        // The download has ended once the song list file has content; the saved file then has the
        // served 2048 bytes.
        waitForDownload(tracks, () -> Constants.getSongListFilePath().length() > 0); // the song is listed
        assertEquals(2048, song.length());

        search(search.get(), "nothing", 1); // only the footer row

        search.pause().stop().destroy(); // back to the editor: the Music tab re-reads the song list
        editor.pause().stop().restart().start().resume();
        idleFor(500);
        assertEquals(4, songs.getAdapter().getItemCount()); // the two fixed rows, the song, the blank end row
        songs.scrollToPosition(2);
        idleFor(100);
        View row = songs.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Blue Sky", text(row, R.id.audio_title));
        assertEquals("Ann Lee", text(row, R.id.audio_artist));
        // The 30000 ms duration tag is shown as minutes and seconds, 0:30.
        assertEquals("0:30", text(row, R.id.audio_duration));
        editor.pause().stop().destroy(); // its preview timer stays out of the next test
    }

    @Test
    public void aPreviewTheServerCannotSendLeavesNoFileAndNoSong() throws Exception {
        // The file is served and listed, then deleted before the tap, so the server has nothing to
        // send when the download asks for it.
        File gone = serve("Cy Dee - Red Sun.m4a");
        // The search activity is started on its own, with no editor behind it.
        ItunesSearchActivity activity = Robolectric.buildActivity(ItunesSearchActivity.class).setup().get();
        RecyclerView tracks = search(activity, "red", 2);
        gone.delete();

        tracks.getChildAt(0).performClick();
        // The error toast marks the end of this download.
        waitForDownload(tracks, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.error_cannot_load_audio), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Constants.getSongsPath(), gone.getName()).exists());
        // The song list reads as empty, so no song was added.
        assertEquals("", FileUtils.readFileAsString(Constants.getSongListFilePath()));
    }

    /**
     * Writes a 2048-byte zero-filled file into the served folder and returns it; the server lists
     * it by its name.
     */
    private static File serve(String name) throws Exception {
        File file = new File(sServed, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        return file;
    }

    /** Types the term, runs the keyboard's search action and waits for the list's rows. */
    private static RecyclerView search(ItunesSearchActivity activity, String term, int rows) throws Exception {
        EditText field = (EditText) activity.findViewById(R.id.itunes_search_field);
        RecyclerView tracks = (RecyclerView) activity.findViewById(R.id.itunes_recycler);
        field.setText(term);
        // onEditorAction with IME_ACTION_SEARCH runs the field's action as the keyboard's search
        // key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits for the exact row count, not a minimum, so a search that lists more or fewer rows
        // runs out the limit.
        waitFor(() -> tracks.getAdapter().getItemCount() == rows, 20000);
        return tracks;
    }

    /** Waits until the download of the first row has ended, then for its loading spinner to be gone. */
    private static void waitForDownload(RecyclerView tracks, Callable<Boolean> ended) throws Exception {
        waitFor(ended, 20000);
        // The short idle after the end lets the row's spinner update run before the spinner is
        // checked.
        idleFor(100);
        assertEquals(View.GONE, tracks.getChildAt(0).findViewById(R.id.loading_progress).getVisibility());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
