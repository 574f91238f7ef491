/*
 * A RecyclerView that sets its own top margin for the first-item case and exposes that margin and
 * its layout manager through fixed casts.
 */
package com.ralsaro.views;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ralsaro.utils.ViewUtils;

public class ProjectsRecyclerView extends RecyclerView {

    public ProjectsRecyclerView(Context context) {
        super(context);
    }

    public ProjectsRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ProjectsRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addMarginTop(Resources.Theme theme, boolean firstItem) {
        // Requires the view to sit in a RelativeLayout; any other layout params make this cast
        // throw ClassCastException.
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) getLayoutParams();
        if (firstItem) {
            params.topMargin =
                    ViewUtils.getCreateProjectListOffset(theme, getResources());
        } else {
            params.topMargin = 0;
        }
        // Needed so the changed margin takes effect in the next layout pass.
        requestLayout();
    }

    public int getMarginTop() {
        return ((RelativeLayout.LayoutParams)getLayoutParams()).topMargin;
    }

    public LinearLayoutManager getCurrentLayoutManager() {
        // Assumes a LinearLayoutManager was set: any other manager throws ClassCastException, and
        // no manager gives null.
        return (LinearLayoutManager) getLayoutManager();
    }
}
