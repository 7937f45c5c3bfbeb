package com.miui.home.recents;

import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.Log;
import android.view.Display;
import android.view.InputEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.android.systemui.shared.recents.system.InputConsumerController;
import com.android.systemui.shared.recents.system.InputEventCompat;
import com.android.systemui.shared.recents.system.RecentsRotationByUserGesturePositionHelper;
import com.android.systemui.shared.recents.touchableRegion.InternalInsetsInfoCompat;
import com.android.systemui.shared.recents.touchableRegion.OnComputeInternalInsetsListenerCompat;
import com.android.systemui.shared.recents.touchableRegion.TouchableRegionCompat;
import com.miui.home.common.utils.AndroidVersionUtils;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.RecentsAndFSGestureUtils;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.gesture.NavStubGestureListener;
import com.miui.home.recents.util.TransformEventUtils;
import com.miui.home.recents.views.SmallWindowCrop;
import com.miui.home.smallwindow.SmallWindowStateHelper;
import java.lang.reflect.Method;
import java.util.function.Predicate;

public class NavStubView extends FrameLayout implements
        RecentsAnimationListenerImpl.SwipeAnimationListener,
        SmallWindowStateHelper.SmallWindowStateCallback,
        GestureSoscController.GestureSoscListener {

    public static final String TAG;

    private static final String FULL_SCREEN_ACTION = "com.android.systemui.fullscreen.statechange";
    private final float[] mHorizontalActiveArea = new float[2];
    private int mCurrAction = -1;
    private BaseLauncher mLauncher;
    private boolean mIsAppHandleGesture;
    private RecentsAnimationListenerImpl mRecentsAnimationListenerImpl;
    private InputConsumerController mInputConsumer;
    private MotionEvent mDownEvent;
    private GestureHomeCalculator mCalculator;
    private Predicate<MotionEvent> mEventReceiver;
    private boolean mIsShowStatusBar = true;
    private boolean mIsRecentDisabled;
    private boolean mIsShowNavBar;
    private boolean mIsHalfQuickSwitching;
    private boolean mIsQuickSwitching;
    private boolean mHideGestureLine;
    private boolean mKeepHidden;
    private boolean mIgnoreInputConsumer;
    private boolean mDisableTouch;
    private boolean mWindowHandleGestureState;
    private boolean mDisableHomeRecents;
    private boolean mUseEmptyTouchableRegion = false;
    private long mSystemUiFlags = 0L;
    private boolean isFromSmallWindow;
    private SmallWindowCrop mSmallWindowCrop;
    private NavStubTraggeRange mNavStubTraggeRange = new NavStubTraggeRange();

    WindowVisibilityObserver.WindowHandleGestureListener mWindowHandleGestureListener = new WindowVisibilityObserver.WindowHandleGestureListener() {
        @Override
        public void updateWindowHandleGestureState(boolean handleGesture) {
            NavStubView.this.setWindowHandleGestureState(handleGesture);
        }
    };
    FsGestureAssistHelper mFsGestureAssistHelper;
    private OneHandedModeInputConsumer mOneHandedModeInputConsumer;
    private final NavStubGestureListener mNavStubGestureListener;
    private AntiMistakeTouchView antiMistakeTouchView;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        GestureSoscController.getInstance().addGestureSoscListener(this);

        tryRequestTransparentRegionForParent();

        IntentFilter filter = new IntentFilter();
        filter.addAction(FULL_SCREEN_ACTION);

        FsGestureAssistEnableHelper.getInstance().registerAssistObserver(Application.getInstance());

        if (isOneHandedModeSupported()) {
            mOneHandedModeInputConsumer.registerOneHandModeObserver();
            Log.d(TAG, "support one handed mode");
        }
        WindowVisibilityObserver.getInstance().setWindowHandleGestureListener(mWindowHandleGestureListener);

        // The listener is created once and reused across attach cycles. This way the same instance
        // can be removed in onDetachedFromWindow.
        if (onComputeInternalInsetsListenerCompat == null) {
            onComputeInternalInsetsListenerCompat = new OnComputeInternalInsetsListenerCompat() {
                @Override
                public void onComputeInternalInsets(InternalInsetsInfoCompat inoutInfo) {
                    // touchable insets: use the touchable region
                    inoutInfo.setTouchableInsets(3);
                    Region touchable = new Region(getLeft(), getTop(), getLeft() + getWidth(), getTop() + getHeight());
                    Log.w("NavStubView_Touch", "onComputeInternalInsets "
                            + " bounds=" + touchable.getBounds() + "   mHideGestureLine=" + mHideGestureLine
                            + "   mIsShowNavBar=" + mIsShowNavBar + "   mKeepHidden=" + mKeepHidden
                            + "   mDisableTouch=" + mDisableTouch + "   mUseEmptyTouchableRegion=" + mUseEmptyTouchableRegion);
                    updateGestureDetectorHotArea();
                    // The touchable region is empty when touch was explicitly emptied, or when the
                    // gesture line is visible while the navigation bar is hidden and no
                    // open-from-home animation is running. In both cases the trigger range is
                    // reset so it matches the empty window region.
                    if (mUseEmptyTouchableRegion
                            || (!mHideGestureLine
                            && !mIsShowNavBar
                            && !StateManager.Companion.getInstance().isOpenFromHomeAnimRunning())) {
                        mNavStubTraggeRange.reset();
                        inoutInfo.setTouchableRegion(new Region(0, 0, 0, 0));
                        Log.w("NavStubView_Touch", "  onComputeInternalInsets  empty");
                    } else if (GestureSoscController.getInstance().isPredictAndCallbackNormalMode()
                            || !Application.getInstance().isInFoldLargeScreenMode()) {
                        if (isNeedAdjustTouchArea()) {
                            // In landscape, only the horizontal active span between
                            // mHorizontalActiveArea[0] and [1] triggers the gesture.
                            // updateGestureDetectorHotArea() is called earlier in this callback so
                            // that span is current here.
                            Path region = mNavStubTraggeRange.updateRegion(mHorizontalActiveArea[0], getTop(), mHorizontalActiveArea[1], getHeight(), true);
                            // The assistant strips are added as separate rectangles at both edges,
                            // each assistantTouchWidth wide. For example, a width of 40 on a
                            // 1080-wide view adds the spans 0..40 and 1040..1080 to the path.
                            if (FsGestureAssistEnableHelper.getInstance().supportAssistantGesture()) {
                                int assistantTouchWidth = mFsGestureAssistHelper.getAssistantWidth();
                                RectF leftRectF = new RectF(getLeft(), getTop(), assistantTouchWidth, getHeight());
                                RectF rightRectF = new RectF(getWidth() - assistantTouchWidth, getTop(), getWidth(), getHeight());
                                region.addRect(leftRectF, Path.Direction.CCW);
                                region.addRect(rightRectF, Path.Direction.CCW);
                                Log.w("NavStubView_Touch", "  onComputeInternalInsets  path.addRect:"
                                        + " leftAssistantRectF=" + leftRectF + "   rightAssistantRectF=" + rightRectF);
                            }

                            // The path is passed together with the full view bounds, so the
                            // touchable area is the path limited to this view.
                            inoutInfo.setTouchableRegionPath(region, touchable);
                        } else {
                            mNavStubTraggeRange.updateRegion(getLeft(), getTop(), getLeft() + getWidth(), getTop() + getHeight(), true);
                            inoutInfo.setTouchableRegion(touchable);
                        }
                    } else {
                        Path region = mNavStubTraggeRange.updateRegion(getLeft(),
                                getTop(), getWidth(), getHeight(), false);
                        inoutInfo.setTouchableRegionPath(region, touchable);
                    }

                    Log.w("NavStubView_Touch", "  onComputeInternalInsets  path.addRect:"
                            + " NavStubTraggeRange=" + mNavStubTraggeRange);
                }
            };
        }
        Log.w("NavStubView_Touch", "onAttachedToWindow" + "---requestApplyInsets");
        // The listener is registered before requestApplyInsets() so that the inset pass it
        // triggers already computes the touchable region.
        TouchableRegionCompat.addOnComputeInternalInsetsListener(getViewTreeObserver(), onComputeInternalInsetsListenerCompat);
        requestApplyInsets();

        SmallWindowStateHelper.getInstance().addCallback(this);
    }

    /** Only support landscape mode */
    private boolean isNeedAdjustTouchArea() {
        if (Application.getInstance().isInFoldLargeScreenMode()) {
            return false;
        }
        if (mHideGestureLine) {
            return false;
        }
        if (SoscSplitScreenController.getInstance().isHalfSplitMode()) {
            return false;
        } else if (SoscSplitScreenController.getInstance().isSplitMode()) {
            return isLandscapeDisplay();
        } else {
            return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
    }

    private OnComputeInternalInsetsListenerCompat onComputeInternalInsetsListenerCompat;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        GestureSoscController.getInstance().removeGestureSoscListener(this);
        Log.i("NavStubView_Touch", "onDetachedFromWindow");
        FsGestureAssistEnableHelper.getInstance().unRegisterAssistObserver(Application.getInstance());
        if (isOneHandedModeSupported()) {
            mOneHandedModeInputConsumer.unregisterOneHandModeObserver();
        }
        WindowVisibilityObserver.getInstance().setWindowHandleGestureListener(null);
        if (onComputeInternalInsetsListenerCompat != null) {
            TouchableRegionCompat.removeOnComputeInternalInsetsListener(getViewTreeObserver(), onComputeInternalInsetsListenerCompat);
        }
        SmallWindowStateHelper.getInstance().removeCallback(this);
    }

    /**
     * This does nothing until a recents animation listener exists, or while the app handles the
     * gesture itself. mIgnoreInputConsumer is cleared before the consumer is enabled so the first
     * events are not dropped.
     */
    public void enableInputProxy() {
        Log.i(TAG, "enableInputProxy setTouchListener mIsAppHandleGesture = " + mIsAppHandleGesture);
        if (mRecentsAnimationListenerImpl == null) {
            return;
        }
        if (!mIsAppHandleGesture) {
            mIgnoreInputConsumer = false;
            mRecentsAnimationListenerImpl.enableInputConsumer();
            mInputConsumer.setTouchListener(this::onInputConsumerEvent);
            if (mLauncher != null && mLauncher.getRootView() != null) {
                // The receiver is only replaced when the launcher has a root view, so a previous
                // receiver may stay in place. Each event is transformed into launcher coordinates
                // before dispatch.
                mEventReceiver = event -> {
                    TransformEventUtils.transformEventIfNeed(event, mLauncher, false);
                    return mLauncher.getRootView().dispatchTouchEvent(event);
                };
            }
        }
    }

    /**
     * This sets the ignore flag before disabling, so any event still arriving is swallowed by
     * onInputConsumerEvent.
     */
    public void disableInputProxy() {
        mIgnoreInputConsumer = true;
        mRecentsAnimationListenerImpl.disableInputConsumer();
    }

    private boolean onInputConsumerEvent(MotionEvent event) {
        // Only an ACTION_DOWN that lands inside the small-window animation marks the gesture as
        // coming from the small window. The flag is recomputed on every event, so later events of
        // the same gesture read false here.
        isFromSmallWindow = isTopWindowInit() && mSmallWindowCrop.isClickInAnim(event.getRawX(), event.getRawY()) && event.getAction() == MotionEvent.ACTION_DOWN;
        if (isFromSmallWindow || mIgnoreInputConsumer || mIsQuickSwitching || mIsHalfQuickSwitching) {
            Log.i(TAG, "onInputConsumerEvent return, mIgnoreInputConsumer = " + mIgnoreInputConsumer
                    + ", mIsQuickSwitching = " + mIsQuickSwitching
                    + ", mIsHalfQuickSwitching = " + mIsHalfQuickSwitching
                    + ", isFromSmallWindow = " + isFromSmallWindow);
            // This reset only matters when isFromSmallWindow is still true at this point. Given
            // the ACTION_DOWN check above, that cannot be the case for UP or CANCEL.
            if (isFromSmallWindow && (event.getAction() == MotionEvent.ACTION_CANCEL
                    || event.getAction() == MotionEvent.ACTION_UP)) {
                isFromSmallWindow = false;
            }
            return true;
        }
        // The consumer's event may be recycled once this callback returns, so a copy is taken
        // before handing it to the main thread. The copy is not recycled here; the receiver owns
        // it from then on.
        MotionEvent copyEvent = MotionEvent.obtain(event);
        // Events are replayed into the launcher's view tree on the main thread, because views must
        // only be touched there. mInputConsumer and mEventReceiver are checked again at run time
        // because they may have changed since the event was queued.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (mInputConsumer != null) {
                if (mEventReceiver != null) {
                    mEventReceiver.test(copyEvent);
                }
            }
        });
        event.getAction();
        return true;
    }

    /**
     * A synthetic tap is replayed at the saved down position, with DOWN sent before UP. The saved
     * event is then recycled so it cannot be injected twice.
     */
    private void injectEvent() {
        injectMotionEvent(MotionEvent.ACTION_DOWN);
        injectMotionEvent(MotionEvent.ACTION_UP);
        clearDownEvent();
    }

    private void clearDownEvent() {
        if (mDownEvent != null) {
            mDownEvent.recycle();
            mDownEvent = null;
        }
    }

    /**
     * Injection waits for the finish callback only while the animation is in its pre phase and the
     * state is 1 or -1.
     */
    private boolean isNeedInjectWithFinishCallBack() {
        if (mRecentsAnimationListenerImpl == null) {
            return false;
        }
        int state = mRecentsAnimationListenerImpl.getState();
        return mRecentsAnimationListenerImpl.isPre() && (state == 1
                || state == -1);
    }

    private void disableTouch(boolean disable) {
        Log.d("NavStubView_Touch", "disableTouch" + "    old=" + mDisableTouch + "   new=" + disable);
        if (mDisableTouch != disable) {
            mDisableTouch = disable;
            updateTouchable();
        }
    }

    public void setKeepHidden(boolean keepHidden) {
        Log.d("NavStubView_Touch", "setKeepHidden" + "    old=" + mKeepHidden + "   new=" + keepHidden);
        if (mKeepHidden != keepHidden) {
            mKeepHidden = keepHidden;
            updateTouchable();
        }
    }

    /**
     * The state change is applied on the gesture thread so it runs in order with other
     * touchable-region updates. The comparison happens there, not at the call.
     */
    public void setWindowHandleGestureState(boolean handleGesture) {
        Log.d("NavStubView_Touch", "setWindowHandleGestureState" + "    old=" + mWindowHandleGestureState + "   new=" + handleGesture);
        TouchInteractionService.GESTURE_EXECUTOR.getHandler().post(() -> {
            if (mWindowHandleGestureState != handleGesture) {
                mWindowHandleGestureState = handleGesture;
                updateTouchable();
            }
        });
    }

    /**
     * A window that handles the gesture itself always keeps the touchable region. Otherwise
     * keep-hidden, disabled touch, or disabled home-and-recents each empties it.
     */
    private boolean shouldUseEmptyTouchableRegion() {
        if (mWindowHandleGestureState) {
            return false;
        }
        return mKeepHidden || mDisableTouch || mDisableHomeRecents;
    }

    /**
     * Insets are only requested when the result actually flips and the view is attached. Repeated
     * identical calls cost nothing.
     */
    private void updateTouchable() {
        boolean useEmptyRegion = shouldUseEmptyTouchableRegion();
        Log.d("NavStubView_Touch", "updateTouchable" + "    old=" + mUseEmptyTouchableRegion + "   new=" + useEmptyRegion);
        if (mUseEmptyTouchableRegion != useEmptyRegion) {
            mUseEmptyTouchableRegion = useEmptyRegion;
            if (isAttachedToWindow()) {
                Log.d("NavStubView_Touch", "  updateTouchable" + "---requestApplyInsets");
                requestApplyInsets();
            }
        }
    }

    public void onDisplayRotationChanged() {
        requestApplyInsetsIfAttachedInGestureThread();
    }

    @Override
    public void onPredictAndCallbackStateChanged() {
        Log.d("NavStubView_Touch", "onPredictAndCallbackStateChanged");
        requestApplyInsetsIfAttachedInGestureThread();
    }

    @Override
    public void onSplitBoundsChanged() {
        Log.d("NavStubView_Touch", "onSplitBoundsChanged");
        requestApplyInsetsIfAttachedInGestureThread();
    }

    /**
     * This is posted to the gesture thread, and the attach state is checked when the task runs
     * rather than when it is posted.
     */
    private void requestApplyInsetsIfAttachedInGestureThread() {
        TouchInteractionService.GESTURE_EXECUTOR.execute(() -> {
            if (isAttachedToWindow()) {
                requestApplyInsets();
            }
        });
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    private void injectMotionEvent(int action) {
        if (mDownEvent == null) {
            return;
        }
        if ((mDownEvent.getFlags() & 0x10000) != 0 || mHideGestureLine) {
            return;
        }

        String str = "injectMotionEvent action :" + action + " downX: " + mDownEvent.getRawX() + " downY: " + mDownEvent.getRawY();
        str += " flags:" + mDownEvent.getFlags();
        Log.d(TAG, str);
        MotionEvent.PointerProperties[] pointerPropertiesArr = new MotionEvent.PointerProperties[]{new MotionEvent.PointerProperties()};
        mDownEvent.getPointerProperties(0, pointerPropertiesArr[0]);
        MotionEvent.PointerCoords[] pointerCoordsArr = new MotionEvent.PointerCoords[]{new MotionEvent.PointerCoords()};
        mDownEvent.getPointerCoords(0, pointerCoordsArr[0]);
        // Raw screen coordinates replace the view-local ones, because the injected event is
        // delivered system-wide and not to this view.
        pointerCoordsArr[0].x = mDownEvent.getRawX();
        pointerCoordsArr[0].y = mDownEvent.getRawY();
        // The copy keeps the original down time, flags and source, so it is seen as the same
        // touch. Its pointer count is fixed at 1.
        MotionEvent copyEvent = MotionEvent.obtain(mDownEvent.getDownTime(), mDownEvent.getEventTime(), action, 1, pointerPropertiesArr, pointerCoordsArr, mDownEvent.getMetaState(), mDownEvent.getButtonState(), mDownEvent.getXPrecision(), mDownEvent.getYPrecision(), mDownEvent.getDeviceId(), mDownEvent.getEdgeFlags(), mDownEvent.getSource(), mDownEvent.getFlags());
        Display display = getDisplay();
        if (display != null) {
            // Without a display the event is still injected, using whatever display id the copy
            // already carries.
            InputEventCompat.setDisplayId(copyEvent, display.getDisplayId());
        } else {
            Log.w(TAG, "injectMotionEvent warning:display==null.");
        }
        try {
            // InputManager is reached through reflection. Any failure is only printed and the tap
            // is dropped.
            Class propertyClass = Class.forName("android.hardware.input.InputManager");
            Method method = propertyClass.getDeclaredMethod("getInstance");
            Object prop = method.invoke(null, new Object[0]);
            Method inject = prop.getClass().getMethod("injectInputEvent", InputEvent.class, int.class);
            inject.invoke(prop, copyEvent, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isRecentsDisabled() {
        return mIsRecentDisabled;
    }

    public void onSystemUiFlagsChanged(long systemUiFlags) {
        // Immersive state is read before the flags are stored, so the old and new values can be
        // compared afterwards.
        boolean isImmersive = isImmersive();
        mSystemUiFlags = systemUiFlags;
        mNavStubGestureListener.onSystemUiFlagsChanged(systemUiFlags);
        // From Android U on, the status bar is always treated as shown, whatever the flags say.
        boolean isImmersiveShow = AndroidVersionUtils.ATLEAST_U || (DeviceConfig.getSystemUiStatusBarHiddenFlag() & systemUiFlags) == 0;
        Log.d("NavStubView_Touch", "onSystemUiFlagsChanged  mIsShowStatusBar" + "    old= " + mIsShowStatusBar + "   new=" + isImmersiveShow);
        if (mIsShowStatusBar != isImmersiveShow) {
            mIsShowStatusBar = isImmersiveShow;
        }

        long systemUiNavBarHidden = SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        boolean systemUiShowNavBar = (systemUiFlags & systemUiNavBarHidden) == 0;
        Log.d("NavStubView_Touch", "onSystemUiFlagsChanged  mIsShowNavBar" + "    old= " + mIsShowNavBar + "   new=" + systemUiShowNavBar);
        if (mIsShowNavBar != systemUiShowNavBar) {
            mIsShowNavBar = systemUiShowNavBar;
            requestApplyInsets();
            Log.d("NavStubView_Touch", "  onSystemUiFlagsChanged" + "---requestApplyInsets");
        }

        boolean isImmersiveNew = isImmersive();
        Log.d("NavStubView_Touch", "onSystemUiFlagsChanged  isImmersiveNew" + "    old= " + isImmersive + "   new=" + isImmersiveNew);
        if (isImmersive != isImmersiveNew) {
            // The anti-mistake view is only updated when immersive state changes, and that update
            // runs on the gesture thread.
            TouchInteractionService.GESTURE_EXECUTOR.execute(() -> {
                if(antiMistakeTouchView != null){
                    antiMistakeTouchView.updateVisibilityState(isMistakeTouch() ? VISIBLE : GONE);
                }
            });
        }

        boolean isHomegone = isHomeDisabled();
        boolean isRecentsgone = isOverviewDisabled();
        mIsRecentDisabled = isRecentsgone;
        boolean disabledHomeRecents = isHomegone && isRecentsgone;
        Log.d("NavStubView_Touch", "onSystemUiFlagsChanged, mDisableHomeRecents = " + mDisableHomeRecents
                + ", disableHomeRecents = " + disabledHomeRecents
                + ", isHomeDisabled = " + isHomegone
                + ", isRecentDisabled = " + isRecentsgone);
        // Touch is disabled only when both home and recents are off. The empty-region flag is set
        // directly here, so insets are requested even if the view is detached.
        if (mDisableHomeRecents != disabledHomeRecents) {
            mDisableHomeRecents = disabledHomeRecents;
            mUseEmptyTouchableRegion = shouldUseEmptyTouchableRegion();
            requestApplyInsets();
            Log.d("NavStubView_Touch", "  onSystemUiFlagsChanged" + "---requestApplyInsets");
        }
    }

    /**
     * The hot-space layout and the insets are refreshed on every call, even when the value has not
     * changed.
     */
    public void setHideGestureLine(boolean hide) {
        mHideGestureLine = hide;
        Log.w("NavStubView_Touch", "setHideGestureLine" +
                "   mHideGestureLine=" + mHideGestureLine);
        mNavStubGestureListener.onGestureLineVisibilityChanged(!mHideGestureLine);
        updateViewLayout(getHotSpaceHeight());
        requestApplyInsets();
    }

    boolean mSupportHorizontalGesture = true;
    private boolean mIsSupportQuickSwitchGesture = RecentsAndFSGestureUtils.isSupportQuickSwitchGesture();
    private void updateSupportHorizontalGesture() {
        // Quick switch also needs recents to be enabled, and horizontal gestures additionally need
        // the gesture line to be visible.
        mIsSupportQuickSwitchGesture = RecentsAndFSGestureUtils.isSupportQuickSwitchGesture() && !isRecentsDisabled();
        mSupportHorizontalGesture = !mHideGestureLine && mIsSupportQuickSwitchGesture;
    }

    /**
     * The previous action is saved first so ignoreTouchPosition can compare the transition. A new
     * calculator is created only on ACTION_DOWN, so calling this with any other first event leaves
     * mCalculator stale or null.
     */
    private void initCalculatorAndUpdateRecentsOrientation(MotionEvent event, int gesturePosition) {
        int mLastAction = mCurrAction;
        mCurrAction = event.getActionMasked();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mLauncher != null && mLauncher.getRecentsContainer() != null) {
                RecentsRotationByUserGesturePositionHelper.updateRecentsOrientationByGesturePosition(gesturePosition);
            }
            mCalculator = new GestureHomeCalculator(gesturePosition);
        }
        if (!ignoreTouchPosition(mLastAction, mCurrAction)) {
            mCalculator.setCurrEvent(event);
        }
    }

    /**
     * Any earlier down event is recycled before it is replaced, so only one saved copy is held at
     * a time.
     */
    private void initializeDownEvent(MotionEvent event) {
        mCalculator.setInitEvent(event);
        if (mDownEvent != null) {
            mDownEvent.recycle();
            mDownEvent = null;
        }
        mDownEvent = MotionEvent.obtain(event);
        updateSupportHorizontalGesture();
    }
}
