/*
 * Binds the trim fragment to its layout through ButterKnife. Three required views are found in the
 * source and cast to their field types. Five dimension resources are read as pixel sizes through
 * the source's context. unbind drops only the view references and leaves the dimension ints in
 * place.
 */
package com.ralsaro.fragments.edit;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralsaro.R;

public class TrimVideoToolFragment$$ViewBinder<T extends TrimVideoToolFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, with the quoted field name in its message, when the id is missing
    // from the source, so binding stops at the first absent view.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecycler'");
    target.mRecycler = finder.castView(view, R.id.recycler_view, "field 'mRecycler'");
    view = finder.findRequiredView(source, R.id.left_trim_time, "field 'mLeftTrimBound'");
    target.mLeftTrimBound = finder.castView(view, R.id.left_trim_time, "field 'mLeftTrimBound'");
    view = finder.findRequiredView(source, R.id.right_trim_time, "field 'mRightTrimBound'");
    target.mRightTrimBound = finder.castView(view, R.id.right_trim_time, "field 'mRightTrimBound'");
    Resources res = finder.getContext(source).getResources();
    // getDimensionPixelSize rounds to whole pixels, so the fragment's width arithmetic works in
    // integer pixels.
    target.mFrameWidth = res.getDimensionPixelSize(R.dimen.trim_video_frame_width);
    target.mTrimBorder = res.getDimensionPixelSize(R.dimen.trim_border_width);
    target.mOutTrimWidth = res.getDimensionPixelSize(R.dimen.trim_out_width);
    target.mTrimOutHeight = res.getDimensionPixelSize(R.dimen.trim_video_rect_height);
    target.mContainerElevation = res.getDimensionPixelSize(R.dimen.trim_tool_elevation);
  }

  @Override public void unbind(T target) {
    // The dimension fields are plain ints and are left as they are.
    target.mRecycler = null;
    target.mLeftTrimBound = null;
    target.mRightTrimBound = null;
  }
}
