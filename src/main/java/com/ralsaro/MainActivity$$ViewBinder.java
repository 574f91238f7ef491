/*
 * Wires MainActivity's four view fields to their layout views and clears them again: bind looks
 * each id up in the source, casts the view to the field's type and assigns it, and unbind sets
 * every field back to null.
 */
package com.ralsaro;

import android.view.View;

import butterknife.ButterKnife;

public class MainActivity$$ViewBinder<T extends com.ralsaro.MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when an id is missing from the
    // source, so all four ids must exist in the bound layout.
    view = finder.findRequiredView(source, R.id.clips_bg, "field 'mBackground'");
    target.mBackground = finder.castView(view, R.id.clips_bg, "field 'mBackground'");
    view = finder.findRequiredView(source, R.id.text_first_ralsaro_title, "field 'firstRalsaroTextView'");
    target.firstRalsaroTextView = finder.castView(view, R.id.text_first_ralsaro_title, "field 'firstRalsaroTextView'");
    view = finder.findRequiredView(source, R.id.add_project, "field 'mAddProject'");
    target.mAddProject = finder.castView(view, R.id.add_project, "field 'mAddProject'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecycler'");
    target.mRecycler = finder.castView(view, R.id.recycler_view, "field 'mRecycler'");
  }

  @Override public void unbind(T target) {
    target.mBackground = null;
    target.firstRalsaroTextView = null;
    target.mAddProject = null;
    target.mRecycler = null;
  }
}
