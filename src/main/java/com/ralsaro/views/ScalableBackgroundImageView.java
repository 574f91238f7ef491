/*
 * Square image view whose image the user can pan and pinch-zoom through a touch listener that
 * edits one shared Matrix. Loading a bitmap or drawable records the source pixel size, which the
 * listener needs before it reacts to any touch. On each event the listener works out the smallest
 * scale at which the image covers a container as wide and tall as the display. It updates the
 * matrix, clamps its scale and offset, and applies it to the view. A matrix set from outside is
 * applied by a layout listener, and simulateTouch drives the listener with a synthetic press.
 */
package com.ralsaro.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.ralsaro.utils.LogUtil;
import com.ralsaro.utils.ProjectUtils;

public class ScalableBackgroundImageView extends SquareImageView {

	/**
	 * Static, so the most recently constructed view's listener replaces any earlier one;
	 * getTouchInstance hands it out. Each view resets and simulates through its own listener.
	 */
	public static BgTouchListener sTouchListener;
	private BgTouchListener mOwnTouchListener;
	/**
	 * Shared with the listener, whose resetData swaps in a new identity matrix, and handed out
	 * live by getCurrentMatrix.
	 */
	private Matrix mMatrix = new Matrix();
	/**
	 * Stays 0,0 until an image wider than one pixel is loaded; onTouch ignores every touch until
	 * then.
	 */
	private Point mSourceSize = new Point();
	/**
	 * Set by setCurrentMatrix and cleared once the layout listener has applied that matrix.
	 */
	private boolean mWaitingForLoadImage = false;
	/**
	 * Set by resetData and consumed by the next image load with a usable size.
	 */
	private boolean mShouldReset = false;
	/**
	 * Read and cleared by the next ACTION_DOWN, which simulateTouch supplies.
	 */
	private boolean mRequestZoomIn = false;
	/**
	 * True only while simulateTouch runs, so a synthetic touch gets through even with gestures
	 * disabled.
	 */
	private static boolean sForceTouch = false;

	public static boolean sGesturesEnabled = true;

	public ScalableBackgroundImageView(Context context) {
		super(context);
		init(context, null, 0, 0);
	}

