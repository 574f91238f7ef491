/*
 * Stores a video-collage project's state as JSON files and folders on disk. Project-wide settings
 * go to projectInfo.json in a per-project directory. Each tile keeps a working "buffer" directory
 * whose media_source_info.json holds its source video, trim range, effect and optional crop
 * geometry; saveTileResources copies that buffer into the tile directory and restoreTileResources
 * copies it back. Rendered clips are listed in a shared info.json array of id and hasAudio
 * entries, which getClips, checkProjectSavedOnce and deleteRenderedClip read, with thumbnails
 * saved beside the videos. JSON and I/O exceptions are printed and swallowed, so callers get
 * default or partly filled objects rather than errors.
 */
package com.ralsaro.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.ralsaro.components.Constants;
import com.ralsaro.components.PreviewVideoFileProperty;
import com.ralsaro.components.TileGeometry;
import com.ralsaro.components.TileResourceInfo;
import com.ralsaro.interfaces.IProjectData;
import com.ralsaro.model.Clip;
import com.ralsaro.model.EffectType;
import com.ralsaro.model.Pattern;
import com.ralsaro.model.Project;
import com.ralsaro.model.VideoFileProperty;
import com.ralsaro.utils.FileUtils;
import com.ralsaro.utils.JsonBuilder;
import com.ralsaro.utils.JsonParser;
import com.ralsaro.utils.LogUtil;
import com.ralsaro.utils.ProjectUtils;
import com.ralsaro.utils.VideoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method is static and no field is kept, so callers share state only through the files on
 * disk.
 */
public final class DataSource implements IProjectData {

