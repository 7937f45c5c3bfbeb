package com.miui.home.recents.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActivityManager;
import android.app.TaskStackBuilder;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.TaskStack;
import com.android.systemui.shared.recents.model.TaskStackChangedEvent;
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.android.systemui.shared.recents.system.ActivityManagerWrapper;
import com.android.systemui.shared.recents.system.ProcessManagerWrapper;
import com.android.systemui.shared.recents.system.RecentsRotationByUserGesturePositionHelper;
import com.miui.daemon.performance.PerfShielderManager;
import com.miui.home.app.R;
import com.miui.home.launcher.BaseActivity;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.messages.LauncherLifecycleMessage;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.common.multithread.UiThreadHelper;
import com.miui.home.common.utils.AndroidVersionUtils;
import com.miui.home.common.utils.DeviceConfigUtils;
import com.miui.home.common.utils.DeviceLevelUtils;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.common.utils.PackageManagerHelper;
import com.miui.home.common.utils.StatusBarUtils;
import com.miui.home.common.utils.ViewUtils;
import com.miui.home.isolate.folme.FolmeUtils;
import com.miui.home.launcher.AnalyticalDataCollectorForRecents;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.ApplicationConfig;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.RecentsWindowFrameLayout;
import com.miui.home.launcher.common.BlurUtils;
import com.miui.home.launcher.common.FoldScreenModeObserver;
import com.miui.home.launcher.util.ScenarioRecognitionUtil;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.recents.BaseRecentsImpl;
import com.miui.home.recents.ForegroundTaskHelper;
import com.miui.home.recents.GestureSoscController;
import com.miui.home.recents.MiuiSystemUiProxyWrapper;
import com.miui.home.recents.RecentsModel;
import com.miui.home.recents.RecentsSoscController;
import com.miui.home.recents.RecentsSoscStateHelper;
import com.miui.home.recents.TaskStackViewLayoutStyle;
import com.miui.home.recents.TouchInteractionService;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.messages.AllTaskViewsDismissedEvent;
import com.miui.home.recents.messages.CleanInRecentsEvents;
import com.miui.home.recents.messages.DeleteTaskDataEvent;
import com.miui.home.recents.messages.DismissAllTaskViewsEvent;
import com.miui.home.recents.messages.FsGestureEnterRecentsCompleteEvent;
import com.miui.home.recents.messages.FsGestureEnterRecentsHoldStateEvent;
import com.miui.home.recents.messages.FsGestureEnterRecentsPrepareEvent;
import com.miui.home.recents.messages.FsGestureEnterRecentsZoomEvent;
import com.miui.home.recents.messages.FsGestureExitRecentsHoldStateEvent;
import com.miui.home.recents.messages.FsGestureStartRecentsModeEvent;
import com.miui.home.recents.messages.HideMemoryAndDockEvent;
import com.miui.home.recents.messages.MultiWindowStateChangedEvent;
import com.miui.home.recents.messages.ScrollerFlingFinishEvent;
import com.miui.home.recents.messages.ShowApplicationInfoEvent;
import com.miui.home.recents.messages.ShowMemoryAndDockEvent;
import com.miui.home.recents.messages.StackScrollChangedEvent;
import com.miui.home.recents.util.KeepAliveUtil;
import com.miui.home.recents.util.RotationHelper;
import com.miui.home.recents.util.SpringAnimationUtils;
import com.miui.home.recents.util.Utilities;
import com.miui.home.smallwindow.messages.DismissRecentToHome;
import com.miui.home.smallwindow.messages.StartSmallWindowEvent;
import com.miui.launcher.utils.MiuiSettingsUtils;
import com.miui.launcher.utils.ReflectUtils;
import com.miui.launcher.utils.SystemProperties;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import miui.app.MiuiFreeFormManager;
import miui.util.HardwareInfo;

import miuix.animation.Folme;
import miuix.view.animation.SineEaseInOutInterpolator;
import miuix.view.animation.SineEaseOutInterpolator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements RecentSoscListener so the split-screen state helper can report visible-bound changes;
 * the listener is added in onAttachedToWindow and removed in onDetachedFromWindow.
 */
public class RecentsContainer extends FrameLayout implements RecentsSoscStateHelper.RecentSoscListener {

    private static final String TAG = "RecentsContainer";

    /**
     * Container rotations stored in mRecentsContainerRotation. They hold the same values 0 to 3 as
     * the display rotation constants, so recalculateAllInsetsWhenLauncherCanRotate compares a
     * display rotation against them directly. rotateRecentsContainer sends RP_ROTATE_UPSIDE_DOWN
     * through its default branch like RP_ROTATE_NONE; only rotateRectFromRotation0 has a case for
     * it.
     */
    private static final int RP_ROTATE_NONE = 0;
    private static final int RP_ROTATE_LEFT = 1;
    private static final int RP_ROTATE_UPSIDE_DOWN = 2;
    private static final int RP_ROTATE_RIGHT = 3;

