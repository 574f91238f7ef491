package com.ralsaro;

import android.content.Intent;
import android.os.Looper;

import com.ralsaro.components.Constants;
import com.ralsaro.components.InternalStorage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 8: the editor opened from home (new project, re-edit), its tool bar, patterns and preview.
 */
public class EditorTest extends AppTestCase {

    @Test
    public void newProjectFromAddButton() throws Exception {
        EditProjectActivity editor = openNewProject();
        InternalStorage storage = new InternalStorage(editor);
        File project = new File(String.format(Constants.PROJECT_DIR, storage.getProjectId()));
        for (int i = 0; i < 9; i++)
            assertEquals(3259, new File(project, "tile_" + i + "/buffer/tile.mp4").length());
        assertEquals("h1v1_pattern_fragment", storage.getCurrentEditPattern());
        assertNotNull(editor.getSupportFragmentManager().findFragmentByTag("h1v1_pattern_fragment"));
        assertNotNull(editor.getSupportFragmentManager().findFragmentByTag("tool_navigation_fragment"));
    }

    private static EditProjectActivity openNewProject() throws Exception {
        MainActivity home = startHome(false);
        Thread.sleep(1000); // home ignores clicks in its first second
        home.findViewById(R.id.add_project).performClick();
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        EditProjectActivity editor = Robolectric.buildActivity(EditProjectActivity.class, intent).setup().get();
        // no enter transition runs on the host: the editor's fallback shows the tool bar after 1.5 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        return editor;
    }
}
