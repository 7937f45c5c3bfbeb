/*
 * Hosts a feed view that is built by reflection, plus a hint arrow above the launcher's home
 * screen, and passes vertical nested scrolls from the feed on to a FeedSwipeController.
 * createNewHomeView loads the view through loadView, hands it to a FeedTransController and
 * broadcasts that the feed is enabled; removeNewHomeView undoes this and broadcasts the opposite.
 * When the window gains focus in the normal state, a background task reads and updates counters in
 * Settings.Secure to choose between two arrow animations, and a main-thread callback starts the
 * chosen one. While attached, it listens on an event bus for package changes and may force-stop a
 * fixed package when a newer feed package is installed.
 */
package com.miui.home.launcher.view;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.core.view.NestedScrollingParent2;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;

import com.miui.home.app.R;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.launcher.common.messages.PackageAddMessage;
import com.miui.home.launcher.common.messages.PackageChangedMessage;
import com.miui.home.launcher.common.messages.PackageRemoveMessage;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.Workspace;
import com.miui.home.launcher.touch.FeedSwipeController;
import com.miui.home.launcher.touch.FeedTransController;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.newhome.view.gestureview.NewHomeState;
import com.miui.newhome.view.gestureview.NewHomeView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Function;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements NestedScrollingParent2 so both the legacy and the typed nested-scroll callbacks
 * arrive here; each legacy overload forwards to its typed twin with type 0, which equals
 * ViewCompat.TYPE_TOUCH.
 */
public class HomeFeedContainer extends FrameLayout implements NestedScrollingParent2 {
    /**
     * Minimum gap between two first-version arrow animations, measured from mLastShowTime, which
     * is kept only in memory.
     */
    private static final long TIME_ONE_HOUR_MILLIS = 3600 * 1000L;
    /**
     * These keys are raw names; every read and write goes through formatKey, so the stored
     * Settings.Secure name is PREF_FORMAT with the key substituted.
     */
    public static final String KEY_BACK_HOME_TIMES = "key_back_home_times";
    public static final String KEY_LAST_RECORD_EXPOSE_TIME = "key_last_record_expose_time";
    public static final String KEY_UPGLIDE_CLOSECTA_REMIND_COUNT = "key_upglide_closecta_remind_count";
    public static final String KEY_UPGLIDE_CLOSECTA_SHOW_COUNT = "key_upglide_closecta_show_count";
    private static final String KEY_ANIM_LAST_SHOW_TIME = "key_anim_last_show_time";
    private static final String KEY_CTA_SHOW = "key_cta_show";
    public static final String KEY_UPGLIDE_SUPPORT_UPGLIDE_REMIND = "key_upglide_support_upglide_remind";
    public static final String KEY_UPGLIDE_INTERVAL = "key_upglide_interval";
    public static final String KEY_UPGLIDE_OPENCTA_REMIND_COUNT = "key_upglide_opencta_remind_count";
    public static final String KEY_UPGLIDE_OPENCTA_SHOW_COUNT = "key_upglide_opencta_show_count";
    /**
     * String.format pattern with one %s slot; formatKey("key_cta_show") yields this prefix
     * followed by "key_cta_show".
     */
    private static final String PREF_FORMAT = "com.miui.newhome.preferences.%s";
    public final static int ANIM_ACTIVITY_OPEN_ENTER = R.anim.activity_open_enter;
    public final static int ANIM_ACTIVITY_OPEN_EXIT = R.anim.activity_open_exit;
    public final static int ANIM_VIDEO_ACTIVITY_ENTER = R.anim.anim_video_activity_enter;
    public final static int ANIM_VIDEO_ACTIVITY_EXIT = R.anim.anim_video_activity_exit;
    public final static int STYLES_THEME_PHOTOS = R.style.Theme_Photos;
    /**
     * Boolean extra carried by the enable/disable broadcast: true after the feed view is created,
     * false after it is removed.
     */
    private static final String KEY_NEWHOME_SHOW = "is_show_newhome";
    private static final String ACTION_REMOVE_NEWHOME = "miui.newhome.action.REMOVE_NEWHOME";
    private static final String CLASS_NEWHOME_PATH = "com.miui.newhome.view.gestureview.NewHomeView";
    public static final String PACKAGE_NAME_NEWHOME = "com.miui.newhome";
    private static final String TAG = "HomeFeedContainer";
    private Context mContext;
    /**
     * Set only by createNewHomeView and cleared by removeContainerView; loadView returns the view
     * without storing it. Several checks below treat null as no feed present.
     */
    private NewHomeView mNewHomeView;

