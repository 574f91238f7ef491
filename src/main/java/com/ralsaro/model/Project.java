/*
 * Serializable record of one project: its id, its directory, the chosen Pattern, the soundtrack
 * path and trim points, a background image with its transform and preview size, and state flags.
 * createEmptyProjectResources fills the directory with placeholder tile clips, and the other
 * methods each read or replace a single field.
 */
package com.ralsaro.model;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;

import com.ralsaro.R;
import com.ralsaro.utils.FileUtils;
import com.ralsaro.utils.TextUtils;

import java.io.File;
import java.io.Serializable;

public class Project implements Serializable{
    private int mAudioStart;
    private int mAudioEnd;
    private boolean mIsNew;

    private boolean mIsEmpty = false;
    /**
     * New projects start muted and with the 2 x 2 H1V1 layout.
     */
    private boolean mIsMuted = true;
    private boolean mSaved = false;
    private String mId;
    private Pattern mPattern = Pattern.H1V1;
    private String mPath;
    private String mAudioPath;
    private String mBackgroundPath;
    private float[] mBackgroundMatrix = new float[9];
    private int[] mPreviewSize = new int[] { 0, 0 };

    public Project(){
    }

    public Project(final String id){
        mId = id;
    }

    public boolean isEmpty(){
        return mIsEmpty;
    }

    /**
     * Depends only on whether an audio path is set, not on the mute flag.
     */
    public boolean hasAudio(){
        String audio = getAudioPath();
        if (TextUtils.isEmpty(audio))
            return false;
        return true;
    }

    public boolean isMuted(){
        return mIsMuted;
    }

    public void setIsMuted(boolean muted){
        mIsMuted = muted;
    }

    public String getId(){
        return mId;
    }

    public boolean isSaved() {
        return mSaved;
    }

    public void setSaved(boolean saved) {
        this.mSaved = saved;
    }

    public void setPattern(Pattern pattern){
        mPattern = pattern;
    }

    public Pattern getPattern(){
        return mPattern;
    }

    public String getBackgroundPath() {
        return mBackgroundPath;
    }

    public String getAudioPath() {
        return mAudioPath;
    }

    public void setBackgroundPath(String backgroundPath) {
        mBackgroundPath = backgroundPath;
    }

    public void setAudioPath(String audioPath) {
        mAudioPath = audioPath;
    }

    public void setPath(final String path){
        mPath = path;
    }

    public String getPath(){
        return mPath;
    }

    public void createEmptyProjectResources(Context context) {
        // Needs setPath first, since new File throws NullPointerException on a null path; mkdirs
        // also creates any missing parents.
        File projDir = new File(mPath);
        if(!projDir.exists())projDir.mkdirs();

        // Creates tile_0 through tile_8, one folder per tile of H2V2, which has the most tiles of
        // any Pattern, so the same folders serve every layout.
        for(int i = 0; i < Pattern.H2V2.getCountTiles(); i++){
            File tile = new File(projDir, String.format("tile_%d", i));
            if(!tile.exists())tile.mkdir();

            // The raw tile clip goes both into the tile folder and into its buffer subfolder, and
            // the copy is made even when the folders already existed.
            FileUtils.copyFileFromRaw(context.getResources(), R.raw.tile, new File(tile,"tile.mp4"));
            File buffer = new File(tile, "buffer");
            if(!buffer.exists())buffer.mkdir();

            FileUtils.copyFileFromRaw(context.getResources(), R.raw.tile, new File(buffer,"tile.mp4"));
        }
    }

    public boolean isNew() {
        return mIsNew;
    }

    public void setIsNew(boolean isNew) {
        mIsNew = isNew;
    }

    public int getAudioStart() {
        return mAudioStart;
    }

    public void setAudioStart(int audioStart) {
        mAudioStart = audioStart;
    }

    public int getAudioEnd() {
        return mAudioEnd;
    }

    public void setAudioEnd(int audioEnd) {
        mAudioEnd = audioEnd;
    }

    /*
       An android matrix consists of 9 (3x3) float numbers with following structure:
       [x0 x1 x2
        x3 x4 x5
        x6 x7 x8]  .
      The meaning of different elements are:
        x0, x4 - scales along X and Y axis respectively;
        x1, x3 - skews along X and Y axis respectively;
        x2, x5 - translations along X and Y axis respectively;
        x6, x7, x8 - perspective;
    */

    public void setBackgroundMatrix(Matrix matrix){
        // Copies the nine values into a float array that serializes with the project, so later
        // changes to matrix do not reach it.
        matrix.getValues(mBackgroundMatrix);
    }

    public Matrix getBackgroundMatrix(){
        Matrix matrix = new Matrix();
        // Returns a new Matrix on each call; until a matrix has been set, all nine values are
        // zero.
        matrix.setValues(mBackgroundMatrix);
        return matrix;
    }

    public void setBackgroundPreviewSize(Point size){
        // Kept as an int pair, which stays {0, 0} until this is called.
        mPreviewSize = new int[]{ size.x, size.y };
    }

    public Point getBackgroundPreviewSize(){
        return new Point(mPreviewSize[0], mPreviewSize[1]);
    }
}