    /**
     * A null project creates a new one whose id is the current time in milliseconds as text.
     * Otherwise the project's own id is reused. In both cases the settings are then written over
     * projectInfo.json, and the same or new Project is returned.
     */
    public static Project createOrUpdateProject(Context context, Project project) {
        // The root must exist first, because the project folder below is made with mkdir, which
        // does not create missing parents.
        File path = new File(Constants.PROJECTS_DIR);
        if (!path.exists())
            path.mkdirs();

        String id;
        if (project == null)
            id = String.valueOf(System.currentTimeMillis());
        else
            id = project.getId();

        // The dir name is "ralsaro_" plus the id, e.g. id 1700 gives ralsaro_1700.
        File projectPath = new File(path, String.format(
                "ralsaro_%s", String.valueOf(id)));
        if (!projectPath.exists())
            projectPath.mkdir();
        // Only a project created here gets projectPath and empty resources. A project passed in
        // keeps whatever path it already carries.
        if (project == null) {
            project = new Project(String.valueOf(id));
            project.setPath(projectPath.getPath());
            project.createEmptyProjectResources(context);
        }
        // These keys must match the ones getProject reads: isAudioMuted, pattern, background,
        // audio, start_time, end_time, background_preview_size and matrix_values.
        JSONObject json = new JSONObject();
        try {
            json.put("isAudioMuted", project.isMuted());
            // getProject reads this back with Pattern.valueOf, so the stored text has to be the
            // constant's name.
            json.put("pattern", project.getPattern());
            json.put("background", project.getBackgroundPath());
            json.put("audio", project.getAudioPath());
            json.put("start_time", project.getAudioStart());
            json.put("end_time", project.getAudioEnd());
            JSONObject previewSize = new JSONObject();
            // The preview size is nested as an {x, y} object, which getProject reads with
            // optJSONObject.
            previewSize.put("x", project.getBackgroundPreviewSize().x);
            previewSize.put("y", project.getBackgroundPreviewSize().y);
            json.put("background_preview_size", previewSize);
            json.put("matrix_values", JsonBuilder.matrix(project.getBackgroundMatrix()));
            LogUtil.d(DataSource.class, "Matrix json: " + json.getJSONArray("matrix_values").toString());
            LogUtil.d(DataSource.class, "Create or update projectId " + id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        File projectJsonFile = new File(
                projectPath,
                "projectInfo.json");
        writeJsonFile(projectJsonFile, json);
        return project;
    }

    /**
     * The dir is ralsaro_<id> under PROJECTS_DIR and is created if missing. When projectInfo.json
     * is absent, parseJsonFile returns empty text and new JSONObject("") throws. The exception is
     * caught, so the returned Project holds only its id and path.
     */
    public static Project getProject(String id) {
        File path = new File(Constants.PROJECTS_DIR);
        if (!path.exists())
            path.mkdirs();

        File projectPath = new File(path, String.format(
                "ralsaro_%s", id));
        Project project;
        // Both branches build the same Project. The only difference is that a missing folder is
        // created first.
        if (!projectPath.exists()) {
            projectPath.mkdir();
            project = new Project(id);
        } else {
            project = new Project(id);
        }
        project.setPath(projectPath.getPath());

        File projectJsonFile = new File(
                projectPath,
                "projectInfo.json");
        StringBuilder jsonText = parseJsonFile(projectJsonFile);
        JSONObject json = null;
        try {
            json = new JSONObject(jsonText.toString());
            // Defaults for absent keys: muted is true, start is 0 and end is
            // VideoUtils.CLIP_DURATION.
            project.setIsMuted(json.optBoolean("isAudioMuted", true));
            project.setAudioStart(json.optInt("start_time", 0));
            project.setAudioEnd(json.optInt("end_time", VideoUtils.CLIP_DURATION));
            project.setAudioPath(json.optString("audio", null));
            JSONArray arr = json.optJSONArray("matrix_values");
            // A missing matrix becomes an empty array, so JsonParser.matrix is never handed null
            // here.
            if (arr == null)
                arr = new JSONArray();
            project.setBackgroundMatrix(JsonParser.matrix(arr));
            JSONObject previewSize = json.optJSONObject("background_preview_size");
            // Each missing coordinate falls back to 1, so a file with only "x": 640 gives a size
            // of 640 by 1.
            project.setBackgroundPreviewSize(new Point(previewSize.optInt("x", 1),
                    previewSize.optInt("y", 1)));
            // optString yields "" when the key is absent, and Pattern.valueOf accepts only an
            // exact constant name.
            project.setPattern(Pattern.valueOf(json.optString("pattern")));
            project.setBackgroundPath(json.optString("background"));
            LogUtil.d(DataSource.class, "Matrix json: " + arr.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return project;
    }

    /**
     * Writes one tile's source path, rotation, size, trim range and effect to
     * media_source_info.json in its buffer directory, which is chosen by res.getId(). The file is
     * overwritten each time.
     */
    public static void updateProjectMediaSourceInfo(String id, TileResourceInfo res) {
        // Makes sure the project folder exists before the tile paths under it are used.
        File path = initProjectDir(id);
        File projectPath = new File(String.format(Constants.TILE_DIR_PATH_FORMAT, id, res.getId()));
        File buffer = new File(String.format(Constants.TILE_BUF_DIR_FORMAT, id, res.getId()));
        File resourceJsonFile = new File(
                buffer,
                "media_source_info.json");
        JSONObject json = new JSONObject();

        try {
            json.put("source_path", res.getSourceInfo().getSource().getPath());
            json.put("source_rotation", res.getSourceInfo().getRotation());
            json.put("source_width", res.getSourceInfo().getWidth());
            json.put("source_height", res.getSourceInfo().getHeight());
            json.put("start_time", res.getPreviewInfo().getStart());
            json.put("end_time", res.getPreviewInfo().getEnd());
            json.put("effect_name", res.getPreviewInfo().getEffect().name());
            json.put("id", res.getId());
            // The geometry stored for the same source is kept; a new source starts without one.
            JSONObject stored = resourceJsonFile.exists() ? new JSONObject(parseJsonFile(resourceJsonFile).toString()) : new JSONObject();
            // For example, re-trimming the same video keeps its crop, while picking a different
            // file drops the stored geometry. A missing file compares against "" and so never
            // matches a real path.
            if (json.optString("source_path").equals(stored.optString("source_path")))
                json.putOpt("geometry", stored.optJSONObject("geometry"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d(DataSource.class, String.format("Retrieve resource for tile %d, %s", res.getId(), json.toString()));
        // The file is written even if one of the puts above failed, so it may hold only the keys
        // set before the failure.
        writeJsonFile(resourceJsonFile, json);
    }

    /**
     * The list position i is the tile index, so geometry i goes into tile i's buffer file.
     * Existing geometry keys are overwritten and every other key in the file is kept. A tile whose
     * file is missing or unreadable throws JSONException on parsing, is skipped, and the loop goes
     * on to the next tile.
     */
    public static void updateGeometryForTiles(String id, ArrayList<TileGeometry> geometries) {

        for (int i = 0; i < geometries.size(); i++) {
            TileGeometry geometry = geometries.get(i);
            File bufferDir = new File(String.format(Constants.TILE_BUF_DIR_FORMAT, id, i));
            File resourceJsonFile = new File(bufferDir, "media_source_info.json");
            try {
                JSONObject json = new JSONObject(parseJsonFile(
                        resourceJsonFile).toString());
                JSONObject geometryJson = json.optJSONObject("geometry");

                if (geometryJson == null)
                    geometryJson = new JSONObject();

                geometryJson.put("pattern", geometry.getPattern());
                geometryJson.put("focus_x", geometry.getFocusX());
                geometryJson.put("focus_y", geometry.getFocusY());
                geometryJson.put("new_width", geometry.getNewWidth());
                geometryJson.put("new_height", geometry.getNewHeight());
                // The stored id is the list position, not any id the geometry object carries.
                geometryJson.put("id", i);
                geometryJson.put("scale", geometry.getScaleFactor());
                geometryJson.put("matrix_values", JsonBuilder.matrix(geometry.getMatrix()));
                geometryJson.put("frame_rect", JsonBuilder.rect(geometry.getFrameRect()));
                geometryJson.put("image_rect", JsonBuilder.rect(geometry.getImageRect()));
                json.put("geometry", geometryJson);

                LogUtil.d(DataSource.class, String.format("Geometry for tile: %d , json: %s", i, geometryJson.toString()));
                writeJsonFile(resourceJsonFile, json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the initial resource for a tile without reading or writing any file. The source is
     * tile.mp4 in the tile folder, the preview is tile.mp4 in its buffer, and the range is 0 to
     * TILE_DURATION with FADE_IN_OUT.
     */
    public static TileResourceInfo getDefaultTileResource(Context context, String id, int pos) {
        File initialVideo = new File(String.format(Constants.TILE_DIR_PATH_FORMAT, id, pos),
                "tile.mp4");
        File bufferVideo = new File(String.format(Constants.TILE_BUF_DIR_FORMAT, id, pos),
                "tile.mp4");
        VideoFileProperty sourceInfo = new VideoFileProperty(context, initialVideo.getPath());

        PreviewVideoFileProperty pinfo = new PreviewVideoFileProperty(context, bufferVideo.getPath(), new int[]{0, VideoUtils.TILE_DURATION}, EffectType.FADE_IN_OUT);
        TileResourceInfo res = new TileResourceInfo(sourceInfo, pinfo);
        res.setId(pos);
        return res;
    }

    /**
     * Reads a tile's buffer media_source_info.json and builds its TileResourceInfo. If the file is
     * absent, defaults are first written to it. The preview file depends on whether the tile still
     * uses its original video.
     */
    public static TileResourceInfo getTileResourceInfo(Context context, String id, int index) {
        File initialVideo = new File(String.format(Constants.TILE_DIR_PATH_FORMAT, id, index),
                "tile.mp4");
        File bufferDir = new File(String.format(Constants.TILE_BUF_DIR_FORMAT, id, index));

        File bufferVideo = new File(bufferDir,
                "video.mp4");
        File bufferDefault = new File(bufferDir,
                "tile.mp4");
        File resourceJsonFile = new File(
                bufferDir,
                "media_source_info.json");
        JSONObject json = null;
        // On first access the defaults point at the tile folder's tile.mp4 with zero rotation and
        // size. They are saved so that updateGeometryForTiles and getTileGeometry later find a
        // file to parse.
        if (!resourceJsonFile.exists()) {
            json = new JSONObject();
            try {
                json.put("source_path", initialVideo.getPath());
                json.put("source_rotation", 0);
                json.put("source_width", 0);
                json.put("source_height", 0);
                json.put("start_time", 0);
                json.put("end_time", VideoUtils.TILE_DURATION);
                json.put("effect_name", EffectType.FADE_IN_OUT.name());
                json.put("id", index);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            writeJsonFile(resourceJsonFile, json);
        } else {
            // Unparsable text leaves json null, which selects the fallback branch below.
            StringBuilder jsonText = parseJsonFile(resourceJsonFile);
            try {
                json = new JSONObject(jsonText.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        TileResourceInfo res;

        if (json != null) {
            File previewFile;
            // If the source is still the tile's own tile.mp4, the buffer's tile.mp4 is the
            // preview. Any other source, such as a video picked from the gallery, previews from
            // the buffer's video.mp4.
            if (json.optString("source_path", "").equals(initialVideo.getPath()))
                previewFile = bufferDefault;
            else
                previewFile = bufferVideo;

            VideoFileProperty sourceInfo = new VideoFileProperty(context, json.optString("source_path"));
            int[] range = new int[2];
            range[0] = json.optInt("start_time");
            range[1] = json.optInt("end_time");
            // The stored rotation and size are applied only when the source file is gone. When the
            // file exists, the values VideoFileProperty produced for it are kept.
            if (!sourceInfo.getSource().exists()) {
                sourceInfo.setRotation(json.optInt("source_rotation", 0));
                sourceInfo.setSize(json.optInt("source_width", 0), json.optInt("source_height", 0));
            }
            PreviewVideoFileProperty pinfo = new PreviewVideoFileProperty(context, previewFile.getPath(), range, EffectType
                    .valueOf(json.optString("effect_name")));
            res = new TileResourceInfo(sourceInfo, pinfo);
            res.setId(index);
        } else {
            bufferVideo = new File(String.format(Constants.TILE_BUF_DIR_FORMAT, id, index),
                    "tile.mp4");
            VideoFileProperty sourceInfo = new VideoFileProperty(context, bufferVideo.getPath());
            PreviewVideoFileProperty pinfo = new PreviewVideoFileProperty(context, bufferVideo.getPath(), new int[]{0, VideoUtils.TILE_DURATION},
                    EffectType.FADE_IN_OUT_SCALE);
            res = new TileResourceInfo(sourceInfo, pinfo);
            res.setId(index);
        }

        LogUtil.d(DataSource.class, "Resources: " + res.toString());
        return res;
    }

    /**
     * Uses the same ralsaro_<id> naming as createOrUpdateProject. mkdirs creates both levels if
     * needed, and the project folder is returned.
     */
    private static File initProjectDir(String id) {
        File path = new File(Constants.PROJECTS_DIR);
        if (!path.exists())
            path.mkdirs();

        File projectPath = new File(path, String.format(
                "ralsaro_%s", id));
        if (!projectPath.exists())
            projectPath.mkdirs();

        return projectPath;
    }

    /**
     * FileWriter truncates the file, so the compact toString output replaces the old contents. If
     * the parent folder is missing, the IOException is printed and nothing is written.
     */
    public static void writeJsonFile(File file, JSONObject json) {
        FileWriter writer;
        try {
            writer = new FileWriter(file);
            writer.write(json.toString());
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * This is the array form, used for the info.json clip list.
     */
    public static void writeJsonFile(File file, JSONArray jsonArray) {
        FileWriter writer;
        try {
            writer = new FileWriter(file);
            writer.write(jsonArray.toString());
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lines are joined without separators. That is harmless for JSON, where newlines are only
     * whitespace between tokens. The method never returns null: a missing or unreadable file gives
     * empty text, which makes the callers' JSONObject or JSONArray constructors throw
     * JSONException.
     */
    private static StringBuilder parseJsonFile(File file) {
        FileReader fileReader = null;
        String line;
        StringBuilder jsonText = new StringBuilder();
        try {
            fileReader = new FileReader(file);
            BufferedReader reader = new BufferedReader(
                    fileReader);
            while ((line = reader.readLine()) != null) {
                jsonText.append(line);
            }
            fileReader.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonText;
    }

    /**
     * Returns one Clip per info.json entry, in file order. A missing file gives an empty list. An
     * entry without an id makes getString throw, which ends the loop, so only the clips read
     * before it are returned. The videos and files folders are created as a side effect.
     */
    public static ArrayList<Clip> getClips() {
        ArrayList<Clip> clips = new ArrayList<>();
        File videos = new File(Constants.getVideosPath());
        if (!videos.exists())
            videos.mkdir();

        File path = new File(Constants.getFilesPath());
        if (!path.exists())
            path.mkdirs();
        File infoFile = new File(path,
                "info.json");
        if (infoFile.exists()) {
            StringBuilder jsonText = parseJsonFile(infoFile);
            try {
                JSONArray array = new JSONArray(jsonText.toString());
                for (int i = 0; i < array.length(); i++) {
                    JSONObject clipJson = array.optJSONObject(i);
                    Clip clip = new Clip(clipJson.getString("id"));
                    clip.setHasAudio(clipJson.optBoolean("hasAudio"));
                    clips.add(clip);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return clips;
    }

    /**
     * Returns true only when a new entry was added. If the id is already listed, its hasAudio
     * value is updated in place, the file is written and false is returned. A new entry is written
     * first, then the old ones, so the newest entry comes first: [A, B] plus C becomes [C, A, B].
     */
    public static boolean saveRenderedProjectInfo(Project project) {
        boolean isNew = false;
        File path = new File(Constants.getFilesPath());
        if (!path.exists())
            path.mkdirs();
        File infoFile = new File(path,
                "info.json");
        JSONArray videos = new JSONArray();
        boolean containsInFile = false;
        try {
            if (infoFile.exists()) {
                JSONArray json = new JSONArray(parseJsonFile(infoFile).toString());
                for (int i = 0; i < json.length(); i++) {
                    JSONObject video = json.optJSONObject(i);
                    // A match returns at once, so the code after this loop runs only for an id
                    // that was not found.
                    if (video.optString("id", "").equals(project.getId())) {
                        video.put("hasAudio", project.hasAudio());
                        containsInFile = true;
                        writeJsonFile(infoFile, json);
                        return isNew;
                    }
                }

                if (!containsInFile) {
                    JSONObject video = new JSONObject();
                    video.put("id", project.getId());
                    video.put("hasAudio", project.hasAudio());
                    videos.put(video);
                    isNew = true;

                }

                for (int j = 0; j < json.length(); j++) {
                    JSONObject oldVideo = json.optJSONObject(j);
                    videos.put(oldVideo);
                }
            } else {
                JSONObject video = new JSONObject();
                video.put("id", project.getId());
                video.put("hasAudio", project.hasAudio());
                videos.put(video);
                isNew = true;
            }

            writeJsonFile(infoFile, videos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isNew;
    }

    /**
     * Rewrites info.json without the entries whose id matches, keeping the order of the rest. If
     * the file did not exist, an empty array is written, which creates it.
     */
    public static void deleteRenderedClip(String id) {
        File path = new File(Constants.getFilesPath());
        if (!path.exists())
            path.mkdirs();
        File infoFile = new File(path,
                "info.json");
        JSONArray videosNew = new JSONArray();
        try {
            if (infoFile.exists()) {
                JSONArray json = new JSONArray(parseJsonFile(infoFile).toString());
                for (int i = 0; i < json.length(); i++) {
                    JSONObject video = json.optJSONObject(i);
                    if (!video.optString("id", "").equals(id)) {
                        videosNew.put(video);
                    }
                }
            }
            writeJsonFile(infoFile, videosNew);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The thumbnail sits next to the video with the same base name, e.g. ralsaro_42.jpg, and is
     * saved as JPEG at quality 75. An existing thumbnail is deleted first only when overwrite is
     * set.
     */
    public static void saveClipPreview(String id, boolean overwrite) {
        File videos = new File(Constants.getVideosPath());
        if (!videos.exists())
            videos.mkdir();
        // The video name is built from the literal ralsaro_%s.mp4, so id 42 gives ralsaro_42.mp4.
        File video = new File(videos, String.format("ralsaro_%s.mp4", id));
        File thumbnail = new File(videos, "ralsaro_" + id + ".jpg");
        if (thumbnail.exists() && overwrite) {
            thumbnail.delete();
        }
        Bitmap preview = VideoUtils.getThumbnail(video.getPath(), VideoUtils.MAX_VIDEO_QUALITY, -1);
        FileUtils.saveBitmap(thumbnail, preview, 75, Bitmap.CompressFormat.JPEG);
    }

    /**
     * File.delete removes only plain files and empty directories, so a PROJECT_DIR folder that
     * still holds files stays in place. A missing file is silently skipped.
     */
    public static void deleteResourcesById(String id) {
        File videos = new File(Constants.getVideosPath());
        File video = new File(videos, String.format(Constants.CLIP_FORMAT, id));
        File thumbnail = new File(videos, String.format(Constants.CLIP_PREVIEW_FORMAT, id));
        File projectPath = new File(
                Constants.PROJECT_DIR);
        thumbnail.delete();
        video.delete();
        projectPath.delete();
    }

    /**
     * Returns PATTERNS_DIR/<pattern name>, creating it if needed, for example PATTERNS_DIR/H1V1.
     */
    public static File getPatternDir(Pattern pattern) {
        File patternsDir = new File(Constants.PATTERNS_DIR);
        if (!patternsDir.exists())
            patternsDir.mkdirs();

        File patternDir = new File(patternsDir, pattern.name());
        if (!patternDir.exists())
            patternDir.mkdir();

        return patternDir;

    }

    /**
     * The tile image is <pos>.jpg in the pattern folder, so pos 3 gives 3.jpg. The file itself is
     * not created here.
     */
    public static File getWatermarkTile(Pattern pattern, int pos) {
        return new File(getPatternDir(pattern), pos + ".jpg");
    }

    /**
     * Discards uncommitted tile edits. For each tile_ folder, everything in buffer is deleted,
     * then every entry of the tile folder except buffer is copied back into buffer. The buffer
     * then mirrors the last saved state.
     */
    public static void restoreTileResources(String id) {
        File path = initProjectDir(id);
        File[] tiles = path.listFiles(new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                return pathname.getName().startsWith("tile_") && pathname.isDirectory();
            }
        });

        // File.listFiles returns null when the project path is not a readable directory.
        for (File tile : tiles) {
            File buffer = new File(tile.getPath(), "buffer");
            File[] files = buffer.listFiles();
            if (files != null) {
                for (File f : files) {
                    FileUtils.deleteFolder(f);
                }
            }
            for (File file : tile.listFiles()) {
                // Any entry whose name contains "buffer" anywhere is skipped, not only the buffer
                // folder itself.
                if (!file.getName().contains("buffer")) {
                    try {
                        FileUtils.copyFolder(file, new File(buffer, file.getName()));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Commits tile edits, the reverse of restoreTileResources. In each tile_ folder, every entry
     * except buffer is deleted first, then the buffer's contents are copied up. Deleting first
     * means files removed from the buffer do not linger in the tile.
     */
    public static void saveTileResources(String id) {
        File path = initProjectDir(id);
        File[] tiles = path.listFiles(new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                return pathname.getName().startsWith("tile_") && pathname.isDirectory();
            }
        });
        if (tiles != null)
            for (File tile : tiles) {
                File[] files = tile.listFiles();
                if (files != null) {
                    for (File file : files)
                        if (!file.getName().contains("buffer"))
                            FileUtils.deleteFolder(file);
                }

                File buffer = new File(tile.getPath(), "buffer");
                // If a tile has no buffer, an empty one is made, so that tile ends up with nothing
                // but the empty buffer.
                if (!buffer.exists())
                    buffer.mkdir();
                files = buffer.listFiles();
                if (files != null) {
                    for (File file : files) {
                        try {
                            FileUtils.copyFolder(file, new File(tile, file.getName()));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

    }

    /**
     * Copies the rendered ralsaro_<id>.mp4 from the project dir to the videos dir, then always
     * regenerates its thumbnail.
     */
    public static void copyClipToVideos(Context context, Project project) {
        // The source is ralsaro_<id>.mp4 in the PROJECT_DIR folder for this id. The copy into the
        // videos folder replaces any earlier file of the same name.
        File srcClip = new File(String.format(Constants.PROJECT_DIR, project.getId()),
                String.format("ralsaro_%s.mp4", project.getId()));
        File path = new File(Constants.getVideosPath());
        if (!path.exists())
            path.mkdirs();

        File outClip = new File(Constants.getVideosPath(), String.format("ralsaro_%s.mp4",
                project.getId()));
        try {
            FileUtils.copy(new FileInputStream(srcClip), new FileOutputStream(outClip));
        } catch (IOException e) {
            e.printStackTrace();
        }
        saveClipPreview(project.getId(), true);
    }

    /**
     * Returns true when info.json lists the id, which holds after saveRenderedProjectInfo for it
     * until deleteRenderedClip removes it. The file is read again on every call.
     */
    public static boolean checkProjectSavedOnce(String id) {
        ArrayList<Clip> clips = getClips();
        for (int i = 0; i < clips.size(); i++) {
            Clip clip = clips.get(i);
            if (clip.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    public static void deleteProjectAtAll(String id) {
        // initProjectDir creates the folder if it is missing, so deleting a project that never
        // existed still goes through. The rendered video and thumbnail in the videos folder are
        // not touched here.
        File projectPath = initProjectDir(id);
        FileUtils.deleteFolder(projectPath);

        deleteRenderedClip(id);
    }

    /**
     * A missing geometry object gives defaults: pattern H1V1 and zeros for focus, size, id and
     * scale. If the file is missing or unreadable, the freshly constructed TileGeometry is
     * returned without any setter having run.
     */
    public static TileGeometry getTileGeometry(String id, int i) {
        TileGeometry geometry = new TileGeometry();
        File bufferDir = new File(String.format(Constants.TILE_BUF_DIR_FORMAT, id, i));
        File resourceJsonFile = new File(bufferDir, "media_source_info.json");
        JSONObject json = null;
        try {
            json = new JSONObject(parseJsonFile(
                    resourceJsonFile).toString());
            JSONObject geometryJson = json.optJSONObject("geometry");
            if (geometryJson == null)
                geometryJson = new JSONObject();

            geometry.setPattern(Pattern.valueOf(geometryJson.optString("pattern", Pattern.H1V1.name())));
            geometry.setFocusX((float) geometryJson.optDouble("focus_x", 0));
            geometry.setFocusY((float) geometryJson.optDouble("focus_y", 0));
            geometry.setNewWidth(geometryJson.optInt("new_width", 0));
            geometry.setNewHeight(geometryJson.optInt("new_height", 0));
            geometry.setId(geometryJson.optInt("id", 0));
            geometry.setScaleFactor((float) geometryJson.optDouble("scale", 0));
            geometry.setMatrix(JsonParser.matrix(geometryJson.optJSONArray("matrix_values")));
            geometry.setFrameRect(JsonParser.rect(geometryJson.optJSONObject("frame_rect")));
            geometry.setImageRect(JsonParser.rect(geometryJson.optJSONObject("image_rect")));
            LogUtil.d(DataSource.class, geometry.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return geometry;
    }

    public static File getSourceFrameForTile(String id, int i, int k) {
        File bufferDir = new File(String.format(Constants.TILE_BUF_DIR_FORMAT, id, i));
        // The frame file is in the tile's buffer and uses a two-digit index, so k = 7 gives
        // .frame-07.jpg.
        return new File(bufferDir, String.format(".frame-%02d%s", k, ".jpg"));
    }

    /**
     * For a source whose format is in SUPPORTED_VIDEO_FORMATS, frame k is .frames/.frame-<kk>.cjpg
     * in the buffer, for example .frame-07.cjpg. Any other source, such as a still image, returns
     * the source file itself for every k.
     */
    public static File getSourceFrameForTile(String id, TileResourceInfo resInfo, int k) {
        File bufferDir = new File(String.format(Constants.TILE_BUF_DIR_FORMAT, id, resInfo.getId()));
        String resourcePath = resInfo.getSourceInfo().getSource().getPath();
        if (FileUtils.checkFormats(resourcePath, ProjectUtils.SUPPORTED_VIDEO_FORMATS)) {
            File frames = new File(bufferDir, ".frames");
            return new File(frames, String.format(".frame-%02d%s", k, ".cjpg"));
        } else {
            return resInfo.getSourceInfo().getSource();
        }
    }
}