    /**
     * Reflective handle for the feed view's performAppToHome(boolean), looked up on first use and
     * reused afterwards.
     */
    private Method mPerformAppToHomeMethod = null;
    /**
     * Makes onStartNestScroll call the controller once per nested-scroll gesture; reset in
     * onStartNestedScroll.
     */
    private boolean mIsStartInit;
    private FeedSwipeController mFeedSwipeController;
    private final NestedScrollingParentHelper mNestedScrollingParentHelper = new NestedScrollingParentHelper(this);
    private float mNestFlingVelocityY;
    /**
     * Pull-down distance in pixels accumulated in the current gesture; grows in onNestedScroll,
     * shrinks in onNestedPreScroll and never goes below zero.
     */
    private int mLastDyconsumed;
    /**
     * True while this container has moved the feed during the gesture; cleared when the
     * accumulated distance is given back to zero.
     */
    private boolean mIsNestScroll;
    /**
     * Set by onNestedPreFling for a negative velocity; together with mIsNestScroll it decides
     * whether the stop reports a fling.
     */
    private boolean mIsNestedFling;

    private HomeFeedArrowView mHomeFeedAllowView;
    /**
     * Wall-clock time the arrow animation last started, used by the one-hour throttle; it starts
     * at zero, so the first check passes.
     */
    private long mLastShowTime;
    /**
     * Volatile because the background task and the main-thread callback both read it; a focus
     * change between them can stop an animation that was already chosen.
     */
    private volatile boolean mIsCanShowAnim;
    public HomeFeedContainer(Context context) {
        super(context);
        mContext = context;
    }

