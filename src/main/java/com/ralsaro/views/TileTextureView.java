/*
 * Shows a video or photo preview inside a fixed-size cell by driving the TextureView transform so
 * the source covers the cell, then lets the user pinch-zoom and drag it without exposing the
 * cell's edges. configurePreview stores the cell size and source info, either fresh or restored
 * from a TileGeometry, and calls adjustAspectRatio. That method computes the cover-fit size once,
 * initialises the focus offset and the tracked image and frame rects, and rebuilds the matrix.
 * Touches feed the scale, move and gesture detectors, whose listeners change mScaleFactor,
 * mFocusX/Y and mImageRect only after checkBounds approves; each touch then re-runs
 * adjustAspectRatio to apply them.
 */
package com.ralsaro.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;

import com.ralsaro.components.TileGeometry;
import com.ralsaro.components.TileResourceInfo;
import com.ralsaro.gesturedetectors.MoveGestureDetector;
import com.ralsaro.utils.LogUtil;

import icepick.Icepick;
import icepick.State;

/**
 * Listens to its own touches and to global layout of its view tree; the layout listener is
 * registered only while the view is attached.
 */
public class TileTextureView extends TextureView implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Receives the tile's resource info when a double tap is recognised.
     */
    public interface IDoubleTap {
        void onDoubleTap(TileResourceInfo tileResourceInfo);
    }

    public void setTileId(int id) {
        this.mId = id;
    }

    public int getTileId() {
        return mId;
    }

    /**
     * Zoom applied on top of the cover-fit size, kept within 0.7 to 10 by onScale; 1 means the
     * source exactly covers the cell.
     */
    private float mScaleFactor = 1.f;
    private ScaleGestureDetector mScaleDetector;
    private MoveGestureDetector mTranslateDetector;
    private int mViewWidth, mViewHeight;
    private TileResourceInfo mTileResourceInfo;
    private float mImageCenterX;
    private float mImageCenterY;
    /**
     * Unscaled cover-fit size of the source in view pixels; a zero width means not yet computed
     * and makes adjustAspectRatio run calcNewVideoSize.
     */
    private int mNewWidth;
    private int mNewHeight;
    private int mId;
    private IDoubleTap mDoubleTapListener;
    private View.OnLongClickListener mLongClickListener;
    private GestureDetectorCompat mGestureDetector;
    /**
     * Read by onGlobalLayout, which re-applies the transform while this is false and then sets it
     * back to true.
     */
    @State
    boolean mSaveState = true;
    /**
     * Translation applied last to the matrix; a focus of exactly (0,0) is read as unset and
     * reinitialised to the centering offsets.
     */
    private float mFocusX;
    private float mFocusY;
    /**
     * Current on-screen bounds of the scaled source, and the cell bounds it must keep covering;
     * checkBounds compares the two.
     */
    private RectF mImageRect;
    private RectF mFrameRect;


    public TileTextureView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public TileTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public TileTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, 0);
    }

    public TileTextureView(Context context, AttributeSet attrs, int defStyleAttr,
                           int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Sets up the three detectors and makes the view its own touch listener, so onTouch receives
     * every event.
     */
    private void init(Context context, AttributeSet attrs, int defStyle,
                      int defStyleRes) {
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        mTranslateDetector = new MoveGestureDetector(context, new MoveListener());
        mGestureDetector = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {

            // Long press is detected here rather than by View, because setOnLongClickListener only
            // stores the listener.
            @Override
            public void onLongPress(MotionEvent e) {
                if (mLongClickListener != null) {
                    mLongClickListener.onLongClick(TileTextureView.this);
                }
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mDoubleTapListener != null) {
                    mDoubleTapListener.onDoubleTap(mTileResourceInfo);
                }

                return true;
            }
        });
        mGestureDetector.setIsLongpressEnabled(true);

        setOnTouchListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow, so the observer holds no reference to
        // this view after detach.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Cleared before Icepick runs so the saved flag is false; a restored view then re-applies
        // its transform on its next layout.
        mSaveState = false;
        LogUtil.d(getClass(), "Save state layout: ");
        return Icepick.saveInstanceState(this, super.onSaveInstanceState());
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Icepick reads its Bundle and hands back the parent state, which is what super expects.
        super.onRestoreInstanceState(Icepick.restoreInstanceState(this, state));
        LogUtil.d(getClass(), "Restore state layout: ");
    }

    /**
     * Starts from fresh geometry: zero size and focus force adjustAspectRatio to recompute the
     * cover-fit size, the centering offset and both rects. The tile info must be set this way
     * before any touch or layout reaches adjustAspectRatio.
     */
    public void configurePreview(TileResourceInfo tileResourceInfo, Point size) {
        mNewWidth = 0;
        mNewHeight = 0;
        mScaleFactor = 1.f;
        mFocusX = 0;
        mFocusY = 0;

        mViewWidth = size.x;
        mViewHeight = size.y;
        mTileResourceInfo = tileResourceInfo;
        LogUtil.d(getClass(), "Cell size: " + size.toString());
        LogUtil.d(getClass(), "Source size, w/h: " + mTileResourceInfo.getPreviewInfo().getWidth() + ", " +
                mTileResourceInfo.getPreviewInfo().getHeight());
        configureMatrix();
    }

    /**
     * Restores geometry written by bindGeometryData; with a non-zero mNewWidth and a non-zero
     * focus, adjustAspectRatio keeps these values instead of recomputing them.
     */
    public void configurePreview(TileResourceInfo tileResourceInfo, TileGeometry data, Point size) {
        mNewWidth = data.getNewWidth();
        mNewHeight = data.getNewHeight();
        mScaleFactor = data.getScaleFactor();
        mImageRect = data.getImageRect();
        mFrameRect = data.getFrameRect();
        mFocusX = data.getFocusX();
        mFocusY = data.getFocusY();

        mViewWidth = size.x;
        mViewHeight = size.y;
        mTileResourceInfo = tileResourceInfo;
        LogUtil.d(getClass(), "Cell size: " + size.toString());
        LogUtil.d(getClass(), "Source size, w/h: " + mTileResourceInfo.getPreviewInfo().getWidth() + ", " +
                mTileResourceInfo.getPreviewInfo().getHeight());

        configureMatrix();
    }

    public TileResourceInfo getTileResources() {
        return mTileResourceInfo;
    }

    private void configureMatrix() {
        adjustAspectRatio(mTileResourceInfo.getPreviewInfo().getWidth(), mTileResourceInfo.getPreviewInfo().getHeight());
        LogUtil.d(getClass(), "Configure preview matrix v/h/r: " + mViewWidth + ", height: " + mViewHeight + ", rotation: " + mTileResourceInfo.getSourceInfo().getRotation());
    }

    /**
     * On Lollipop and later, videos get no rotation in the matrix and are fitted unrotated by the
     * api21 helpers; photos and every pre-Lollipop source are rotated by the source angle.
     */
    private int getRenderRotationForAPI() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return mTileResourceInfo.getSourceInfo().getRotation();
        } else {
            if (mTileResourceInfo.getSourceInfo().isVideo()){
                return 0;
            } else {
                return mTileResourceInfo.getSourceInfo().getRotation();
            }
        }
    }

    /**
     * Counts any positive angle, including 180, unlike the odd-quarter-turn test in
     * adjustAspectRatio and scaleRect.
     */
    private boolean isRotatedForAPI() {
        return mTileResourceInfo.getSourceInfo().getRotation() > 0;
    }

    /**
     * Replaces the whole transform; the next adjustAspectRatio call rebuilds the matrix from
     * scratch and discards it.
     */
    public void setImageMatrixConcat(Matrix matrix) {
        setTransform(matrix);
    }

    public int getSourceWidth() {
        return mTileResourceInfo.getPreviewInfo().getWidth();
    }

    public int getSourceHeight() {
        return mTileResourceInfo.getPreviewInfo().getHeight();
    }

    /**
     * Rebuilds the full transform from the current size, zoom and focus; it runs after every touch
     * and on the first layout after a save. Example: a 1920x1080 unrotated video in a 400x300 cell
     * on Lollipop gives aspect 0.5625, cover-fit 533x300, xoff -66, yoff 0, xScale 1.3325 and
     * yScale 1.
     */
    private void adjustAspectRatio(int videoWidth, int videoHeight) {
        double aspectRatio = (double) videoHeight / videoWidth;
        double viewAspectRatio = (float) mViewHeight / mViewWidth;
        // True only for odd quarter turns such as 90 or 270; 180 keeps the unswapped size.
        boolean isRotated = (mTileResourceInfo.getSourceInfo().getRotation() / 90) % 2 > 0;
        boolean preLol = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
        boolean isPhoto = !mTileResourceInfo.getSourceInfo().isVideo();

        // Zero width is the not-yet-fitted marker set by configurePreview and resetGeometry.
        if (mNewWidth == 0) {
            calcNewVideoSize(aspectRatio, isRotated, isPhoto);
        }

        /** Compute the offset in pixels... scaled and unscaled */
        int xoff = (int) (((float) mViewWidth - (float) mNewWidth * mScaleFactor) / 2.f);
        int yoff = (int) (((float) mViewHeight - (float) mNewHeight * mScaleFactor) / 2.f);
        Matrix txform = new Matrix();
        // setScale below resets this matrix, so the transform read here does not carry over.
        getTransform(txform);
        float xScale = ((float) mNewWidth * mScaleFactor) / (float) mViewWidth;
        float yScale = ((float) mNewHeight * mScaleFactor) / (float) mViewHeight;
        // Scale to the correct aspect ratio
        txform.setScale(xScale, yScale);
        // Rotate about the center
        txform.postRotate(getRenderRotationForAPI(), ((float) mNewWidth * mScaleFactor) / 2f, ((float) mNewHeight * mScaleFactor) / 2f);

        // A focus of exactly (0,0) means fresh geometry: set the centering offset and derive the
        // frame and image rects once.
        if (mFocusX == 0 && mFocusY == 0) {
            mFocusX = xoff;
            mFocusY = yoff;


            mImageCenterX = mViewWidth / 2;
            mImageCenterY = mViewHeight / 2;
            mFrameRect = new RectF(0,0, mViewWidth, mViewHeight);
            int scaleXW, scaleYH;
            // Photos, and all rotated sources before Lollipop, are laid out with width and height
            // swapped. The tracked image rect must therefore use the swapped size, matching the
            // rule in scaleRect.
            if ((isRotated && isPhoto) || (isRotated && preLol)) {
                scaleXW = mNewHeight;
                scaleYH = mNewWidth;
            } else {
                scaleXW = mNewWidth;
                scaleYH = mNewHeight;
            }
            // With the example above at zoom 1, xDif = (int)(400 - 533) / 2 = -66, giving an image
            // rect from -66 to 466 that overhangs both sides of the 0..400 frame.
            int xDif = (int) (mFrameRect.right - scaleXW * mScaleFactor) / 2;
            int yDif = (int) (mFrameRect.bottom - scaleYH * mScaleFactor) / 2;
            mImageRect = new RectF(mFrameRect.left + xDif,
                    mFrameRect.top + yDif,
                    mFrameRect.right - xDif,
                    mFrameRect.bottom - yDif);
        }

        // Translation comes after scale and rotation, so the focus is measured in view pixels.
        txform.postTranslate(mFocusX, mFocusY);
        setTransform(txform);

        LogUtil.d(getClass(), "Focus X, Y: " + mFocusX + ", " + mFocusY);
    }

    /**
     * The api21 helpers serve only videos on Lollipop and later; photos on any level and
     * everything before Lollipop take the api18 helpers, which are exactly the cases where
     * adjustAspectRatio and scaleRect swap width and height for rotated sources.
     */
    private void calcNewVideoSize(double aspectRatio, boolean isRotated, boolean isPhoto) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mTileResourceInfo.getSourceInfo().isVideo()) {
            if (isRotated) {
                calcVideoWidthHeightAngle90_api21(aspectRatio);
            } else {
                calcVideoWidthHeightAngle0_api21(aspectRatio);
            }
        } else {
            if (isRotated) {
                calcVideoWidthHeightAngle90_api18(aspectRatio);
            } else {
                calcVideoWidthHeightAngle0_api18(aspectRatio);
            }
        }
    }

    /**
     * Cover fit that keeps the cell's orientation: fill the height when the cell is narrower than
     * height times aspect, otherwise fill the width. Example: aspect 0.5625 in a 300x400 cell
     * gives 300 < 225 false, so 300x533.
     */
    private void calcVideoWidthHeightAngle90_api21(double aspectRatio) {
        if (mViewWidth < (int) ((double) mViewHeight * aspectRatio)) {
            mNewHeight = mViewHeight;
            mNewWidth = (int) (mNewHeight * aspectRatio);
        } else {
            mNewWidth = mViewWidth;
            mNewHeight = (int) (mNewWidth / aspectRatio);
        }
    }

    /**
     * Same cover test as the API 21 variant, but the results are stored swapped because the matrix
     * later rotates this content by a quarter turn.
     */
    private void calcVideoWidthHeightAngle90_api18(double aspectRatio) {
        if (mViewWidth < (int) ((double) mViewHeight * aspectRatio)) {
            mNewWidth = mViewHeight;
            mNewHeight = (int) (mNewWidth * aspectRatio);
        } else {
            mNewHeight = mViewWidth;
            mNewWidth = (int) (mNewHeight / aspectRatio);
        }
    }

    /**
     * Unrotated cover fit: when the cell is taller than width times aspect, match the height and
     * overflow the width, otherwise match the width and overflow the height.
     */
    private void calcVideoWidthHeightAngle0_api18(double aspectRatio) {
        if (mViewHeight > (int) ((double) mViewWidth * aspectRatio)) {
            mNewHeight = mViewHeight;
            mNewWidth = (int) (mNewHeight / aspectRatio);
        } else {
            mNewWidth = mViewWidth;
            mNewHeight = (int) (mNewWidth * aspectRatio);
        }
    }

    /**
     * Same rule as the api18 unrotated helper; see the worked example in adjustAspectRatio.
     */
    private void calcVideoWidthHeightAngle0_api21(double aspectRatio) {
        if (mViewHeight > (int) ((double) mViewWidth * aspectRatio)) {
            mNewHeight = mViewHeight;
            mNewWidth = (int) (mNewHeight / aspectRatio);
        } else {
            mNewWidth = mViewWidth;
            mNewHeight = (int) (mNewWidth * aspectRatio);
        }
    }

    /**
     * When the static ScalableBackgroundImageView gesture flag is on, events go to its touch
     * instance and false is returned, leaving them unconsumed here. Otherwise the detectors run
     * first so their listeners can update zoom and focus, and the transform is rebuilt from that
     * state afterwards.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        LogUtil.d(getClass(), "Touch: " + ScalableBackgroundImageView.sGesturesEnabled);
        if (ScalableBackgroundImageView.sGesturesEnabled) {
            ScalableBackgroundImageView.getTouchInstance().onTouch(null, event);
        } else {
            if (event != null) {
                mScaleDetector.onTouchEvent(event);
                mTranslateDetector.onTouchEvent(event);
                mGestureDetector.onTouchEvent(event);
            }
            adjustAspectRatio(mTileResourceInfo.getPreviewInfo().getWidth(), mTileResourceInfo.getPreviewInfo().getHeight());
            return true;
        }
        return false;
    }


    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        /**
         * detector.getScaleFactor is the change since the previous event, so it is multiplied into
         * the current zoom and clamped to 0.7..10. The focus shifts by half the size change to
         * keep the zoom centred: width 533 going from zoom 1 to 1.2 gives dx = 533 * (1 - 1.2) / 2
         * = -53.3. The step is applied only if the resized rect still covers the frame on both
         * axes.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            LogUtil.d(getClass(), "Start scaling...");
            float dx = 0, dy = 0;
            float lastScaleFactor = mScaleFactor;
            float currentScaleFactor = mScaleFactor;
            float newScaleFactor;
            newScaleFactor = Math.max(0.7f, Math.min(mScaleFactor * detector.getScaleFactor(), 10.0f));
            // Now holds old minus new zoom, so shrinking gives a positive shift and growing a
            // negative one.
            lastScaleFactor -= newScaleFactor;
            dx = (mNewWidth * lastScaleFactor)/2;
            dy = (mNewHeight * lastScaleFactor)/2;
            LogUtil.d(getClass(), "Scale Dx, Dy: "  + dx + ", " + dy + ", last scale factor: " + -lastScaleFactor);
            boolean[] bounds = checkBounds(dx, dy, true, newScaleFactor);
            if (bounds[0] && bounds[1]) {
                mScaleFactor = newScaleFactor;
                mFocusX += dx;
                // The rect is resized about its own centre with the accepted zoom, in step with
                // the focus shift.
                mImageRect = scaleRect(mImageRect, mScaleFactor);
                LogUtil.d(getClass(), "Start moving center X...");
                mFocusY += dy;
                LogUtil.d(getClass(), "Start moving center Y...");
            }

            return true;
        }
    }

    private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {

        /**
         * Each axis is checked and applied on its own, so a diagonal drag that hits one edge still
         * slides along the other; focus and image rect move by the same delta to stay in step.
         */
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            PointF d = detector.getFocusDelta();
            LogUtil.d(getClass(), "Shape size:" + String.format("New width: %d, height: %d, Scaled width: %d, height: %d", mNewWidth, mNewHeight, (int) (mNewWidth * mScaleFactor), (int) (mNewHeight * mScaleFactor)));
            boolean[] bounds = checkBounds(d.x, d.y, false, 0);
            if (bounds[0]) {
                mFocusX = mFocusX + d.x;
                mImageRect.offsetTo(mImageRect.left + d.x, mImageRect.top);
                LogUtil.d(getClass(), "Start moving center X...");

            }
            if (bounds[1]) {
                mFocusY = mFocusY + d.y;
                mImageRect.offsetTo(mImageRect.left, mImageRect.top + d.y);
                LogUtil.d(getClass(), "Start moving center Y...");

            }
            return true;
        }
    }


    public void setDoubleTapListener(IDoubleTap doubleTapListener) {
        mDoubleTapListener = doubleTapListener;
    }

    /**
     * Exports everything configurePreview(info, geometry, size) reads back, plus the id and the
     * current transform read through getTransform.
     */
    public void bindGeometryData(TileGeometry geometry) {
        geometry.setFocusX(mFocusX);
        geometry.setFocusY(mFocusY);
        geometry.setFrameRect(mFrameRect);
        geometry.setImageRect(mImageRect);
        geometry.setScaleFactor(mScaleFactor);
        geometry.setNewWidth(mNewWidth);
        geometry.setNewHeight(mNewHeight);
        geometry.setId(mId);
        Matrix matrix = new Matrix();
        getTransform(matrix);
        geometry.setMatrix(matrix);
    }

    /**
     * Only clears state; nothing changes on screen until adjustAspectRatio runs again, for example
     * on the next touch, which then refits and recentres the source.
     */
    public void resetGeometry() {
        mFocusX = mFocusY = 0;
        mScaleFactor = 1.f;
        mNewWidth = 0;
        mNewHeight = 0;
        LogUtil.d(getClass(), "Reset geometry");
    }


    @Override
    public void onGlobalLayout() {
        // Re-applies the transform only on the first layout after onSaveInstanceState cleared the
        // flag, including after a restore.
        if (!mSaveState) {
            LogUtil.d(getClass(), "Global layout: ");
            adjustAspectRatio(mTileResourceInfo.getPreviewInfo().getWidth(), mTileResourceInfo.getPreviewInfo().getHeight());
        }
        mSaveState = true;
    }

    /**
     * Centre-based bound test: the allowed travel per axis is the gap between scaled size and
     * cell, with scaled height compared against cell width and scaled width against cell height.
     * It returns the same x and y pair as checkBounds.
     */
    private boolean[] checkBoundsMove(float dx, float dy, float scaleFactor) {
        boolean bottomBound = false, topBound = false, rightBound = false, leftBound = false;

        int currentWidth = (int) (mNewWidth * scaleFactor);
        int currentHeight = (int) (mNewHeight * scaleFactor);
        int xDif = Math.abs(currentHeight - mViewWidth);
        int yDif = Math.abs(currentWidth - mViewHeight);

        LogUtil.d(getClass(), "Shape size:" + String.format("New width: %d, height: %d, Scaled width: %d, height: %d", mNewWidth, mNewHeight, currentWidth, currentHeight));
        bottomBound = mImageCenterY + dy >= mViewHeight / 2 + yDif / 2;
        topBound = mImageCenterY + dy <= mViewHeight / 2 - yDif / 2;
        rightBound = mImageCenterX + dx >= mViewWidth / 2 + xDif / 2;
        leftBound = mImageCenterX + dx <= mViewWidth / 2 - xDif / 2;

        LogUtil.d(getClass(), "Shape Move max length: " + String.format("width=%d, height=%d;", xDif, yDif) + " Centers: " + String.format("X=%d, Y=%d", (int) mImageCenterX, (int) mImageCenterY));

        return new boolean[]{!leftBound && !rightBound, !bottomBound && !topBound};
    }

    /**
     * Returns x allowed and y allowed: an axis passes only while the rect, after the move or trial
     * zoom, still reaches past both frame edges. Example: frame 0..400, image -66..466; dx = 70
     * puts the left edge at 4, inside the frame, so x is refused, while dx = 60 gives -6 and 526,
     * so x passes.
     */
    private boolean[] checkBounds(float dx, float dy, boolean scale, float scaleFactor) {
        boolean bottomBound = false, topBound = false, rightBound = false, leftBound = false;

        // Works on a copy, so a refused step leaves mImageRect untouched.
        RectF currentRect = new RectF(mImageRect);
        if (scale) {
            currentRect = scaleRect(currentRect, scaleFactor);
        }
        LogUtil.d(getClass(), "Scaled rect " + currentRect.toString());

        // For a zoom the delta is ignored because the rect has already been resized with
        // scaleFactor.
        leftBound = mFrameRect.left < currentRect.left + (!scale ? dx : 0f);
        rightBound = mFrameRect.right > currentRect.right + (scale ? 0f : dx);
        topBound = (mFrameRect.top < currentRect.top + (!scale ? dy : 0f));
        bottomBound = (mFrameRect.bottom > currentRect.bottom + (scale ? 0f : dy));

        return new boolean[]{!leftBound && !rightBound, !bottomBound && !topBound};
    }

    /**
     * Resizes the rect about its centre to the cover-fit size times factor, swapping width and
     * height in the same rotated cases as adjustAspectRatio. Example: a 532-wide rect from -66 to
     * 466 at factor 1.2 with width 533 targets 639.6, so each side moves out by 53.8 to -119.8 and
     * 519.8.
     */
    private RectF scaleRect(RectF rect, float factor) {
        RectF newRect = new RectF(rect);
        float scaleXW, scaleYH;

        boolean isPhoto = !mTileResourceInfo.getSourceInfo().isVideo();
        boolean preLol = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
        boolean isRotated = (mTileResourceInfo.getSourceInfo().getRotation() / 90) % 2 > 0;

        if ((isRotated && isPhoto) || (isRotated && preLol)) {
            scaleXW = mNewHeight;
            scaleYH = mNewWidth;
        } else {
            scaleXW = mNewWidth;
            scaleYH = mNewHeight;
        }
        float newWidth = scaleXW * factor;
        float newHeight = scaleYH * factor;
        newRect.left = newRect.left + (rect.width() - newWidth) / 2;
        newRect.right = newRect.right - (rect.width() - newWidth) / 2;
        newRect.top = newRect.top + (rect.height() - newHeight) / 2;
        newRect.bottom = newRect.bottom - (rect.height() - newHeight) / 2;
        LogUtil.d(getClass(), "Scale New rect: " +  newRect.toShortString() + String.format("w=%f, h=%f", newWidth, newHeight));
        return newRect;
    }


    /**
     * Stores the listener instead of passing it to View, so long presses are reported through the
     * gesture detector in onTouch.
     */
    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        mLongClickListener = l;
    }
}
