/*
 * Shows the gesture tutorial as a ViewPager2 of looping Lottie animations, with a fading title and
 * subtitle and a radio-button indicator. newInstance gives the same data list to the fragment and
 * its adapter; both must be set before onCreateView, which sizes and attaches the pager from the
 * adapter. Each time a scroll comes to rest on the selected page, the page callback records
 * mCurrentIndex, updates texts and indicator, plays that page's animation while pausing and
 * rewinding the others, and restarts a 7.5-second timer that moves to the next page and wraps to
 * the first. The hosting activity reads and writes mCurrentIndex for state saving.
 */
package com.miui.home.recents.settings;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.miui.home.R;
import com.miui.home.launcher.Application;
import com.miui.home.recents.util.Utilities;
import com.miui.home.recents.views.FadingTextView;

import java.util.List;

public class GestureTutorialProvisionFragment extends Fragment {

    private static final String TAG = "GestureTutorialProvisionFragment";
    private ViewPager2 mSlidingView;
    private RecyclerView.Adapter<GestureTutorialSlidingViewHolder> mAdapter;
    private FadingTextView mFadingAnimTitle;
    private FadingTextView mFadingAnimSubTitle;
    private RadioGroup mIndicators;
    private Runnable mRunnable;
    private Handler mHandler;
    /**
     * Index of the page that last settled; when set before the view exists, it is applied as the
     * pager's starting page in findAndSetUpViews.
     */
    private int mCurrentIndex = 0;
    private List<GestureTutorialSlidingViewData> mGestureTutorialSlidingViewData;
    /**
     * Bundle key under which the hosting activity saves and restores mCurrentIndex.
     */
    public static final String TUTORIAL_INDEX_FOR_STATE_SAVE = "TUTORIAL_INDEX";

    public void setAdapter(RecyclerView.Adapter<GestureTutorialSlidingViewHolder> adapter) {
        this.mAdapter = adapter;
    }

    public void setDataList(List<GestureTutorialSlidingViewData> gestureTutorialSlidingViewData) {
        this.mGestureTutorialSlidingViewData = gestureTutorialSlidingViewData;
    }

