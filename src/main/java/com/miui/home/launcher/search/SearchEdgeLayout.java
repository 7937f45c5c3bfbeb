/*
 * Drives the pull-to-search edge effects on the home screen from vertical drags. The settings
 * methods choose which SearchEdgeEffect type sits at the top and at the bottom, and setEdgeEffect
 * builds them. onInterceptTouchEvent watches each gesture, picks one of them as mActiveEffect once
 * the drag passes the slop, feeds it the pull distance, and releases it on UP or CANCEL. draw then
 * paints that effect over the children and keeps asking for frames while it animates. A release
 * that reports an action makes the UP event intercepted.
 */
package com.miui.home.launcher.search;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.WindowInsets;
import android.widget.TextView;

import com.miui.home.app.R;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.customview.LauncherFrameLayout;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.ApplicationConfig;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.ExtendedEditText;
import com.miui.home.launcher.InternationalContentCenter;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.ScreenView;
import com.miui.home.launcher.SearchBar;
import com.miui.home.launcher.SearchBarDrawerLayout;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.launcher.util.ViewDarkModeHelper;
import com.miui.home.settings.LauncherGestureController;

import java.util.Optional;

import miui.os.Build;

public class SearchEdgeLayout extends LauncherFrameLayout implements ViewDarkModeHelper.DarkModeChangeListener {
    /**
     * The effect picked for the current or most recent drag: mTopEffect, mBottomEffect or null. It
     * is kept after the drag ends so draw can finish its release animation.
     */
    private SearchEdgeEffect mActiveEffect;
    private SearchEdgeEffect mBottomEffect;
    /**
     * Height of the strip at the bottom of the view where drags are ignored while full-screen
     * gestures are in use.
     */
    private float mInvalidateBottomAreaHeight;
    private boolean mIsDragging;
    /**
     * Once set, the rest of the gesture is ignored; it is only cleared on UP or CANCEL.
     */
    private boolean mIsForbidden;
    private BaseLauncher mLauncher;
    /**
     * Y of the ACTION_DOWN; every move measures dy from this point, not from the previous move.
     */
    private int mLastMotionY;
    /**
     * Ten times the shared slop, used both to start a drag and as the threshold passed to onPull.
     */
    private int mTouchSlop;
    private SearchEdgeEffect mTopEffect;
    private VelocityTracker mVelocityTracker;
    private final ViewDarkModeHelper mDarkModeHelper;

