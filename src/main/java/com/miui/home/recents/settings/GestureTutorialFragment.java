/*
 * Hosts a horizontally paged tutorial: a RecyclerView of looping Lottie demos, with a fading title
 * and subtitle above it. newInstance hands one data list to both the fragment and its adapter, so
 * list indices, adapter positions and mCurrentIndex all name the same item. animToNext and
 * animToPrevious move the index, then animate a Folme value from 0 to plus or minus the view
 * width. The shared transition listener turns each animated value into an incremental scrollBy and
 * snaps to the item when the animation finishes. setCurrentIndex instead jumps without animation.
 */
package com.miui.home.recents.settings;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.miui.home.R;
import com.miui.home.launcher.Application;
import com.miui.home.recents.util.Utilities;
import com.miui.home.recents.views.FadingTextView;

import java.util.Collection;
import java.util.List;

import miuix.animation.Folme;
import miuix.animation.IAnimTarget;
import miuix.animation.IStateStyle;
import miuix.animation.base.AnimConfig;
import miuix.animation.listener.TransitionListener;
import miuix.animation.listener.UpdateInfo;

public class GestureTutorialFragment extends Fragment {
    /**
     * When true, onCreateView applies the provision margins and text styling after the views are
     * set up.
     */
    private boolean isProvision;
    private RecyclerView.Adapter<GestureTutorialSlidingViewHolder> mAdapter;
    /**
     * Current page; it is read by findAndSetUpViews at view creation, so a value set before the
     * view exists still takes effect.
     */
    private int mCurrentIndex = 0;
    /**
     * Last "slide" value already turned into scroll, so each update scrolls only the difference
     * rather than the absolute value.
     */
    private int mCurrentScrollX;
    private FadingTextView mFadingAnimSubTitle;
    private FadingTextView mFadingAnimTitle;
    private List<GestureTutorialSlidingViewData> mGestureTutorialSlidingViewData;
    private RecyclerView mHorizontalSlidingView;
    private IndexChangedListener mIndexChangedListener;
    private IStateStyle mSlideAnimStyle;
    /**
     * Example with a 1080 px wide view: updates of 300 and then 700 scroll by 300 and then 400,
     * reaching 1080 in total by the last frame.
     */
    private final TransitionListener mSlidingTransitionListener = new TransitionListener() {
        @Override
        public void onUpdate(Object toTag, Collection<UpdateInfo> infos) {
            super.onUpdate(toTag, infos);
            int scrollX = UpdateInfo.findByName(infos, "slide").getIntValue();
            GestureTutorialFragment.this.mHorizontalSlidingView.scrollBy(scrollX - GestureTutorialFragment.this.mCurrentScrollX, 0);
            GestureTutorialFragment.this.mCurrentScrollX = scrollX;
        }

        @Override
        public void onComplete(Object toTag) {
            super.onComplete(toTag);
            // Resetting to 0 matters because the next animation also starts at 0; a stale value
            // would make its first delta wrong. scrollToPosition then snaps exactly onto the item,
            // even if the summed deltas fell short.
            GestureTutorialFragment.this.mCurrentScrollX = 0;
            GestureTutorialFragment.this.mHorizontalSlidingView.scrollToPosition(GestureTutorialFragment.this.mCurrentIndex);
        }
    };
    /**
     * This initializer runs after mSlidingTransitionListener is assigned, because fields
     * initialize in declaration order, so the listener added here is never null.
     */
    private final AnimConfig mAnimConfig = new AnimConfig().setEase(-2, 0.9f, 0.35f).addListeners(this.mSlidingTransitionListener);
    /**
     * Plain object used only as the Folme target key; useValue and isAnimRunning must both use
     * this same instance to refer to one animation.
     */
    private Object mSlideAnimValue = new Object();

    /**
     * Both callbacks run synchronously inside animToNext and animToPrevious: before runs while
     * mCurrentIndex still holds the old page, and after runs once it holds the new one. Both run
     * before the slide starts.
     */
    public interface IndexChangedListener {
        void afterIndexChanged();

