/*
 * Wraps one SharedPreferences instance so the app can read and write typed values through short
 * calls. Each getter falls back to a default, given by the caller or built in, when its key is
 * absent. The generic put methods use apply, which updates memory at once and writes to disk in
 * the background. The edit-state and project-id setters use commit, which writes to disk before
 * returning. The edit-state setters, getters and reset methods share fixed key constants and
 * matching defaults, so a reset stores the same values the getters report when nothing is stored.
 */
package com.ralsaro.components;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ralsaro.R;
import com.ralsaro.utils.SecurityTool;
import com.ralsaro.utils.VideoUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Utility class for application that implements short understandable methods for storing data in storage
 */
public final class InternalStorage {

    public static final String TAG = "App storage";
    /**
     * Read by isMaster with a default of true and removed by reset. The annotation has no runtime
     * effect.
     */
    @StoredKey
    private static final String STORE_MASTER = "ralsaro_app_name";         //check the installation
    private static final String EDIT_CURRENT_PATTERN = "edit_current_pattern";
    private static final String EDIT_CURRENT_TOOL = "edit_current_tool";
    private static final String EDIT_CURRENT_AUDIO_TAB = "edit_current_audio_tab";
    private static final String EDIT_CURRENT_TILE_TAB = "edit_current_tile_tab";
    private static final String EDIT_CURRENT_PHOTO = "edit_current_photo";
    private static final String EDIT_CURRENT_VIDEO = "edit_current_video";
    private static final String EDIT_CURRENT_AUDIO = "edit_current_audio";
    private static final String EDIT_CURRENT_AUDIO_CROP_START = "edit_current_audio_crop_start";
    private static final String EDIT_CURRENT_AUDIO_CROP_END = "edit_current_audio_crop_end";
    private static final String EDIT_CURRENT_BACKGROUND = "current_background";
    private static final String CURRENT_PROJECT_ID = "current_project_id";

    // Variable to store the reference of SharedPreferences
    private SharedPreferences mPrefs;

