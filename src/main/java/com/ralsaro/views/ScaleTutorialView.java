package com.ralsaro.views;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ralsaro.R;
import com.ralsaro.components.ScalableType;
import com.ralsaro.components.ScaleManager;
import com.ralsaro.components.Size;
import com.ralsaro.utils.LogUtil;
import com.sprylab.android.widget.TextureVideoView;

/**
 * A view that contains a video background and can be transformed using the
 * scale manager
 * 
 */
public class ScaleTutorialView extends TextureVideoView {

	public ScaleTutorialView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScaleTutorialView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Scale the video view with the FIT_XY scale type based on the video
	 * dimensions
	 * 
	 * @param videoWidth
	 *            width of the loaded video
	 * @param videoHeight
	 *            height of the loaded video
	 */
	public void setScale(int videoWidth, int videoHeight) {
		// Layout height follows the video aspect ratio
		int videoLayoutWidth = getResources().getDimensionPixelSize(
				R.dimen.tutorial_video_width_1);
		// For example a 300 px layout width and a 1920x1080 video give 168 px height; a zero video
		// width gives Integer.MAX_VALUE.
		int videoLayoutHeight = (int) ((videoLayoutWidth) * ((float) videoHeight / (float) videoWidth));
		Size screenSize = new Size(videoLayoutWidth, videoLayoutHeight);
		Size videoSize = new Size(videoWidth, videoHeight);
		ScaleManager scaleManager = new ScaleManager(screenSize, videoSize);
		// The frame is already the video's aspect ratio, so FIT_XY scales the video to fill it
		// without any cropping.
		Matrix matrix = scaleManager.getScaleMatrix(ScalableType.FIT_XY);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				videoLayoutWidth, videoLayoutHeight);
		// Replacing the params drops any margins or rules set in XML, and the parent must be a
		// RelativeLayout.
		setLayoutParams(layoutParams);
		if (matrix != null) {
			this.setTransform(matrix);
		}
		LogUtil.d(
				getClass(),
				"Set scale type: fitXy"
						+ String.format("Layout size: %d, %d",
								videoLayoutWidth, videoLayoutHeight));

	}

}