    public SearchEdgeLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mLauncher = BaseLauncher.getLauncher(this);
        mDarkModeHelper = new ViewDarkModeHelper(this);
        // Without this, a layout with no background can skip draw and go straight to dispatchDraw,
        // so the effect would never be painted.
        setWillNotDraw(false);
        mTouchSlop = ScreenView.VIEW_CONFIGURATION_TOUCH_SLOP * 10;
        mInvalidateBottomAreaHeight = context.getResources().getDimension(R.dimen.global_search_gesture_margin_bottom);
    }

    public void refreshSettings() {
        if (useListSlidingSetting()) {
            refreshNewSettings();
        } else {
            refreshOldSettings();
        }
    }

    public static boolean useListSlidingSetting() {
        return ApplicationConfig.isFeedInstalled() || !Build.IS_INTERNATIONAL_BUILD && Application
                .getInstance().getResources().getBoolean(R.bool.support_dock_search_bar);
    }

    public static boolean showCheckSlidingSetting() {
        return !useListSlidingSetting() && Build.IS_INTERNATIONAL_BUILD;
    }

    /**
     * The top gets SEARCH only when pull-down search is on. The bottom gets SEARCH only on
     * international builds with slide-up search, otherwise FEED when the feed gesture is
     * supported, otherwise NULL. So a domestic build with slide-up search on and feed supported
     * still gets FEED at the bottom.
     */
    private void refreshNewSettings() {
        boolean isPullDownSearch = mLauncher.getLauncherGestureController().isPullDownSearch();
        boolean isSlideUpSearch = mLauncher.getLauncherGestureController().slideUpIsSearch();
        boolean isNewsSlidingEnable = mLauncher.getLauncherGestureController().isSupportGestureOpenHomeFeed();
        Log.d("SearchEdgeLayout", "refreshEnableSettings topSearch = " + isPullDownSearch + ",bottomFeed = "
                + isNewsSlidingEnable + ",bottomSearch=" + isSlideUpSearch);
        SearchEdgeEffect.Type pullDownType;
        if (isPullDownSearch) {
            pullDownType = SearchEdgeEffect.Type.SEARCH;
        } else {
            pullDownType = SearchEdgeEffect.Type.NULL;
        }
        setEdgeEffect(pullDownType, isSlideUpSearch && Build.IS_INTERNATIONAL_BUILD ? SearchEdgeEffect.Type.SEARCH
                : isNewsSlidingEnable ? SearchEdgeEffect.Type.FEED : SearchEdgeEffect.Type.NULL);
    }

    /**
     * On domestic builds, or when the slide-up checkbox is shown, the global search switch decides
     * alone. With the bottom effect off, the top gets SEARCH. With it on, the top is NULL and the
     * bottom is SEARCH on international builds only. Other builds read the slide-up gesture
     * setting instead.
     */
    public void refreshOldSettings() {
        boolean globalSearchEnable = DeviceConfig.isGlobalSearchEnable(Application.getInstance());
        if (!Build.IS_INTERNATIONAL_BUILD || InternationalContentCenter.showSlideUpCheckboxSetting()) {
            if (globalSearchEnable) {
                boolean slideSearchEnable = DeviceConfig.isGlobalSearchBottomEffectEnable(Application.getInstance());
                setEdgeEffect(!slideSearchEnable ? SearchEdgeEffect.Type.SEARCH : SearchEdgeEffect.Type.NULL,
                        slideSearchEnable && Build.IS_INTERNATIONAL_BUILD ? SearchEdgeEffect.Type.SEARCH : SearchEdgeEffect.Type.NULL);
                return;
            }
            SearchEdgeEffect.Type type = SearchEdgeEffect.Type.NULL;
            setEdgeEffect(type, type);
            return;
        }
        String config = resolveSlideUpConfig();
        if ("no_action".equals(config)) {
            SearchEdgeEffect.Type type = SearchEdgeEffect.Type.NULL;
            setEdgeEffect(type, type);
            return;
        }
        boolean globalSearchBottomEffectEnable = DeviceConfig.isGlobalSearchBottomEffectEnable(Application.getInstance());
        SearchEdgeEffect.Type resolvedType;
        if ("global_search".equals(config)) {
            resolvedType = SearchEdgeEffect.Type.GOOGLE_SEARCH;
        } else {
            resolvedType = SearchEdgeEffect.Type.CONTENT;
        }
        // The resolved type goes to exactly one edge: the top when the bottom effect setting is
        // off, the bottom when it is on.
        setEdgeEffect(!globalSearchBottomEffectEnable ? resolvedType : SearchEdgeEffect.Type.NULL,
                !globalSearchBottomEffectEnable ? SearchEdgeEffect.Type.NULL : resolvedType);
    }

    /**
     * Reads the slide-up gesture setting, which defaults to "no_action". Only a low-memory India
     * device holding "content_center" is rewritten to the current mode's default. The new value is
     * written back, so later reads return it directly.
     */
    private String resolveSlideUpConfig() {
        String value = LauncherGestureController.getSystemString(getContext(),
                "launcher_slideup_gesture", "no_action");
        if (!"content_center".equals(value) || !DeviceConfig.isP19LowMemDevice()
                || !InternationalContentCenter.isIndiaRom()) {
            return value;
        }
        String fallback = LauncherModeController.getCurrentMode().getDefaultSlideUpGesture();
        LauncherGestureController.putSystemString(getContext(),
                "launcher_slideup_gesture", fallback);
        Log.i("SearchEdgeLayout", "India low-mem device, migrate content_center -> " + fallback);
        return fallback;
    }

    /**
     * The old effects are finished before being replaced. The size comes from the current width
     * and height, which can still be zero before layout; onSizeChanged later corrects it through
     * refreshSize. In drawer mode the bottom effect is always null, which isBottomSearchEnable
     * reports.
     */
    private void setEdgeEffect(SearchEdgeEffect.Type topType, SearchEdgeEffect.Type bottomType) {
        finish(mTopEffect);
        finish(mBottomEffect);
        mTopEffect = topType.createEdgeEffect(getContext(), SearchEdgeEffect.TOP, getWidth(), getHeight());
        if (mLauncher.isDrawerMode()) {
            mBottomEffect = null;
        } else {
            mBottomEffect = bottomType.createEdgeEffect(getContext(), SearchEdgeEffect.BOTTOM, getWidth(), getHeight());
        }
    }

    public boolean isTopSearchEnable() {
        return mTopEffect != null;
    }

    public boolean isBottomSearchEnable() {
        return mBottomEffect != null;
    }

    /**
     * Unlike isBottomSearchEnable, this reads the settings directly and ignores which effects were
     * actually built.
     */
    public boolean isBottomGlobalSearchEnable() {
        return useListSlidingSetting() ? mLauncher.getLauncherGestureController().slideUpIsSearch()
                : DeviceConfig.isGlobalSearchEnable(Application.getInstance())
                        && DeviceConfig.isGlobalSearchBottomEffectEnable(Application.getInstance());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refreshSize();
    }

    public void refreshSize() {
        setSize(mTopEffect);
        setSize(mBottomEffect);
    }

    private void setSize(SearchEdgeEffect edgeEffect) {
        if (edgeEffect != null) {
            edgeEffect.setSize(getWidth(), getHeight());
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Any change of window visibility, in either direction, stops both effects.
        finish();
    }

    public void finish() {
        finish(mTopEffect);
        finish(mBottomEffect);
    }

    private void finish(SearchEdgeEffect edgeEffect) {
        if (edgeEffect != null) {
            edgeEffect.finish();
        }
    }

    /**
     * The children are drawn first, so the effect appears on top. The effect's draw returns true
     * while it still needs frames, which keeps the redraw loop going.
     */
    public void draw(Canvas canvas) {
        super.draw(canvas);
        SearchEdgeEffect searchEdgeEffect = mActiveEffect;
        if (searchEdgeEffect != null && !searchEdgeEffect.isFinish() && mActiveEffect.draw(canvas)) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // The tracker gets each event before the switch. Because it is created or cleared on DOWN
        // after this call, velocity is only measured from the first MOVE.
        if (mVelocityTracker != null) {
            mVelocityTracker.addMovement(event);
        }
        boolean intercept = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = (int) event.getY();
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                } else {
                    mVelocityTracker.clear();
                }
                // Touches starting in the bottom gesture area belong to the system navigation gesture
                mIsForbidden = DeviceConfigs.usingFsGesture() && mLastMotionY > getHeight() - mInvalidateBottomAreaHeight;
                break;
            case MotionEvent.ACTION_UP:
                if (mIsDragging) {
                    int velocity;
                    if (mVelocityTracker != null) {
                        // 1000 gives pixels per second; a positive Y velocity means the finger
                        // moved down.
                        mVelocityTracker.computeCurrentVelocity(1000);
                        velocity = (int) mVelocityTracker.getYVelocity();
                    } else {
                        velocity = 0;
                    }
                    // The UP is intercepted only when the released effect reports that it fired
                    // its action.
                    intercept = endDrag(velocity);
                }
                recycleVelocityTracker();
                mIsForbidden = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsForbidden) {
                    break;
                }
                // Before a drag starts, multi-touch, a launcher state that cannot show the effect,
                // or an effect still animating rules out the whole gesture.
                if (!mIsDragging && (event.getPointerCount() > 1 || !canShowSearchEffect() || isSearchEdgeShowing())) {
                    mIsForbidden = true;
                    break;
                }
                int dy = (int) event.getY() - mLastMotionY;
                // The direction is fixed once when |dy| first exceeds the slop. For example, with
                // a base slop of 8, the drag starts after 81 px. Positive dy (finger down) picks
                // the top effect; negative dy picks the bottom one only if it allows showing.
                if (!mIsDragging && Math.abs(dy) > mTouchSlop) {
                    mIsDragging = true;
                    if (mActiveEffect != null) {
                        mActiveEffect.finish();
                    }
                    if (dy > 0) {
                        mActiveEffect = mTopEffect;
                    } else if (mBottomEffect != null) {
                        mActiveEffect = mBottomEffect.canShowEffect() ? mBottomEffect : null;
                    } else {
                        mActiveEffect = null;
                    }
                }
                if (mIsDragging && mActiveEffect != null) {
                    // onPull gets the total displacement since DOWN, so the effect sees the slop
                    // distance too.
                    mActiveEffect.onPull(dy, mTouchSlop);
                    if (!mActiveEffect.isFinish()) {
                        postInvalidateOnAnimation();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mIsDragging) {
                    // A cancelled drag is released with zero velocity, and its result is not used
                    // for interception.
                    endDrag(0);
                }
                recycleVelocityTracker();
                mIsForbidden = false;
                break;
            default:
                break;
        }
        if (intercept) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        if (disallowIntercept) {
            if (mIsDragging) {
                endDrag(0);
            } else {
                mIsForbidden = true;
            }
        }
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    /**
     * Clears the dragging flag but keeps mActiveEffect, so draw can still animate the release.
     * Returns false when no effect was chosen.
     */
    public boolean endDrag(int velocityDirection) {
        boolean firedAction = false;
        mIsDragging = false;
        SearchEdgeEffect edgeEffect = mActiveEffect;
        if (edgeEffect != null) {
            firedAction = edgeEffect.onRelease(velocityDirection);
        }
        return firedAction;
    }

    private void recycleVelocityTracker() {
        VelocityTracker velocityTracker = mVelocityTracker;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Every listed launcher condition must pass; a missing launcher or workspace counts as unable
     * to show.
     */
    private boolean canShowSearchEffect() {
        if (mLauncher == null || mLauncher.getWorkspace() == null
                || !mLauncher.getWorkspace().canShowSearchEffect()
                || mLauncher.isActivityLocked() || mLauncher.isWorkspaceLocked()
                || mLauncher.isWorkspaceLoading() || mLauncher.isInEditing()
                || !mLauncher.isInState(LauncherState.NORMAL)) {
            return false;
        }
        return true;
    }

    /**
     * True only while a chosen effect has not finished, which is also what blocks new drags from
     * starting.
     */
    public boolean isSearchEdgeShowing() {
        SearchEdgeEffect searchEdgeEffect = mActiveEffect;
        return (searchEdgeEffect == null || searchEdgeEffect.isFinish()) ? false : true;
    }

    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDarkModeHelper.onConfigurationChanged(newConfig);
    }

    public void onDarkModeChanged(boolean darkMode) {
        SearchEdgeEffect searchEdgeEffect = mTopEffect;
        if (searchEdgeEffect != null) {
            searchEdgeEffect.onDarkModeChanged(darkMode);
        }
        searchEdgeEffect = mBottomEffect;
        if (searchEdgeEffect != null) {
            searchEdgeEffect.onDarkModeChanged(darkMode);
        }
    }

    /**
     * In all-apps, while the search input is not the input method target, the bottom system-bar
     * inset is replaced by its value ignoring visibility. The bottom then stays as if the bars
     * were shown; left, top and right are kept from the current insets.
     */
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (needInterceptInsetsInAllApps()) {
            Insets currentInsets = insets.getInsets(WindowInsets.Type.systemBars());
            int newBottom = insets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars()).bottom;
            return new WindowInsets.Builder(insets).setInsets(WindowInsets.Type.systemBars(),
                    Insets.of(currentInsets.left, currentInsets.top, currentInsets.right, newBottom)).build();
        }

        return super.onApplyWindowInsets(insets);
    }

    private boolean needInterceptInsetsInAllApps() {
        boolean needIntercept = false;
        if (mLauncher == null || !mLauncher.isInState(LauncherState.ALL_APPS)) {
            return false;
        }
        // Any null link in the launcher, search bar, drawer layout and input chain gives null
        // here, and the method then returns false.
        TextView inputTextView = ((ExtendedEditText) Optional.ofNullable(mLauncher)
                .map(BaseLauncher::getSearchBar)
                .map(SearchBar::getDrawerLayout)
                .map(SearchBarDrawerLayout::getInput)
                .orElse(null));
        if (inputTextView != null) {
            needIntercept = !inputTextView.isInputMethodTarget();
        }
        return needIntercept;
    }
}