    public void setCurrentIndex(int index) {
        // With no view yet only the field is stored. A jump happens only when the index differs
        // and is not animated; the page callback then updates texts, indicator and timer once the
        // pager settles there.
        if (mSlidingView != null && mCurrentIndex != index) {
            mSlidingView.setCurrentItem(index, false);
        }
        mCurrentIndex = index;
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    public static GestureTutorialProvisionFragment newInstance(Context context, List<GestureTutorialSlidingViewData> gestureTutorialSlidingViewData) {
        GestureTutorialProvisionFragment fragment = new GestureTutorialProvisionFragment();
        // The adapter holds this same list instance, so the page count and the entries the
        // callbacks look up by position agree.
        GestureTutorialSlidingViewAdapter adapter = new GestureTutorialSlidingViewAdapter(context, R.layout.horizontal_sliding_item_provision,
                gestureTutorialSlidingViewData);
        fragment.setDataList(gestureTutorialSlidingViewData);
        fragment.setAdapter(adapter);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        if (mHandler != null) {
            Log.d(TAG, "onDestroy removeCallbacksAndMessages");
            // Clears every pending post on this handler, so the auto-advance runnable cannot fire
            // against a destroyed fragment.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.gesture_tutorial_provision_fragment, container, false);
        findAndSetUpViews(view);
        // Bound to the main looper, because the runnable drives the pager's views.
        mHandler = new Handler(Looper.getMainLooper());
        mRunnable = () -> {
            Log.d(TAG, "postDelayed: mHorizontalSlidingView.getScrollState()=" + mSlidingView.getScrollState());
            // Skips the advance while the user is dragging. The runnable never reposts itself; the
            // next countdown starts when a scroll settles and the page callback calls
            // updateScrollRunable.
            if (mSlidingView != null && mSlidingView.getScrollState() != RecyclerView.SCROLL_STATE_DRAGGING) {
                int nextIndex = mSlidingView.getCurrentItem() + 1;
                Log.d(TAG, "postDelayed: nextIndex=" + nextIndex);
                // Example with three pages: from page 2, nextIndex is 3, which is not below the
                // count of 3, so the pager returns to page 0 (smoothly, by ViewPager2's default);
                // from page 0 it scrolls smoothly to page 1.
                if (nextIndex >= mSlidingView.getAdapter().getItemCount()) {
                    mSlidingView.setCurrentItem(0);
                } else {
                    Log.d(TAG, "postDelayed: setCurrentItem nextIndex=" + nextIndex);
                    mSlidingView.setCurrentItem(nextIndex, true);
                }
            }
        };
        return view;
    }

    private void updateScrollRunable() {
        // Removing before posting keeps at most one pending advance, so each settled page gets a
        // full 7500 ms countdown instead of stacked timers.
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, 7500);
    }

    private void findAndSetUpViews(View view) {
        mSlidingView = view.findViewById(R.id.gesture_tutorial_sliding_view);
        mFadingAnimTitle = view.findViewById(R.id.gesture_tutorial_title);
        mFadingAnimSubTitle = view.findViewById(R.id.gesture_tutorial_sub_title);
        mIndicators = view.findViewById(R.id.indicator);
        // Keeping as many offscreen pages as there are items keeps every page laid out, so
        // playAnimation can find each page's Lottie view by tag.
        mSlidingView.setOffscreenPageLimit(mAdapter.getItemCount());
        mSlidingView.setAdapter(mAdapter);
        mSlidingView.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            // Last position reported by onPageSelected; onPageScrolled compares against it to tell
            // a settled selection from merely passing over a page.
            int mCurposition = 0;

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                Log.d(TAG, "onPageSelected: position=" + position);
                mCurposition = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                Log.d(TAG, "onPageScrolled: position=" + position + ", Offset=" + positionOffset + ", OffsetPixels=" + positionOffsetPixels);
                // True once a scroll ends exactly on the selected page, including the first layout
                // at the stored page. Only then are the text, the indicator, the timer and the animation
                // updated.
                if (position == mCurposition && positionOffsetPixels == 0) {
                    final GestureTutorialSlidingViewData currentSlidingViewData = mGestureTutorialSlidingViewData.get(position);
                    mCurrentIndex = position;
                    // Assumes the indicator group has one child per page position; that child's id
                    // is what check selects.
                    View radioButton = mIndicators.getChildAt(position);
                    mIndicators.check(radioButton.getId());
                    mFadingAnimTitle.startFadingAnimForTextSwitch(currentSlidingViewData.title);
                    mFadingAnimSubTitle.startFadingAnimForTextSwitch(currentSlidingViewData.summary);
                    updateScrollRunable();
                    playAnimation(currentSlidingViewData);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
        // Applies an index stored by setCurrentIndex before the view existed; at index 0 this is
        // the pager's own start page.
        mSlidingView.setCurrentItem(mCurrentIndex, false);
    }

    private void playAnimation(GestureTutorialSlidingViewData slidingViewDataToPlay) {
        // Walks every entry, not only the shown one, so a page left behind is paused and rewound
        // to progress 0 and starts from its beginning when shown again.
        this.mGestureTutorialSlidingViewData.forEach((it) -> {
            LottieAnimationView lottieAnimationView = mSlidingView.findViewWithTag(it.tutorialKeyForIndexSearch);
            // Entries whose view is not found in the pager are skipped.
            if (lottieAnimationView != null) {
                Log.d(TAG, "onPageSelected, playAnimation tag =" + it.tutorialKeyForIndexSearch
                        + ", isAnimating=" + lottieAnimationView.isAnimating() + ", duration=" + lottieAnimationView.getDuration());
                if (it.tutorialKeyForIndexSearch.equals(slidingViewDataToPlay.tutorialKeyForIndexSearch)) {
                    Log.d(TAG, "onPageSelected, playAnimation tag =" + it.tutorialKeyForIndexSearch);
                    // An animation already running is left alone, so a repeated settle on the same
                    // page does not restart it.
                    if (!lottieAnimationView.isAnimating()) {
                        lottieAnimationView.playAnimation();
                    }
                } else {
                    Log.d(TAG, "onPageSelected, pauseAnimation tag =" + it.tutorialKeyForIndexSearch);
                    lottieAnimationView.pauseAnimation();
                    lottieAnimationView.setProgress(0);
                }
            }
        });
    }

    // 手势教程动画View里面的数据 begin ------>
    // 需要出现的文字
    public static class GestureTutorialSlidingViewData {
        /**
         * Raw resource of the Lottie animation bound into the page.
         */
        int animId;
        String title;
        String summary;
        String hintWithQuotation;
        /**
         * The key given to getSlidingViewDataItem; it becomes the Lottie view's tag and is how
         * playAnimation tells the page to play from the pages to pause.
         */
        String tutorialKeyForIndexSearch;

        public GestureTutorialSlidingViewData(int animId, String title, String summary, String hintWithQuotation, String tutorialKeyForIndexSearch) {
            this.animId = animId;
            this.title = title;
            this.summary = summary;
            this.hintWithQuotation = hintWithQuotation;
            this.tutorialKeyForIndexSearch = tutorialKeyForIndexSearch;
        }
    }

    public static class GestureTutorialSlidingViewAdapter extends RecyclerView.Adapter<GestureTutorialSlidingViewHolder> {
        private final Context mContext;
        private final int mItemLayoutId;
        /**
         * Same list instance the fragment holds, set by newInstance.
         */
        List<GestureTutorialSlidingViewData> mData;

        public GestureTutorialSlidingViewAdapter(Context context, int itemLayoutId, List<GestureTutorialSlidingViewData> data) {
            this.mContext = context;
            this.mItemLayoutId = itemLayoutId;
            this.mData = data;
        }

        @Override
        public GestureTutorialSlidingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GestureTutorialSlidingViewHolder(LayoutInflater.from(mContext).inflate(mItemLayoutId, parent, false));
        }

        @Override
        public void onBindViewHolder(GestureTutorialSlidingViewHolder holder, int position) {
            holder.bind(mData.get(position));
        }

        /*
        在一个View被添加到Window上的时候执行
         */
        @Override
        public void onViewAttachedToWindow(GestureTutorialSlidingViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            // attach does nothing, so a page coming back into the window does not resume on its
            // own; playback starts only from playAnimation.
            holder.attach();
        }

        /*
        在一个View被移除和Window关联时执行
         */
        @Override
        public void onViewDetachedFromWindow(GestureTutorialSlidingViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            holder.detach();
        }

        @Override
        public int getItemCount() {
            // A null list gives zero pages rather than an exception.
            if (mData != null)
                return mData.size();
            else return 0;
        }
    }

    public static class GestureTutorialSlidingViewHolder extends RecyclerView.ViewHolder {
        private LottieAnimationView mFullScreenLottieView;

        public void bind(GestureTutorialSlidingViewData data) {
            // The tag lets playAnimation locate this page's view with findViewWithTag.
            mFullScreenLottieView.setTag(data.tutorialKeyForIndexSearch);
            mFullScreenLottieView.setAnimation(data.animId);
            // Loops without end; playback stops only by pausing, from playAnimation or when the
            // page detaches.
            mFullScreenLottieView.setRepeatCount(LottieDrawable.INFINITE);
        }

        public GestureTutorialSlidingViewHolder(View itemView) {
            super(itemView);
            mFullScreenLottieView = itemView.findViewById(R.id.gesture_demo_lottie_anim_view);

        }

        /*
        在一个View被添加到Window上的时候执行
         */
        public void attach() {
        }

        /*
        在一个View被移除和Window关联时执行
         */
        public void detach() {
            // 离开当前可见区域的item不播放
            mFullScreenLottieView.pauseAnimation();
        }
    }

    public static GestureTutorialSlidingViewData getSlidingViewDataItem(String key, Resources resources, int animId) {
        // The key selects one set of strings and is stored as the entry's tag key; any other key
        // returns null, and bind reads the entry's fields directly, so callers pass only these
        // five keys.
        switch (key) {
            case "TUTORIAL_QUICK_SWITCH":
                // The summary uses the no-line text only when a launcher instance exists and its
                // base context reports the gesture line hidden; otherwise the standard summary is
                // used.
                return new GestureTutorialSlidingViewData(
                        animId,
                        resources.getString(R.string.navigation_guide_app_quick_switch_title_spec_pad), // setTitle
                        Application.getLauncher() != null
                                && Utilities.isHideGestureLine(Application.getLauncher().getBaseContext())
                                ? resources.getString(R.string.navigation_guide_app_quick_switch_no_line_summary_spec_pad)
                                : resources.getString(R.string.navigation_guide_app_quick_switch_summary_spec_pad), // setSummary
                        resources.getString(R.string.navigation_guide_app_quick_switch_title_spec_with_quotation_pad), // hintWithQuotation
                        key
                );
            case "TUTORIAL_BACK":
                return new GestureTutorialSlidingViewData(
                        animId,
                        resources.getString(R.string.navigation_guide_back_title_spec_pad),
                        resources.getString(R.string.navigation_guide_back_summary_spec_pad),
                        resources.getString(R.string.navigation_guide_back_title_spec_with_quotation_pad), // hintWithQuotation
                        key
                );
            case "TUTORIAL_DOCK":
                return new GestureTutorialSlidingViewData(
                        animId,
                        resources.getString(R.string.navigation_guide_dock_title_spec_pad),
                        resources.getString(R.string.navigation_guide_dock_summary_spec_pad),
                        resources.getString(R.string.navigation_guide_dock_title_spec_with_quotation_pad), // hintWithQuotation
                        key
                );
            case "TUTORIAL_HOME":
                return new GestureTutorialSlidingViewData(
                        animId,
                        resources.getString(R.string.navigation_guide_home_title_spec_pad),
                        resources.getString(R.string.navigation_guide_home_summary_spec_pad),
                        resources.getString(R.string.navigation_guide_home_title_spec_with_quotation_pad), // hintWithQuotation
                        key
                );
            case "TUTORIAL_RECENTS":
                return new GestureTutorialSlidingViewData(
                        animId,
                        resources.getString(R.string.navigation_guide_recent_title_spec_pad),
                        resources.getString(R.string.navigation_guide_recent_summary_spec_pad),
                        resources.getString(R.string.navigation_guide_recent_title_spec_with_quotation_pad), // hintWithQuotation
                        key
                );
        }
        return null;
    }
    // <-------- 手势教程动画View里面的数据 end
}