	public ScalableBackgroundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0, 0);
	}

	public ScalableBackgroundImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle, 0);
	}

	public ScalableBackgroundImageView(Context context, AttributeSet attrs,
			int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init(context, attrs, defStyle, defStyleRes);
	}

	private void init(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		// The display width serves as both the width and the height of the square container.
		int containerWidth = context.getResources().getDisplayMetrics().widthPixels;

		LogUtil.d(getClass(), "Container size: " + containerWidth);

		// Applies a matrix passed to setCurrentMatrix once layout happens with the flag set, then
		// removes itself, so it fires at most once per view.
		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (mWaitingForLoadImage) {
							ScalableBackgroundImageView.this
									.setImageMatrix(mMatrix);
							getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
							ScalableBackgroundImageView.this.invalidate();
							LogUtil.d(getClass(),
									"Set image matrix: " + mMatrix.toString());
							mWaitingForLoadImage = false;
						}
					}
				});

		sTouchListener = mOwnTouchListener = new BgTouchListener(containerWidth, containerWidth);
		setOnTouchListener(mOwnTouchListener);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		initSourceSize(bitmap);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		initSourceSize(drawable);
	}

	private void initSourceSize(Bitmap bitmap) {
		// Null images and images 0 or 1 pixels wide leave the previous size and any pending reset
		// in place.
		if (bitmap != null && bitmap.getWidth() > 1) {
			mSourceSize.x = bitmap.getWidth();
			mSourceSize.y = bitmap.getHeight();
			if (mShouldReset)
				mOwnTouchListener.resetData();
			LogUtil.d(getClass(), "Source size: " + mSourceSize.toString());
		}
	}

	private void initSourceSize(Drawable drawable) {
		if (drawable != null && drawable.getIntrinsicWidth() > 1) {
			mSourceSize.x = drawable.getIntrinsicWidth();
			mSourceSize.y = drawable.getIntrinsicHeight();
			if (mShouldReset)
				mOwnTouchListener.resetData();
			LogUtil.d(getClass(), "Source size: " + mSourceSize.toString());
		}
	}

	public static OnTouchListener getTouchInstance() {
		return sTouchListener;
	}

	public Matrix getCurrentMatrix() {
		return mMatrix;
	}

	/**
	 * The matrix is kept by reference and is not shown until the layout listener runs.
	 */
	public void setCurrentMatrix(Matrix matrix) {
		mWaitingForLoadImage = true;
		mMatrix = matrix;
	}

	public boolean isWaitingForLoad() {
		return mWaitingForLoadImage;
	}

	public Point getPreviewSize() {
		return mSourceSize;
	}

	public void resetData() {
		mShouldReset = true;
	}

	/**
	 * With zoomIn, zoom scales the saved matrix by 100 / 1000 = 0.1. checkBounds then raises the
	 * result to the minimum covering scale, so the image ends fully zoomed out.
	 */
	public void simulateTouch(boolean zoomIn) {
		sForceTouch = true;
		mRequestZoomIn = zoomIn;
		mOwnTouchListener.onTouch(
				this,
				MotionEvent.obtain(SystemClock.uptimeMillis(),
						SystemClock.uptimeMillis() + 1, MotionEvent.ACTION_DOWN,
						100, 100, 0));
		// onTouch runs synchronously, so the bypass lasts only for this one event.
		sForceTouch = false;
	}

	/**
	 * Inner class, so it reads and writes the enclosing view's matrix, source size and zoom
	 * request.
	 */
	class BgTouchListener implements OnTouchListener {

		/**
		 * Values Constants for touch event.
		 */
		private static final int NONE = 0;
		private static final int DRAG = 1;
		private static final int ZOOM = 2;
		/**
		 * Value of image container width.
		 */
		private int MAX_IMAGE_CONTAINER_WIDTH = 200;
		/**
		 * Value of image container height.
		 */
		private int MAX_IMAGE_CONTAINER_HEIGHT = 200;
		/**
		 * Values for storing saved matrix , last matrix ,scale , mode etc.
		 */
		private Matrix savedMatrix = new Matrix();
		/**
		 * Scale left by the last checkBounds call; zoom compares it for exact equality with the
		 * limits.
		 */
		private float currentScale = 0.0F;
		private int mode = NONE;

		/**
		 * Values of points required for manipulation.
		 */
		private PointF start = new PointF();
		private PointF mid = new PointF();
		/**
		 * Finger spacing when the second finger went down, used as the base of the pinch ratio.
		 */
		private float oldDist = 1f;

		private float[] lastEvent = null;

		/**
		 * Creating Listener.
		 * 
		 * @param maxWidth
		 *            width of the image container
		 * @param maxHeight
		 *            height of the image container
		 */
		public BgTouchListener(int maxWidth, int maxHeight) {
			MAX_IMAGE_CONTAINER_WIDTH = maxWidth;
			MAX_IMAGE_CONTAINER_HEIGHT = maxHeight;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			LogUtil.d(getClass(), "Touch: " + sGesturesEnabled);

			// Returning false lets the event pass through to other handlers.
			if (!sGesturesEnabled && !sForceTouch)
				return false; // Let touches pass through

			int maxWidth = mSourceSize.x;
			int maxHeight = mSourceSize.y;
			if (maxWidth <= 0 || maxHeight <= 0)
				return false; // No image size yet: nothing to zoom or drag
			// Recomputed on every event, because the source size can change between images.
			float maxZoomOut = getMaxZoom(maxWidth, maxHeight);
			float maxZoomIn = maxZoomOut * 4;

			// The synthetic event from simulateTouch has x and y both 100, so it does not mark the
			// project.
			if (event.getRawX() != event.getRawY()) {
				ProjectUtils.markProjectChanged();
			}

			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// Snapshot taken so that drag and pinch apply their totals to the matrix as it
				// stood at the press, not step by step.
				savedMatrix.set(mMatrix);
				start.set(event.getX(), event.getY());
				mode = DRAG;
				lastEvent = null;
				if (mRequestZoomIn) {
					zoom(maxZoomOut, maxZoomIn, 100, 1000);
					mRequestZoomIn = false;
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = spacing(event);
				// If the fingers are 10 px apart or less, the pinch is ignored and the mode stays
				// as it was.
				if (oldDist > 10f) {
					savedMatrix.set(mMatrix);
					// Pivot for later pinch scaling; simulateTouch reuses whatever pivot was
					// stored last, 0,0 after a reset.
					midPoint(mid, event);
					mode = ZOOM;
				}
				lastEvent = new float[4];
				lastEvent[0] = event.getX(0);
				lastEvent[1] = event.getX(1);
				lastEvent[2] = event.getY(0);
				lastEvent[3] = event.getY(1);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				float[] values = new float[9];
				getImageMatrix().getValues(values);

				mode = NONE;
				lastEvent = null;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) {
					// Example: a press at x 100 and a move to x 130 translate the snapshot by 30,
					// however many moves came between.
					mMatrix.set(savedMatrix);
					float dx = event.getX() - start.x;
					float dy = event.getY() - start.y;
					mMatrix.postTranslate(dx, dy);
				} else if (mode == ZOOM) {
					float newDist = spacing(event);
					zoom(maxZoomOut, maxZoomIn, newDist, oldDist);
				}
				break;
			}
			// Clamping runs after every action, so even a press or release can pull the image back
			// inside its bounds.
			mMatrix.set(checkBounds(mMatrix, maxWidth, maxHeight, maxZoomOut));
			ScalableBackgroundImageView.this.setImageMatrix(mMatrix);
			return true;
		}

		/**
		 * Example: fingers 100 px apart that spread to 200 px give a scale of 2 about mid. A move
		 * closer than 10 px, or a push past a limit already reached, leaves the matrix unchanged.
		 */
		public void zoom(float maxZoomOut, float maxZoomIn, float newDist,
				float oldDist) {

			if (newDist > 10f) {
				float scale = newDist / oldDist;

				if (!(currentScale == maxZoomIn && scale > 1)
						&& !(currentScale == maxZoomOut && scale < 1)) {
					mMatrix.set(savedMatrix);
					mMatrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
		}

		/**
		 * Method for checking the bounds of x and y pixels of view.
		 * 
		 * @param m
		 *            , the dynamic matrix.
		 * @param MAX_X
		 *            , width of the source image.
		 * @param MAX_Y
		 *            , height of the source image.
		 * @return the matrix within bound
		 */
		private Matrix checkBounds(Matrix m, int MAX_X, int MAX_Y,
				float minScale) {
			float[] values = new float[9];
			float maxScale = minScale * 4;
			m.getValues(values);
			// A clamped scale also rescales the offset in proportion. Example: min 0.5, scale
			// 0.25, offset -100 becomes -200.
			if (values[0] < minScale || values[4] < minScale) { // uniform scale
																// set to min
				values[2] = values[2] / values[0] * minScale;
				values[5] = values[5] / values[4] * minScale;
				values[0] = minScale;
				values[4] = minScale;
			} else if (values[0] > maxScale || values[4] > maxScale) {
				values[2] = values[2] / values[0] * maxScale;
				values[5] = values[5] / values[4] * maxScale;
				values[0] = maxScale;
				values[4] = maxScale;
			}
			currentScale = values[0];
			// startX and endX are the source x coordinates at the container's left and right
			// edges; startY and endY do the same vertically.
			float startX = (0 - values[2]) / values[0];
			float endX = (MAX_IMAGE_CONTAINER_WIDTH - values[2]) / values[0];
			float startY = (0 - values[5]) / values[4];
			float endY = (MAX_IMAGE_CONTAINER_HEIGHT - values[5]) / values[4];
			// Pins the image's right edge to the container's right edge. Example: a 2000 px image
			// at 0.54 gives offset 1080 - 1080 = 0.
			if (endX > MAX_X) { // X Right side
				values[2] = MAX_IMAGE_CONTAINER_WIDTH - MAX_X * values[0];
			}
			if (endY > MAX_Y) { // Y bottom
				values[5] = MAX_IMAGE_CONTAINER_HEIGHT - MAX_Y * values[4];
			}

			// Runs after the right-side check, so an image narrower than the container ends up
			// pinned to the left.
			if (startX < 0) // X left side
				values[2] = 0;
			if (startY < 0) // Y top side
				values[5] = 0;
			m.setValues(values);
			return m;
		}

		/**
		 * Method for calculating the distance between pinch points.
		 * 
		 * @param event
		 * @return the distance between pinch points.
		 */
		private float spacing(MotionEvent event) {
			// Needs at least two pointers in the event.
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		}

		/**
		 * Method for calculating the mid point of x and y axis of pinch points.
		 * 
		 * @param point
		 *            , the mid point of x and y axis.
		 * @param event
		 */
		private void midPoint(PointF point, MotionEvent event) {
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		}

		/**
		 * Only invalidates the view; the new identity matrix reaches the image on the next touch
		 * event.
		 */
		public void resetData() {
			mMatrix = new Matrix();
			savedMatrix = new Matrix();
			currentScale = 0.0F;
			mode = NONE;
			start = new PointF();
			mid = new PointF();
			oldDist = 1f;
			lastEvent = null;
			invalidate();
			mShouldReset = false;
		}

		/**
		 * Smallest scale at which the source image covers the whole container.
		 */
		private float getMaxZoom(int maxWidth, int maxHeight) {
			// Steps up by 0.001 until the scaled image is at least as wide and as tall as the
			// container. Example: a 1080 container with a 2160x1620 image needs 0.5 and about
			// 0.667, so it returns about 0.667. A zero size would never end the loop, which
			// onTouch prevents by checking the size first.
			float zoom = 0.001F;
			float heightDelta = MAX_IMAGE_CONTAINER_HEIGHT - maxHeight * zoom;
			float widthDelta = MAX_IMAGE_CONTAINER_WIDTH - maxWidth * zoom;
			LogUtil.d(getClass(), "Max W/H: " + maxWidth
					+ ", " + maxHeight);
			LogUtil.d(getClass(), "Max Container W/H: "
					+ MAX_IMAGE_CONTAINER_WIDTH + ", "
					+ MAX_IMAGE_CONTAINER_HEIGHT);
			while (widthDelta > 0 || heightDelta > 0) {
				zoom += 0.001F;
				heightDelta = MAX_IMAGE_CONTAINER_HEIGHT - maxHeight * zoom;
				widthDelta = MAX_IMAGE_CONTAINER_WIDTH - maxWidth * zoom;
			}
			return zoom;

		}
	}

}
