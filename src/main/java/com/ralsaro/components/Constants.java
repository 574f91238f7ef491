package com.ralsaro.components;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public final class Constants {
    /**
     * Default application name.
     */
    public static final String APP_NAME     = "ralsaro_app_name";

    /**
     * Support email.
     */
    public static final String SUPPORT_MAIL = "support@mail.example";

    /**
     * Google play application url.
     */
    public static final String GOOGLE_PLAY_BASE_URL = "http://play.google.com/store/apps/details?id=%s";

    /**
     * Google play application url.
     */
    public static final String GOOGLE_PLAY_BASE_APP = "market://details?id=%s";

    /**
     * Support url.
     */
    public static final String SUPPORT_URI  = "http://www.support.example/";

    /**
     * Rating key.
     */
    public static final String RATING = "rating";

    /**
     * Id key.
     */
    public static final String ID = "id";

    /**
     * Intent extra for audio button id.
     */
    public static final String AUDIO_BUTTON_ID_EXTRA = "audio_button_id";

    /**
     * Action to start recording music
     */
    public static final String ON_RECORD_NEW_SOUND_ACTION = "com.ralsaro.action.ON_RECORD_NEW_SOUND_ACTION";

    /**
     * Action to replace audio
     */
    public static final String ON_EDIT_SOUND_ACTION = "com.ralsaro.action.ON_EDIT_SOUND_ACTION";

    /**
     * Button id extra
     */
    public static final String BUTTON_ID_EXTRA = "btn_id";

    /**
     * Extra for progress on seek bar.
     */
    public static final String PROGRESS_EXTRA = "audio_progress";

    /**
     * Camera flash mode ACTION
     */
    public static final String CAMERA_FLASH_MODE_ACTION = "com.ralsaro.broadcast.CAMERA_FLASH_MODE_ACTION";

    /**
     * Replace camera ACTION
     */
    public static final String CAMERA_FLIP_ACTION = "com.ralsaro.broadcast.CAMERA_FLIP_ACTION";

    /**
     * Take shot from camera ACTION
     */
    public static final String CAMERA_TAKE_SHOT_ACTION = "com.ralsaro.broadcast.CAMERA_TAKE_SHOT_ACTION";

    /**
     * Record video from camera ACTION
     */
    public static final String CAMERA_RECORD_ACTION = "com.ralsaro.broadcast.CAMERA_RECORD_ACTION";

    /**
     * Timer for camera ACTION
     */
    public static final String CAMERA_TIMER_ACTION = "com.ralsaro.broadcast.CAMERA_TIMER_ACTION";

    /**
     * Extra value for camera flash mode
     */
    public static final String CAMERA_FLASH_MODE_EXTRA = "flash_mode";

    /**
     * Extra value for timer shot mode
     */
    public static final String CAMERA_TIMER_MODE_EXTRA = "timer_mode";

    /**
     * Purchase ACTION
     */
    public static final String ACTION_PURCHASE = "com.ralsaro.purchase";

    /**
     * Start project over ACTION
     */
    public static final String ACTION_START_OVER = "com.ralsaro.start_over";

    /**
     * Share ACTION
     */
    public static final String ACTION_SHARE = "com.ralsaro.share";

    /**
     * Edit tile photo ACTION
     */
    public static final String EDIT_TILE_PHOTO_ACTION = "com.ralsaro.edit_tile_photo";

    /**
     * Edit tile video ACTION
     */
    public static final String EDIT_TILE_VIDEO_ACTION = "com.ralsaro.edit_tile_video";

    /**
     * Edit video ACTION
     */
    public static final String EDIT_VIDEO_ACTION = "com.ralsaro.edit_video";

    /**
     * Need to edit audio ACTION
     */
    public static final String EDIT_AUDIO_ACTION = "com.ralsaro.edit_audio";

    /**
     * Need to edit background ACTION
     */
    public static final String EDIT_BACKGROUND_ACTION = "com.ralsaro.edit_background";

    /**
     * Remove watermark ACTION
     */
    public static final String ACTION_REMOVE_WATERMARK = "com.ralsaro.remove_watermark";

    /**
     * Trim ACTION
     */
    public static final String TRIM_PREVIEW_ACTION = "com.ralsaro.trim_preview";

    /**
     * Cancel media ACTION
     */
    public static final String CANCEL_MEDIA_ACTION = "com.ralsaro.broadcast.CANCEL_MEDIA_ACTION";

    /**
     * Edit pick audio ACTION
     */
    public static final String EDIT_PICK_AUDIO_ACTION = "com.ralsaro.broadcast.EDIT_PICK_AUDIO_ACTION";

    /**
     * Edit make video ACTION
     */
    public static final String EDIT_MAKE_VIDEO_ACTION = "com.ralsaro.broadcast.EDIT_MAKE_VIDEO_ACTION";

    /**
     * Edit take photo ACTION
     */
    public static final String EDIT_TAKE_PHOTO_ACTION = "com.ralsaro.broadcast.EDIT_TAKE_PHOTO_ACTION";
    
    /**
     * Tabs need to collapse ACTION
     */
    public static final String TABS_NEED_TO_COLLAPSE_ACTION = "com.ralsaro.broadcast.TABS_NEED_TO_COLLAPSE";
    
    /**
     * Pattern switched ACTION
     */
    public static final String PATTERN_SWITCHED_ACTION = "com.ralsaro.broadcast.PATTERN_SWITCHED_ACTION";

    /**
     * Pattern check space ACTION
     */
    public static final String PATTERN_CHECK_SPACE_ACTION = "com.ralsaro.check_space";

    /**
     * Pattern fill space ACTION
     */
    public static final String PATTERN_FILL_SPACE_ACTION = "com.ralsaro.space";

    /**
     * Tool switched ACTION 
     */
    public static final String TOOL_SWITCHED_ACTION = "com.ralsaro.broadcast.TOOL_SWITCHED_ACTION";

    /**
     * Current tool ACTION, when we need to get current Tool selected
     */
    public static final String CURRENT_TOOL_SELECTION_ACTION = "com.ralsaro.broadcast.CURRENT_TOOL_SELECTION_ACTION";

    /**
     * Current pattern ACTION, when we need to get current Pattern selected
     */
    public static final String CURRENT_PATTERN_SELECTION_ACTION = "com.ralsaro.broadcast.CURRENT_PATTERN_SELECTION_ACTION";

    /**
     * Edit requester tag for editing 
     */
    public static final String EDIT_REQUESTER_TAG = "edit_requester_tag";

    /**
     * Pattern tag extra
     */
    public static final String PATTERN_TAG_EXTRA = "pattern_tag";

    /**
     * Tool tag extra
     */
    public static final String TOOL_TAG_EXTRA = "tool_tag";

    /**
     * Current selected pattern
     */
    public static final String EDIT_CURRENT_PATTERN = "edit_current_pattern";

    /**
     * Need to update gallery 
     */
    public static final String UPDATE_GALLERY_ACTION = "com.ralsaro.broadcast.UPDATE_GALLERY_ACTION";

    /**
     * Render completed ACTION
     */
    public static final String RENDER_PROJECT_ACTION = "com.ralsaro.render_project";
    
    /**
     * Render completed ACTION with extras
     */
    public static final String RENDER_PROJECT_WITH_POST_ACTION = "com.ralsaro.render_project_with_post_action";

    /**
     * Was render successful?
     */
    public static final String RENDER_PROJECT_VALUE = "render_project_value";

    /**
     * Render exception extra
     */
    public static final String RENDER_PROJECT_ERROR = "render_project_error";

    /**
     * Watermark SKU.
     */
    public static final String WATERMARK_SKU  = "com.ralsaro.unlocked";

    /**
     * Need to collapse gallery
     */
    public static final String SHADOW_NEED_TO_COLLAPSE_ACTION = "com.ralsaro.broadcast.SHADOW_NEED_TO_COLLAPSE_ACTION";

    /**
     * Need to expand gallery
     */
    public static final String SHADOW_NEED_TO_EXPAND_ACTION = "com.ralsaro.broadcast.SHADOW_NEED_TO_EXPAND_ACTION";

    /**
     * Close expanded on touch 
     */
    public static final String ON_CLOSE_CARD_ACTION = "com.ralsaro.action.ON_CLOSE_CARD_ACTION";
    
    /**
     * Progress changed ACTION
     */
    public static final String ON_CHANGE_PROGRESS_ACTION = "com.ralsaro.action.ON_CHANGE_PROGRESS_ACTION";
    
    /**
     * Render post action extra
     */
    public static final String RENDER_POST_ACTION_EXTRA = "render_post_action_extra";

    /**
     * Gallery expanded ACTION
     */
    public static final String GALLERY_EXPANDED_STATE_ACTION = "com.ralsaro.action.GALLERY_EXPANDED_STATE_ACTION";

    /**
     * Gallery expanding ACTION
     */
    public static final String GALLERY_EXPANDING_STATE_ACTION = "com.ralsaro.action.GALLERY_EXPANDING_STATE_ACTION";
    
    /**
     * Gallery expanding ACTION with extras
     */
    public static final String GALLERY_EXPAND_DELTA_EXTRA = "gallery_expand_delta";

    /**
     * Gallery collapsed ACTION
     */
    public static final String GALLERY_COLLAPSED_STATE_ACTION = "com.ralsaro.action.GALLERY_COLLAPSED_STATE_ACTION";

    /**
     * Force to collapse gallery 
     */
    public static final String ON_FORCE_GALLERY_COLLAPSE_ACTION = "com.ralsaro.action.ON_FORCE_GALLERY_COLLAPSE_ACTION";

    /**
     * Force to expand gallery 
     */
    public static final String ON_FORCE_GALLERY_EXPAND_ACTION = "com.ralsaro.action.ON_FORCE_GALLERY_EXPAND_ACTION";

    /**
     * Stop gallery expanding 
     */
    public static final String ON_STOP_GALLERY_EXPAND_ACTION = "com.ralsaro.action.ON_STOP_GALLERY_EXPAND_ACTION";

    /**
     * Need to replay tiles 
     */
    public static final String CAMERA_REPLAY_ACTION = "com.ralsaro.action.CAMERA_REPLAY_ACTION";

    /**
     * Camera cancel ACTION 
     */
    public static final String CAMERA_CANCEL_ACTION = "com.ralsaro.action.CAMERA_CANCEL_ACTION";

    /**
     * Camera done ACTION 
     */
    public static final String CAMERA_DONE_ACTION = "com.ralsaro.action.CAMERA_DONE_ACTION";

    /**
     * Start the expanding action of the gallery
     */
    public static final String DO_GALLERY_EXPAND_ACTION = "com.ralsaro.action.DO_GALLERY_EXPAND_ACTION";

    /**
     * Action to reset a pattern preview
     */
    public static final String ACTION_RESET_PLAYBACK = "com.ralsaro.reset_playback";

    /**
     * Action to share current Project
     */
    public static final String ACTION_SHARE_DIALOG = "com.ralsaro.share_dialog";

    /**
     * Current state for foreground tools( Tiles screen, Skins screen, etc...)
     */
    public static final String CURRENT_STATE_TOOL_ACTION = "com.ralsaro.broadcast.CURRENT_STATE_TOOL_ACTION";

    /**
     * Current state for foreground tools is ready (Tiles screen, Skins screen, etc...)
     */
    public static final String FRAGMENT_READY_TO_GET_CURRENT_EDIT_STATE_ACTION = "com.ralsaro.broadcast.FRAGMENT_READY_TO_GET_CURRENT_EDIT_STATE_ACTION";

    /**
     * Extra string for recorder
     */
    public static final String RECORDER_FLAG_EXTRA = "is_from_recorder";

    /**
     * Edit current video
     */
    public static final String EDIT_CURRENT_VIDEO = "edit_current_video";

    /**
     * Edit current photo
     */
    public static final String EDIT_CURRENT_PHOTO = "edit_current_photo";

    /**
     * Edit current audio tab
     */
    public static final String EDIT_CURRENT_AUDIO_TAB = "edit_current_audio_tab";
    
    /**
     * Edit current audio crop start
     */
    public static final String EDIT_CURRENT_AUDIO_CROP_START = "edit_current_audio_crop_start";
    
    /**
     * Edit current audio crop end
     */
    public static final String EDIT_CURRENT_AUDIO_CROP_END = "edit_current_audio_crop_end";

    /**
     * Edit current audio
     */
    public static final String EDIT_CURRENT_AUDIO = "edit_current_audio";

    /**
     * Edit current background
     */
    public static final String EDIT_CURRENT_BACKGROUND = "current_background";

    /**
     * Current project id 
     */
    public static final String CURRENT_PROJECT_ID = "current_project_id";

    /**
     * Edit current tile tab
     */
    public static final String EDIT_CURRENT_TILE_TAB = "edit_current_tile_tab";

    /**
     * Edit current tool
     */
    public static final String EDIT_CURRENT_TOOL = "edit_current_tool";

    /**
     * Start over extra 
     */
    public static final String START_OVER = "start_over";
    
    /**
     * Encrypted watermark data key 
     */
    public static final String ENCRYPTED_WATERMARK_DATA_1 = "audio_data";
    
    /**
     * Encrypted watermark data key 
     */
    public static final String ENCRYPTED_WATERMARK_DATA_2 = "audio_source_data";
    
    /**
     * Project format
     */
    public static final String PROJECT_FORMAT = "ralsaro_%s";

    /**
     * First launch flag
     */
    public static final String FIRST_LAUNCH = "first_launch";

    /**
     * Tile directory format.
     */
    public static final String TILE_DIR_FORMAT = "tile_%d";

    /**
     * Clip format
     */
    public static final String CLIP_FORMAT = "ralsaro_%s.mp4";

    /**
     * Project format for audio render
     */
    public static final String CLIP_FORMAT_RENDER_AUDIO = "render_audio_ralsaro_%s.mp4";

    /**
     * Project format for render
     */
    public static final String CLIP_FORMAT_RENDER = "render_ralsaro_%s.mp4";

    /**
     * Clip preview format
     */
    public static final String CLIP_PREVIEW_FORMAT = "ralsaro_%s.jpg";
    
    /**
     * Share project id
     */
    public static final String SHARE_ID = "share_id";
    
    /**
     * Default video file name.
     */
    public static final String DEFAULT_VIDEO = "tile.mp4";

    /**
     * Empty clip video file name.
     */
    public static final String EMPTY_CLIP = "empty_clip.mp4";

    /**
     * Tile image while saving
     */
    public static final String TILE_IMAGE_BUF = "image-buf.jpg";

    /**
     * Tile image
     */
    public static final String TILE_IMAGE = "image.jpg";
    
    /**
     * Tile preview video
     */
    public static final String TILE_PREVIEW_VIDEO = "video.mp4";

    /**
     * Current video clip
     */
    public static final String TILE_VIDEO_TO_PREPARE = "video-buf.mp4";

    /**
     * Buffer dir ( for output video clip, images when editing, etc..)
     */
    public static final String TILE_BUF_DIR = "buffer";

    /**
     * Last search track key.
     */
    public static final String LAST_SEARCH_TRACK = "search_track";

    /** 
     * Info file that contains summary for all project.
     */
    public static final String PROJECTS_INFO = "info.json";

    /** 
     * Last track list key.
     */
    public static final String LAST_TRACK_LIST = "track_list";

    /**
     * Returns files dir path.
     */
    public static String getFilesPath() {
        // Built by hand rather than from a Context, so the package name here must match the app's
        // package or files land in a foreign directory.
        return Environment.getExternalStorageDirectory() + 
            File.separator + "Android" + 
            File.separator + "data" + 
            File.separator + "com.ralsaro" + 
            File.separator + "files";
    }

    /**
     * Returns videos' dir path.
     */
    public static String getVideosPath() {
        // Same base as getFilesPath() plus "videos"; unlike the photo and audio paths, this
        // directory is not created here.
        return Environment.getExternalStorageDirectory() + 
            File.separator + "Android" + 
            File.separator + "data" + 
            File.separator + "com.ralsaro" + 
            File.separator + "files" + 
            File.separator + "videos";
    }

    /**
     * Returns photos' dir path.
     */
    public static String getPhotosPath() {
        // Public "Ralsaro" tree, not the app-private data dir; mkdirs() runs on every call and its
        // result is ignored, so a failure only shows when the caller writes.
        File photos = new File(Environment.getExternalStorageDirectory(), File.separator + "Ralsaro" + 
            File.separator + "photos");
        photos.mkdirs();
        return photos.getAbsolutePath();
    }

    /**
     * Returns records dir path.
     */
    public static String getRecordsPath() {
        // Creates the directory as a side effect each call; the returned path may still not exist
        // if mkdirs() failed.
        File audios = new File(Environment.getExternalStorageDirectory(), File.separator + "Ralsaro" + 
            File.separator + "audio");
        audios.mkdirs();
        return audios.getAbsolutePath();
    }

    /**
     * Returns songs dir path.
     */
    public static String getSongsPath() {
        // Nested under the records path; mkdirs() also creates the parent "audio" directory when
        // missing.
        File audios = new File(Environment.getExternalStorageDirectory(), File.separator + "Ralsaro" + 
            File.separator + "audio" + 
            File.separator + "songs");
        audios.mkdirs();
        return audios.getAbsolutePath();
    }

    /**
     * Returns the song list file, creating it if missing.
     */
    public static File getSongListFilePath() {
        // Relies on getSongsPath() having created the parent directory, otherwise createNewFile()
        // throws.
        File listFile = new File(Constants.getSongsPath(), "list");
        if(!listFile.exists()) {
            try {
                // An IOException is only printed, so the returned File may point to a file that
                // does not exist.
                listFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return listFile;
    }

    // Absolute dir where project data is located.
    public static final String PROJECTS_DIR = new File(getFilesPath(), ".projects").getPath();

    /**
     * Absolute dir, the path for all patterns to be located.
     */
    public static final String PATTERNS_DIR = new File(getFilesPath(), "patterns").getPath();

    /**
     * Directory of stored frames.
     */
    public static final String TRIM_VIDEO_FRAMES_DIR = new File(getFilesPath(), "trim_frames").getPath();

    // Absolute dir format of a project.
    public static final String PROJECT_DIR = new File(Constants.PROJECTS_DIR, "ralsaro_%s").getPath();

    // Path of empty clip.
    public static final String EMPTY_CLIP_PATH = new File(Constants.PROJECTS_DIR, Constants.EMPTY_CLIP).getPath();

    // Absolute tile buffer dir format (ABS_PROJECT_DIR/tile_%d/buffer).
    public static final String TILE_BUF_DIR_FORMAT = new File(new File(Constants.PROJECT_DIR,
                TILE_DIR_FORMAT).getPath(), TILE_BUF_DIR).getPath();

    // Tile buffer for storing separate frames.
    public static final String FRAMES              = ".frames";

    // Path of tile frames relative to tile buffer path.
    public static final String TILE_BUF_DIR_FRAMES_FORMAT 
        = new File(new File(PROJECT_DIR, TILE_DIR_FORMAT).getPath(), TILE_BUF_DIR + File.separator + Constants.FRAMES).getPath();

    // Each frame has index, formatted with two digits and a file extension (e.g. ".frame-04.jpg").
    public static final String FRAME_FILE_NAME_FORMAT = ".frame-%02d%s";

    /**
     * Frames of the cache rendered
     */
    public static final String CACHE_RENDER_FRAME = "cache_render_frame";

    /**
     * Dir format of the rendered frames cache
     */
    public static final String CACHE_RENDER_DIR_FORMAT = new File(PROJECT_DIR, CACHE_RENDER_FRAME).getPath();

    /**
     * Absolute tile dir format
     */
    public static final String TILE_DIR_PATH_FORMAT = new File(new File(PROJECT_DIR, TILE_DIR_FORMAT).getPath()).getPath();
}
