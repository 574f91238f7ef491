/*
 * Handles one-finger drag and two-finger pinch zoom on a TileTextureView by editing a Matrix, then
 * hands that matrix back to the view after each touch event. The first event seeds the matrix from
 * the view's current transform. Each gesture rebuilds the matrix from savedMatrix, so every move
 * is applied relative to where the gesture began. Every handled event ends in checkBounds, which
 * keeps the scale between the cover scale from getMaxZoom and four times that value, and pins the
 * translation so the scaled source stays over the container. resetData clears this state, so the
 * next touch seeds the matrix again from the view.
 */
package com.ralsaro.listeners;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.ralsaro.utils.LogUtil;
import com.ralsaro.views.TileTextureView;

public class TileTouchListener implements View.OnTouchListener {
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * Container size in pixels, used for the bounds and cover-scale math; the constructor replaces
     * the 200 defaults.
     */
    private int MAX_IMAGE_CONTAINER_WIDTH = 200;
    private int MAX_IMAGE_CONTAINER_HEIGHT = 200;
    private Matrix matrix;
    /**
     * Snapshot taken at the start of a gesture; drag and zoom rebuild from it on each move instead
     * of stacking changes.
     */
    private Matrix savedMatrix = new Matrix();
    /**
     * Scale left by the last checkBounds call; it is 0 until the first clamp.
     */
    private float currentScale = 0;
    // We can be in one of these 3 states
    private int mode = NONE;
    // Remember some things for zooming
    private PointF start = new PointF();
    private PointF mid = new PointF();
    /**
     * Finger spacing at the moment the second pointer went down; it is the divisor for the pinch
     * scale.
     */
    private float oldDist = 1f;
    private float[] lastEvent = null;

    public TileTouchListener(int maxWidth, int maxHeight) {
        MAX_IMAGE_CONTAINER_HEIGHT = maxHeight;
        MAX_IMAGE_CONTAINER_WIDTH = maxWidth;
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        TileTextureView tileView = (TileTextureView) v;
        // Seeded lazily so the first gesture continues from the view's existing transform;
        // resetData sets it back to null.
        if (this.matrix == null) {
            this.matrix = new Matrix();
            tileView.getTransform(this.matrix);
        }
        int originalImageWidth = tileView.getSourceWidth();
        int originalImageHeight = tileView.getSourceHeight();
        if (originalImageWidth <= 0 || originalImageHeight <= 0)
            return false; // No source size yet: nothing to zoom or drag
        float zoomOut = getMaxZoom(originalImageWidth, originalImageHeight);
        // The zoom range is four times the cover scale; for example, a cover scale of 0.4 allows
        // zooming up to 1.6.
        float zoomIn = zoomOut * 4f;
        LogUtil.d(getClass(), "Max zoom, out/In " + zoomOut + ", " + zoomIn);

        // Masking removes the pointer index bits, so multi-touch down and up actions match these
        // cases.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Store the matrix and touch origin so each move translates from the gesture's
                // start.
                this.savedMatrix.set(this.matrix);
                this.start.set(motionEvent.getX(), motionEvent.getY());
                this.mode = DRAG;
                this.lastEvent = null;
                break;

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                Matrix m = tileView.getTransform(new Matrix());
                m.getValues(new float[9]);
                // Lifting any finger ends the gesture; a finger still down does not drag until a
                // new ACTION_DOWN arrives.
                this.mode = NONE;
                this.lastEvent = null;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                this.oldDist = spacing(motionEvent);
                // When two fingers are within 10 px of each other, zoom does not start and the
                // mode stays DRAG; this also avoids a tiny divisor later.
                if (this.oldDist > 10f) {
                    this.savedMatrix.set(this.matrix);
                    midPoint(this.mid, motionEvent);
                    this.mode = ZOOM;
                }
                this.lastEvent = new float[4];
                this.lastEvent[0] = motionEvent.getX(0);
                this.lastEvent[1] = motionEvent.getX(1);
                this.lastEvent[2] = motionEvent.getY(0);
                this.lastEvent[3] = motionEvent.getY(1);
                break;

            case MotionEvent.ACTION_MOVE:
                if (this.mode == DRAG) {
                    this.matrix.set(this.savedMatrix);
                    // Offset from the down point; for example, a start of (50,50) and a current
                    // point of (80,40) shift the matrix by (30,-10) from savedMatrix.
                    float deltaX = motionEvent.getX() - this.start.x;
                    float deltaY = motionEvent.getY() - this.start.y;
                    this.matrix.postTranslate(deltaX, deltaY);
                } else if (this.mode == ZOOM) {
                    float scale;
                    float newDist = spacing(motionEvent);
                    if (newDist > 10f) {
                        // Ratio to the starting spacing; for example, fingers 100 px apart
                        // spreading to 150 px scale by 1.5 about the midpoint.
                        scale = newDist / this.oldDist;
                        // Exact equality with a limit that checkBounds pinned earlier, so pushing
                        // further past that limit leaves the matrix unchanged.
                        if ((this.currentScale == zoomIn && scale > 1) || (this.currentScale == zoomOut && scale < 1))
                            break;
                        this.matrix.set(this.savedMatrix);
                        this.matrix.postScale(scale, scale, this.mid.x, this.mid.y);
                    }
                }
                break;
        }


