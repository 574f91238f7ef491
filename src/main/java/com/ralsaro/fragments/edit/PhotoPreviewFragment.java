/*
 * Shows the photo currently being edited, loaded from its file path in mStorage, and reuses the
 * parent's button handling for cancel, replay and done.
 */
package com.ralsaro.fragments.edit;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ralsaro.R;

import java.io.File;

public class PhotoPreviewFragment extends MediaPreviewFragment {

	public static final String TAG = "photo_preview_fragment";

	public static PhotoPreviewFragment newInstance() {
		return new PhotoPreviewFragment();
	}

	@Override
	protected void init() {
		super.init();
		mFragmentModel.layout = R.layout.f_edit_photo_preview;
		// Registers this fragment as the click listener for the three buttons handled in
		// MediaPreviewFragment.onClick.
		mFragmentModel.setClickIdsFor(this, R.id.camera_cancel, R.id.camera_replay, R.id.camera_done);
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		String photo = mStorage.getCurrentEditPhoto();
		// With no stored photo path, the image view keeps whatever the layout gives it.
		if (photo != null)
			aq().id(R.id.photo_preview).getImageView().setImageURI(Uri.fromFile(new File(photo)));
	}
}