    /**
     * Constructor
     *
     * @param context something that we need to get the storage
     */
    public InternalStorage(Context context) {
        // The file is named by the app_name resource and opened in MODE_PRIVATE. Every instance
        // built from any Context of the app therefore reads and writes the same stored data.
        mPrefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    /**
     * Uses the given preferences object as is, so no Context or resource lookup is needed.
     */
    public InternalStorage(SharedPreferences preferences) {
        mPrefs = preferences;
    }

    /**
     * @param key     from file with keys
     * @param boolVal value that we want to store
     */
    public void putBool(@StoredKey String key, boolean boolVal) {
        // apply updates the in-memory map before returning, so an immediate getBool on the same
        // key already sees boolVal even though the disk write may still be pending.
        mPrefs.edit().putBoolean(key, boolVal).apply(); //get shared preferences, edit data, store, apply
    }

    /**
     * First launch means that we started the program for the first time
     *
     * @return flag (launched or not launched)
     */
    public boolean isFirstLaunch() {
        // The key is only written by commitFirstLaunch, so this returns true until that call, and
        // again after the app's data is cleared.
        return mPrefs.getBoolean("first_launch", true); //get value from storage, true by default means that this is the first launch
    }

    /**
     * Function that store the information about the fact that the program has been installed in storage;
     * After this, method isFirstLaunch will return false
     */
    public void commitFirstLaunch() {
        mPrefs.edit().putBoolean("first_launch", false).apply();
    }

    /**
     * @param key           value by which we will find data in memory
     * @param defaultBoolean value that will be returned if there is no such data in memory
     * @return value from memory (true or false) if this key is already in memory
     * or defaultBoolean if this key is unknown for memory
     */
    public boolean getBool(@StoredKey String key, boolean defaultBoolean) {
        return mPrefs.getBoolean(key, defaultBoolean);
    }

    /**
     * In SharedPreferences, putting a null string is the same as removing the key, so getString
     * then returns its defaultValue.
     */
    public void putString(@StoredKey String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    public String getString(@StoredKey String key, String defaultValue) {
        return mPrefs.getString(key, defaultValue);
    }

    public void putInt(@StoredKey String key, int intValue) {
        mPrefs.edit().putInt(key, intValue).apply();
    }

    public int getInt(@StoredKey String key, int defaultINT) {
        return mPrefs.getInt(key, defaultINT);
    }

    /**
     * Writes the same int entry as putInt, so values stored by either method can be read by getInt
     * or getNewInts.
     */
    public void putNewInt(@StoredKey String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    public int getNewInts(@StoredKey String key, int defaultValue) {
        return mPrefs.getInt(key, defaultValue);
    }

    public void putLong(@StoredKey String key, long longValue) {
        mPrefs.edit().putLong(key, longValue).apply();
    }

    public long getLong(@StoredKey String key, long defaultLong) {
        return mPrefs.getLong(key, defaultLong);
    }

    public void remove(@StoredKey String key) {
        mPrefs.edit().remove(key).apply();
    }

    /**
     * Function that removes the installation flag from memory
     */
    public void reset() {
        // After the removal, isMaster falls back to its default and returns true.
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.remove(STORE_MASTER);
        editor.apply();
    }

    public boolean isMaster() {
        return mPrefs.getBoolean(STORE_MASTER, true);
    }

    public static int getAppVersion(Context context) {
        try {
            // Flags of 0 request only the basic package info, which is enough to read versionCode.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
            // nop
        }

        // Reached only when the app's own package name is not found, giving 0 instead of an
        // exception.
        return 0;
    }

    /**
     * SOURCE retention keeps the annotation out of class files, so it only labels key parameters
     * for readers and tools.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface StoredKey {
    }

    private static final String RATING = "rating";

    public int getRating() {
        return getInt(RATING, 0);
    }

    public void setRating(float rating) {
        // The cast truncates toward zero. For example, 4.7 is stored as 4 and getRating returns 4.
        putInt(RATING, (int) rating);
    }

    /////////////////////////////////////////////////////////////////////// Encoding logic ///////////

    public void setPurchaseWatermarkData(String keyData) {
        // Both encrypted strings are put in one editor and applied together, so a reader sees both
        // new values or neither.
        String audioKeyData = SecurityTool.encryptData("menu_tool_fragment", keyData);
        String audioSourceData = SecurityTool.encryptData(keyData, "menu_tool_fragment");
        mPrefs.edit()
                .putString("audio_data", audioKeyData)
                .putString("audio_source_data", audioSourceData)
                .apply();
    }

    public boolean isWatermarkRemoved() {
        String packageName;
        // The value read from audio_source_data is decrypted with the fixed string. Its result is
        // then used to decrypt audio_data, and the check passes only when that second result
        // equals the fixed string. Both stored values must therefore come from the same
        // setPurchaseWatermarkData call.
        packageName = SecurityTool.decryptData(mPrefs.getString("audio_source_data", ""), "menu_tool_fragment");
        String finalSource = SecurityTool.decryptData(mPrefs.getString("audio_data", ""), packageName);
        return "menu_tool_fragment".equals(finalSource);
    }

    ///////////////////////////////////////////////////////////////////// Current edit state //////////

    public void resetCurrentEditState() {
        // Each line opens its own editor and commits, so each reset value is written to disk
        // before the next step. The pattern and tool strings here must match the defaults in
        // getCurrentEditPattern and getCurrentEditTool.
        mPrefs.edit().putString(EDIT_CURRENT_PATTERN, "h1v1_pattern_fragment").commit();
        mPrefs.edit().putString(EDIT_CURRENT_TOOL, "background_choose_tool_fragment").commit();
        mPrefs.edit().putInt(EDIT_CURRENT_AUDIO_TAB, 0).commit();
        mPrefs.edit().putInt(EDIT_CURRENT_TILE_TAB, 0).commit();
        resetCurrentEditMedia();
        resetCurrentEditAudio();
    }

    public void resetCurrentEditMedia() {
        // Storing null removes these keys, so the photo, video and audio getters return their null
        // defaults afterwards.
        mPrefs.edit().putString(EDIT_CURRENT_PHOTO, null).commit();
        mPrefs.edit().putString(EDIT_CURRENT_VIDEO, null).commit();
        mPrefs.edit().putString(EDIT_CURRENT_AUDIO, null).commit();
    }

    public void resetCurrentEditAudio() {
        mPrefs.edit().putInt(EDIT_CURRENT_AUDIO_CROP_START, 0).commit();
        // The crop end goes back to VideoUtils.CLIP_DURATION, the same value
        // getCurrentEditAudioCropEnd returns when no crop end is stored. The start goes back to 0,
        // so the crop covers 0 to CLIP_DURATION.
        mPrefs.edit().putInt(EDIT_CURRENT_AUDIO_CROP_END, VideoUtils.CLIP_DURATION).commit();
        mPrefs.edit().putString(EDIT_CURRENT_AUDIO, null).commit();
    }

    public void setCurrentEditPattern(String pattern) {
        // commit blocks until the write finishes, so the new pattern is on disk before this method
        // returns.
        mPrefs.edit().putString(EDIT_CURRENT_PATTERN, pattern).commit();
    }

    public void setCurrentEditTool(String tool) {
        mPrefs.edit().putString(EDIT_CURRENT_TOOL, tool).commit();
    }

    public void setCurrentEditAudioTab(int audioTab) {
        mPrefs.edit().putInt(EDIT_CURRENT_AUDIO_TAB, audioTab).commit();
    }

    public void setCurrentEditTileTab(int tileTab) {
        mPrefs.edit().putInt(EDIT_CURRENT_TILE_TAB, tileTab).commit();
    }

    public void setCurrentEditPhoto(String photo) {
        mPrefs.edit().putString(EDIT_CURRENT_PHOTO, photo).commit();
    }

    public void setCurrentEditVideo(String video) {
        mPrefs.edit().putString(EDIT_CURRENT_VIDEO, video).commit();
    }

    public void setSelectedBackground(String background) {
        mPrefs.edit().putString(EDIT_CURRENT_BACKGROUND, background).commit(); // path to file
    }

    public String getSelectedBackground() {
        return mPrefs.getString(EDIT_CURRENT_BACKGROUND, null); // path to file
    }

    public void setCurrentEditAudio(String audio) {
        mPrefs.edit().putString(EDIT_CURRENT_AUDIO, audio).commit();
    }

    public void setCurrentEditAudioCropStart(int start) {
        mPrefs.edit().putInt(EDIT_CURRENT_AUDIO_CROP_START, start).commit();
    }

    public void setCurrentEditAudioCropEnd(int end) {
        mPrefs.edit().putInt(EDIT_CURRENT_AUDIO_CROP_END, end).commit();
    }

    public String getCurrentEditPattern() {
        // If this default differs from the value written in resetCurrentEditState, a reset state
        // and a never-set state would report different patterns.
        return mPrefs.getString(EDIT_CURRENT_PATTERN, "h1v1_pattern_fragment");
    }

    public String getCurrentEditTool() {
        return mPrefs.getString(EDIT_CURRENT_TOOL, "background_choose_tool_fragment");
    }

    public int getCurrentEditAudioTab() {
        return mPrefs.getInt(EDIT_CURRENT_AUDIO_TAB, 0);
    }

    public int getCurrentEditTileTab() {
        return mPrefs.getInt(EDIT_CURRENT_TILE_TAB, 0);
    }

    public String getCurrentEditPhoto() {
        return mPrefs.getString(EDIT_CURRENT_PHOTO, null);
    }

    public String getCurrentEditVideo() {
        return mPrefs.getString(EDIT_CURRENT_VIDEO, null);
    }

    public String getCurrentEditAudio() {
        return mPrefs.getString(EDIT_CURRENT_AUDIO, null);
    }

    public int getCurrentEditAudioCropStart() {
        // With no stored crop start, the crop begins at 0. This matches the value
        // resetCurrentEditAudio writes.
        return mPrefs.getInt(EDIT_CURRENT_AUDIO_CROP_START, 0);
    }

    public int getCurrentEditAudioCropEnd() {
        // Must stay equal to the value written in resetCurrentEditAudio, so a missing key and a
        // reset crop end behave the same.
        return mPrefs.getInt(EDIT_CURRENT_AUDIO_CROP_END, VideoUtils.CLIP_DURATION);
    }

    //////////////////////////////////////////////////////////////////////////// Project id ///////////

    public String getProjectId() {
        // Returns null until setProjectId stores an id, or after it is called with null.
        return mPrefs.getString(CURRENT_PROJECT_ID, null);
    }

    public void setProjectId(String projectId) {
        // Written with commit rather than apply, so the id is saved to disk before the method
        // returns.
        mPrefs.edit().putString(CURRENT_PROJECT_ID, projectId).commit();
    }
}