        void beforeIndexChanged();
    }

    public void setIndexChangedListener(IndexChangedListener indexChangedListener) {
        this.mIndexChangedListener = indexChangedListener;
    }

    public boolean isAnimRunning() {
        // getTarget can return null before any animation has used this key, which counts as not
        // running.
        IAnimTarget target = Folme.getTarget(this.mSlideAnimValue);
        return target != null && target.isAnimRunning();
    }

    public void setCurrentIndex(int index) {
        // Before onCreateView the view is null, so only the index is stored. Once the view exists,
        // index must be within the data list, because setUpRecyclerView reads that entry.
        if (!(this.mHorizontalSlidingView == null || this.mCurrentIndex == index)) {
            setUpRecyclerView(index);
        }
        this.mCurrentIndex = index;
    }

    public int getCurrentIndex() {
        return this.mCurrentIndex;
    }

    public void setAdapter(RecyclerView.Adapter<GestureTutorialSlidingViewHolder> adapter) {
        this.mAdapter = adapter;
    }

    public void setDataList(List<GestureTutorialSlidingViewData> list) {
        this.mGestureTutorialSlidingViewData = list;
    }

    public void animToNext() {
        // Ignored at the last page or while a slide is still running, so taps during an animation
        // cannot skip pages or desynchronise the scroll deltas.
        if (hasNextItem() && !isAnimRunning()) {
            IndexChangedListener indexChangedListener = this.mIndexChangedListener;
            if (indexChangedListener != null) {
                indexChangedListener.beforeIndexChanged();
            }
            this.mCurrentIndex++;
            IndexChangedListener listener = this.mIndexChangedListener;
            if (listener != null) {
                listener.afterIndexChanged();
            }
            this.mSlideAnimStyle = Folme.useValue(this.mSlideAnimValue);
            // setTo forces the start to 0 so that the listener's deltas begin from 0. The target
            // is the measured width, so one full page scrolls to the right.
            this.mSlideAnimStyle.setTo("slide", 0).to("slide", Integer.valueOf(this.mHorizontalSlidingView.getMeasuredWidth()), this.mAnimConfig);
            // The text fades in for the new index while the slide is still running.
            GestureTutorialSlidingViewData data = this.mGestureTutorialSlidingViewData.get(this.mCurrentIndex);
            this.mFadingAnimTitle.startFadingAnimForTextSwitch(data.title);
            this.mFadingAnimSubTitle.startFadingAnimForTextSwitch(data.summary);
        }
    }

    public void animToPrevious() {
        // Mirror of animToNext: ignored at index 0 or mid-animation.
        if (hasPreviousItem() && !isAnimRunning()) {
            IndexChangedListener indexChangedListener = this.mIndexChangedListener;
            if (indexChangedListener != null) {
                indexChangedListener.beforeIndexChanged();
            }
            this.mCurrentIndex--;
            IndexChangedListener listener = this.mIndexChangedListener;
            if (listener != null) {
                listener.afterIndexChanged();
            }
            this.mSlideAnimStyle = Folme.useValue(this.mSlideAnimValue);
            // The negative width makes the summed scrollBy deltas move one page to the left.
            this.mSlideAnimStyle.setTo("slide", 0).to("slide", Integer.valueOf(-this.mHorizontalSlidingView.getMeasuredWidth()), this.mAnimConfig);
            GestureTutorialSlidingViewData data = this.mGestureTutorialSlidingViewData.get(this.mCurrentIndex);
            this.mFadingAnimTitle.startFadingAnimForTextSwitch(data.title);
            this.mFadingAnimSubTitle.startFadingAnimForTextSwitch(data.summary);
        }
    }