    public HomeFeedContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public HomeFeedContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Calls a static init(Context) on a class found by name; any failure, including the class
     * being absent, is only logged.
     */
    public void initHomeFeedApplication(Context context) {
        try {
            Class homeApplicationClass = Class.forName("com.miui.home.feed.HomeApplication");
            Method method = homeApplicationClass.getMethod("init", Context.class);
            method.setAccessible(true);
            method.invoke(null, context);
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is tied to window attachment, so the three package subscribers get events
        // only while the container is attached; the unregister happens on detach.
        AsyncTaskExecutorHelper.getEventBus().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AsyncTaskExecutorHelper.getEventBus().unregister(this);
    }

    /**
     * All three package events go to the same handler, each delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PackageChangedMessage message) {
        dealHomeFeedApkChanged(message.getPackageName());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PackageAddMessage message) {
        dealHomeFeedApkChanged(message.getPackageName());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PackageRemoveMessage message) {
        dealHomeFeedApkChanged(message.getPackageName());
    }

    /**
     * Clears all children, the arrow view included, then adds the new feed view at index 0 filling
     * the container, invisible until a transition shows it. Returns null if any reflective step
     * throws; mFeedSwipeController is kept even then.
     */
    public NewHomeView loadView(FeedSwipeController feedSwipeController) {
        mFeedSwipeController = feedSwipeController;
        removeAllViews();
        try {
            initHomeFeedApplication(getContext());
            Log.d(TAG, "loadView start");
            Class homeFeedClass = Class.forName(CLASS_NEWHOME_PATH);
            Constructor constructor = homeFeedClass.getConstructor(Context.class, AttributeSet.class);
            NewHomeView view = (NewHomeView) constructor.newInstance(getContext(), null);
            view.setVisibility(INVISIBLE);
            addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            return view;
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
            return null;
        }
    }

    public String formatKey(String key) {
        return String.format(PREF_FORMAT, key);
    }


    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Decided on the main thread from launcher state and re-evaluated on every focus change,
        // so losing focus sets it false.
        mIsCanShowAnim = isCanShowAnim(hasWindowFocus);
        if (mIsCanShowAnim) {
            // The function does the Settings reads and writes and returns whether the
            // second-version arrow should show; the consumer then starts an animation after
            // checking mIsCanShowAnim again.
            AsyncTaskExecutorHelper.execParallel(new java.util.function.Function<Void, Boolean>() {
                @Override
                public Boolean apply(Void v) {
                    boolean showAnimVer2 = isShowAnimVersion2();
                    if (showAnimVer2 && mIsCanShowAnim) {
                        ContentResolver contentResolver = mContext.getContentResolver();
                        // Records the current time as the show time; the callback sets
                        // mLastShowTime to now only after this task returns.
                        long now = System.currentTimeMillis();
                        // Writing both times and zeroing the back-home count starts a new reminder
                        // period, so the next second-version reminder needs another full interval
                        // of days and five more returns.
                        Settings.Secure.putLong(contentResolver, formatKey(KEY_ANIM_LAST_SHOW_TIME), now);
                        Settings.Secure.putLong(contentResolver, formatKey(KEY_LAST_RECORD_EXPOSE_TIME), now);
                        Settings.Secure.putInt(contentResolver, formatKey(KEY_BACK_HOME_TIMES), 0);
                    }
                    return showAnimVer2;
                }
            }, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean showAnimVer2For) {
                    if (mIsCanShowAnim) {
                        if (showAnimVer2For){
                            mLastShowTime = System.currentTimeMillis();
                            addAllowView();
                            mHomeFeedAllowView.startSecondVersionAnim();
                        } else if (System.currentTimeMillis() - mLastShowTime >= TIME_ONE_HOUR_MILLIS) {
                            addAllowView();
                            mHomeFeedAllowView.startFirstVersionAnim();
                            mLastShowTime = System.currentTimeMillis();
                        }
                    }
                }
            }, null);
        }
    }

    /**
     * Casts mContext to BaseLauncher, which throws for any other context, and returns early unless
     * the launcher is in FEED_STATE.
     */
    public void performAppToHome() {
        BaseLauncher launcher = (BaseLauncher) mContext;
        if (launcher != null && !launcher.isInState(LauncherState.FEED_STATE)) {
            return;
        }
        // When the launcher is not going back to the feed, the state machine first returns to
        // NORMAL; then the feed view is told by reflection, with argument false.
        if (launcher != null && !launcher.isBackNewHome() && launcher.getStateManager() != null) {
            launcher.getStateManager().goToStateBack(LauncherState.NORMAL);
        }
        if (mNewHomeView != null) {
            try {
                if (mPerformAppToHomeMethod == null) {
                    Class newhomeview = mNewHomeView.getClass();
                    mPerformAppToHomeMethod = newhomeview.getDeclaredMethod("performAppToHome", boolean.class);
                    mPerformAppToHomeMethod.setAccessible(true);
                }
                mPerformAppToHomeMethod.invoke(mNewHomeView, false);
            } catch (Exception e) {
                Log.d("performAppToHome", " reflect error");
            }
        }
    }

    /**
     * Requires window focus, the NORMAL state, a loaded feed view and controller, the controller's
     * own normal-state check and not drawer mode.
     */
    private boolean isCanShowAnim(boolean hasWindowFocus) {
        BaseLauncher launcher = (BaseLauncher) mContext;
        LauncherState state = launcher.getStateManager().getState();
        return hasWindowFocus && state == LauncherState.NORMAL
                && mNewHomeView != null && mFeedSwipeController != null
                && mFeedSwipeController.isLauncherNormalState() && !launcher.isDrawerMode();
    }

    /**
     * Runs in the background task. Returns false at once unless the default locale language is
     * Chinese; true only if the remind flag is 1, more than interval days (default 3) have passed
     * since the last expose time, this is at least the fifth counted return, and the show count
     * for the current CTA state is below its maximum (default 3).
     */
    private boolean isShowAnimVersion2() {
        boolean isShowAnimVersion2 = false;
        if (!Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage())){
            return false;
        }
        // Seeds the expose time on first run so the interval counts from then; on that run the
        // elapsed time is near zero, so the session counter is reset.
        setLastRecrdExposeTime();
        ContentResolver contentResolver = mContext.getContentResolver();
        boolean isCtaOpen = Settings.Secure.getInt(contentResolver, formatKey(KEY_CTA_SHOW), 0) == 1;
        boolean isAllowUpGlideRemind = Settings.Secure.getInt(contentResolver, formatKey(KEY_UPGLIDE_SUPPORT_UPGLIDE_REMIND), 0) == 1;
        if (isAllowUpGlideRemind) {
            int interval = Settings.Secure.getInt(contentResolver, formatKey(KEY_UPGLIDE_INTERVAL), 3);
            long lastTime = Settings.Secure.getLong(contentResolver, formatKey(KEY_LAST_RECORD_EXPOSE_TIME), 0);
            long durationMillis = System.currentTimeMillis() - lastTime;
            // interval is an int and DAY_IN_MILLIS a long, so the product is a long; with the
            // default 3 the threshold is 259,200,000 ms.
            if (durationMillis > interval * DateUtils.DAY_IN_MILLIS) {
                int backHomeTimes = Settings.Secure.getInt(contentResolver, formatKey(KEY_BACK_HOME_TIMES), 0);
                // Calls one to four store 1 to 4; the fifth computes 5 and enters the reminder
                // branch without writing, so the stored value stays 4 until the caller sets it to
                // zero after a shown reminder.
                backHomeTimes++;
                //温馨提示（一次session，用户回桌面上划 >=5次，用户才能在返回桌面时看到提示）
                if (backHomeTimes < 5) {
                    Settings.Secure.putInt(contentResolver, formatKey(KEY_BACK_HOME_TIMES), backHomeTimes);
                } else {
                    // The CTA-on and CTA-off states keep separate show counters and maximums, so
                    // reminders in one state do not use up the other's; with maximum 3 and count 2
                    // this call stores 3 and returns true, and the next returns false.
                    if (isCtaOpen) {
                        int maxRemindCount = Settings.Secure.getInt(contentResolver, formatKey(KEY_UPGLIDE_OPENCTA_REMIND_COUNT), 3);
                        int remindCount = Settings.Secure.getInt(contentResolver, formatKey(KEY_UPGLIDE_OPENCTA_SHOW_COUNT), 0);
                        if (remindCount < maxRemindCount) {
                            remindCount++;
                            Settings.Secure.putInt(contentResolver, formatKey(KEY_UPGLIDE_OPENCTA_SHOW_COUNT), remindCount);
                            isShowAnimVersion2 = true;
                        }
                    } else {
                        int maxRemindCount = Settings.Secure.getInt(contentResolver, formatKey(KEY_UPGLIDE_CLOSECTA_REMIND_COUNT), 3);
                        int remindCount = Settings.Secure.getInt(contentResolver, formatKey(KEY_UPGLIDE_CLOSECTA_SHOW_COUNT), 0);
                        if (remindCount < maxRemindCount) {
                            remindCount++;
                            Settings.Secure.putInt(contentResolver, formatKey(KEY_UPGLIDE_CLOSECTA_SHOW_COUNT), remindCount);
                            isShowAnimVersion2 = true;
                        }
                    }
                }
            } else {
                //重置session
                Settings.Secure.putInt(contentResolver, formatKey(KEY_BACK_HOME_TIMES), 0);
            }
        }
        return isShowAnimVersion2;
    }

    /**
     * Writes the current time only when no expose time is stored (read default 0); an existing
     * value is never overwritten here.
     */
    private void setLastRecrdExposeTime() {
        ContentResolver contentResolver = mContext.getContentResolver();
        long lastExposeTime = Settings.Secure.getLong(contentResolver, formatKey(KEY_LAST_RECORD_EXPOSE_TIME), 0);
        if (lastExposeTime == 0) {
            long curTime = System.currentTimeMillis();
            Settings.Secure.putLong(mContext.getContentResolver(), formatKey(KEY_LAST_RECORD_EXPOSE_TIME), curTime);
        }
    }

    /**
     * Creates the arrow view once, then attaches it if it is detached, as after removeAllViews, or
     * only updates its bottom margin when attached. The listener moves launcher views by the
     * arrow's progress.
     */
    private void addAllowView() {
        if (mHomeFeedAllowView == null) {
            mHomeFeedAllowView = new HomeFeedArrowView(getContext());
            mHomeFeedAllowView.setAlphaUpdateListener(new HomeFeedArrowView.AlphaUpdateListener() {
                @Override
                public void onTranslateY(float progress, boolean isScrollUp) {
                    BaseLauncher launcher = (BaseLauncher) mContext;
                    // Search bar and hotseat move up only for upward motion, while the screen
                    // indicator follows in both directions whenever the seek bar is shown.
                    if (isScrollUp) {
                        View searchbar = launcher.getSearchBarContainer();
                        if (searchbar != null) {
                            searchbar.setTranslationY(-progress);
                        }
                        View dockSearch = launcher.getHotSeats();
                        if (dockSearch != null) {
                            dockSearch.setTranslationY(-progress);
                        }
                    }
                    Workspace workspace = launcher.getWorkspace();
                    if (workspace.isShowScreenSeekBar()) {
                        View indicator = workspace.getScreenIndicator();
                        if (indicator != null) {
                            indicator.setTranslationY(-progress);
                        }
                    }
                }

                @Override
                public void onAlphaUpdate(float progress) {
                    Workspace workspace = ((BaseLauncher) mContext).getWorkspace();
                    if (workspace.isShowScreenSeekBar()) {
                        View indicator = workspace.getScreenIndicator();
                        float alpha = 1f - progress;
                        // setAlpha is skipped when the value is unchanged; progress 0.25 gives
                        // alpha 0.75.
                        if (Float.compare(indicator.getAlpha(), alpha) != 0) {
                            indicator.setAlpha(alpha);
                        }
                    }
                }
            });
        }
        if (mHomeFeedAllowView.getParent() == null) {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            params.bottomMargin = getArrowViewBottomMargin();
            addView(mHomeFeedAllowView, params);
        } else {
            FrameLayout.LayoutParams oldParams = (FrameLayout.LayoutParams) mHomeFeedAllowView.getLayoutParams();
            int newBottomMargin = getArrowViewBottomMargin();
            if (oldParams.bottomMargin != newBottomMargin) {
                oldParams.bottomMargin = newBottomMargin;
                mHomeFeedAllowView.setLayoutParams(oldParams);
            }
        }
    }

    /**
     * Indicator bottom margin, plus the height by which the parent exceeds the workspace, plus
     * half the indicator height, minus 26: margin 40, parent 2400, workspace 2200, indicator
     * height 60 give 40 + 200 + 30 - 26 = 244.
     */
    private int getArrowViewBottomMargin() {
        int containerHeight = DeviceConfigs.getWorkspaceIndicatorHeight();
        Workspace workspace = ((BaseLauncher) mContext).getWorkspace();
        return DeviceConfigs.getWorkspaceIndicatorMarginBottom() + (getParentHeight() - workspace.getMeasuredHeight()) + containerHeight / 2 - 26;
    }

    /**
     * Uses measured height, so it is zero before the parent has been measured; a parent that is
     * not a View also yields zero.
     */
    private int getParentHeight() {
        ViewParent parent = getParent();
        if (parent != null && parent instanceof View) {
            return ((View) parent).getMeasuredHeight();
        }
        return 0;
    }

    /**
     * Clears the feed action listener before dropping the reference; the arrow reference is
     * dropped too, so addAllowView builds a new one next time.
     */
    public void removeContainerView() {
        if (mNewHomeView != null) {
            mNewHomeView.setFeedActionListener(null);
            mNewHomeView = null;
        }
        if (mHomeFeedAllowView != null) {
            mHomeFeedAllowView = null;
        }
        removeAllViews();
    }

    /**
     * Any child counts, so the arrow view alone also makes this true.
     */
    public boolean isExistNewHomeView() {
        return getChildCount() != 0;
    }

    /**
     * Only on success: hands the view to the transition controller, sets progress 1.0, installs an
     * empty feed action listener, seeds the expose time and broadcasts enable=true. On failure
     * mNewHomeView stays null and nothing is broadcast.
     */
    public void createNewHomeView(FeedSwipeController feedSwipeController, FeedTransController mFeedTransController) {
        mNewHomeView = loadView(feedSwipeController);
        Log.d(TAG, "slideUpIsContentCenter true  NewHome mNewHomeView = " + mNewHomeView);
        if (mNewHomeView != null) {
            mFeedTransController.setupViews(mNewHomeView);
            //设置newhome 透明度为1
            mFeedTransController.setProgress(1.0f);
            // Feed actions are ignored here.
            mNewHomeView.setFeedActionListener(bundle -> {
            });
            setLastRecrdExposeTime();
            sendNewHomeEnableBroadcast(true);
        }
    }

    /**
     * If the feed is shown, the launcher goes to NORMAL without animation before the views are
     * removed; the transition controller then gets null and the disable broadcast is sent in every
     * case.
     */
    public void removeNewHomeView(BaseLauncher launcher, FeedTransController feedTransController) {
        if (mNewHomeView != null && NewHomeView.getNewHomeState() == NewHomeState.SHOW) {
            launcher.getStateManager().goToState(LauncherState.NORMAL, false);
        }
        removeContainerView();
        feedTransController.setupViews(null);
        sendNewHomeEnableBroadcast(false);
        Log.d(TAG, "slideUpIsContentCenter false NewHome remove feed view");
    }

    /**
     * setPackage limits delivery to receivers in the feed package.
     */
    private void sendNewHomeEnableBroadcast(boolean enable) {
        Intent intent = new Intent(ACTION_REMOVE_NEWHOME);
        intent.putExtra(KEY_NEWHOME_SHOW, enable);
        intent.setPackage(PACKAGE_NAME_NEWHOME);
        mContext.sendBroadcast(intent);
    }

    public NewHomeView getNewHomeView() {
        return mNewHomeView;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        return onStartNestedScroll(child, target, axes, 0);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes, int type) {
        // Accepts only touch-type vertical scrolls while the feed view exists and is in the SHOW
        // state; an accepted gesture resets every per-gesture field, so nothing carries over from
        // an earlier gesture.
        boolean startNestedScroll = mNewHomeView != null && NewHomeView.getNewHomeState() == NewHomeState.SHOW
                && type == ViewCompat.TYPE_TOUCH && (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
        if (startNestedScroll) {
            mIsNestScroll = false;
            mIsNestedFling = false;
            mLastDyconsumed = 0;
            mIsStartInit = false;
            if (mFeedSwipeController != null) {
                mFeedSwipeController.setStartNestedScroll(true);
            }
        }
        return startNestedScroll;
    }

    /**
     * Delays the controller's start callback until the first scroll step that moves the feed, not
     * the moment the gesture is accepted.
     */
    private void onStartNestScroll(FeedSwipeController feedSwipeController) {
        if (!mIsStartInit) {
            mIsStartInit = true;
            feedSwipeController.onStartNestScroll();
        }
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        onNestedScrollAccepted(child, target, axes, 0);
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes, int type) {
        mNestedScrollingParentHelper.onNestedScrollAccepted(child, target, axes);
    }

    @Override
    public void onStopNestedScroll(View target) {
        onStopNestedScroll(target, 0);
    }

    @Override
    public void onStopNestedScroll(View target, int type) {
        // Reports the stored normalized velocity only when the gesture both flung and moved the
        // feed, otherwise zero and false. Without a controller nothing runs, the helper's stop
        // included.
        if (mFeedSwipeController != null) {
            mNestedScrollingParentHelper.onStopNestedScroll(target);
            if (mIsNestedFling && mIsNestScroll) {
                mFeedSwipeController.onStopNestScroll(mNestFlingVelocityY, true);
            } else {
                mFeedSwipeController.onStopNestScroll(0, false);
            }
        }
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        // Never consumes the post-fling; only the pre-fling is observed.
        return false;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // Only negative velocities are kept, scaled by the maximum fling velocity: velocityY -4000
        // with a maximum of 8000 stores 0.5.
        if (velocityY < 0) {
            mIsNestedFling = true;
            mNestFlingVelocityY = -velocityY / (ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity());
        }
        return super.onNestedPreFling(target, velocityX, velocityY);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, 0);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        // A negative dyUnconsumed is downward drag the child could not use; its size is added to
        // the total, so steps of -20 and -15 give 35, which goes to the controller.
        if (mFeedSwipeController != null && dyUnconsumed < 0) {
            onStartNestScroll(mFeedSwipeController);
            mIsNestScroll = true;
            mLastDyconsumed += Math.abs(dyUnconsumed);
            mFeedSwipeController.onNestScrolling(mLastDyconsumed);
        }
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        onNestedPreScroll(target, dx, dy, consumed, 0);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
        // While a pull-down total exists, upward drags are consumed here first to give it back.
        // Total 30 and dy 50: 30 is consumed, the total becomes 0, the child gets the other 20 and
        // mIsNestScroll clears. Total 80 and dy 50: all 50 consumed, 30 remains.
        if (mFeedSwipeController != null && mLastDyconsumed > 0 && dy > 0) {
            onStartNestScroll(mFeedSwipeController);
            mIsNestScroll = true;
            if (mLastDyconsumed > dy) {
                mLastDyconsumed -= dy;
                consumed[1] += dy;
            } else {
                consumed[1] += mLastDyconsumed;
                mLastDyconsumed = 0;
            }
            mFeedSwipeController.onNestScrolling(mLastDyconsumed);
            if (mLastDyconsumed == 0) {
                mIsNestScroll = false;
            }
        }
    }

    /**
     * Does nothing when there is no controller or it reports isMiniusOneScreenShow.
     */
    public void autoShowHideFeed(Boolean isUserAction, Boolean isForward) {
        if (mFeedSwipeController != null && !mFeedSwipeController.isMiniusOneScreenShow()) {
            mFeedSwipeController.autoShowHideFeed(isUserAction, isForward);
        }
    }


    /**
     * Acts only for the feed package and only when the reflective check reports the new version as
     * beyond the running one; then calls forceStopPackage on ActivityManager by reflection for a
     * fixed package name, and failures are only logged.
     */
    private void dealHomeFeedApkChanged(String packageName) {
        if (PACKAGE_NAME_NEWHOME.equals(packageName) && judgeNewVersionBeyondRunningVersion()) {
            try {
                ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                Method method = activityManager.getClass().getDeclaredMethod("forceStopPackage", String.class);
                method.setAccessible(true);
                method.invoke(activityManager, "com.miui.home");
            } catch (Exception e) {
                Log.e(TAG, "Exception", e);
            }
        }
    }

    /**
     * Defaults to true, so if the class or method cannot be reached the check passes and
     * dealHomeFeedApkChanged goes on.
     */
    private boolean judgeNewVersionBeyondRunningVersion() {
        boolean isNewVBeyondRunningV = true;
        try {
            Class appClass = Class.forName("com.miui.home.feed.HomeApplication");
            Method method = appClass.getMethod("getIsNewVBeyondRunningV");
            method.setAccessible(true);
            isNewVBeyondRunningV = (boolean) method.invoke(null);
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
        return isNewVBeyondRunningV;
    }
    /**
     * Acts only while the arrow is attached; the flag is passed to the arrow's own
     * cancel-and-remove.
     */
    public void cancelArrowAnim(boolean isTouchScreen) {
        if (mHomeFeedAllowView != null && mHomeFeedAllowView.getParent() != null) {
            mHomeFeedAllowView.cancelAnimRemoveView(isTouchScreen);
        }
    }

    /**
     * Makes sure the arrow exists, is attached and has a current margin before forwarding both
     * progress values, so it can be driven even before any focus animation has run.
     */
    public void onNewHomeTransProgress(float progress, float alphaProgress) {
        addAllowView();
        mHomeFeedAllowView.onNewHomeTransProgress(progress, alphaProgress);
    }
}
