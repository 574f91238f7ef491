/*
 * Shared string names for reading and writing project data, covering the pattern, audio flags,
 * background, watermark, matrix and rect values, video geometry, trim times, source size and
 * rotation, effect name, id and focus point. Interface constants are implicitly public static
 * final, so every implementer and caller uses the same spelling of each name.
 */
package com.ralsaro.interfaces;

public interface IProjectData {
    String PROJECT_PATTERN = "pattern";
    /**
     * This is one of the two values here that is a JSON file name rather than a bare key.
     */
    String PROJECT_INFO = "projectInfo.json";
    String PROJECT_AUDIO = "audio";
    String HAS_AUDIO_KEY = "hasAudio";
    String AUDIO_MUTED_KEY = "isAudioMuted";
    String PROJECT_BACKGROUND = "background";
    String PROJECT_BACKGROUND_PREVIEW_SIZE = "background_preview_size";
    String PROJECT_WATERMARK = "watermark";
    String PROJECTS_MEDIA_SOURCE_INFO = "media_source_info.json";
    String MATRIX_VALUES = "matrix_values";
    String IMAGE_RECT = "image_rect";
    String FRAME_RECT = "frame_rect";
    String VIDEO_GEOMETRY = "geometry";
    String NEW_WIDTH = "new_width";
    String NEW_HEIGHT = "new_height";
    String SCALE_FACTOR = "scale";
    String START_TIME = "start_time";
    String END_TIME = "end_time";
    String SOURCE_PATH = "source_path";
    String SOURCE_HEIGHT = "source_height";
    String SOURCE_WIDTH = "source_width";
    String SOURCE_ROTATION = "source_rotation";
    String EFFECT_NAME = "effect_name";
    String ID = "id";
    String FOCUS_X = "focus_x";
    String FOCUS_Y = "focus_y";
}
