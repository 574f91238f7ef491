/*
 * Binds the clip_bg and grid views from the source into an EditProjectActivity's mBackground and
 * mGrid fields through the Finder, which requires both views to be present; unbind sets both
 * fields back to null.
 */
package com.ralsaro;

import android.view.View;

import butterknife.ButterKnife;

// Generated code from Butter Knife. Do not modify!
public class EditProjectActivity$$ViewBinder<T extends com.ralsaro.EditProjectActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.clip_bg, "field 'mBackground'");
    target.mBackground = finder.castView(view, R.id.clip_bg, "field 'mBackground'");
    view = finder.findRequiredView(source, R.id.grid, "field 'mGrid'");
    target.mGrid = finder.castView(view, R.id.grid, "field 'mGrid'");
  }

  @Override public void unbind(T target) {
    target.mBackground = null;
    target.mGrid = null;
  }
}