    public static GestureTutorialFragment newInstance(Context context, List<GestureTutorialSlidingViewData> list, int widthDimId) {
        GestureTutorialFragment fragment = new GestureTutorialFragment();
        // The same list instance reaches both the adapter and the fragment, which keeps
        // hasNextItem (based on adapter count) consistent with the list lookups.
        GestureTutorialSlidingViewAdapter adapter = new GestureTutorialSlidingViewAdapter(context, R.layout.horizontal_sliding_item, list, widthDimId);
        fragment.setDataList(list);
        fragment.setAdapter(adapter);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.gesture_tutorial_fragment, container, false);
        findAndSetUpViews(view);
        if (this.isProvision) {
            applyProvisionStyle(view);
        }
        return view;
    }

    private void findAndSetUpViews(View view) {
        this.mHorizontalSlidingView = (RecyclerView) view.findViewById(R.id.gesture_tutorial_sliding_view);
        this.mFadingAnimTitle = (FadingTextView) view.findViewById(R.id.gesture_tutorial_title);
        this.mFadingAnimSubTitle = (FadingTextView) view.findViewById(R.id.gesture_tutorial_sub_title);
        // Orientation 0 is LinearLayoutManager's horizontal constant; reverseLayout is false, so
        // index 0 is the leftmost page.
        this.mHorizontalSlidingView.setLayoutManager(new LinearLayoutManager(getContext(), 0, false));
        this.mHorizontalSlidingView.setAdapter(this.mAdapter);
        // This runs after both title views are found, because setUpRecyclerView resets their text;
        // the adapter and data list must already be set by newInstance.
        setUpRecyclerView(this.mCurrentIndex);
    }

    /**
     * Jumps to index without any slide animation and resets the title texts directly rather than
     * fading them.
     */
    private void setUpRecyclerView(int index) {
        this.mHorizontalSlidingView.scrollToPosition(index);
        this.mFadingAnimTitle.resetTextSwitch(this.mGestureTutorialSlidingViewData.get(index).title);
        this.mFadingAnimSubTitle.resetTextSwitch(this.mGestureTutorialSlidingViewData.get(index).summary);
    }

    /**
     * Returns the next item's quoted hint, or an empty string at the last page or with no adapter.
     */
    public String getNextTitleWithQuotation() {
        if (hasNextItem()) {
            return this.mGestureTutorialSlidingViewData.get(this.mCurrentIndex + 1).hintWithQuotation;
        }
        return "";
    }

    /**
     * Returns the previous item's quoted hint, or an empty string at index 0 or with no adapter.
     */
    public String getPrevTitleWithQuotation() {
        if (hasPreviousItem()) {
            return this.mGestureTutorialSlidingViewData.get(this.mCurrentIndex - 1).hintWithQuotation;
        }
        return "";
    }

    /**
     * Builds the item for a tutorial key from string resources, storing animName as the search
     * key; an unknown key returns null. For the quick-switch key, the no-line summary is chosen
     * only when a launcher exists and its context reports the gesture line hidden; otherwise the
     * normal summary is used.
     */
    public static GestureTutorialSlidingViewData getSlidingViewDataItem(String animName, Resources res, int animId) {
        switch (animName) {
            case "TUTORIAL_RECENTS":
                return new GestureTutorialSlidingViewData(animId, res.getString(R.string.navigation_guide_recent_title_spec_pad), res.getString(R.string.navigation_guide_recent_summary_spec_pad), res.getString(R.string.navigation_guide_recent_title_spec_with_quotation_pad), animName);
            case "TUTORIAL_HOME":
                return new GestureTutorialSlidingViewData(animId, res.getString(R.string.navigation_guide_home_title_spec_pad), res.getString(R.string.navigation_guide_home_summary_spec_pad), res.getString(R.string.navigation_guide_home_title_spec_with_quotation_pad), animName);
            case "TUTORIAL_DOCK":
                return new GestureTutorialSlidingViewData(animId, res.getString(R.string.navigation_guide_dock_title_spec_pad), res.getString(R.string.navigation_guide_dock_summary_spec_pad), res.getString(R.string.navigation_guide_dock_title_spec_with_quotation_pad), animName);
            case "TUTORIAL_QUICK_SWITCH":
                return new GestureTutorialSlidingViewData(animId, res.getString(R.string.navigation_guide_app_quick_switch_title_spec_pad), (Application.getLauncher() == null || !Utilities.isHideGestureLine(Application.getLauncher().getBaseContext())) ? res.getString(R.string.navigation_guide_app_quick_switch_summary_spec_pad) : res.getString(R.string.navigation_guide_app_quick_switch_no_line_summary_spec_pad), res.getString(R.string.navigation_guide_app_quick_switch_title_spec_with_quotation_pad), animName);
            case "TUTORIAL_BACK":
                return new GestureTutorialSlidingViewData(animId, res.getString(R.string.navigation_guide_back_title_spec_pad), res.getString(R.string.navigation_guide_back_summary_spec_pad), res.getString(R.string.navigation_guide_back_title_spec_with_quotation_pad), animName);
            default:
                return null;
        }
    }

    /**
     * Picks the gesture-line-hidden or normal raw animation for the key, then delegates to the int
     * overload above; an unknown key returns null here without delegating.
     */
    public static GestureTutorialSlidingViewData getSlidingViewDataItem(String key, Resources res, boolean isGLHidden) {
        switch (key) {
            case "TUTORIAL_RECENTS":
                return getSlidingViewDataItem(key, res, isGLHidden ? R.raw.gesture_tutorial_recents_gesture_line_hidden : R.raw.gesture_tutorial_recents);
            case "TUTORIAL_HOME":
                return getSlidingViewDataItem(key, res, isGLHidden ? R.raw.gesture_tutorial_home_gesture_line_hidden : R.raw.gesture_tutorial_home);
            case "TUTORIAL_DOCK":
                return getSlidingViewDataItem(key, res, isGLHidden ? R.raw.gesture_tutorial_dock_gesture_line_hidden : R.raw.gesture_tutorial_dock);
            case "TUTORIAL_QUICK_SWITCH":
                return getSlidingViewDataItem(key, res, isGLHidden ? R.raw.gesture_tutorial_quick_switch_gesture_line_hidden : R.raw.gesture_tutorial_quick_switch);
            case "TUTORIAL_BACK":
                return getSlidingViewDataItem(key, res, isGLHidden ? R.raw.gesture_tutorial_back_gesture_line_hidden : R.raw.gesture_tutorial_back);
            default:
                return null;
        }
    }

    private void applyProvisionStyle(View view) {
        LinearLayout titlesLayout = (LinearLayout) view.findViewById(R.id.gesture_tutorial_titles_linear);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) titlesLayout.getLayoutParams();
        // getDimension returns a float, and the cast truncates it to whole pixels for the margin.
        marginLayoutParams.topMargin = (int) getContext().getResources().getDimension(R.dimen.provision_gesture_tutorial_fading_title_margin_top);
        titlesLayout.setLayoutParams(marginLayoutParams);
        FadingTextView titleView = (FadingTextView) view.findViewById(R.id.gesture_tutorial_title);
        titleView.setTextFont("mipro-medium");
        titleView.setTextSize(getContext().getResources().getDimension(R.dimen.provision_gesture_tutorial_title_text_size));
        ((FadingTextView) view.findViewById(R.id.gesture_tutorial_sub_title)).setTextSize(getContext().getResources().getDimension(R.dimen.provision_gesture_tutorial_summary_text_size));
    }

    public boolean hasNextItem() {
        RecyclerView.Adapter<GestureTutorialSlidingViewHolder> adapter = this.mAdapter;
        // Example: with 5 items, index 3 gives true and index 4 gives false; a null or empty
        // adapter always gives false.
        return adapter != null && adapter.getItemCount() > 0 && this.mCurrentIndex < this.mAdapter.getItemCount() - 1;
    }

    public boolean hasPreviousItem() {
        RecyclerView.Adapter<GestureTutorialSlidingViewHolder> adapter = this.mAdapter;
        // True for any index above 0 while the adapter has items.
        return adapter != null && adapter.getItemCount() > 0 && this.mCurrentIndex > 0;
    }

    /**
     * One tutorial page: its Lottie raw resource, its texts, and the key that findIndexOfKey
     * matches.
     */
    public static class GestureTutorialSlidingViewData {
        int animId;
        String hintWithQuotation;
        String summary;
        String title;
        String tutorialKeyForIndexSearch;

        public GestureTutorialSlidingViewData(int animId, String title, String summary, String hintWithQuotation, String tutorialKeyForIndexSearch) {
            this.animId = animId;
            this.title = title;
            this.summary = summary;
            this.hintWithQuotation = hintWithQuotation;
            this.tutorialKeyForIndexSearch = tutorialKeyForIndexSearch;
        }

        /**
         * Returns the first position whose key equals key. A null key or no match also returns 0,
         * which callers cannot tell apart from a real match at position 0.
         */
        public static int findIndexOfKey(List<GestureTutorialSlidingViewData> list, String key) {
            for (int i = 0; i < list.size(); i++) {
                if (key != null && key.equals(list.get(i).tutorialKeyForIndexSearch)) {
                    return i;
                }
            }
            return 0;
        }
    }

    /**
     * Wraps one page's Lottie view; bind configures it, and attach and detach start and pause
     * playback as the adapter reports window attachment.
     */
    public static class GestureTutorialSlidingViewHolder extends RecyclerView.ViewHolder {
        private LottieAnimationView mFullScreenLottieView;

        public GestureTutorialSlidingViewHolder(View itemView) {
            super(itemView);
            this.mFullScreenLottieView = (LottieAnimationView) itemView.findViewById(R.id.gesture_demo_lottie_anim_view);
        }

        public void bind(GestureTutorialSlidingViewData data, int widthDimId) {
            this.mFullScreenLottieView.setAnimation(data.animId);
            // A repeat count of -1 makes Lottie loop the demo indefinitely.
            this.mFullScreenLottieView.setRepeatCount(-1);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.mFullScreenLottieView.getLayoutParams();
            // The width comes from the dimension id passed through the adapter, so each fragment
            // instance can size its demos differently.
            lp.width = this.mFullScreenLottieView.getContext().getResources().getDimensionPixelSize(widthDimId);
            this.mFullScreenLottieView.setLayoutParams(lp);
        }

        public void attach() {
            this.mFullScreenLottieView.playAnimation();
        }

        public void detach() {
            this.mFullScreenLottieView.pauseAnimation();
        }
    }

    /**
     * Inflates mItemLayoutId for each page and binds the data at that position; playback follows
     * window attachment, so only pages on screen animate.
     */
    public static class GestureTutorialSlidingViewAdapter extends RecyclerView.Adapter<GestureTutorialSlidingViewHolder> {
        private final Context mContext;
        List<GestureTutorialSlidingViewData> mData;
        private final int mItemLayoutId;
        private final int mWidthDimId;

        public GestureTutorialSlidingViewAdapter(Context context, int itemLayoutId, List<GestureTutorialSlidingViewData> data, int widthDimId) {
            this.mContext = context;
            this.mItemLayoutId = itemLayoutId;
            this.mData = data;
            this.mWidthDimId = widthDimId;
        }

        @Override
        public GestureTutorialSlidingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GestureTutorialSlidingViewHolder(LayoutInflater.from(this.mContext).inflate(this.mItemLayoutId, parent, false));
        }

        @Override
        public void onBindViewHolder(GestureTutorialSlidingViewHolder holder, int position) {
            holder.bind(this.mData.get(position), this.mWidthDimId);
        }

        @Override
        public void onViewAttachedToWindow(GestureTutorialSlidingViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            // Attaching starts playback of the page that has just scrolled into the window.
            holder.attach();
        }

        @Override
        public void onViewDetachedFromWindow(GestureTutorialSlidingViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            // Detaching pauses playback, so off-screen pages do not keep animating.
            holder.detach();
        }

        @Override
        public int getItemCount() {
            // A null list reports 0 items, which makes hasNextItem and hasPreviousItem both false.
            if (this.mData != null) {
                return this.mData.size();
            }
            return 0;
        }
    }
}