        // Runs for every handled action, including DOWN and UP, so the view always receives a
        // clamped matrix.
        this.matrix.set(checkBounds(matrix, originalImageWidth, originalImageHeight, zoomOut));
        tileView.setImageMatrixConcat(matrix);
        // Returning true consumes the event, so later MOVE and UP events for the gesture are
        // delivered here.
        return true;
    }

    /**
     * Clamps the given matrix in place and returns it: the scale is fixed first, then the
     * translation, and the final x scale is recorded in currentScale.
     */
    private Matrix checkBounds(Matrix matrix, int originalImageWidth, int originalImageHeight, float zoomOut) {
        float[] f = new float[9];
        float zoomIn = zoomOut * 4f;
        matrix.getValues(f);
        //
        // Check scale bounds
        //
        if (f[Matrix.MSCALE_X] < zoomOut || f[Matrix.MSCALE_Y] < zoomOut) {
            // The translation is rescaled by the same ratio as the scale; for example, a
            // translation of -40 at scale 0.2 becomes -80 when clamped to 0.4.
            f[Matrix.MTRANS_X] = f[Matrix.MTRANS_X] / f[Matrix.MSCALE_X] * zoomOut;
            f[Matrix.MTRANS_Y] = f[Matrix.MTRANS_Y] / f[Matrix.MSCALE_Y] * zoomOut;
            f[Matrix.MSCALE_X] = zoomOut;
            f[Matrix.MSCALE_Y] = zoomOut;
        } else if (f[Matrix.MSCALE_X] > zoomIn || f[Matrix.MSCALE_Y] > zoomIn) {
            f[Matrix.MTRANS_X] = f[Matrix.MTRANS_X] / f[Matrix.MSCALE_X] * zoomIn;
            f[Matrix.MTRANS_Y] = f[Matrix.MTRANS_Y] / f[Matrix.MSCALE_Y] * zoomIn;
            f[Matrix.MSCALE_X] = zoomIn;
            f[Matrix.MSCALE_Y] = zoomIn;
        }
        this.currentScale = f[Matrix.MSCALE_X];
        //
        // Check x bounds
        //
        float startXPoint = (0 - f[Matrix.MTRANS_X]) / f[Matrix.MSCALE_X];
        float endXPoint = (MAX_IMAGE_CONTAINER_WIDTH - f[Matrix.MTRANS_X]) / f[Matrix.MSCALE_X];
        //
        // Check y bounds
        //
        float startYPoint = (0 - f[Matrix.MTRANS_Y]) / f[Matrix.MSCALE_Y];
        float endYPoint = (MAX_IMAGE_CONTAINER_HEIGHT - f[Matrix.MTRANS_Y]) / f[Matrix.MSCALE_Y];

        // If the window runs past the source's right side, shift so the source's right edge meets
        // the container's; for example, width 1000 at 0.4 in a 200 container gives a translation
        // of 200-400=-200.
        if (endXPoint > originalImageWidth) {
            f[Matrix.MTRANS_X] = MAX_IMAGE_CONTAINER_WIDTH - originalImageWidth * f[Matrix.MSCALE_X];
        }

        if (endYPoint > originalImageHeight) {
            f[Matrix.MTRANS_Y] = MAX_IMAGE_CONTAINER_HEIGHT - originalImageHeight * f[Matrix.MSCALE_Y];
        }

        // Both checks use the positions computed before either correction, so when both hold, this
        // later assignment wins and the translation becomes 0.
        if (startXPoint < 0) {
            f[Matrix.MTRANS_X] = 0;
        }

        if (startYPoint < 0) {
            f[Matrix.MTRANS_Y] = 0;
        }

        matrix.setValues(f);
        return matrix;
    }

    /**
     * Distance between the first two pointers; the event must carry at least two pointers.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Writes the midpoint of the first two pointers into the given point, which is used as the
     * pinch pivot.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Setting matrix to null makes the next onTouch seed it again from the view, and a
     * currentScale of 0 keeps the limit check in onTouch from matching until checkBounds runs
     * again.
     */
    public void resetData() {
        this.matrix = null;
        this.savedMatrix = new Matrix();
        this.currentScale = 0;

        // We can be in one of these 3 states
        this.mode = NONE;
        // Remember some things for zooming
        this.start = new PointF();
        this.mid = new PointF();
        this.oldDist = 1f;
        this.lastEvent = null;
    }

    /**
     * Smallest scale, in 0.001 steps, at which the scaled source covers both container sides.
     * Example: a 200x200 container with a 1000x500 source gives 0.4, which is set by the height. A
     * source size of 0 on either side would never end the loop, so onTouch returns before it.
     */
    private float getMaxZoom(int originalImageWidth, int originalImageHeight) {
        float zoomOut = 0.001f;
        float diffHeight = MAX_IMAGE_CONTAINER_HEIGHT - originalImageHeight * zoomOut;
        float diffWidth = MAX_IMAGE_CONTAINER_WIDTH - originalImageWidth * zoomOut;
        // Each pass adds 0.001, so reaching 0.4 takes about 400 passes, and smaller sources take
        // proportionally more.
        while (diffWidth > 0 || diffHeight > 0) {
            zoomOut += 0.001f;
            diffHeight = MAX_IMAGE_CONTAINER_HEIGHT - originalImageHeight * zoomOut;
            diffWidth = MAX_IMAGE_CONTAINER_WIDTH - originalImageWidth * zoomOut;
        }
        return zoomOut;
    }
}
