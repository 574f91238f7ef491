/*
 * Holds the geometry a tile needs: its sizes, focus and scale values, a frame and an image
 * rectangle, a pattern, and a transform kept as nine raw matrix values. Callers set each value and
 * read it back. Nothing here derives one value from another, apart from turning the stored values
 * back into a Matrix.
 */
package com.ralsaro.components;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.ralsaro.model.Pattern;
import com.ralsaro.utils.LogUtil;

import java.io.Serializable;
import java.util.Arrays;

public class TileGeometry implements Serializable{

    private int mId, mNewWidth, mNewHeight;
    private Pattern mPattern;
    private float mFocusX, mFocusY, mScaleFactor;
    private RectF mFrameRect, mImageRect;
    /**
     * Starts as nine zeros, so calling getMatrix() before setMatrix() yields an all-zero Matrix,
     * not the identity.
     */
    private float[] mMatrixValues = new float[9];

    public int getNewWidth() {
        return mNewWidth;
    }

    public void setNewWidth(int mNewWidth) {
        this.mNewWidth = mNewWidth;
    }

    public int getNewHeight() {
        return mNewHeight;
    }

    public void setNewHeight(int mNewHeight) {
        this.mNewHeight = mNewHeight;
    }

    public float getFocusX() {
        return mFocusX;
    }

    public void setFocusX(float mFocusX) {
        this.mFocusX = mFocusX;
    }

    public float getFocusY() {
        return mFocusY;
    }

    public void setFocusY(float mFocusY) {
        this.mFocusY = mFocusY;
    }

    public float getScaleFactor() {
        return mScaleFactor;
    }

    public void setScaleFactor(float mScaleFactor) {
        this.mScaleFactor = mScaleFactor;
    }

    public RectF getFrameRect() {
        return mFrameRect;
    }

    public void setFrameRect(RectF mFrameRect) {
        this.mFrameRect = mFrameRect;
    }

    public RectF getImageRect() {
        return mImageRect;
    }

    public void setImageRect(RectF mImageRect) {
        this.mImageRect = mImageRect;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    /**
     * Builds a new Matrix on each call, so editing the returned object leaves the stored values
     * alone; pass it back through setMatrix to keep the changes.
     */
    public Matrix getMatrix() {
        Matrix matrix = new Matrix();
        matrix.setValues(mMatrixValues);
        return matrix;
    }

    /**
     * Copies the nine values into the stored array; the caller's Matrix object itself is not kept.
     */
    public void setMatrix(Matrix matrix) {
        matrix.getValues(mMatrixValues);
        LogUtil.d(getClass(), "Set Tile matrix values: " + Arrays.toString(mMatrixValues));
    }

    /**
     * Expects both rectangles to be set, since it calls toString on each one.
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();

        result.append("Tile geometry: ")
                .append(mId).append("; ")
                .append("; new_width: ").append(mNewWidth)
                .append("; new_height: ").append(mNewHeight)
                .append("; focus_x: ").append(mFocusX)
                .append("; focus_y: ").append(mFocusY)
                .append("; M values: ").append(Arrays.toString(mMatrixValues))
                .append("; scale_factor: ").append(mScaleFactor)
                .append("; frame_rect: ").append(mFrameRect.toString())
                .append("; image_rect: ").append(mImageRect.toString());

        return result.toString();
    }

    public void setPattern(Pattern pattern) {
        this.mPattern = pattern;
    }

    public Pattern getPattern() {
        return mPattern;
    }
}
