/*
 * Binds the required view with id video_view to the fragment's mVideoView, cast to the field's
 * type; unbind sets the field back to null so the fragment stops holding the view.
 */
package com.ralsaro.fragments.edit;

import android.view.View;

import butterknife.ButterKnife;

import com.ralsaro.R;
import com.sprylab.android.widget.TextureVideoView;

public class TrimVideoPreviewFragment$$ViewBinder<T extends TrimVideoPreviewFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.video_view, "field 'mVideoView'");
    target.mVideoView = finder.castView(view, R.id.video_view, "field 'mVideoView'");
  }

  @Override public void unbind(T target) {
    target.mVideoView = null;
  }
}
