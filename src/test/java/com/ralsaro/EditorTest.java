/*
 * Drives the editor through Robolectric from the home screen. It checks a new project's tiles and
 * default layout, and the reopening of a saved project with its layout, tile window, background
 * and audio window. It also checks the tool bar's buttons and gallery drag, the layout tool and
 * the looping preview. open builds the editor from the intent home starts, either for a new
 * project or for one that saveProject wrote beforehand through the app's data layer. Clips are
 * copies of the raw tile resource, given a duration and size through registerVideo; tap and
 * openPatternTool wait out the tool bar's tap throttle between clicks.
 */
package com.ralsaro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsaro.adapters.PatternListAdapter;
import com.ralsaro.components.Constants;
import com.ralsaro.components.InternalStorage;
import com.ralsaro.components.PreviewVideoFileProperty;
import com.ralsaro.components.TileResourceInfo;
import com.ralsaro.data.DataSource;
import com.ralsaro.model.EffectType;
import com.ralsaro.model.Pattern;
import com.ralsaro.model.Project;
import com.ralsaro.model.VideoFileProperty;
import com.ralsaro.utils.AudioPlaybackManager;
import com.ralsaro.utils.FileUtils;
import com.ralsaro.views.TileTextureView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor opened from home, its tool bar, its patterns and the looping preview.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest extends AppTestCase {

    /**
     * The first three tile views, indexed from 0, while the preview test counts tiles from 1.
     */
    private static final int[] TILES = {R.id.v_tile1, R.id.v_tile2, R.id.v_tile3};

    @Test
    public void addButtonOpensANewProjectWithEmptyTilesAndH1V1() throws Exception {
        EditProjectActivity editor = open(null).get();
        InternalStorage storage = new InternalStorage(editor);
        // The new project's folder is found through the id the editor stored.
        File project = new File(String.format(Constants.PROJECT_DIR, storage.getProjectId()));
        long tile = new File("src/main/res/raw/tile.mp4").length();
        // Each of the 9 tiles gets a working copy and a buffer copy of the raw tile clip, both as
        // long as the source.
        for (int i = 0; i < 9; i++) {
            assertEquals(tile, new File(project, "tile_" + i + "/tile.mp4").length());
            assertEquals(tile, new File(project, "tile_" + i + "/buffer/tile.mp4").length());
        }
        // h1v1 is the default layout, both stored and shown in the work area.
        assertEquals("h1v1_pattern_fragment", storage.getCurrentEditPattern());
        assertEquals("h1v1_pattern_fragment", editor.getSupportFragmentManager().findFragmentById(R.id.work_area_content_view).getTag());
        assertTrue(editor.getSupportFragmentManager().findFragmentByTag("tool_navigation_fragment").isVisible());
        // the grid that the add button's transition grows into draws its red fill
        View grid = editor.findViewById(R.id.grid);
        Bitmap drawn = Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888);
        grid.draw(new Canvas(drawn));
        // Pixel (2,2), just inside the corner, is sampled for the red fill.
        assertEquals(editor.getResources().getColor(R.color.red), drawn.getPixel(2, 2));
    }

    @Test
    public void tappingAClipReopensItsProjectWithPatternBackgroundAndAudioWindow() throws Exception {
        // true adds the song whose window of 3000 to 18000 ms the asserts below expect.
        String id = saveProject(Pattern.V2, true);
        // its second tile holds a window of a clip from the device
        File clip = new File(Constants.getPhotosPath(), "clip.mp4");
        copyTile(clip);
        // Tile 1 is the second tile, and its buffer folder gets the window clip.
        String window = String.format(Constants.TILE_BUF_DIR_FORMAT, id, 1) + "/video.mp4";
        copyTile(new File(window));
        // The window runs from 500 to 2500 ms with a fade in and out.
        TileResourceInfo held = new TileResourceInfo(new VideoFileProperty(RuntimeEnvironment.getApplication(), clip.getPath()),
                new PreviewVideoFileProperty(RuntimeEnvironment.getApplication(), window, new int[]{500, 2500}, EffectType.FADE_IN_OUT));
        // Id 1 ties this info to v_tile2, the second tile view.
        held.setId(1);
        DataSource.updateProjectMediaSourceInfo(id, held);

        EditProjectActivity editor = open(id).get();
        InternalStorage storage = new InternalStorage(editor);
        assertEquals(id, storage.getProjectId());
        TileResourceInfo tile = ((TileTextureView) editor.findViewById(R.id.v_tile2)).getTileResources();
        assertEquals(clip.getPath(), tile.getSourceInfo().getSource().getPath());
        // Only the window's start is checked, against the 500 given above.
        assertEquals(500, tile.getPreviewInfo().getStart(), 0);
        assertEquals("v2_pattern_fragment", storage.getCurrentEditPattern());
        assertNotNull(editor.getSupportFragmentManager().findFragmentByTag("v2_pattern_fragment"));
        assertEquals(new File(Constants.getSongsPath(), "song.m4a").getPath(), storage.getCurrentEditAudio());
        assertEquals(3000, storage.getCurrentEditAudioCropStart());
        assertEquals(18000, storage.getCurrentEditAudioCropEnd());
        // the background photo (40x30) replaces the clip's cover once it is loaded
        waitFor(() -> {
            Bitmap shown = ((BitmapDrawable) editor.mBackground.getDrawable()).getBitmap();
            return shown.getWidth() == 40 && shown.getHeight() == 30;
        }, 20000);
    }

    @Test
    public void aReEditedProjectWhosePhotoIsGoneDropsItsBackground() throws Exception {
        String id = saveProject(Pattern.V2, false);
        // Deleting the photo that saveProject wrote leaves the project pointing at a missing file.
        assertTrue(new File(Constants.getPhotosPath(), "bg.png").delete());
        // The editor clears the path on opening.
        assertNull(open(id).get().mProject.getBackgroundPath());
    }

    @Test
    public void toolButtonsShowTheirToolsAndTheGalleryDragResizesTheWorkArea() throws Exception {
        EditProjectActivity editor = open(null).get();
        InternalStorage storage = new InternalStorage(editor);
        Fragment toolBar = editor.getSupportFragmentManager().findFragmentByTag("tool_navigation_fragment");
        // The background tool is the one shown first.
        assertTool(toolBar, storage, "background_choose_tool_fragment");

        View empty = editor.findViewById(R.id.empty_area_space);
        int height = empty.getHeight();
        // The list inside the shown tool, the background gallery.
        View gallery = toolBar.getChildFragmentManager().findFragmentById(R.id.child_content_view).getView().findViewById(R.id.gallery_recycler);
        // a finger drags up from the gallery's first row to 50 px above its top
        long down = SystemClock.uptimeMillis();
        gallery.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 10, 0));
        // Moves run from y 0 to -50 in steps of 10, timed from 20 ms to 120 ms after the down.
        for (int y = 0; y >= -50; y -= 10)
            gallery.dispatchTouchEvent(MotionEvent.obtain(down, down - y * 2 + 20, MotionEvent.ACTION_MOVE, 50, y, 0));
        // The empty area is already 50 px shorter before the finger lifts.
        assertEquals(height - 50, empty.getLayoutParams().height);
        gallery.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, 50, -50, 0));
        idle();

        // Ends on the background button, so the first tool is checked again after a real tap.
        int[] buttons = {R.id.tool_pattern_btn, R.id.tool_tile_btn, R.id.tool_audio_btn, R.id.tool_menu_btn, R.id.tool_bg_btn};
        String[] tags = {"pattern_tool_fragment", "tile_tool_fragment", "audio_tool_fragment", "menu_tool_fragment", "background_choose_tool_fragment"};
        for (int i = 0; i < buttons.length; i++) {
            tap(toolBar, buttons[i]);
            assertTool(toolBar, storage, tags[i]);
            assertTrue(toolBar.getView().findViewById(buttons[i]).isSelected());
        }
    }

    @Test
    public void pickingALayoutSwitchesTheWorkAreaAndThePatternToolShowsItAgain() throws Exception {
        EditProjectActivity editor = open(null).get();
        Fragment toolBar = editor.getSupportFragmentManager().findFragmentByTag("tool_navigation_fragment");
        // Position 0, the h1v1 layout, is highlighted on a new project.
        assertTrue(highlighted(openPatternTool(toolBar), 0));

        // Clicking the V2 cell switches the layout both in storage and in the work area.
        openPatternTool(toolBar).findViewHolderForAdapterPosition(PatternListAdapter.V2_POSITION).itemView.performClick();
        idle();
        assertEquals("v2_pattern_fragment", new InternalStorage(editor).getCurrentEditPattern());
        assertEquals("v2_pattern_fragment", editor.getSupportFragmentManager().findFragmentById(R.id.work_area_content_view).getTag());

        // Switching away makes openPatternTool tap again, so the reopened tool must still mark V2.
        tap(toolBar, R.id.tool_bg_btn);
        RecyclerView layouts = openPatternTool(toolBar);
        assertTrue(highlighted(layouts, PatternListAdapter.V2_POSITION));
        assertFalse(highlighted(layouts, 0));
    }

    @Test
    public void previewPlaysTheTilesInThePatternsOrderAndNamesAClipItCannotPlay() throws Exception {
        ActivityController<EditProjectActivity> controller = open(saveProject(Pattern.V2, true));
        View work = controller.get().findViewById(R.id.work_area_content_view);
        // the device's part: the compositor hands each tile's TextureView its surface
        for (int i = 0; i < 3; i++) {
            ((TextureView) work.findViewById(TILES[i])).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
        }
        // each tile posts its fade-in when the timer plays it; the main looper runs those one by
        // one in the order they came, however late this thread looks
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Holds tile numbers from 1, in the order in which each tile's parent first dropped below
        // full alpha, the sign that its fade-in began.
        List<Integer> played = new ArrayList<>();
        // Bounded by ten seconds of wall clock; each pass sleeps 50 ms, then drains the looper one
        // task at a time, checking the alphas after each task so that fades posted together still
        // keep their order.
        long end = System.currentTimeMillis() + 10000;
        while (played.size() < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            while (!main.isIdle()) {
                main.runOneTask();
                for (int i = 0; i < 3; i++)
                    if (!played.contains(i + 1) && ((View) work.findViewById(TILES[i]).getParent()).getAlpha() < 1f)
                        played.add(i + 1);
            }
        }
        int[] order = Pattern.V2.getOrder();
        // V2's order lists tile numbers counted from 1, and its first three must match the fades
        // seen.
        assertEquals(Arrays.asList(order[0], order[1], order[2]), played);
        // the audio window plays with them, from its start
        assertTrue(AudioPlaybackManager.getInstance().isPlaying());
        // 3000 is the audio start that saveProject set.
        assertEquals(3000, AudioPlaybackManager.getInstance().getStartTime());
        // the host's extractor finds no video track in these clips, as a device does in a broken
        // one: the tile reports it and the editor names that fault
        String cannotPlay = controller.get().getString(R.string.error_cannot_run_this_video);
        // The whole content tree is searched, since the message may sit in any text view.
        waitFor(() -> shows(controller.get().findViewById(android.R.id.content), cannotPlay), 20000);
        controller.pause();
    }

    /** Opens the editor from home: a new project from the add button, or the clip of a saved one. */
    private static ActivityController<EditProjectActivity> open(String clipId) throws Exception {
        MainActivity home = startHome(false);
        Thread.sleep(1000); // home drops a click in its first second (of the wall clock)
        // A null id means a new project; otherwise the first clip on home is tapped, the project
        // saved just before.
        if (clipId == null)
            home.findViewById(R.id.add_project).performClick();
        else
            ((RecyclerView) home.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.player_view).performClick();
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        ActivityController<EditProjectActivity> editor = Robolectric.buildActivity(EditProjectActivity.class, intent).setup();
        // no enter transition ends on the host: the editor's fallback shows the tool bar after 1.5 s
        idleFor(1600);
        return editor;
    }

    /**
     * Saves a project as the editor's save does: its info with a background photo and, if asked,
     * an audio window, its tiles (clips the device can play), its entry in info.json and its
     * rendered clip.
     */
    private static String saveProject(Pattern pattern, boolean audio) throws Exception {
        // A null project makes the data layer create one, and its id names all the paths below.
        Project project = DataSource.createOrUpdateProject(RuntimeEnvironment.getApplication(), null);
        String id = project.getId();
        project.setPattern(pattern);
        File photo = new File(Constants.getPhotosPath(), "bg.png");
        photo.getParentFile().mkdirs();
        // A blank 40x30 PNG, the size the reopening test looks for.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        project.setBackgroundPath(photo.getPath());
        if (audio) {
            // The song is a copy of the raw tile clip, registered like a video.
            File song = new File(Constants.getSongsPath(), "song.m4a");
            copyTile(song);
            project.setAudioPath(song.getPath());
        }
        // The window is set even without audio.
        project.setAudioStart(3000);
        project.setAudioEnd(18000);
        // Saved again with the pattern, background and audio set.
        DataSource.createOrUpdateProject(RuntimeEnvironment.getApplication(), project);
        // All 9 tile clips and their buffer copies are registered as 2000 ms 480x480 videos
        // without writing files.
        for (int i = 0; i < 9; i++) {
            registerVideo(String.format(Constants.TILE_DIR_PATH_FORMAT, id, i) + "/tile.mp4", 2000, 480, 480);
            registerVideo(String.format(Constants.TILE_BUF_DIR_FORMAT, id, i) + "/tile.mp4", 2000, 480, 480);
        }
        // The rendered clip, copied from the raw tile, lives in the project folder.
        File clip = new File(project.getPath(), String.format(Constants.CLIP_FORMAT, id));
        copyTile(clip);
        // The copy in the videos folder gets a 15000 ms duration and a 48x48 frame registered
        // under its path before copyClipToVideos puts the file there.
        String shown = new File(Constants.getVideosPath(), String.format(Constants.CLIP_FORMAT, id)).getPath();
        registerVideo(shown, 15000, 480, 480);
        ShadowMediaMetadataRetriever.addFrame(shown, -1, Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
        DataSource.saveRenderedProjectInfo(project);
        DataSource.copyClipToVideos(RuntimeEnvironment.getApplication(), project);
        return id;
    }

    private static void copyTile(File to) {
        to.getParentFile().mkdirs();
        // The copy is then registered as a 15000 ms 480x480 video, since the host cannot read its
        // length or size.
        FileUtils.copyFileFromRaw(RuntimeEnvironment.getApplication().getResources(), R.raw.tile, to);
        registerVideo(to.getPath(), 15000, 480, 480);
    }

    private static void tap(Fragment toolBar, int button) throws Exception {
        Thread.sleep(800); // the tool bar drops a tap within 0.8 s (of the wall clock) of the last
        toolBar.getView().findViewById(button).performClick();
        // Two seconds of looper time let the tool swap settle.
        idleFor(2000);
    }

    /** Taps the layout tool once it is not the shown one, and gives its list of layouts. */
    private static RecyclerView openPatternTool(Fragment toolBar) throws Exception {
        Fragment tool = toolBar.getChildFragmentManager().findFragmentByTag("pattern_tool_fragment");
        // Tapped only when the tool is absent from the tool bar's fragments.
        if (tool == null) {
            tap(toolBar, R.id.tool_pattern_btn);
            tool = toolBar.getChildFragmentManager().findFragmentByTag("pattern_tool_fragment");
        }
        return (RecyclerView) tool.getView().findViewById(R.id.gallery_recycler);
    }

    private static void assertTool(Fragment toolBar, InternalStorage storage, String tag) {
        // Both the shown child fragment and the stored current tool must carry the tag.
        assertEquals(tag, toolBar.getChildFragmentManager().findFragmentById(R.id.child_content_view).getTag());
        assertEquals(tag, storage.getCurrentEditTool());
    }

    private static boolean highlighted(RecyclerView layouts, int position) {
        // The selected state of the layout's image marks the highlight.
        return layouts.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.pattern_image).isSelected();
    }

    private static boolean shows(View view, String text) {
        // Depth-first search for a TextView with exactly this text; the loop's instanceof check
        // ends it at leaves.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (shows(((ViewGroup) view).getChildAt(i), text))
                return true;
        return false;
    }
}
