/*
 * Shows a tool panel holding a pager of gallery pages under a two-tab bar, and runs its slide and
 * fade transitions. init picks the layout and registers a tab-animation receiver with this
 * fragment as its target. onViewCreated then builds the pager and tabs, fades the tab labels in
 * and slides the pager up. collapseAnimation runs the reverse: it slides the pager down, fades the
 * labels out and broadcasts a shadow-collapse intent that carries the button id. Both directions
 * test for the tile or audio tool button; for those two the tab bar stays in place and only the
 * pager and labels animate.
 */
package com.ralsaro.fragments.edit;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsaro.R;
import com.ralsaro.adapters.GalleryTabsAdapter;
import com.ralsaro.listeners.AnimationListener;
import com.ralsaro.receivers.ToolTabsAnimationBroadcastReceiver;
import com.ralsaro.utils.LogUtil;
import com.ralsaro.utils.TextUtils;
import com.ralsaro.utils.ViewUtils;

/**
 * Tool panel with a tabbed gallery pager.
 */
public class ToolPagerFragment extends ToolFragment implements ToolTabsAnimationBroadcastReceiver.ITabsAnimation {

    /**
     * Pager type constants, for subclasses to return from getPagerType and for
     * GalleryTabsAdapter to choose its tabs.
     */
    public static final int PHOTO_AND_VIDEO_PAGER_TYPE = 1001;
    public static final int AUDIO_PAGER_TYPE = 1002;

    public static boolean sEnableScroll = true;
    /**
     * Static, so it is shared by every instance; setupTabbedViewpager opens the pager on this
     * page, and the default of 1 selects the second tab.
     */
    public static int sCurrentMediaPageIndex = 1;

    protected ViewPager mViewPager;
    protected TabLayout mTabLayout;
    protected GalleryTabsAdapter mAdapter;

    /**
     * The base returns 0, which matches neither pager constant; subclasses override it, and
     * setupTabbedViewpager passes the value to GalleryTabsAdapter.newInstance.
     */
    protected int getPagerType() {
        return 0;
    }

    /**
     * Label views taken from inside the tab strip by setupTabbedViewpager; they stay null until
     * onViewCreated, so the fade methods may only run after it.
     */
    private TextView mFirstTabTextView;
    private TextView mSecondTabTextView;

    @Override
    protected void init() {
        super.init();
        mFragmentModel.layout = R.layout.f_edit_gallery_pager;
        // Pairs a receiver that calls back into this fragment with its default filter, so
        // tab-animation broadcasts can reach it.
        mFragmentModel.receivers.put(new ToolTabsAnimationBroadcastReceiver(this), ToolTabsAnimationBroadcastReceiver.getDefaultFilter());
    }

    @Override
    public String getFragmentTag() {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come first, because fadeTabsIn and expandAnimation use the views and fields
        // assigned here.
        setupTabbedViewpager(view);
        fadeTabsIn();

        expandAnimation();
    }

    private void fadeTabsIn(){
        Animation fadeIn50 = AnimationUtils.loadAnimation(aq().getContext(), R.anim.add_item_anim_50);
        Animation fadeIn150 = AnimationUtils.loadAnimation(aq().getContext(), R.anim.add_item_anim_150);

        // Staggers the labels: the first starts at 200 ms and the second at 300 ms, so the second
        // follows 100 ms behind.
        fadeIn50.setStartOffset(200);
        fadeIn150.setStartOffset(300);

        mFirstTabTextView.setAnimation(fadeIn50);
        mSecondTabTextView.setAnimation(fadeIn150);

        mFirstTabTextView.animate();
        mSecondTabTextView.animate();

        // Makes the tab bar visible; fadeTabsOut(true) is the path that hides it again.
        mTabLayout.setVisibility(View.VISIBLE);
    }

