/*
 * Runs a tutorial screen of four swipeable pages, each playing a looping video. A fifth, empty
 * page closes the screen. TutorialAdapter builds the pages and also serves as the pager's
 * page-change listener. Its onPageSelected therefore moves the radio-button indicator, starts and
 * stops page videos through VideoHolder, and updates mPosition. VideoHolder keeps one video view
 * per page index 0–3 and reads mPosition to decide which video may autoplay. onCreate must call
 * setupPager before initIndicator, because the listener is taken from the pager's adapter.
 */
package com.ralsaro;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralsaro.utils.LogUtil;
import com.ralsaro.views.RotateViewPager;
import com.ralsaro.views.ScaleTutorialView;

import java.util.ArrayList;

public final class TutorialActivity extends BaseActivity {

    /**
     * Indicator buttons in page order; index i is checked when page i is selected.
     */
    private ArrayList<RadioButton> mRadioButtons = new ArrayList<RadioButton>();
    private RotateViewPager mRotatePager;
    private RadioGroup mPageIndicator;

    /**
     * One holder serves all four video pages and keeps each page's video view in a slot by index.
     */
    private VideoHolder mVideoHolder = new VideoHolder();
    /**
     * Index of the currently selected page. onPageSelected reassigns it only after it has stopped
     * the old page's video, and the prepared listeners compare against it before autoplaying.
     */
    private int mPosition = 0;

