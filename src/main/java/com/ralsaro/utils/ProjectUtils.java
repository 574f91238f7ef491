/*
 * Collects the file extensions the app recognises, a single process-wide flag recording whether
 * the open project has unsaved edits, lookups that turn a clip id into a file under the videos
 * directory, and a step that copies the current audio, pattern and background state into a
 * Project. The only state kept here is that one static boolean.
 */
package com.ralsaro.utils;

import com.ralsaro.RalsaroApplication;
import com.ralsaro.components.Constants;
import com.ralsaro.components.InternalStorage;
import com.ralsaro.model.Project;
import com.ralsaro.views.ScalableBackgroundImageView;

import java.io.File;

public class ProjectUtils {

	public final static String CLIP_FORMAT = ".mp4";

	public final static String PREVIEW_FORMAT = ".jpg";

	public final static String TILE_FORMAT = ".3gp";

	public final static String VIDEO_MP4 = ".mp4";

	public final static String VIDEO_M4V = ".m4v";

	public final static String VIDEO_3GP = ".3gp";

	public final static String VIDEO_MOV = ".MOV";

	public final static String IMAGE_JPEG = ".jpeg";

	public final static String IMAGE_JPG = ".jpg";

	public final static String IMAGE_PNG = ".png";

	public final static String IMAGE_CJPG = ".cjpg";

	public final static String AUDIO_MP3 = ".mp3";

	public final static String AUDIO_M4A = ".m4a";

	public final static String AUDIO_WAV = ".wav";

	public final static String[] SUPPORTED_VIDEO_FORMATS = new String[] {
			VIDEO_M4V, VIDEO_MP4, VIDEO_3GP };

	public final static String[] SUPPORTED_IMAGE_FORMATS = new String[] {
			IMAGE_JPEG, IMAGE_JPG, IMAGE_PNG };

	public final static String[] SUPPORTED_AUDIO_FORMATS = new String[] {
			AUDIO_M4A, AUDIO_MP3, AUDIO_WAV };

	/**
	 * Shared by the whole process, not stored per project: once set, every caller sees it until
	 * markProjectClear resets it.
	 */
	private static boolean sProjectChanged = false;

	public static void markProjectChanged() {
		sProjectChanged = true;
	}

	public static void markProjectClear() {
		sProjectChanged = false;
	}

	public static boolean hasChanges() {
		return sProjectChanged;
	}

	/**
	 * Looks for ralsaro_<id>.mp4 in the videos directory, e.g. id 42 gives ralsaro_42.mp4; a
	 * missing file yields a File with an empty path instead of null, so callers test exists()
	 * rather than null.
	 */
	public static File getClipById(String id) {
		File clip = new File(Constants.getVideosPath(), String.format(
				"ralsaro_%s" + ProjectUtils.CLIP_FORMAT, id));
		LogUtil.d(ProjectUtils.class,
				"Path: " + clip.getPath() + ", " + clip.exists());
		if (!clip.exists()) {
			clip = new File("");
		}
		return clip;
	}

	public static File getClipByIdForTile(String id) {
		// Here the id itself is the whole base name, so id 42 resolves to 42.3gp with no prefix.
		File clip = new File(Constants.getVideosPath(), String.format(id
				+ ProjectUtils.TILE_FORMAT, id));
		LogUtil.d(ProjectUtils.class,
				"Path: " + clip.getPath() + ", " + clip.exists());
		if (!clip.exists()) {
			clip = new File("");
		}
		return clip;
	}

	/**
	 * Overwrites the project's audio path and crop range from the storage, its pattern from the
	 * application-wide static, and its background matrix and preview size from the view; it only
	 * changes the object in memory and saves nothing.
	 */
	public static void updateProjectResources(Project ralsaro,
			final InternalStorage storage,
			ScalableBackgroundImageView backgroundView) {

		LogUtil.d(ProjectUtils.class,
				"Audio path: " + storage.getCurrentEditAudio());
		LogUtil.d(ProjectUtils.class,
				"Background path: " + ralsaro.getBackgroundPath());

		ralsaro.setAudioPath(storage.getCurrentEditAudio());
		ralsaro.setAudioStart(storage.getCurrentEditAudioCropStart());
		ralsaro.setAudioEnd(storage.getCurrentEditAudioCropEnd());
		ralsaro.setPattern(RalsaroApplication.sPattern);
		ralsaro.setBackgroundMatrix(backgroundView.getCurrentMatrix());
		ralsaro.setBackgroundPreviewSize(backgroundView.getPreviewSize());
	}

}
