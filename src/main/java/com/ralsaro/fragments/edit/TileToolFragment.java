/*
 * A photo-and-video tool pager that writes the selected page index into the shared static
 * sCurrentMediaPageIndex. It also asks for the drag-video-images tutorial dialog each time it
 * resumes. The page listener is attached after the superclass's onViewCreated has run.
 */
package com.ralsaro.fragments.edit;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralsaro.BaseActivity;
import com.ralsaro.components.TutorialDialogsTypes;
import com.ralsaro.utils.DialogHelper;

public class TileToolFragment extends ToolPagerFragment
{
    public static final String TAG = "tile_tool_fragment";

    public static TileToolFragment newInstance()
    {
        return new TileToolFragment();
    }

    @Override
    protected int getPagerType()
    {
        return PHOTO_AND_VIDEO_PAGER_TYPE;
    }

    @Override
    public String getFragmentTag()
    {
        return TAG;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                // Only page changes update the shared index; the page shown when the view is first
                // created does not trigger this.
                sCurrentMediaPageIndex = position;
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Requested on every resume, with no listener passed as the third argument.
        DialogHelper.showTutorialDialog((BaseActivity) getActivity(), TutorialDialogsTypes.DRAG_VIDEO_IMAGES, null);
    }
}