    private void fadeTabsOut(boolean isNeedToCallback){
        Animation fadeOut = AnimationUtils.loadAnimation(aq().getContext(), R.anim.fade_out);
        Animation fadeOut2 = AnimationUtils.loadAnimation(aq().getContext(), R.anim.fade_out);


        // Drops any fade-in still attached, so the fade-out takes its place.
        mFirstTabTextView.clearAnimation();
        mSecondTabTextView.clearAnimation();

        fadeOut.setDuration(200);
        fadeOut.setFillAfter(true);

        // The first label fades over 0 to 200 ms and the second over 100 to 300 ms; fill-after
        // keeps both faded once they finish.
        fadeOut2.setStartOffset(100);
        fadeOut2.setDuration(200);
        fadeOut2.setFillAfter(true);

        // Only the later animation hides the tab bar when it ends, at about 300 ms; with false the
        // bar stays visible and only its labels fade.
        if (isNeedToCallback) {
            fadeOut2.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    mTabLayout.setVisibility(View.INVISIBLE);
                }
            });
        }

        mFirstTabTextView.setAnimation(fadeOut);
        mSecondTabTextView.setAnimation(fadeOut2);


        mFirstTabTextView.animate();
        mSecondTabTextView.animate();
    }


    private void expandAnimation(){
        mViewPager.clearAnimation();

        Animation anim = AnimationUtils.loadAnimation(aq().getContext(), R.anim.fragment_up);
        anim.setFillAfter(true);
        anim.setDuration(350);
        mViewPager.setAnimation(anim);


        // For the tile or audio tool the tab bar is not slid in; only the pager rises and is
        // shown.
        if (ToolNavigationFragment.sLastAnimatedSelection == R.id.tool_tile_btn || ToolNavigationFragment.sLastAnimatedSelection == R.id.tool_audio_btn){
            mViewPager.animate();
            mViewPager.setVisibility(View.VISIBLE);
            return;
        }

        View tabLayoutParent = aq().id(R.id.tab_layout_parent).getView();
        tabLayoutParent.clearAnimation();

        // Moves the tab bar's parent from one nav-bar height above its place down to rest over 200
        // ms.
        Animation tabBarAnim = new TranslateAnimation(0, 0, -ViewUtils.getToolNavBarHeight(), 0);
        tabBarAnim.setDuration(200);
        tabBarAnim.setInterpolator(new AccelerateInterpolator());
        tabBarAnim.setFillAfter(true);

        tabBarAnim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Sent synchronously as the tab bar starts to move, and the pager is shown at the
                // same moment, so the shadow, pager and bar begin together.
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(new Intent("com.ralsaro.broadcast.SHADOW_NEED_TO_EXPAND_ACTION"));
                mViewPager.animate();
                mViewPager.setVisibility(View.VISIBLE);
            }
        });

        tabLayoutParent.setAnimation(tabBarAnim);

        tabLayoutParent.animate();
    }

    @Override
    public void collapseAnimation(final int btnId){
        mViewPager.clearAnimation();

        Animation anim = AnimationUtils.loadAnimation(aq().getContext(), R.anim.fragment_down);
        anim.setFillAfter(true);
        anim.setDuration(200);
        mViewPager.setAnimation(anim);

        // Tile or audio: the pager waits 300 ms, then drops over 200 ms, and the collapse
        // broadcast goes out only when it ends, at about 500 ms.
        if (btnId == R.id.tool_tile_btn || btnId == R.id.tool_audio_btn){
            anim.setStartOffset(300);
            anim.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    Intent intent = new Intent("com.ralsaro.broadcast.SHADOW_NEED_TO_COLLAPSE_ACTION");
                    intent.putExtra("btn_id", btnId);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(intent);
                }
            });

            // Passing false fades the labels but leaves the tab bar visible.
            fadeTabsOut(false);

            mViewPager.animate();
            mViewPager.setVisibility(View.VISIBLE);
            return;
        }

        View tabLayoutParent = aq().id(R.id.tab_layout_parent).getView();
        tabLayoutParent.clearAnimation();

        // Slides the bar up by one nav-bar height; its 300 ms offset matches the end of the label
        // fades, so the bar moves over 300 to 500 ms.
        Animation tabBarAnim = new TranslateAnimation(0, 0, 0, -ViewUtils.getToolNavBarHeight());
        tabBarAnim.setStartOffset(300);
        tabBarAnim.setDuration(200);
        tabBarAnim.setInterpolator(new AccelerateInterpolator());
        tabBarAnim.setFillAfter(true);

        tabBarAnim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                LogUtil.d(ToolPagerFragment.class, "Shadow. COLLAPSE. onAnimationStart");
                Intent intent = new Intent("com.ralsaro.broadcast.SHADOW_NEED_TO_COLLAPSE_ACTION");
                intent.putExtra("btn_id", btnId);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(intent);
                mViewPager.animate();
                mViewPager.setVisibility(View.VISIBLE);
            }
        });

        tabLayoutParent.setAnimation(tabBarAnim);

        // Passing true turns the whole tab layout INVISIBLE once the labels finish fading.
        fadeTabsOut(true);

        tabLayoutParent.animate();
    }

    /**
     * Sets up pager with tabs for the media type given by {@link #getPagerType()}.
     */
    private void setupTabbedViewpager(View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.gallery_pager);
        mTabLayout = (TabLayout) view.findViewById(R.id.tab_layout);

        mAdapter = GalleryTabsAdapter.newInstance(getChildFragmentManager(), aq().getContext(), getPagerType());

        mViewPager.setAdapter(mAdapter);
        // Keeps up to two pages on each side of the current one alive while the user swipes.
        mViewPager.setOffscreenPageLimit(2);
        // Creates the tabs from the adapter's pages; this must happen before the tab views are
        // looked up below.
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.setCurrentItem(sCurrentMediaPageIndex);

        // Assumes the tab strip is the TabLayout's first child, that each tab view has its text at
        // child index 1, and that there are at least two tabs.
        mFirstTabTextView = (TextView) (((LinearLayout)((LinearLayout) mTabLayout.getChildAt(0)).getChildAt(0)).getChildAt(1));
        mSecondTabTextView = (TextView) (((LinearLayout)((LinearLayout) mTabLayout.getChildAt(0)).getChildAt(1)).getChildAt(1));

        // Both labels get the Roboto Regular typeface loaded from assets.
        aq().id(mFirstTabTextView).typeface(TextUtils.getTypeface(aq().getContext(), "fonts/Roboto-Regular.ttf"));
        aq().id(mSecondTabTextView).typeface(TextUtils.getTypeface(aq().getContext(), "fonts/Roboto-Regular.ttf"));

    }
}
