package com.ralsaro;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.ralsaro.views.ScalableBackgroundImageView;

// Generated code from Butter Knife. Do not modify!
public class EditProjectActivity$$ViewBinder<T extends com.ralsaro.EditProjectActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Both views are required; a layout without clip_bg or grid fails at bind time.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.clip_bg, "field 'mBackground'");
    target.mBackground = (ScalableBackgroundImageView) finder.castView(view, R.id.clip_bg, "field 'mBackground'");
    view = finder.findRequiredView(source, R.id.grid, "field 'mGrid'");
    target.mGrid = (FrameLayout) finder.castView(view, R.id.grid, "field 'mGrid'");
  }

  /**
   * Clears view references so the activity no longer holds them.
   */
  @Override public void unbind(T target) {
    target.mBackground = null;
    target.mGrid = null;
  }
}
