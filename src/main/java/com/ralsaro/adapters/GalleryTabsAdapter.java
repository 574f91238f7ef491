/*
 * Provides a two-tab fragment pager whose tabs depend on pagerType: photo and video, or record and
 * music. getItem creates a new fragment on each call. Returning POSITION_NONE from getItemPosition
 * makes the pager rebuild both fragments after every notifyDataSetChanged. destroyItem removes the
 * fragment through its own manager before the state adapter's own removal.
 */
package com.ralsaro.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.ralsaro.R;
import com.ralsaro.fragments.edit.ToolPagerFragment;
import com.ralsaro.fragments.edit.gallery.GalleryFragment;
import com.ralsaro.fragments.edit.gallery.MusicGalleryFragment;
import com.ralsaro.fragments.edit.gallery.PhotoGalleryFragment;
import com.ralsaro.fragments.edit.gallery.RecordGalleryFragment;
import com.ralsaro.fragments.edit.gallery.VideoGalleryFragment;

public class GalleryTabsAdapter extends FragmentStatePagerAdapter {
    /**
     * Every getItem call stores its fragment under key 0, so the array holds only the most
     * recently created fragment.
     */
    SparseArray<GalleryFragment> registeredFragments = new SparseArray<GalleryFragment>();
    private final Context context;
    private final int pagerType;

    /**
     * Private; instances come from newInstance.
     */
    private GalleryTabsAdapter(FragmentManager fm,Context context, int pagerType) {
        super(fm);
        this.context = context;
        this.pagerType = pagerType;
    }

    public static GalleryTabsAdapter newInstance(FragmentManager fm, Context context, int pagerType) {
        return new GalleryTabsAdapter(fm, context,pagerType);
    }

    @Override
    public GalleryFragment getItem(int position) {
        // An unknown pagerType leaves this null, and null is returned.
        GalleryFragment galleryFragment = null;
        switch (pagerType) {
            case ToolPagerFragment.PHOTO_AND_VIDEO_PAGER_TYPE:
                if (position == 0) {
                    galleryFragment = PhotoGalleryFragment.newInstance();
                } else {
                    galleryFragment = VideoGalleryFragment.newInstance();
                }
                registeredFragments.put(0,galleryFragment);
                break;
            case ToolPagerFragment.AUDIO_PAGER_TYPE:
                if (position == 0) {
                    galleryFragment = RecordGalleryFragment.newInstance();
                } else {
                    galleryFragment = MusicGalleryFragment.newInstance();
                }
                registeredFragments.put(0,galleryFragment);
                break;
        }
        return galleryFragment;
    }

    public void clear() {
        registeredFragments.clear();
    }

    @Override
    public int getItemPosition(Object object) {
        // Treats every fragment as gone, so notifyDataSetChanged always recreates the tabs.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // getFragmentManager is null when the fragment is not attached; in that case only the
        // superclass removal runs.
        FragmentManager manager = ((Fragment) object).getFragmentManager();
        if (manager != null) {
            FragmentTransaction trans = manager.beginTransaction();
            trans.remove((Fragment) object);
            trans.commit();
        }
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        // Always two tabs, matching the two branches of each pagerType.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Stays empty for an unknown pagerType.
        String title = "";

        switch (pagerType) {
            case ToolPagerFragment.PHOTO_AND_VIDEO_PAGER_TYPE:
                title = position == 0 ? context.getString(R.string.photo) : context.getString(R.string.video);
                break;
            case ToolPagerFragment.AUDIO_PAGER_TYPE:
                title = position == 0 ? context.getString(R.string.record) : context.getString(R.string.music);
                break;
        }

        return title;
    }
}