    @Override
    protected void init() {
        // The views looked up after super.onCreate come from this layout, so it must contain the
        // pager, the indicator group and the four buttons.
        mActivityModel.layout = R.layout.a_tutorial;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupPager();
        initIndicator();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // ======================================================
    // Init
    private void setupPager() {
        mRotatePager = (RotateViewPager) findViewById(R.id.tutorial_pager);
        mRotatePager.setAdapter(new TutorialAdapter());
    }

    private void initIndicator() {
        mPageIndicator = (RadioGroup) findViewById(R.id.tutorial_indicator);

        // The list is cleared first so a repeated call does not leave more than four buttons and
        // shift the index mapping.
        mRadioButtons.clear();
        mRadioButtons.add((RadioButton) findViewById(R.id.tutorial_btn_1));
        mRadioButtons.add((RadioButton) findViewById(R.id.tutorial_btn_2));
        mRadioButtons.add((RadioButton) findViewById(R.id.tutorial_btn_3));
        mRadioButtons.add((RadioButton) findViewById(R.id.tutorial_btn_4));

        // Checks the first button so the indicator matches page 0 on start.
        mPageIndicator.check(mRadioButtons.get(0).getId());

        // The cast works because TutorialAdapter implements OnPageChangeListener; one object thus
        // builds the pages and reacts to swipes.
        mRotatePager.addOnPageChangeListener((ViewPager.OnPageChangeListener) mRotatePager.getAdapter());
    }

    // ======================================================
    // Video player
    private class VideoHolder implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

        /**
         * The video and snapshot arrays are parallel and indexed by page position 0–3, so the
         * entries must stay in the same order as the pages and buttons.
         */
        private int[] mVideoRes   = new int[] { R.raw.tutorial_full, R.raw.tutorial_background, R.raw.tutorial_tiles, R.raw.tutorial_drag };
        private int[] mFramesRes = new int[] { R.drawable.snap_full, R.drawable.snap_bg, R.drawable.snap_tiles, R.drawable.snap_drop };
        /**
         * A slot is filled when the pager instantiates that page and stays null before then, which
         * is why playVideo and stopVideo check for null.
         */
        private ScaleTutorialView[] mVideoView = new ScaleTutorialView[4];

        public int[] getVideoResources() {
            return mVideoRes;
        }

        //Video view
        public void add(final int position, final ScaleTutorialView videoView) {
            // Stores the view before attaching listeners so that playVideo can find it once the
            // player is prepared.
            mVideoView[position] = videoView;
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setLooping(true);
                    // mPosition is read when preparation finishes, not when the page is added.
                    // Only the page that is selected at that moment starts playing; neighbouring
                    // pages the pager builds ahead of time stay paused.
                    if (position == mPosition && !mp.isPlaying()) {
                        playVideo(mPosition);
                    }
                }
            });

            // onError below returns false, so errors are reported as not handled here.
            videoView.setOnErrorListener(this);

            // The raw resource id is turned into a resource URI by getVideoPath.
            videoView.setVideoPath(getVideoPath(mVideoRes[position]));
            LogUtil.d(getClass(), "Add video player: " + position);

            videoView.setScale(720, 1280);

            // The snapshot ImageView is found through the video view's parent, so the page layout
            // must keep tutorial_snap under the same parent as the video view.
            ImageView snapView = (ImageView)(((View) videoView.getParent())).findViewById(R.id.tutorial_snap);
            snapView.setImageResource(mFramesRes[position]);
        }
        public void remove(int position) {
            // Positions above 3 belong to the empty closing page, which has no video; the guard
            // keeps the array index in range.
            if (position <= 3) {
                ScaleTutorialView videoView = mVideoView[position];
                videoView.stopPlayback();
            }
        }
        private void playVideo(final int position) {
            if (position <= 3) {
                final ScaleTutorialView videoView = mVideoView[position];

                if(videoView != null) {
                    videoView.start();
                    // If start has not put the view into the playing state at once, resume is
                    // tried again 100 ms later on mHandler.
                    if (!videoView.isPlaying()) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                videoView.resume();
                            }
                        }, 100);
                    }
                    LogUtil.d(getClass(), "Start video player: " + position);

                    final ImageView snapView = (ImageView)(((View) videoView.getParent())).findViewById(R.id.tutorial_snap);
                    // The snapshot is hidden only after 200 ms, so the still frame stays over the
                    // view for that long after start.
                    if (snapView.getVisibility() == View.VISIBLE) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                snapView.setVisibility(View.INVISIBLE);
                            }
                        }, 200);
                    }
                }
            }
        }
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return false;
        }
        @Override
        public void onPrepared(final MediaPlayer mp) {
            // Loops the player and plays the current page, whatever position the prepared player
            // belongs to.
            mp.setLooping(true);
            playVideo(mPosition);
        }
        /**
         * Stops the given page's player; positions above 3 and pages not yet instantiated are
         * ignored.
         */
        public void stopVideo(int position) {
            if (position <= 3) {
                final ScaleTutorialView videoView = mVideoView[position];

                if(videoView != null) {


                    videoView.stopPlayback();

                    if (videoView.isPlaying()) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, 150);
                    }
                }
            }
        }

    }
    /**
     * Builds an android.resource URI from the package name and the raw resource id, a form that
     * setVideoPath accepts.
     */
    private String getVideoPath(int idRes) {
        return "android.resource://" + getPackageName() + "/" + idRes;
    }

    class TutorialAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        /**
         * The four titles define the four real pages; getCount adds one extra page after them.
         * Both arrays are indexed by page position.
         */
        private int[] mTitleRes = new int[] { R.string.tutorial_title_page_1, R.string.tutorial_title_page_2, R.string.tutorial_title_page_3, R.string.tutorial_title_page_4};
        private int[] mImageRes = new int[] { R.drawable.empty_rect_shape, R.drawable.ic_bar_background, R.drawable.ic_bar_layout, R.drawable.ic_bar_tile };

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Positions 0–3 inflate the tutorial page; position 4 inflates the empty page, which
            // gets no title, video or pager registration.
            final View page = getLayoutInflater().inflate(position <= 3 ? R.layout.i_tutorial_page : R.layout.i_tutorial_empty, container, false);

            if(position <= 3) {
                TextView title = (TextView)page.findViewById(R.id.page_text);
                TextView subtitle = (TextView)page.findViewById(R.id.subtitle);
                title.setCompoundDrawablesWithIntrinsicBounds(0, mImageRes[position], 0, 0);

                title.setText(getPageTitle(position));
                if(position == 0) {
                    subtitle.setText(R.string.tutorial_swipe_to_see_how);
                }

                // Registers the page with the pager by position; destroyItem later finds the view
                // to remove through this registration.
                mRotatePager.setObjectForPosition(page, position);

                ScaleTutorialView videoView = (ScaleTutorialView)page.findViewById(R.id.play_video_texture);
                // The page is inflated at this point, so add can find the snapshot view through
                // the video view's parent.
                mVideoHolder.add(position, videoView);
            }

            container.addView(page);
            LogUtil.d(getClass(), "Create: " + position);
            return page;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(mTitleRes[position]);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            mVideoHolder.remove(position);

            // The view to remove is found by position through the pager, not taken from the object
            // argument.
            container.removeView(mRotatePager.findViewFromObject(position));
            LogUtil.d(getClass(), "Destroy: " + position);
        }

        @Override
        public int getCount() {
            // Four titled pages plus the empty closing page gives 5.
            return mTitleRes.length + 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity check
            // matches them.
            return view == object;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            checkLastPageAndFinish(position, positionOffsetPixels);
        }

        /**
         * Largest positionOffsetPixels seen so far, used as an estimate of page width; it is never
         * reset.
         */
        private int mMaximumOffset = 0;
        private void checkLastPageAndFinish(int position, int positionOffsetPixels) {

            if(positionOffsetPixels > mMaximumOffset) {
                mMaximumOffset = positionOffsetPixels;
            }

            // The maximum is updated before the test, so the current offset is compared with its
            // own running maximum. For example, once 1080 px has been seen, the threshold is 1080
            // / 2 + 100 = 640, and dragging from page 3 more than 640 px toward the empty page
            // exits.
            if (position == 3 && positionOffsetPixels > mMaximumOffset / 2 + 100) {

                // On first launch the flag is committed and the projects screen is shown; on any
                // later launch the activity just finishes.
                if(mStorage.isFirstLaunch()) {
                    mStorage.commitFirstLaunch();
                    ActivityNavigator.showProjects(TutorialActivity.this, true);
                }
                else {
                    finish();
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Pages 0–3 have a button and a video; only the empty page 4 falls to the else branch.
            if(position <= 3) {
                mPageIndicator.check(mRadioButtons.get(position).getId());

                // The new page starts before the old one stops. mPosition still holds the old
                // index here, which is why it is assigned last.
                mVideoHolder.playVideo(position);
                mVideoHolder.stopVideo(mPosition);
            }
            else {
                // Selecting the empty fifth page closes the tutorial.
                finish();
            }

            LogUtil.d(getClass(), "onPageSelected: " + String.format("Last: %d, new: %d", mPosition, position));
            mPosition = position;
        }

    }
}