    /**
     * Created only on fold devices and null elsewhere, which onSmallestScreenWidthChanged checks
     * before use.
     */
    private FoldScreenModeObserver mFoldScreenModeObserver;
    /**
     * Solid overlay layer behind the other children, created only when
     * DeviceLevelUtils.isUseSimpleAnim() is true, so every fade method and gesture handler checks
     * it for null.
     */
    FrameLayout mBackground;
    /**
     * Bound and hidden in onFinishInflate; shown only through showLandscapeOverviewGestureView
     * while in landscape overview.
     */
    private FakeNavigationBarView mFakeNavBar;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * created the container. Message 1000 starts the clear animation; cleanInRecents schedules it
     * with a delay and deepClean may pull it forward.
     */
    class RecentsHandler extends Handler {
        RecentsHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    doClearAnim();
                    break;
            }
        }
    }

    /**
     * Maps the configuration orientation and the display rotation to the orientation and container
     * rotation recents should use; see setCurrentOrientation and updateRotation.
     */
    private RecentsRotationByUserGesturePositionHelper mRecentsRotationHelper =
            new RecentsRotationByUserGesturePositionHelper();
    /**
     * Read once in onFinishInflate and rewritten only by the pre-T multi-window path.
     */
    private boolean mIsInMultiWindowMode;
    /**
     * True only while the container is turned LEFT or RIGHT under keep-portrait with fullscreen
     * gestures; set by updateRotation and cleared by exitLandscapeOverview.
     */
    private boolean mIsInLandscapeOverview;
    /**
     * Holds the helper-mapped orientation, not the raw configuration value; isLandscapeVisually
     * reads it when no fixed rotation transform is used.
     */
    private int mCurrentOrientation;
    private RecentsDecorations mRecentsDecorations;
    private RecentsView mRecentsView;
    private ViewGroup mTxtMemoryContainer;
    private TextView mTxtMemoryInfo1;
    private TextView mTxtMemoryInfo2;
    private View mSeparatorForMemoryInfo;
    private ViewGroup mMemoryAndClearContainer;
    private CircleAndTickAnimView mClearAnimView;
    private RecentMenuView mRecentMenuView;
    /**
     * Told only when mIsExitRecentsAnimating actually flips, through onExitRecentAnimatingChanged.
     */
    private RecentsWindowFrameLayout.ExitRecentAnimatingListener mExitRecentAnimatingListener;
    private Handler mHandler = new RecentsHandler();
    /**
     * True from the clear animation's start until its end or cancel; while set, dispatchTouchEvent
     * refuses new touches. Reset again on each overview entry.
     */
    private boolean mIsOneKeyCleanAnimating = false;
    /**
     * System insets after rotation and fold adjustments, in display terms; updateAllInsets
     * compares against this copy so unchanged insets cause no work.
     */
    private final Rect mAllInsets = new Rect();
    /**
     * mAllInsets turned into the container's own frame for the current container rotation; this is
     * what the recents view, the decoration margins and the layout algorithm receive.
     */
    private final Rect mVisualRotationAllInsets = new Rect();
    private int mRecentsContainerRotation = RP_ROTATE_NONE;
    /**
     * Mirrors a per-user setting; set by the observer below, which registerContentObservers also
     * runs once on each attach to load the current value.
     */
    private boolean mIsShowMemInfo;
    /**
     * Bound to mHandler, so onChange is delivered on that handler's thread.
     */
    private ContentObserver mShowMemInfoObserver =
            new ContentObserver(mHandler) {
                @Override
                public void onChange(boolean selfChange) {
                    mIsShowMemInfo =
                            MiuiSettingsUtils.getBooleanFromCurrentUser(
                                    getContext().getContentResolver(),
                                    "miui_recents_show_mem_info",
                                    false);
                }
            };
    /**
     * Tracks the global external-RAM switch as an int; getFormatedMemory adds the external size
     * only when it is 1. The constructor reads the first value and this observer keeps it current
     * while attached.
     */
    private ContentObserver mOpenExternalRamObserver =
            new ContentObserver(mHandler) {
                @Override
                public void onChange(boolean selfChange) {
                    mIsOpenExternalRam =
                            Settings.Global.getInt(
                                    getContext().getContentResolver(), "isExternalRamOn", 0);
                }
            };
    /**
     * Total memory divided by 1024 once at construction; getFormatedMemory and getToastMsg callers
     * treat it as kilobytes.
     */
    private long mTotalMemory = HardwareInfo.getTotalPhysicalMemory() / 1024L;
    /**
     * External RAM size from a system property, read once at construction; 0 when the property
     * can't be parsed.
     */
    private float mExternalRam = RecentsContainer.getBdSize();
    private int mIsOpenExternalRam;
    /**
     * One-shot flag: set when the display turns landscape while recents stays portrait, cleared by
     * dispatchTouchEvent on the first event it drops.
     */
    private boolean mIsNeedSkipTouch = false;

    /**
     * Reused two-element buffer for getDescendantCoordRelativeToAncestor, so each scroll update
     * avoids a new array.
     */
    private float[] mTmp = new float[] {0f, 0f};
    /**
     * Free memory recorded at the start of a clean, set together with mFreeAtFirst.
     */
    public long mFreeBeforeClean;
    /**
     * Free memory at the start of the current clean; endForClear compares it with a reading taken
     * after the animation to size the toast.
     */
    private long mFreeAtFirst;
    /**
     * A single instance so the same listener can be added on the prepare event and removed on the
     * zoom or complete event.
     */
    private final RecentsDrawnEventListener mRecentsDrawnEventListener = new RecentsDrawnEventListener();

    public RecentsContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecentsContainer(
            Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Reads the external-RAM switch before any observer is registered, so getFormatedMemory has a
     * value before the first attach.
     */
    public RecentsContainer(
            Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mIsOpenExternalRam =
                Settings.Global.getInt(getContext().getContentResolver(), "isExternalRamOn", 0);

        // Added before inflation adds the layout's children, so it sits at index 0 and draws
        // beneath them; -1, -1 are MATCH_PARENT for width and height.
        if (DeviceLevelUtils.isUseSimpleAnim()) {
            mBackground = new FrameLayout(context);
            mBackground.setBackgroundColor(context.getColor(R.color.launcher_overlay_layer_color));
            addView(mBackground, -1, -1);
        }

        if (DeviceTypeUtils.IS_FOLD_DEVICE) {
            mFoldScreenModeObserver = new FoldScreenModeObserver();
        }
    }

    /**
     * The fixed rotation transform applies only when recents is configured to stay portrait and a
     * launcher exists; otherwise onMeasure clears any transform.
     */
    private boolean isUseFixedRotationTransform() {
        return DeviceConfig.isKeepRecentsViewPortrait()
                && Application.getLauncher() != null;
    }

    /**
     * Turns the container about its top-left corner and translates it back into the window. The
     * specs passed in are already swapped for landscape, so width and height are the container's
     * own portrait size. Example: a 2400×1080 landscape window gives width 1080 and height 2400; a
     * 90° turn about (0,0) puts the content at x from -2400 to 0, and translationX 2400 moves it
     * to 0 to 2400. For 270° the content lands at y from -1080 to 0, and translationY 1080 brings
     * it back.
     */
    private void rotateRecentsContainer(int widthMeasureSpec, int heightMeasureSpec,
                                        int recentsRotation) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setPivotX(0f);
        setPivotY(0f);
        switch (recentsRotation) {
            case RP_ROTATE_NONE:
            default:
                setRotation(0f);
                setTranslationX(0);
                setTranslationY(0);
                break;

            case RP_ROTATE_LEFT:
                setRotation(90f);
                setTranslationX(height);
                setTranslationY(0);
                break;

            case RP_ROTATE_RIGHT:
                setRotation(270f);
                setTranslationX(0);
                setTranslationY(width);
                break;
        }

        Log.d(TAG, "rotateRecentsContainer"
                + ", recentsRotation=" + recentsRotation
                + ", widthAndHeight=[" + width + ", " + height + "]");
    }

    /**
     * Right-to-left version: the pivot is the top-right corner at x = width, so the translations
     * that bring the turned content back differ from rotateRecentsContainer; any other rotation
     * value resets the transform through the default branch.
     */
    private void rotateRecentsContainerWhenRtl(int widthMeasureSpec, int heightMeasureSpec,
                                               int recentsRotation) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setPivotX(width);
        setPivotY(0f);
        switch (recentsRotation) {
            case RP_ROTATE_NONE:
            default:
                setRotation(0f);
                setTranslationX(0);
                setTranslationY(0);
                break;

            case RP_ROTATE_LEFT:
                setRotation(90f);
                setTranslationX(0);
                setTranslationY(width);
                break;

            case RP_ROTATE_RIGHT:
                setRotation(270f);
                setTranslationX(-height);
                setTranslationY(0);
                break;
        }

        Log.d(TAG, "rotateRecentsContainerWhenRtl"
                + ", recentsRotation=" + recentsRotation
                + ", widthAndHeight=[" + width + ", " + height + "]");
    }

    /**
     * With the fixed transform, each measure pass re-applies insets for the stored rotation, swaps
     * the specs for a landscape rotation so the container measures with its short side as width,
     * then sets rotation and translations; super.onMeasure then measures with the swapped specs.
     * Without it, insets are applied as for no rotation and any leftover transform is cleared.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isUseFixedRotationTransform()) {
            int rotation = mRecentsContainerRotation;
            Log.d(TAG, "onMeasure, rotation=" + rotation);
            updateRecentsContainerRotation(rotation);
            if (RotationHelper.isLandscapeRotation(rotation)) {
                int tmpSpec = widthMeasureSpec;
                widthMeasureSpec = heightMeasureSpec;
                heightMeasureSpec = tmpSpec;
            }

            if (DeviceConfigs.isLayoutRtl()) {
                rotateRecentsContainerWhenRtl(widthMeasureSpec, heightMeasureSpec, rotation);
            } else {
                rotateRecentsContainer(widthMeasureSpec, heightMeasureSpec, rotation);
            }
        } else {
            setRecentsViewAndDecorationsInsets(mAllInsets, RP_ROTATE_NONE);
            setRotation(0f);
            setTranslationX(0);
            setTranslationY(0);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public int getRecentsRotation() {
        return mRecentsContainerRotation;
    }

    /**
     * 判断recents overview ui 是水平还是竖直的.
     */
    public boolean isLandscapeVisually() {
        // With the fixed transform, landscape is judged from the stored container rotation;
        // otherwise from the helper-mapped orientation.
        if (isUseFixedRotationTransform()) {
            return RotationHelper.isLandscapeRotation(getRecentsRotation());
        } else {
            return mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE;
        }
    }

    /**
     * mFakeNavBar is bound in onFinishInflate, so this must not run before inflation finishes.
     */
    public void showFakeNavBar(boolean show) {
        mFakeNavBar.setVisibility(show
                ? VISIBLE : GONE);
    }

    /**
     * Changes only alpha, so the bar keeps its visibility and layout while its gesture line is
     * hidden.
     */
    public void hideFakeNavBarForHidingGestureLine(boolean hide) {
        mFakeNavBar.setAlpha(hide ? 0 : 1);
    }

    /**
     * Logs whether the parent already has a layout pending before and after the request, to trace
     * layout loops; the request itself is passed to super unchanged.
     */
    @Override
    public void requestLayout() {
        Log.d("OnGlobalListenerError", "RecentsContainer before requestLayout "
                + "isParentLayoutRequested = "
                + (getParent() == null
                        ? "parent null" : getParent().isLayoutRequested()));
        super.requestLayout();
        Log.d("OnGlobalListenerError", "RecentsContainer after requestLayout");
    }

    /**
     * The Exception is built only to log the caller's stack and is never thrown. The dispatcher
     * hears only real transitions: onRecentViewShow when becoming VISIBLE while not showing,
     * onRecentViewHide when leaving VISIBLE while showing, so repeated calls with the same value
     * send nothing. INVISIBLE and GONE both count as hidden.
     */
    public void setVisibility(int visibility) {
        Log.d("OnGlobalListenerError", "RecentsContainer setVisibility :"
                + visibility, new Exception());
        super.setVisibility(visibility);
        if (visibility == VISIBLE && !mRecentsService.isRecentViewShowing()) {
            mRecentsService.onRecentViewShow();
        } else if (visibility != VISIBLE && mRecentsService.isRecentViewShowing()) {
            mRecentsService.onRecentViewHide();
        }
    }

    /** Tells listeners, such as the dock, when the recents view shows and hides. */
    private final com.miui.home.recents.RecentsServiceDispatcher mRecentsService =
            new com.miui.home.recents.RecentsServiceDispatcher();

    public com.miui.home.recents.RecentsService getRecentsService() {
        return mRecentsService;
    }

    /**
     * Binds the child views by id and wires the clear button: a tap disables it and starts
     * cleanInRecents, a long press opens the app list in the platform Settings app, and
     * accessibility reports it as a Button. The menu view gets the task stack view here only if
     * one already exists; onAttachedToWindow and setTaskStackView hand it over again later.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRecentsView = findViewById(R.id.recents_view);
        mTxtMemoryContainer = findViewById(R.id.txtMemoryContainer);
        mTxtMemoryInfo1 = findViewById(R.id.txtMemoryInfo1);
        mTxtMemoryInfo2 = findViewById(R.id.txtMemoryInfo2);
        mSeparatorForMemoryInfo = findViewById(R.id.separatorForMemoryInfo);
        mMemoryAndClearContainer = findViewById(R.id.memoryAndClearContainer);
        mClearAnimView = findViewById(R.id.clearAnimView);
        mRecentsDecorations = findViewById(R.id.recents_decorations);
        mRecentMenuView = findViewById(R.id.recent_menu_view);
        if (mRecentsView.getTaskStackView() != null) {
            mRecentMenuView.setTaskStackView(mRecentsView.getTaskStackView());
        }

        mFakeNavBar = findViewById(R.id.fake_nav_bar);
        mFakeNavBar.setVisibility(GONE);
        mClearAnimView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until the clear animation ends or is cancelled, or the
                // clean is refused, which keeps a second tap from starting another clean.
                mClearAnimView.setEnabled(false);
                cleanInRecents();
            }
        });
        mClearAnimView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // FLAG_ACTIVITY_NEW_TASK lets the activity start from this view's context; the
                // list-type extra is passed as is.
                Intent taskIntent = new Intent(Intent.ACTION_MAIN);
                taskIntent.setClassName(
                        "com.android.settings",
                        "com.android.settings.applications.ManageApplicationsActivity");
                taskIntent.putExtra("com.android.settings.APPLICATION_LIST_TYPE", 2);
                taskIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(taskIntent);
                return true;
            }
        });
        mClearAnimView.setAccessibilityDelegate(
                new AccessibilityDelegate() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(
                            View host, AccessibilityNodeInfo info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        info.setClassName(Button.class.getName());
                        info.setContentDescription(
                                getContext().getString(R.string.accessibility_recent_task_clear_info));
                    }
                });
        // Starting value only; the pre-T multi-window callback keeps it current.
        mIsInMultiWindowMode = DeviceConfigs.isInMultiWindowMode();
        // Special devices get their bottom padding here; other devices get it only when the
        // orientation changes in onConfigurationChanged.
        if (DeviceTypeUtils.isSpecialDevice()) {
            setClearContainerPadding();
        }

        setCurrentOrientation(getResources().getConfiguration().orientation);
    }

    /**
     * Snaps the task stack view back to translationY 0 through a zero-length animation, which also
     * takes over from any translation animation running on it. Called after insets or rotation
     * change.
     */
    private void updateTaskStackViewTranslation() {
        if (mRecentsView.getTaskStackView() == null) {
            return;
        }
        mRecentsView.getTaskStackView().animate().setDuration(0).translationY(0).start();
    }

    /**
     * Watches the memory-info key in Settings.System and the external-RAM key in Settings.Global,
     * without descendants. Only the memory-info observer is run once by hand to load its starting
     * value, since the external-RAM value was read in the constructor.
     */
    private void registerContentObservers() {
        getContext().getContentResolver()
                .registerContentObserver(
                        Settings.System.getUriFor("miui_recents_show_mem_info"),
                        false,
                        mShowMemInfoObserver);
        getContext()
                .getContentResolver()
                .registerContentObserver(
                        Settings.Global.getUriFor("isExternalRamOn"),
                        false,
                        mOpenExternalRamObserver);
        mShowMemInfoObserver.onChange(false);
    }

    /**
     * Pairs with registerContentObservers; attach and detach must stay balanced because each
     * attach registers both observers again.
     */
    private void unRegisterContentObservers() {
        getContext().getContentResolver().unregisterContentObserver(mShowMemInfoObserver);
        getContext().getContentResolver().unregisterContentObserver(mOpenExternalRamObserver);
    }

    /**
     * Acts only when the orientation actually changes. It rebuilds the insets with the status bar
     * height as top, the navigation bar height as bottom and 0 at the sides, and passes the
     * display rotation so updateAllInsets can fill side insets for that rotation.
     */
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mCurrentOrientation != newConfig.orientation) {
            setCurrentOrientation(newConfig.orientation);
            setClearContainerPadding();
            int rotation =
                    ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                            .getDefaultDisplay()
                            .getRotation();
            Log.d(TAG, "onConfigurationChanged, rotation=" + rotation);
            Rect request = new Rect();
            request.top = StatusBarUtils.getStatusBarHeight(getContext());
            request.bottom = DeviceConfigUtils.getNavigationBarHeight(getContext());
            updateAllInsets(request, rotation);
            updateTaskStackViewTranslation();
        }
    }

    /**
     * Only the bottom padding changes, taken from the special-device dimension or the regular one;
     * the other three paddings are kept.
     */
    private void setClearContainerPadding() {
        int paddingBottom =
                DeviceTypeUtils.isSpecialDevice()
                        ? getResources()
                        .getDimensionPixelSize(R.dimen.clear_container_padding_bottom_special)
                        : getResources().getDimensionPixelSize(R.dimen.clear_container_padding_bottom);
        mMemoryAndClearContainer.setPadding(
                mMemoryAndClearContainer.getPaddingLeft(),
                mMemoryAndClearContainer.getPaddingTop(),
                mMemoryAndClearContainer.getPaddingRight(),
                paddingBottom);
    }

    /**
     * Stores the helper's orientation for the given configuration orientation rather than the raw
     * value, so isLandscapeVisually follows the helper's rule.
     */
    private void setCurrentOrientation(int configurationOrientation) {
        mCurrentOrientation = mRecentsRotationHelper
                .getRecentsOrientationByGesturePosition(configurationOrientation);
        Log.d(TAG, "setCurrentOrientation, mCurrentOrientation=" + mCurrentOrientation);
    }

    /**
     * Re-applies the stored mAllInsets for a container rotation and resets the stack translation;
     * onMeasure calls it on every pass under the fixed transform.
     */
    private void updateRecentsContainerRotation(int rotation) {
        setRecentsViewAndDecorationsInsets(mAllInsets, rotation);
        updateTaskStackViewTranslation();
    }

    public void setIsNeedSkipTouch(boolean isNeedSkipTouch) {
        mIsNeedSkipTouch = isNeedSkipTouch;
        Log.d(TAG, "isNeedSkipTouch=" + isNeedSkipTouch);
    }

    /**
     * Skips the next touch when recents stays portrait while the display turns landscape,
     * and removes the recent menu.
     *
     * @param targetRotation the display rotation
     */
    public void onDisplayRotationChanged(int targetRotation) {
        // Only a landscape target under keep-portrait sets the flag; any other rotation clears a
        // pending skip.
        setIsNeedSkipTouch(DeviceConfig.isKeepRecentsViewPortrait()
                && (RotationHelper.isLandscapeRotation(targetRotation)));
        // The menu goes away without animation when the display turns.
        removeRecentMenuIfNeed(true);
    }

    /**
     * Removes the menu only when it is showing; the second argument to removeMenu is always true
     * on this path.
     */
    private void removeRecentMenuIfNeed(boolean ignoreAnime) {
        if (mRecentMenuView.isShowing()) {
            mRecentMenuView.removeMenu(ignoreAnime, true);
        }
    }

    /**
     * Returns 0 instead of the top inset when the status bar is hidden on entering recents.
     */
    private int recalculateSystemInsetsTop(int systemInsetsTop, int rotation) {
        // The nested condition reads: under keep-portrait, drop the top inset when the launcher
        // has no top padding for status bar and notch and the status bar hides on entering
        // recents; otherwise, in a landscape rotation, drop it whenever the status bar hides; in
        // portrait use the same test as keep-portrait. Example: in landscape with the bar hiding,
        // a top of 90 becomes 0 even when the launcher has top padding.
        boolean isNeedToReduceHeight = DeviceConfig.isKeepRecentsViewPortrait()
                ? !DeviceConfig.doLauncherHavePaddingTopForStatusBarAndNotch()
                && com.miui.home.launcher.common.StatusBarUtils.isHideStatusBarWhenEnterRecents()
                : RotationHelper.isLandscapeRotation(rotation)
                ? com.miui.home.launcher.common.StatusBarUtils.isHideStatusBarWhenEnterRecents() :
                !DeviceConfig.doLauncherHavePaddingTopForStatusBarAndNotch()
                        && com.miui.home.launcher.common.StatusBarUtils.isHideStatusBarWhenEnterRecents();

        if (isNeedToReduceHeight) {
            systemInsetsTop = 0;
        }

        return systemInsetsTop;
    }

    /**
     * Sets all four margins of the decorations to the visual insets so they sit inside the system
     * bars in the container's own frame; setLayoutParams then requests a new layout.
     */
    private void modifyRecentsDecorationsMargin(Rect visualRotationInsets) {
        LayoutParams params =
                (LayoutParams) mRecentsDecorations.getLayoutParams();
        Log.d(TAG, "modifyRecentsDecorationsMargin, margin changed, margin=" + visualRotationInsets);
        params.leftMargin = visualRotationInsets.left;
        params.topMargin = visualRotationInsets.top;
        params.rightMargin = visualRotationInsets.right;
        params.bottomMargin = visualRotationInsets.bottom;
        mRecentsDecorations.setLayoutParams(params);
    }

    /**
     * In lock task mode nothing is cleaned and the button is enabled again, since the click
     * handler disabled it before calling here.
     */
    private void cleanInRecents() {
        if (ActivityManagerWrapper.getInstance().isInLockTaskMode()) {
            Log.e(TAG, "cleanInRecents: device in lock mode, cleanInRecents failed");
            mClearAnimView.setEnabled(true);
            return;
        }

        // Free memory is sampled before the background clean starts, so the toast compares against
        // the level before any process is cleaned. The stack views are then dismissed by event and
        // message 1000 is set for 300 ms; deepClean sends it at once if it finishes first, so the
        // tick animation starts at whichever comes first. removeMessages drops any start still
        // pending from an earlier clean.
        removeRecentMenuIfNeed(false);
        mFreeBeforeClean = mFreeAtFirst = getFreeMemory();
        deepClean();
        AsyncTaskExecutorHelper.getEventBus().post(new DismissAllTaskViewsEvent());
        mHandler.removeMessages(1000);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(1000), 300L);
    }

    /**
     * The task list is copied on the calling thread before posting, so the background run works on
     * a snapshot even if the stack changes afterwards. A null stack leaves the snapshot null and
     * the run only logs.
     */
    private void deepClean() {
        ArrayList<Task> tasks =
                mRecentsView.getStack() == null
                    ? null
                    : new ArrayList<>(mRecentsView.getStack().getStackTasks());
        BackgroundThread
                .getHandler()
                .post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (tasks == null) {
                                Log.w(TAG, "deepClean, tasks==null");
                                return;
                            }

                            ArrayList<String> whiteList = new ArrayList<>();
                            ArrayList<Integer> exceptTaskIds = new ArrayList<>();
                            // Finds the entry holding the running task, matched by its own id or
                            // by either sub-task id. That entry's task ids go to the except list
                            // and its packages to the whitelist; an entry with multiple tasks
                            // contributes both sub-tasks. The full snapshot is then passed along
                            // with both lists.
                            for (Task task : tasks) {
                                if ((task.key.id == mRecentsView.getRunningTaskId())
                                        || (task.cti1Key != null
                                            && (task.cti1Key.id
                                            == mRecentsView.getRunningTaskId()))
                                        || (task.cti2Key != null
                                            && (task.cti2Key.id
                                            == mRecentsView.getRunningTaskId()))) {
                                    if (task.hasMultipleTasks()) {
                                        exceptTaskIds.add(task.cti1Key.id);
                                        exceptTaskIds.add(task.cti2Key.id);
                                        whiteList.addAll(getWhiteList(task.cti1Key));
                                        whiteList.addAll(getWhiteList(task.cti2Key));
                                    } else {
                                        exceptTaskIds.add(task.key.id);
                                        whiteList.addAll(getWhiteList(task.key));
                                    }
                                }
                            }

                            ProcessManagerWrapper.doOneKeyClean(tasks, whiteList, exceptTaskIds);
                            RecentsModel.getInstance(getContext()).setOneKeyClean(true);
                            // If the 300 ms start is still pending it is replaced by an immediate
                            // one; if it already ran nothing more is sent, so this path starts the
                            // animation once per clean.
                            if (mHandler.hasMessages(1000)) {
                                mHandler.removeMessages(1000);
                                mHandler.sendMessage(mHandler.obtainMessage(1000));
                            }
                        }
                    });
    }

    /**
     * Lists the task's base package, then the top activity's package when it differs. Example:
     * base a.b with the top activity in c.d gives [a.b, c.d]; when both are a.b only [a.b] is
     * returned.
     */
    private ArrayList<String> getWhiteList(Task.TaskKey taskKey) {
        ArrayList<String> whiteList = new ArrayList<>();
        String basePkg = taskKey.getComponent().getPackageName();
        whiteList.add(basePkg);

        String topPkg =
                taskKey.topActivity == null
                        ? null
                        : taskKey.topActivity.getPackageName();
        if (!TextUtils.equals(basePkg, topPkg)) {
            whiteList.add(topPkg);
        }

        return whiteList;
    }

    /**
     * On devices with a fold observer, queues a callback for the next screen-mode change that
     * leaves the overview state through the launcher's state manager when there is one; the menu
     * view is told about the width change on every device.
     */
    public void onSmallestScreenWidthChanged() {
        if (mFoldScreenModeObserver != null) {
            mFoldScreenModeObserver.runWhenScreenModeChange(
                () -> {
                    BaseLauncher launcher = Application.getLauncher();
                    // 折叠屏展收状态变化或其他带有sw变化情况回调，处于overview状态则立即退出.
                    if (launcher != null && launcher.getStateManager() != null) {
                        launcher.getStateManager().exitOverviewStateIfNeed(false, false);
                    }

                    return null;
                });
        }

        mRecentMenuView.onSmallestScreenWidthChanged();
    }

    /**
     * Refreshes the memory readout, then runs the button's tick animation. The start sets the busy
     * flag that blocks touches; end and cancel share one path that leaves to the running task or
     * home, enables the button again, schedules the result toast and clears the flags. Both
     * scenario-state calls use the same id, on at start and off at end.
     */
    private void doClearAnim() {
        refreshMemoryInfo();
        mClearAnimView.animatorStart(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        Log.d(TAG, "doClearAnim:onAnimationStart");
                        ScenarioRecognitionUtil.INSTANCE.setScenarioState(270L, true);
                        mIsOneKeyCleanAnimating = true;
                        // Turned on by reflection for the length of the animation and turned off
                        // again at its end.
                        setPostNotifyEndListenerEnabled(true);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        Log.d(TAG, "doClearAnim:onAnimationEnd");
                        ScenarioRecognitionUtil.INSTANCE.setScenarioState(270L, false);
                        dismissRecentsToLaunchTargetTaskOrHome();
                        mClearAnimView.setEnabled(true);
                        endForClear();
                        mIsOneKeyCleanAnimating = false;
                        setPostNotifyEndListenerEnabled(false);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        Log.d(TAG, "doClearAnim:onAnimationCancel");
                        // Cancel runs the end path, so a cancelled animation still re-enables the
                        // button, leaves recents and shows the toast.
                        this.onAnimationEnd(animation);
                    }
                });
    }

    /**
     * Waits 300 ms on the UI thread handler before reading free memory again, then reports the
     * start and end values with the total and shows a short toast built from mFreeAtFirst and the
     * new reading.
     */
    private void endForClear() {
        Handler handler = UiThreadHelper.getHandler(getContext());
        handler.postDelayed(
            new Runnable() {
                @Override
                public void run() {
                    long freeAtEnd = getFreeMemory();
                    AnalyticalDataCollectorForRecents.sendOneKeyCleanEvent(
                            mFreeAtFirst, freeAtEnd, mTotalMemory);
                    String toastMsg =
                            getToastMsg(getContext().getApplicationContext(),
                                    mFreeAtFirst, freeAtEnd);
                    Toast.makeText(getContext().getApplicationContext(), toastMsg, Toast.LENGTH_SHORT)
                            .show();
                }
            },
            300L);
    }

    /**
     * Inputs are in kilobytes, and a drop in free memory counts as 0. Up to and including 10 MB
     * the nothing-cleaned string is used; below 1024 MB whole megabytes are shown, above that
     * gigabytes with one decimal. Example: 500000 before and 1800000 after gives 1300000 KB, then
     * 1269 MB, shown as 1.2 in the default locale's format.
     */
    public static String getToastMsg(Context context, long freeAtFirst, long freeAtEnd) {
        String toastMsg;
        long cleaned = Math.max(freeAtEnd - freeAtFirst, 0L);
        if (cleaned > 10L * 1024L) {
            long mbCleaned = cleaned / 1024L;
            if (mbCleaned < 1024L) {
                toastMsg =
                        context.getResources().getString(
                                R.string.memory_clear_result_mega,
                                String.format(Locale.getDefault(), "%d", mbCleaned));
            } else {
                toastMsg =
                        context.getResources().getString(
                                R.string.memory_clear_result_giga,
                                String.format(Locale.getDefault(), "%.1f", mbCleaned / 1024F));
            }
        } else {
            toastMsg =
                    context.getResources().getString(R.string.memory_clear_nothing_result);
        }

        return toastMsg;
    }

    /**
     * Divides the property value by 1024 and logs it as GB. Any parse failure is printed and
     * leaves 0, so the caller gets 0. Example: 4096 gives 4.0.
     */
    public static float getBdSize() {
        float extm = 0.0f;
        try {
            extm = Float.parseFloat(SystemProperties.get("persist.miui.extm.bdsize"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        float gb = extm / 1024;
        Log.d(TAG, "getBdSize: " + extm + " = " + gb + "GB");
        return gb;
    }

    /**
     * Reads free memory through the executor's function and fills both labels in the consumer with
     * free and total. The total is rounded up and may carry the external-RAM suffix; the free
     * value is rounded to the nearest tenth without it. The separator between the labels hides
     * when either formatted string is empty.
     */
    public void refreshMemoryInfo() {
        AsyncTaskExecutorHelper.execParallel(
                new Function<Void, Long>() {
                    @Override
                    public Long apply(Void input) {
                        return getFreeMemory();
                    }
                },
                new Consumer<Long>() {
                    @Override
                    public void accept(Long freeMemory) {
                        mTxtMemoryInfo1.setText(
                                getContext().getString(
                                        R.string.status_bar_recent_memory_info1,
                                        getFormatedMemory(freeMemory, false, false),
                                        getFormatedMemory(mTotalMemory, true, true)));
                        mTxtMemoryInfo2.setText(
                                getContext().getString(
                                        R.string.status_bar_recent_memory_info2,
                                        getFormatedMemory(freeMemory, false, false),
                                        getFormatedMemory(mTotalMemory, true, true)));
                        boolean isAnyMemInfoEmpty = TextUtils.isEmpty(mTxtMemoryInfo1.getText())
                                || TextUtils.isEmpty(mTxtMemoryInfo2.getText());
                        mSeparatorForMemoryInfo.setVisibility(isAnyMemInfoEmpty ? View.GONE : View.VISIBLE);
                    }
                }, null);
    }

    /**
     * Below 1024 MB the value is given in whole megabytes with no suffix. From there on it shows
     * gigabytes as an integer count of tenths. Example for 8000000 KB: 7812 MB; rounded up,
     * ceil(7.63) = 8, times 10 is 80, shown as 8.0; otherwise round(78120 / 1024) = 76, shown as
     * 7.6. With the switch at 1 and 3.0 external, the rounded-up total reads 8.0+3.0.
     */
    public String getFormatedMemory(
            long memInKB, boolean shouldCeilUp, boolean shouldPlusExternal) {
        long memInMB = memInKB / 1024L;
        if (memInMB < 1024) {
            return getContext().getString(R.string.status_bar_recent_memory_mega, "" + memInMB);
        }

        String suffix = "";
        if (shouldPlusExternal && mIsOpenExternalRam == 1 && mExternalRam > 0) {
            suffix = "+" + new DecimalFormat("#0.0").format(mExternalRam);
        }

        long displayDigit;
        if (shouldCeilUp) {
            displayDigit = (long) (Math.ceil((double) memInMB / 1024) * 10);
        } else {
            displayDigit = Math.round(memInMB * 10d / 1024);
        }

        return getContext().getString(
                R.string.status_bar_recent_memory_giga, (displayDigit / 10) + "." + displayDigit
                        % 10 + suffix);
    }

    /**
     * Divides the performance manager's reading by 1024, and callers treat the result as
     * kilobytes. If the call throws, the error is logged and 0 is returned.
     */
    public long getFreeMemory() {
        long memoryInKB = 0L;
        try {
            memoryInKB = PerfShielderManager.getFreeMemory();
        } catch (Exception e) {
            Log.e(TAG, "getFreeMemory", e);
        }

        Log.d(TAG, "getFreeMemory:" + memoryInKB);
        return memoryInKB / 1024L;
    }

    /**
     * Acts only in landscape overview with both a launcher and a recents impl present. It shows or
     * hides the fake bar and tells the launcher to hide or show its own nav bar button in step.
     */
    public void showLandscapeOverviewGestureView(boolean show) {
        BaseLauncher launcher = Application.getLauncher();
        BaseRecentsImpl recentsImpl = Application.getLauncherApplication().getRecentsImpl();
        if (!isInLandscapeOverview() || launcher == null || recentsImpl == null) {
            return;
        }

        Log.d(TAG, "showLandscapeOverviewGestureView: show " + show);
        showFakeNavBar(show);
        // The bar's alpha follows the recents impl's hide-gesture-line flag even while it is being
        // shown.
        hideFakeNavBarForHidingGestureLine(recentsImpl.mHideGestureLine);
        launcher.hideNavBarButton(show);
    }

    public boolean isInLandscapeOverview() {
        return mIsInLandscapeOverview;
    }

    /**
     * Resets per-entry state when the overview state is entered: touch skipping off, button
     * enabled, its animation stopped, menu closed, memory refreshed and decoration visibility set.
     * Fades and the expand spring run only when the entry is not from a fullscreen gesture, which
     * fades through the FsGesture event handlers instead. Coming from home, the background appears
     * at once and the spring is skipped.
     */
    public void setOverviewStateEnabled(boolean fromHome) {
        setSkipTouchWhenQuickSwitching(false);
        mClearAnimView.setEnabled(true);
        // Broadcasts the enter state from the background thread.
        notifyRecentTaskState(getContext(), true);
        mClearAnimView.stopAnimator(true);
        mRecentMenuView.removeMenu(false);
        refreshMemoryInfo();
        setupVisible();
        LauncherState meState = LauncherState.OVERVIEW;
        if (!meState.mIsFromFsGesture) {
            startRecentsContainerFadeInAnim(0, 150);
            startBackgroundFadeInAnim(0, fromHome ? 0 : 150);
            setVisibility(View.VISIBLE);
            setAlpha(1f);
            // 若要忽略从home进overview的动画，则不make扩张的动画。
            if (!meState.mIsIgnoreOverviewAnim && !fromHome) {
                SpringAnimationUtils.getInstance().startToRecentsAnim(
                        getRecentsView(),
                        () -> ScenarioRecognitionUtil.INSTANCE.setScenarioState(318L, false));
            }
        }

        // Reset on every entry so a flag left from an earlier visit cannot keep blocking touches;
        // the same holds for the two animating flags below.
        mIsOneKeyCleanAnimating = false;
        updateRotation();
        setIsFsAppToHomeAnimating(false);
        setIsExitRecentsAnimating(false);
    }

    /**
     * Reads the launcher's display rotation; does nothing when there is no launcher.
     */
    public void updateRotation() {
        BaseLauncher launcher = Application.getLauncher();
        if (launcher != null) {
            int rotation = launcher.getCurrentDisplayRotation();
            updateRotation(rotation);
        }
    }

    /**
     * Always stores the helper's container rotation, but only keep-portrait with fullscreen
     * gestures goes on to manage landscape overview. Returning to RP_ROTATE_NONE from landscape
     * overview hides the fake bar, restores the launcher's nav bar button and refreshes its back
     * gesture. The flag is then true only for LEFT and RIGHT, so upside-down counts as not
     * landscape.
     */
    private void updateRotation(int rotation) {
        mRecentsContainerRotation = mRecentsRotationHelper.obtainRecentsContainerRotation(rotation);
        if (!DeviceConfig.isKeepRecentsViewPortrait()
                || !DeviceConfigs.usingFsGesture()) {
            return;
        }

        BaseLauncher launcher = Application.getLauncher();
        if (mRecentsContainerRotation == RP_ROTATE_NONE
                && isInLandscapeOverview()
                && launcher != null) {
            exitLandscapeOverview();
            launcher.notifyBackGestureStatus();
        }

        mIsInLandscapeOverview =
                mRecentsContainerRotation == RP_ROTATE_LEFT
                || mRecentsContainerRotation == RP_ROTATE_RIGHT;
    }

    /**
     * Leaving the overview: drops the launcher's remote animation provider, broadcasts the exit,
     * closes the menu without animation, lets the stack view reset and leaves landscape overview.
     */
    public void onExitState() {
        BaseLauncher launcher = Application.getLauncher();
        if (launcher != null) {
            launcher.clearRemoteAnimationProvider();
        }

        notifyRecentTaskState(getContext(), false);
        resetToNormalState();
        if (mRecentsView.getTaskStackView() != null) {
            mRecentsView.getTaskStackView().onExitState();
        }

        exitLandscapeOverview();
    }

    /**
     * showLandscapeOverviewGestureView runs before the flag is cleared because it returns early
     * when not in landscape overview.
     */
    public void exitLandscapeOverview() {
        showLandscapeOverviewGestureView(false);
        mIsInLandscapeOverview = false;
    }

    /**
     * Sends only the exit broadcast, with the context given by the caller; no listeners or views
     * are touched.
     */
    public void onDestroy(Context context) {
        notifyRecentTaskState(context, false);
    }

    /**
     * Posts the broadcast to the background thread with an isEnter extra; setPackage limits
     * delivery to the one named package.
     */
    private void notifyRecentTaskState(Context context, boolean enter) {
        BackgroundThread.getHandler()
                .post(
                        () -> {
                            Log.d(TAG, "notifyRecentTaskState: " + enter);
                            Intent intent = new Intent();
                            intent.setPackage("com.miui.powerkeeper");
                            intent.setAction("com.miui.powerkeeper.RECENT_TASK");
                            intent.putExtra("isEnter", enter);
                            context.sendBroadcast(intent);
                        });
    }

    /**
     * Sets what the decorations show: the relay container when supported, the clear container when
     * tasks exist outside multi-window, and the memory text when its setting is on outside
     * multi-window. The memory text goes GONE but the clear container only INVISIBLE, so the
     * latter keeps its layout space.
     */
    public void setupVisible() {
        if (!DeviceConfig.isInMultiWindowModeCompatAndroidT()) {
            RecentsSoscController.getInstance().getRecentStateHelp().isPredictHalfSplitMode();
        }

        if (ApplicationConfig.sIsSupportRelayInRecents) {
            mRecentsDecorations.getRecentsRelayContainer().setupVisible();
        }

        updateClearContainerVisible();
        // translationDecorationViewByScroll lowers this alpha while scrolling, so it is reset to
        // full here.
        mTxtMemoryContainer.setAlpha(1.0f);
        mTxtMemoryContainer.setVisibility(canTxtMemInfoShow() ? VISIBLE : GONE);
    }

    /**
     * whether txtMemInfo can be shown.
     */
    private boolean canTxtMemInfoShow() {
        return canTxtMemInfoShowIgnoreSmallWindow();
    }

    /**
     * canTxtMemInfo visible ignore small window state.
     */
    private boolean canTxtMemInfoShowIgnoreSmallWindow() {
        return !DeviceConfigs.isInMultiWindowMode()
                && isMemInfoShow();
    }

    public void updateClearContainerVisible() {
        mMemoryAndClearContainer.setVisibility(isClearContainerVisible()
                ? VISIBLE : INVISIBLE);
    }

    private boolean isClearContainerVisible() {
        return !DeviceConfig.isInMultiWindowModeCompatAndroidT()
                && getStackTaskCount() > 0;
    }

    private boolean isMemInfoShow() {
        return mIsShowMemInfo;
    }

    public RecentsView getRecentsView() {
        return mRecentsView;
    }

    public RecentMenuView getRecentMenuView() {
        return mRecentMenuView;
    }

    /**
     * Registers with the event bus only once, even if attached again. When the launcher has
     * already been resumed, the visible state is seeded here and the 500 ms stable check started,
     * which a lifecycle message would otherwise do; the exit-multi-window button depends on that
     * state. Observers are registered on every attach and removed on every detach.
     */
    @Override
    protected void onAttachedToWindow() {
        RecentsSoscController.getInstance().getRecentStateHelp().addRecentSoscListener(this);
        if (!AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().register(this);
            BaseActivity launcher = Application.getLauncher();
            if (launcher != null && launcher.hasBeenResumed()) {
                mIsLauncherVisible = true;
                mIsLauncherStableVisible = false;
                startCheckLauncherStableVisible();
            }
        }

        if (mRecentsView.getTaskStackView() != null) {
            mRecentMenuView.setTaskStackView(mRecentsView.getTaskStackView());
        }

        registerContentObservers();
        super.onAttachedToWindow();
    }

    /**
     * Undoes the attach work, cancels a pending stable-visibility check, and removes the
     * exit-multi-window button, which lives in its own WindowManager window rather than in this
     * view tree.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        RecentsSoscController.getInstance().getRecentStateHelp().removeRecentSoscListener(this);
        if (AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().unregister(this);
        }

        removeCallbacks(mLauncherStableVisibleChecker);
        unRegisterContentObservers();
        removeExitMultiModeBtnIfNeeded();
    }

    /**
     * Back is ignored while quick switching. With the menu open it only closes the menu; otherwise
     * the remembered small windows restart when that feature is on, recents leaves to the running
     * task or home, and the event records whether a back gesture or the back key was used.
     */
    public void onBackPressed() {
        if (mSkipTouchWhenQuickSwitching) {
            Log.d(TAG, "ignore onBackPressed when quick switching.");
            return;
        }

        if (mRecentMenuView.isShowing()) {
            mRecentMenuView.removeMenu(true);
        } else {
            if (Utilities.isUseRemberWindows()) {
                ForegroundTaskHelper.getInstance().startForegroundSmallWindows();
            }
            dismissRecentsToLaunchTargetTaskOrHome();
            AnalyticalDataCollectorForRecents.sendHideRecentsEvent(
                    DeviceConfigs.usingFsGesture() ? "backGesture" : "clickBackKey");
        }
    }

    void dismissRecentsToLaunchTargetTaskOrHome() {
        dismissRecentsToLaunchTargetTaskOrHome(null);
    }

    void dismissRecentsToLaunchTargetTaskOrHome(String ignorePackageName) {
        dismissRecentsToLaunchTargetTaskOrHome(ignorePackageName, false);
    }

    /**
     * Relaunches the running task only when all hold: not in split select, a running task view
     * exists and is not the one being dismissed, it has a base package, it does not contain the
     * ignored package, and the model still knows its task id. Any failed check goes home instead.
     * forcingOpenSmallWindow picks the three-flag launch.
     */
    void dismissRecentsToLaunchTargetTaskOrHome(String ignorePackageName,
            boolean forcingOpenSmallWindow) {
        TaskView runningTaskView = mRecentsView.getRunningTaskView();
        Task runningTask = runningTaskView == null ? null : runningTaskView.getTask();
        boolean isNotTargetDismissing = runningTaskView != null
                && (runningTaskView != mRecentsView.getDismissingTaskView());
        boolean hasTask = (runningTask != null)
                && (RecentsModel.getInstance(getContext()).findTaskById(runningTask.key.id)
                != null);

        Log.d(TAG, "dismissRecentsToLaunchTargetTaskOrHome"
                + ",ignorePackageName=" + ignorePackageName
                + " isNotTargetDismissing=" + isNotTargetDismissing
                + " hasTask=" + hasTask);
        if (!DeviceConfig.isInSplitSelectState() && isNotTargetDismissing
                && runningTaskView.getBasePackageName() != null
                && !runningTaskView.containIgnorePackageName(ignorePackageName) && hasTask) {
            logTasks(mRecentsView.getTaskViews());
            if (forcingOpenSmallWindow) {
                runningTaskView.launchTask(true, false, false);
            } else {
                runningTaskView.launchTask(true);
            }
        } else {
            dismissRecentsToHome();
        }
    }

    /**
     * Closes the menu, animated only when asked, starts home and announces the exit for
     * accessibility.
     */
    void dismissRecentsToHome(boolean animate) {
        Log.d(TAG, "dismissRecentsToHome");
        mRecentMenuView.removeMenu(animate, false);
        mRecentsView.startHome();
        com.miui.home.launcher.common.Utilities.announceForAccessibility(R.string.accessibility_recent_task_exit);
    }

    public void dismissRecentsToHome() {
        dismissRecentsToHome(false);
    }

    /**
     * Unlike dismissRecentsToHome, exits the overview state through the recents view instead of
     * starting home, and makes no announcement.
     */
    public void dismissMiuiRecentsToHome() {
        Log.d(TAG, "dismissRecentsToHome");
        mRecentMenuView.removeMenu(false, false);
        mRecentsView.exitOverviewState();
    }

    /**
     * Tasks without a component, or whose package the keep-alive check marks, are left alone
     * entirely. Otherwise the task's data is deleted from the loader, its process is cleaned
     * unless the event asks to keep it, and the remembered-window bookkeeping drops the task.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeleteTaskDataEvent deleteTaskDataEvent) {
        ComponentName taskComponent = deleteTaskDataEvent.task.key.getComponent();
        if (taskComponent == null
                || KeepAliveUtil.shouldKeeAlive(getContext(),
                taskComponent.getPackageName(), deleteTaskDataEvent.task.key.userId)) {
            return;
        }

        Task taskLocal = deleteTaskDataEvent.task;
        RecentsModel.getInstance(getContext())
                .getTaskLoader().deleteTaskData(taskLocal, false);
        Log.d(TAG, "removeTask: " + taskLocal.toString());
        if (!deleteTaskDataEvent.remainProcess) {
            killProcess(taskLocal);
        }

        if (Utilities.isUseRemberWindows()) {
            checkIfRemoveForegroundTask(taskLocal);
        }
    }

    /**
     * Clears the saved full-screen task when its id matches, and removes the task from the
     * remembered small windows when it is in one.
     */
    private void checkIfRemoveForegroundTask(Task task) {
        Set<MiuiFreeFormManager.MiuiFreeFormStackInfo> set =
                ForegroundTaskHelper.getInstance().getForegroundSmallWindows();
        if (isSameTaskId(ForegroundTaskHelper.getInstance().getFullScreenTask(), task)) {
            ForegroundTaskHelper.getInstance().clearFullScreenTask();
        }

        if (task.isInSmallWindow(set)) {
            ForegroundTaskHelper.getInstance().removeForegroundSmallWindow(task);
        }
    }

    /**
     * Matches by task id only; a null running task never matches.
     */
    private boolean isSameTaskId(ActivityManager.RunningTaskInfo runningTaskInfo, Task task) {
        return runningTaskInfo != null && runningTaskInfo.taskId == task.key.id;
    }

    /**
     * In landscape rotations, puts the notch and navigation bar heights into the left and
     * right insets.
     */
    private Rect recalculateAllInsetsWhenLauncherCanRotate(Rect systemTopBottomInsets,
                                                           int rotation) {
        // Keeps top and bottom and fills left and right from the notch height and, when the
        // navigation bar is shown and the gesture line is not, the navigation bar height. Example
        // for rotation 1 with notch 80, bar 130, top 0 and bottom 0: the result is left 80, right
        // 130; rotation 3 swaps the sides. Any other rotation returns the input Rect itself.
        Rect newSystemTopBottomInsets = systemTopBottomInsets;
        int notchHeight = DeviceConfig.getNotchHeight(getContext());
        int navBarHeight = DeviceConfigs.isShowNavigationBar()
                && !DeviceConfigs.isShowGestureLine()
                    ? DeviceConfigUtils.getNavigationBarHeight(getContext()) : 0;
        switch (rotation) {
            case RP_ROTATE_NONE:
                break;
            case RP_ROTATE_LEFT:
                newSystemTopBottomInsets =
                    new Rect(
                        notchHeight,
                        systemTopBottomInsets.top, navBarHeight,
                        systemTopBottomInsets.bottom);
                break;
            case RP_ROTATE_RIGHT:
                newSystemTopBottomInsets =
                    new Rect(
                        navBarHeight,
                        systemTopBottomInsets.top,
                        notchHeight,
                        systemTopBottomInsets.bottom);
                break;
            default:
                break;
        }

        return newSystemTopBottomInsets;
    }

    /**
     * Keep-portrait and fold devices keep the insets as given; other devices get the side insets
     * from recalculateAllInsetsWhenLauncherCanRotate.
     */
    private Rect recalculateAllInsetsIfNeed(Rect systemTopBottomInsets, int rotation) {
        return (DeviceConfig.isKeepRecentsViewPortrait()
                || DeviceTypeUtils.IS_FOLD_DEVICE)
                    ? systemTopBottomInsets
                    : recalculateAllInsetsWhenLauncherCanRotate(
                            systemTopBottomInsets, rotation);
    }

    /**
     * modifyInsetsIfNeed writes into the Rect it is given, which may be the caller's own. Nothing
     * happens when the result equals mAllInsets; otherwise mAllInsets takes a copy and the visual
     * insets are recomputed for the rotation.
     */
    private void updateAllInsets(Rect systemInsets, int rotation) {
        Rect modifySystemInsets = recalculateAllInsetsIfNeed(systemInsets, rotation);
        systemInsets = modifyInsetsIfNeed(modifySystemInsets);
        if (mAllInsets.equals(systemInsets)) {
            return;
        }

        Log.d(TAG, "updateAllInsets, from=" + mAllInsets + ", to=" + systemInsets
                + ", rotation=" + rotation);
        mAllInsets.set(systemInsets);
        setRecentsViewAndDecorationsInsets(systemInsets, rotation);
    }

    /**
     * rotate insets systemInsets depend on recentsContainerRotation.
     *
     * @param systemInsets insets.
     * @param recentsContainerRotation recentsContainerRotation.
     */
    private Rect getRecentsContainerVisualRotationAllInsets(Rect systemInsets,
                                                            int recentsContainerRotation) {
        // Under keep-portrait the insets are turned into the rotated container's frame as a new
        // Rect; otherwise the same Rect is returned.
        if (DeviceConfig.isKeepRecentsViewPortrait()) {
            return rotateRectFromRotation0(systemInsets, recentsContainerRotation);
        }

        return systemInsets;
    }

    /**
     * 大折叠大屏模式下清除左右insets.
     *
     * @param systemInsets insets
     */
    private Rect modifyInsetsIfNeed(Rect systemInsets) {
        // Fold devices of the two listed kinds in large-screen mode lose their left and right
        // insets; the Rect passed in is changed in place.
        if ((DeviceConfigs.IS_FOLD_DEVICE2 || DeviceConfigs.IS_FOLD_DEVICE3)
                && Application.getInstance().isInFoldLargeScreenMode()) {
            systemInsets.right = 0;
            systemInsets.left = 0;
        }

        Log.d(TAG, "modifySystemInsets: "
                + "systemInsets= " + systemInsets + " modifySystemInsets= " + systemInsets);

        return systemInsets;
    }

    /**
     * rotate systemBarInsets depend on rotation.
     *
     * @param systemBarInsets systemBarInsets
     * @param rotation rotation
     */
    private static Rect rotateRectFromRotation0(Rect systemBarInsets,
                                                int rotation) {
        // Each case moves each side to where it lands in the turned frame. Example for left 0, top
        // 100, right 0, bottom 50: LEFT gives left 100, top 0, right 50, bottom 0; RIGHT gives
        // left 50, top 0, right 100, bottom 0; unknown values copy the input.
        Rect insets = new Rect();
        switch (rotation) {
            case RP_ROTATE_NONE:
            default:
                insets.set(systemBarInsets);
                break;

            case RP_ROTATE_LEFT:
                insets.set(
                    systemBarInsets.top,
                    systemBarInsets.right,
                    systemBarInsets.bottom,
                    systemBarInsets.left);
                break;

            case RP_ROTATE_RIGHT:
                insets.set(
                    systemBarInsets.bottom,
                    systemBarInsets.left,
                    systemBarInsets.top,
                    systemBarInsets.right);
                break;

            case RP_ROTATE_UPSIDE_DOWN:
                insets.set(
                        systemBarInsets.right,
                        systemBarInsets.bottom,
                        systemBarInsets.left,
                        systemBarInsets.top);
                break;
        }

        return insets;
    }

    /** Hands the current visual-rotation insets to the task stack's layout algorithm. */
    public void updateInsetsForLayoutAlgorithm() {
        // Passes the last visual insets stored by setRecentsViewAndDecorationsInsets; nothing
        // happens without a task stack view.
        TaskStackView taskStackView = mRecentsView.getTaskStackView();
        if (taskStackView != null) {
            taskStackView.updateInsetsForLayoutAlgorithm(mVisualRotationAllInsets);
        }
    }

    /**
     * Writes the recalculated top back into systemInsets, which is mAllInsets itself when called
     * from onMeasure or updateRecentsContainerRotation. The recents view and decoration margins
     * are updated only when the visual insets differ from the stored copy, so repeated measures
     * with the same rotation cause no layout changes.
     */
    private void setRecentsViewAndDecorationsInsets(Rect systemInsets, int rotation) {
        // there is to recalculate systemInsetsTop
        systemInsets.top = recalculateSystemInsetsTop(systemInsets.top, rotation);
        Rect visualRotationInsets =
                getRecentsContainerVisualRotationAllInsets(systemInsets, rotation);
        if (!mVisualRotationAllInsets.equals(visualRotationInsets)) {
            Log.d(TAG, "visualRotationInsets changed, from="
                    + mVisualRotationAllInsets + ", to=" + visualRotationInsets);
            mVisualRotationAllInsets.set(visualRotationInsets);
            mRecentsView.setVisulaRotationSystemInsets(mVisualRotationAllInsets);
            modifyRecentsDecorationsMargin(mVisualRotationAllInsets);
        }
    }

    /**
     * Takes the display rotation from WindowManager and the system window insets, updates the
     * stored insets, then returns super's result.
     */
    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        int rotation =
                ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay()
                        .getRotation();
        Log.d(TAG, "onApplyWindowInsets, insets=" + insets + ", rotation=" + rotation);
        Rect systemInsets = createSystemInsetsFromWindowInsets(insets);
        updateAllInsets(systemInsets, rotation);
        return super.onApplyWindowInsets(insets);
    }

    private static Rect createSystemInsetsFromWindowInsets(WindowInsets insets) {
        return new Rect(
                insets.getSystemWindowInsetLeft(),
                insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(),
                insets.getSystemWindowInsetBottom());
    }

    /**
     * Ignored unless the launcher is in the overview state. When any WorldCirculate task id in the
     * event is invalid for the recents view, recents goes home with animation and a toast explains
     * why.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TaskStackChangedEvent event) {
        BaseLauncher launcher = Application.getLauncher();
        if (launcher == null || !launcher.isInState(LauncherState.OVERVIEW)) {
            return;
        }

        if (mRecentsView != null
            && mRecentsView.isAnyWorldCirculateTaskIdInvalid(event.mTaskIds)) {
            dismissRecentsToHome(true);
            Toast.makeText(
                    getContext(),
                    R.string.exit_overview_because_task_stack_changed,
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Runs the same clean as the button, but the button is not disabled first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CleanInRecentsEvents cleanInRecentsEvents) {
        cleanInRecents();
    }

    /**
     * Leaves recents by launching the running task as a small window, unless it contains the
     * event's package; otherwise goes home.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StartSmallWindowEvent startSmallWindowEvent) {
        dismissRecentsToLaunchTargetTaskOrHome(startSmallWindowEvent.getPkgName(), true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DismissRecentToHome dismissRecentToHome) {
        dismissMiuiRecentsToHome();
    }

    /**
     * A dismissal that came from removing all tasks is skipped; others leave to the running task
     * or home.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AllTaskViewsDismissedEvent allTaskViewsDismissedEvent) {
        if (!allTaskViewsDismissedEvent.mFromRemoveAllTask) {
            dismissRecentsToLaunchTargetTaskOrHome();
        }
    }

    /**
     * Does nothing before the menu view is bound.
     */
    public void setTaskStackView(TaskStackView taskStackView) {
        if (mRecentMenuView != null) {
            mRecentMenuView.setTaskStackView(taskStackView);
        }
    }

    /**
     * Opens the app's details screen with its parent stack and no-source launch options; recents
     * goes home only when isAddToLauncher holds. Any exception, including one from a task without
     * a component, is logged and swallowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowApplicationInfoEvent showApplicationInfoEvent) {
        try {
            TaskStackBuilder.create(getContext())
                    .addNextIntentWithParentStack(
                            PackageManagerHelper.createAppDetailActivityIntent(
                                    getContext(),
                                    showApplicationInfoEvent.task.key.getComponent().getPackageName(),
                                    showApplicationInfoEvent.task.key.baseIntent,
                                    showApplicationInfoEvent.task.key.userId))
                    .startActivities(
                            com.miui.home.launcher.common.Utilities.getActivityLaunchNoSourceOptionsAsBundle(this));

            if (Utilities.isAddToLauncher(this)) {
                dismissRecentsToHome(true);
            }
        } catch (Exception e) {
            Log.e(TAG, "ShowApplicationInfo", e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HideMemoryAndDockEvent hideMemoryAndDockEvent) {
        startRecentsContainerFadeOutAnim(0, 180);
    }

    /**
     * Fades back in only when the event says the dock shows; the hide event above always fades
     * out.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowMemoryAndDockEvent showMemoryAndDockEvent) {
        if (showMemoryAndDockEvent.showDock()) {
            startRecentsContainerFadeInAnim(0, 180);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StackScrollChangedEvent stackScrollChangedEvent) {
        updateDecorationsTranslationY(stackScrollChangedEvent.mTaskStackViewScrollY);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ScrollerFlingFinishEvent scrollerFlingFinishEvent) {
    }

    /**
     * The memory text always fades with scroll; the relay container fades only when its icon is
     * showing.
     */
    private void updateDecorationsTranslationY(int stackTaskViewScrollY) {
        translationDecorationViewByScroll(mTxtMemoryContainer, stackTaskViewScrollY, true);
        if (ApplicationConfig.sIsSupportRelayInRecents) {
            translationDecorationViewByScroll(
                    mRecentsDecorations.getRecentsRelayContainer(),
                    stackTaskViewScrollY,
                    mRecentsDecorations.getRecentsRelayContainer().isShowRelayIcon());
        }
    }

    /**
     * Returns 0 when the recents view or its stack is missing, which keeps the clear container
     * hidden.
     */
    public int getStackTaskCount() {
        return mRecentsView == null || mRecentsView.getStack() == null
                ? 0
                : mRecentsView.getStack().getStackTaskCount();
    }

    /**
     * Cancels any running animation, then finds the view's bottom edge in this container's
     * coordinates and its distance to the first task view's y at zero scroll. The layout style
     * decides whether it moves; if so, translationY = min(bottomDist + scrollY, 0), so it only
     * moves up. Example: bottom 300, first task at 340 and scrollY -100 give -60, and the alpha is
     * 1 - 60/100 = 0.4, reaching 0 at -100.
     */
    private void translationDecorationViewByScroll(
            View view, int scrollY, boolean shouldUpdateAlpha) {
        view.animate().cancel();
        ViewUtils.getDescendantCoordRelativeToAncestor(view, this, mTmp, false, true);
        int viewCoordY = (int) mTmp[1] + view.getHeight();
        int bottomDist =
                getStackTaskCount() == 0
                        ? 0 : mRecentsView.getFirstTaskViewYWhenNoScroll() - viewCoordY;
        float translationY =
                mRecentsView.getTaskStackView().getTaskStackViewLayoutStyle()
                        .isSmallWindowTextAndMemoryTextTranslationWhenScroll()
                            ? Math.min(bottomDist + scrollY, 0) : 0;
        view.setTranslationY(translationY);
        if (shouldUpdateAlpha) {
            view.setAlpha(Utilities.clamp(1f + translationY / 100f, 0f, 1f));
        }
    }

    /**
     * Start of a fullscreen gesture into recents: background and decorations go transparent, and a
     * one-time pre-draw listener hides each task header before the recents view's next frame.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FsGestureEnterRecentsPrepareEvent event) {
        if (mBackground != null) {
            mBackground.setAlpha(0f);
        }

        mRecentsDecorations.setAlpha(0f);
        mRecentsView.getViewTreeObserver().addOnPreDrawListener(mRecentsDrawnEventListener);
    }

    /**
     * Removes itself in its first callback, so it runs once per add; returning true lets that
     * frame draw.
     */
    private class RecentsDrawnEventListener implements ViewTreeObserver.OnPreDrawListener {
        @Override
        public boolean onPreDraw() {
            mRecentsView.getViewTreeObserver().removeOnPreDrawListener(this);
            prepareFsGestureEnterRecents();
            return true;
        }
    }

    /** Shows the container at full opacity once the fullscreen gesture has settled in recents. */
    public void enterRecentsOfFsGesture() {
        setVisibility(View.VISIBLE);
        setAlpha(1f);
    }

    /**
     * Headers go to alpha 0; the complete event restores each to its transform alpha.
     */
    public final void prepareFsGestureEnterRecents() {
        for (TaskView taskView : mRecentsView.getTaskViews()) {
            taskView.getHeaderView().setAlpha(0);
        }
    }

    /**
     * Fades the decorations in over 260 ms and the background over 200 ms. The listener is removed
     * in case no frame was drawn since prepare. The zoom spring is posted so it starts on a later
     * pass of the message loop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FsGestureEnterRecentsZoomEvent event) {
        startRecentsContainerFadeInAnim(0, 260L);
        startBackgroundFadeInAnim(0, 200L);
        mRecentsView.getViewTreeObserver().removeOnPreDrawListener(mRecentsDrawnEventListener);
        post(() -> SpringAnimationUtils.getInstance().startFsEnterRecentsZoomAnim(mRecentsView));
    }

    /**
     * Restores everything the prepare step hid, including any header left at 0 if the listener
     * never fired, and shows the gesture view in landscape overview.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FsGestureEnterRecentsCompleteEvent event) {
        mRecentsView.getViewTreeObserver().removeOnPreDrawListener(mRecentsDrawnEventListener);
        mRecentsDecorations.setAlpha(1);
        if (mBackground != null) {
            mBackground.setAlpha(1f);
        }

        for (TaskView taskView : mRecentsView.getTaskViews()) {
            taskView.getHeaderView().setAlpha(taskView.getTransformHeaderAlpha());
        }

        if (isInLandscapeOverview()) {
            showLandscapeOverviewGestureView(true);
        }
    }

    /**
     * Closes the menu without animation as a fullscreen gesture starts recents mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FsGestureStartRecentsModeEvent event) {
        resetToNormalState();
    }

    /**
     * While the gesture holds, the empty view is hidden and the decorations and background fade
     * out over 200 ms; the exit event reverses each step.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FsGestureEnterRecentsHoldStateEvent event) {
        if (mRecentsView != null) {
            mRecentsView.hideEmptyView();
        }

        startRecentsContainerFadeOutAnim(0, 200L);
        startBackgroundFadeOutAnim(0, 200L);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FsGestureExitRecentsHoldStateEvent event) {
        if (mRecentsView != null) {
            mRecentsView.updateEmptyView();
        }

        startRecentsContainerFadeInAnim(0, 200L);
        startBackgroundFadeInAnim(0, 200L);
    }

    /**
     * The last-active time is captured on the calling thread, and the background run cleans only
     * when it is unchanged. If the task is used again in between, for example its time moves from
     * 1000 to 1500, the clean is skipped and logged.
     */
    public void killProcess(Task task) {
        long lastTime = task.getLastActiveTime();
        BackgroundThread.getHandler().post(
            new Runnable() {
                @Override
                public void run() {
                    if (task.getLastActiveTime() == lastTime) {
                        ProcessManagerWrapper.doSwapUPClean(task);
                        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(
                                () -> Log.d(
                                        TAG, "doSwapUPClean : " + String.valueOf(task)));
                    } else {
                        Log.d(TAG, "Not clean return ; " + task);
                    }
                }
            });
    }

    /**
     * While set, touches are not dispatched except to finish a gesture that already got its
     * ACTION_DOWN.
     */
    public void setSkipTouchWhenQuickSwitching(boolean skipTouch) {
        mSkipTouchWhenQuickSwitching = skipTouch;
        Log.d(TAG, "setSkipTouchWhenQuickSwitching=" + skipTouch);
    }

    /**
     * Checked first by dispatchTouchEvent and also by onBackPressed.
     */
    private boolean mSkipTouchWhenQuickSwitching = false;

    /**
     * A chain of gates checked in order. Every new ACTION_DOWN first clears
     * mHasDispatchActionDown, which is set again only when a DOWN gets past all gates. While a
     * gate is closed, an event still reaches the children only if its gesture's DOWN already did,
     * so a started gesture still sees its later events while a new one is refused.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mHasDispatchActionDown = false;
        }

        if (mSkipTouchWhenQuickSwitching) {
            Log.d(TAG, "don't dispatch touch because mSkipTouchWhenQuickSwitching = true");
            if (mHasDispatchActionDown) {
                super.dispatchTouchEvent(event);
            }

            return true;
        }

        // Drops one event and clears itself, so only the first event after the rotation is lost.
        if (mIsNeedSkipTouch) {
            Log.d(TAG, "don't dispatch touch because mIsNeedSkipTouch = true");
            setIsNeedSkipTouch(false);
            if (mHasDispatchActionDown) {
                super.dispatchTouchEvent(event);
            }

            return true;
        }

        if (StateManager.Companion.getInstance().isRecentOpeningAnimRunning()) {
            Log.d(TAG, "don't dispatch touch because isRecentOpeningAnimRunning = true");
            if (mHasDispatchActionDown) {
                super.dispatchTouchEvent(event);
            }

            return true;
        }

        if (isOneKeyCleanAnimating()) {
            Log.d(TAG, "don't dispatch touch because isOneKeyCleanAnimating = true");
            if (mHasDispatchActionDown) {
                super.dispatchTouchEvent(event);
            }

            return true;
        }

        // Unlike the other gates this returns false, so a refused DOWN is reported as not handled
        // and this view gets no more events of that gesture.
        if (mIsFsAppToHomeAnimating || mIsExitRecentsAnimating) {
            Log.d(TAG, "don't dispatch touch because mIsFsAppToHomeAnimating = "
                    + mIsFsAppToHomeAnimating
                    + ", mIsExitRecentsAnimating = "
                    + mIsExitRecentsAnimating);
            if (mHasDispatchActionDown) {
                super.dispatchTouchEvent(event);
            }

            return false;
        }

        boolean forbidLaunchSplit = GestureSoscController.getInstance().isForbidLaunchSplit();
        if (forbidLaunchSplit) {
            Log.d(TAG, "don't dispatch touch because: isForbidLaunchSplit = " + forbidLaunchSplit);
            if (mHasDispatchActionDown) {
                super.dispatchTouchEvent(event);
            }

            return true;
        }

        // On U and later, a DOWN that passes the gates first ends any app-to-recents animation
        // still running on the nav stub view.
        if (AndroidVersionUtils.ATLEAST_U
                && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            BaseRecentsImpl recentsImpl = Application.getLauncherApplication().getRecentsImpl();
            if (recentsImpl != null && recentsImpl.getNavStubView() != null) {
                recentsImpl.getNavStubView().endAppToRecentsAnimIfNeeded();
            }
        }

        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mHasDispatchActionDown = true;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Whether the current gesture's DOWN reached the children; lets blocked gates still forward
     * that gesture's later events.
     */
    private boolean mHasDispatchActionDown = false;

    /**
     * Overlay button added straight to WindowManager; mIsAddExitMultiModeBtn records that it was
     * added so it is removed only once.
     */
    private Button mExitMultiModeBtn;
    private boolean mIsAddExitMultiModeBtn;
    /**
     * Visible right now per lifecycle messages; mIsLauncherStableVisible copies it only after 500
     * ms without change.
     */
    private boolean mIsLauncherVisible;
    private boolean mIsLauncherStableVisible;
    /**
     * Debounce for the exit button: runs 500 ms after the last lifecycle change and publishes the
     * visible state then.
     */
    private Runnable mLauncherStableVisibleChecker = new Runnable() {
        @Override
        public void run() {
            mIsLauncherStableVisible = mIsLauncherVisible;
            updateExitMultiModeBtnVisible();
        }
    };

    /**
     * Removes the window only when it was added, then drops the reference so the next show
     * inflates a new button.
     */
    private void removeExitMultiModeBtnIfNeeded() {
        if (mExitMultiModeBtn == null || !mIsAddExitMultiModeBtn) {
            return;
        }

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.removeView(mExitMultiModeBtn);
        mIsAddExitMultiModeBtn = false;
        mExitMultiModeBtn = null;
    }

    /**
     * Shows the button only in multi-window mode while the launcher is stably visible, inflating
     * and adding it on first need; later calls only change its visibility. When not needed it is
     * hidden but stays added until detach.
     */
    private void updateExitMultiModeBtnVisible() {
        if (!DeviceConfig.isSupportMultiWindow()) {
            return;
        }

        boolean isInMultiWindowModeCompatAndroidT =
                DeviceConfig.isInMultiWindowModeCompatAndroidT();
        if (isInMultiWindowModeCompatAndroidT && mIsLauncherStableVisible) {
            if (mExitMultiModeBtn == null) {
                // Inflated with the application context and no parent, since it goes into its own
                // window.
                mExitMultiModeBtn = (Button) LayoutInflater.from(getContext().getApplicationContext())
                        .inflate(R.layout.exit_multi_window_btn, null);
                if (FolmeUtils.isEnable()) {
                    Folme.useAt(mExitMultiModeBtn).touch()
                            .handleTouchOf(mExitMultiModeBtn);
                }

                mExitMultiModeBtn.setOnClickListener(
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                exitSplitScreen();
                            }
                        });
                WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                wm.addView(mExitMultiModeBtn, getExitMultiModeBtnParams());
                mIsAddExitMultiModeBtn = true;
            }

            mExitMultiModeBtn.setVisibility(View.VISIBLE);
        } else if (mExitMultiModeBtn != null && mIsAddExitMultiModeBtn) {
            mExitMultiModeBtn.setVisibility(View.GONE);
        }
    }

    /**
     * On T and later, the menu is closed and split selection reset inside recents; earlier
     * versions ask the system UI proxy to exit split screen.
     */
    private void exitSplitScreen() {
        if (AndroidVersionUtils.ATLEAST_T) {
            mRecentMenuView.removeMenu(true);
            mRecentsView.resetFromSplitSelectionState();
        } else {
            MiuiSystemUiProxyWrapper.INSTANCE.exitSplitScreen();
        }
    }

    /**
     * Wrap-content window centred at the top; not focusable, and not touch modal, so touches
     * outside the button go to windows behind it.
     */
    private WindowManager.LayoutParams getExitMultiModeBtnParams() {
        WindowManager.LayoutParams params =
                new WindowManager.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        2027,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.setTitle("ExitMultiModeBtn");
        return params;
    }

    /**
     * Values 0, 1, 4 and 5 mark the launcher hidden, cancel a pending check and update the button
     * at once. 2 marks it visible and 3 hidden, each restarting the 500 ms check, so the button
     * follows only a state that holds. Any other value throws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LauncherLifecycleMessage message) {
        switch (message.getLifecycle()) {
            case 0:
            case 1:
            case 4:
            case 5:
                mIsLauncherVisible = false;
                mIsLauncherStableVisible = false;
                cancelCheckLauncherStableVisible();
                updateExitMultiModeBtnVisible();
                return;
            case 2:
                mIsLauncherVisible = true;
                mIsLauncherStableVisible = false;
                startCheckLauncherStableVisible();
                return;
            case 3:
                mIsLauncherVisible = false;
                mIsLauncherStableVisible = false;
                startCheckLauncherStableVisible();
                return;
        }
        throw new IllegalStateException(
                "should not arrive here, do NOT add type for LauncherLifecycleMessage");
    }

    /**
     * Cancels first so only one check is pending; each call restarts the 500 ms wait.
     */
    private void startCheckLauncherStableVisible() {
        cancelCheckLauncherStableVisible();
        postDelayed(mLauncherStableVisibleChecker, 500L);
    }

    private void cancelCheckLauncherStableVisible() {
        removeCallbacks(mLauncherStableVisibleChecker);
    }

    /**
     * Before T the full local update runs; from T on only the task reload, event and visibility
     * steps run.
     */
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        if (AndroidVersionUtils.ATLEAST_T) {
            onMultiWindowModeChangedEqualOrGreaterThanT(isInMultiWindowMode);
        } else {
            onMultiWindowModeChangedLessThanT(isInMultiWindowMode);
        }
    }

    /**
     * setupVisible runs again after the reload, and mIsInMultiWindowMode is stored only after it;
     * leaving multi-window closes the menu. In multi-window with the container turned, the
     * transform is reset: with RP_ROTATE_NONE, rotateRecentsContainer uses the zero specs only in
     * its log and clears rotation and translation.
     */
    private void onMultiWindowModeChangedLessThanT(boolean isInMultiWindowMode) {
        loadTaskThenSendMultiWindowChangedEvent(isInMultiWindowMode);
        setupVisible();
        mIsInMultiWindowMode = isInMultiWindowMode;
        if (!mIsInMultiWindowMode) {
            mRecentMenuView.removeMenu(false);
        }

        updateExitMultiModeBtnVisible();
        BlurUtils.fastBlurWhenEnterMultiWindowMode(Application.getLauncher(), true);

        if (mIsInMultiWindowMode && getRotation() != RP_ROTATE_NONE) {
            // 将RecentsContainer本身旋转回RP_ROTATE_NONE
            rotateRecentsContainer(0, 0, RP_ROTATE_NONE);
        }
    }

    private void onMultiWindowModeChangedEqualOrGreaterThanT(boolean isInMultiWindowMode) {
        loadTaskThenSendMultiWindowChangedEvent(isInMultiWindowMode);
    }

    /**
     * Builds a fresh stack from the model's task list for the current layout style and posts it
     * with whether it holds tasks. With sosc support the menu is closed and rotation reset only in
     * half-split mode; otherwise the launcher's app sheet and the exit button are refreshed and
     * the same reset happens in split select.
     */
    private void loadTaskThenSendMultiWindowChangedEvent(boolean isInMultiWindowMode) {
        List<Task> allTask =
                RecentsModel.getInstance(getContext())
                        .getTaskList(TaskStackViewLayoutStyle.isStackLayout());
        TaskStack stack = new TaskStack();
        stack.setTasks(getContext(), allTask, false);
        boolean hasTask = stack.getStackTaskCount() > 0;
        AsyncTaskExecutorHelper.getEventBus().post(
                new MultiWindowStateChangedEvent(isInMultiWindowMode, hasTask, stack));
        setupVisible();
        BaseLauncher launcher = Application.getLauncher();
        if (SoscSplitScreenController.getInstance().isSupportSosc()) {
            updateViewShowWhenSoscHalfSplitState();
        } else {
            updateViewShowWhenSplitSelectState(launcher);
        }
    }

    private void updateViewShowWhenSoscHalfSplitState() {
        if (SoscSplitScreenController.getInstance().isHalfSplitMode()) {
            mRecentMenuView.removeMenu(false);
            updateRotation(RP_ROTATE_NONE);
        }
    }

    private void updateViewShowWhenSplitSelectState(BaseLauncher launcher) {
        if (launcher != null) {
            launcher.setAllAppsSheetShowOrHide();
        }

        updateExitMultiModeBtnVisible();
        if (DeviceConfig.isInSplitSelectState()) {
            mRecentMenuView.removeMenu(false);
            updateRotation(RP_ROTATE_NONE);
        }
    }

    private boolean mIsFsAppToHomeAnimating;
    private boolean mIsExitRecentsAnimating;

    public void setIsFsAppToHomeAnimating(boolean isFsAppToHomeAnimating) {
        this.mIsFsAppToHomeAnimating = isFsAppToHomeAnimating;
    }

    /**
     * The listener is called only when the value actually changes.
     */
    public void setIsExitRecentsAnimating(boolean isExitRecentsAnimating) {
        Log.e(TAG, "setIsExitRecentsAnimating animating=" + isExitRecentsAnimating);
        if (mIsExitRecentsAnimating != isExitRecentsAnimating) {
            mIsExitRecentsAnimating = isExitRecentsAnimating;
            onExitRecentAnimatingChanged(isExitRecentsAnimating);
        }
    }

    public boolean isExitRecentsAnimating() {
        Log.e(TAG, "isExitRecentsAnimating mIsExitRecentsAnimating=" + mIsExitRecentsAnimating);
        return mIsExitRecentsAnimating;
    }

    public void setExitRecentAnimatingListener(
            RecentsWindowFrameLayout.ExitRecentAnimatingListener exitRecentAnimatingListener) {
        this.mExitRecentAnimatingListener = exitRecentAnimatingListener;
    }

    private void onExitRecentAnimatingChanged(boolean isExitRecentsAnimating) {
        if (mExitRecentAnimatingListener != null) {
            mExitRecentAnimatingListener.onExitRecentAnimatingChanged(isExitRecentsAnimating);
        }
    }

    /**
     * A positive duration animates alpha to 1; 0 or less cancels any fade and sets 1 at once.
     * Nothing happens on devices without the background layer.
     */
    public void startBackgroundFadeInAnim(long delay, long duration) {
        if (mBackground != null) {
            if (duration > 0) {
                mBackground
                        .animate()
                        .alpha(1f)
                        .setStartDelay(delay)
                        .setDuration(duration)
                        .setInterpolator(new SineEaseInOutInterpolator())
                        .start();
            } else {
                mBackground.animate().cancel();
                mBackground.setAlpha(1f);
            }
        }
    }

    /**
     * Mirror of the fade-in: alpha goes to 0, immediately when the duration is 0 or less.
     */
    public void startBackgroundFadeOutAnim(long delay, long duration) {
        if (mBackground != null) {
            if (duration > 0) {
                mBackground
                        .animate()
                        .alpha(0f)
                        .setStartDelay(delay)
                        .setDuration(duration)
                        .setInterpolator(new SineEaseOutInterpolator())
                        .start();
            } else {
                mBackground.animate().cancel();
                mBackground.setAlpha(0f);
            }
        }
    }

    /**
     * Fades the decorations in and grows the clear button back to full scale, both with the same
     * delay, duration and curve.
     */
    public void startRecentsContainerFadeInAnim(long delay, long duration) {
        mRecentsDecorations
                .animate()
                .alpha(1f)
                .setStartDelay(delay)
                .setDuration(duration)
                .setInterpolator(new SineEaseInOutInterpolator())
                .start();
        mClearAnimView
                .animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setStartDelay(delay)
                .setDuration(duration)
                .setInterpolator(new SineEaseInOutInterpolator())
                .start();
    }

    /**
     * Reverse of the fade-in: decorations fade to 0 and the clear button shrinks to 0.8.
     */
    public void startRecentsContainerFadeOutAnim(long delay, long duration) {
        mRecentsDecorations
                .animate()
                .alpha(0f)
                .setStartDelay(delay)
                .setDuration(duration)
                .setInterpolator(new SineEaseOutInterpolator())
                .start();
        mClearAnimView
                .animate()
                .scaleX(0.8f)
                .scaleY(0.8f)
                .setStartDelay(delay)
                .setDuration(duration)
                .setInterpolator(new SineEaseOutInterpolator())
                .start();
    }

    private void resetToNormalState() {
        mRecentMenuView.removeMenu(true, true);
    }

    /**
     * Reapplies the clear button drawables and background and passes the change on to the menu and
     * the recents view.
     */
    public void onDarkModeChange() {
        mRecentMenuView.onDarkModeChange();
        mClearAnimView.setDrawables(
                R.drawable.notifications_clear_all,
                R.drawable.btn_clear_all);
        mClearAnimView.setBackground(
                getContext().getDrawable(R.drawable.btn_clear_all));
        mRecentsView.onDarkModeChanged();
    }

    public boolean isOneKeyCleanAnimating() {
        return mIsOneKeyCleanAnimating;
    }

    /**
     * Leaves landscape overview and resets any split selection.
     */
    public void onStop() {
        exitLandscapeOverview();
        mRecentsView.resetFromSplitSelectionState();
    }

    /**
     * Reapplies rotation first, then lays out the decorations for the new bound.
     */
    @Override
    public void onRecentsVisibleBoundChanged(Rect visibleFrameInLandscape,
                                             boolean hasVisibleChange) {
        updateRecentRotationIfNeed(hasVisibleChange);
        mRecentsDecorations.updateRecentsDecorationsLayout(visibleFrameInLandscape);
    }

    /**
     * Runs the same steps inside the decorations' hide-then-show animation, and also removes the
     * menu without animation.
     */
    @Override
    public void onRecentsVisibleBoundChangedWithAnim(Rect bound,
                                                     boolean hasVisibleChange) {
        FolmeUtils.hideThenShowRecentsAnim(mRecentsDecorations,
            () -> {
                updateRecentRotationIfNeed(hasVisibleChange);
                mRecentsDecorations.updateRecentsDecorationsLayout(bound);
                removeRecentMenuIfNeed(true);
            }, null);
    }

    /**
     * Acts only under keep-portrait in half-split mode with a visible change: the container takes
     * the rotation the helper gives for RP_ROTATE_NONE and insets are reapplied for it.
     */
    private void updateRecentRotationIfNeed(boolean hasVisibleChange) {
        if (!DeviceConfig.isKeepRecentsViewPortrait()
                || !SoscSplitScreenController.getInstance().isHalfSplitMode()
                || !hasVisibleChange) {
            return;
        }

        updateRotation(RP_ROTATE_NONE);
        updateRecentsContainerRotation(mRecentsContainerRotation);
    }

    /**
     * recents launcher view hierarchy should not invalidate in background thread.
     */
    @Override
    public void onDescendantInvalidated(View child, View target) {
        super.onDescendantInvalidated(child, target);
        // super runs first, so the invalidation still happens; off the main thread a
        // RuntimeException is created only to log the stack.
        if (!checkMainThread()) {
            Log.e(
                    TAG,
                    "invalidate error",
                    new RuntimeException("should not invalidate in background thread:" + target));
        }
    }

    private boolean checkMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Logs each task view's task by index, including null entries, before a relaunch.
     */
    private void logTasks(List<TaskView> taskViews) {
        if (taskViews == null) {
            Log.e(TAG, "logTasks: tasks is null");
            return;
        }

        for (int i = 0; i < taskViews.size(); i++) {
            TaskView taskView = taskViews.get(i);
            if (taskView != null) {
                Log.d(TAG, "logTasks index=: " + i + ", TaskInfo:" + taskView.getTask());
            } else {
                Log.d(TAG, "logTasks index=: " + i + ", TaskInfo is null");
            }
        }
    }

    /**
     * Calls a static Animator method by reflection with a Boolean argument; any failure, such as
     * the method being absent, is logged and ignored.
     */
    private void setPostNotifyEndListenerEnabled(boolean postNotifyEndListenerEnabled) {
        try {
            Log.d(TAG, "setPostNotifyEndListenerEnabled " + postNotifyEndListenerEnabled);
            ReflectUtils.callStaticMethod(
                    Class.forName("android.animation.Animator"),
                    null,
                    "setPostNotifyEndListenerEnabled",
                    new Class[] {Boolean.class},
                    postNotifyEndListenerEnabled);
        } catch (Exception exception) {
            Log.e(
                    TAG,
                    "setPostNotifyEndListenerEnabled exception:"
                            + exception.getLocalizedMessage());
        }
    }
}
