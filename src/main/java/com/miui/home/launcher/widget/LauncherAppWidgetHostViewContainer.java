/*
 * Hosts one widget view and an optional title in a relative layout, and measures how long the
 * widget stays on screen. onResume, onVisible and setEditMode start the timer in
 * mStartShowingTime. onInvisible, onDestroy and entering edit mode close it through
 * trackExposeEvent, which reports long enough intervals off the UI thread and then resets the
 * timer. Touches drive a Folme scale-down and release animation whose states are built after
 * inflation. drawChild swaps blur backgrounds while the view is drawn in a preview or thumbnail,
 * and asks the no-word adapter whether to skip the title. A main-thread EventBus subscription,
 * held only while attached, redraws when the no-word mode switches.
 */
package com.miui.home.launcher.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.StateSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.miui.home.app.R;
import com.miui.home.common.IEditable;
import com.miui.home.common.MiuiHomeLog;
import com.miui.home.common.messages.StartSwitchingNoWordModel;
import com.miui.home.common.multithread.UiThread;
import com.miui.home.common.utils.BlurUtilities;
import com.miui.home.common.utils.BuildConfigUtils;
import com.miui.home.common.utils.TextViewUtils;
import com.miui.home.icon.TitleTextView;
import com.miui.home.icon.UpdateIconSize;
import com.miui.home.isolate.folme.FolmeUtils;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.launcher.AnalyticalDataCollector;
import com.miui.home.launcher.HostViewContainer;
import com.miui.home.launcher.LauncherAppWidgetInfo;
import com.miui.home.launcher.LauncherWidgetContainerView;
import com.miui.home.launcher.MIUIWidgetBasicInfo;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.model.api.IViewItemInfo;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.noword.NoWordLauncherElementAdapter;
import com.miui.launcher.views.LauncherRelativeLayout;
import com.miui.miuiwidget.servicedelivery.view.WidgetContainer;

import miuix.animation.Folme;
import miuix.animation.IStateStyle;
import miuix.animation.controller.AnimState;
import miuix.animation.property.ViewProperty;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LauncherAppWidgetHostViewContainer extends LauncherRelativeLayout implements WallpaperColorChangedListener,
        IEditable, IViewItemInfo, UpdateIconSize {

    /**
     * Start of the current showing interval in wall-clock milliseconds; 0 means no interval is
     * open, and trackExposeEvent always resets it to 0.
     */
    private long mStartShowingTime = 0;
    protected boolean mVisible = false;
    protected boolean mIsEditMode = false;
    /**
     * When the XML attribute sets this false, the attribute constructor never creates
     * mNoWordAdapter, so every use of the adapter is behind this flag.
     */
    protected boolean mDisplayTitle = true;
    protected NoWordLauncherElementAdapter<LauncherAppWidgetHostViewContainer> mNoWordAdapter;
    protected LauncherWidgetContainerView mWidgetContainer;
    protected boolean mIsDrawingInScreenPreview;
    protected boolean mIsDrawingInThumbnailView;

    private int mTouchSlop;
    private boolean mDrawTouchMask;
    private int mMaskColor;

    private AnimState mDownState = null;
    private AnimState mUpState = null;
    /**
     * Set by folmeDown and cleared by folmeUp or cancelFolmeTouchAnim, so a release animation only
     * plays after a matching press.
     */
    private boolean mIsFolmeDown = false;
    /**
     * Stays null while Folme is disabled or until the task posted by initFolMe has run; both
     * animation methods check it.
     */
    IStateStyle mStateStyle;

    public LauncherAppWidgetHostViewContainer(Context context) {
        super(context);
        // mDisplayTitle keeps its default of true here, so the adapter must exist.
        mNoWordAdapter = new WidgetNoWordAdapter(this);
    }

    public LauncherAppWidgetHostViewContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LauncherAppWidgetHostViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // displayTitle defaults to true when the attribute is absent; the TypedArray is recycled
        // once it has been read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LauncherAppWidgetHostViewContainer);
        mDisplayTitle = a.getBoolean(R.styleable.LauncherAppWidgetHostViewContainer_displayTitle, true);
        if (mDisplayTitle) {
            mNoWordAdapter = new WidgetNoWordAdapter(this);
        }
        a.recycle();

        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isRegistered check keeps a repeated attach from registering the same subscriber
        // twice.
        if (!AsyncTaskExecutorHelper.getEventBus().isRegistered(this))
            AsyncTaskExecutorHelper.getEventBus().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StartSwitchingNoWordModel messageEvent) {
        // Redraws so that drawChild asks the adapter again whether to skip the title after the
        // mode switch.
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (AsyncTaskExecutorHelper.getEventBus().isRegistered(this))
            AsyncTaskExecutorHelper.getEventBus().unregister(this);
    }

    /**
     * The base container has no title; every caller checks for null before using the result.
     */
    public TitleTextView getTitleView() {
        return null;
    }

    @Override
    public void onWallpaperColorChanged() {
        TitleTextView mTitleView = getTitleView();
        if (mTitleView != null) {
            TextViewUtils.adaptTitleStyleToWallpaper(mContext, mTitleView,
                    R.style.WorkspaceIconTitle, R.style.WorkspaceIconTitle_dark);
            mTitleView.setTitleDynamicShadow();
            mTitleView.invalidate();
        }
    }

    /**
     * Restarts the exposure clock without changing mVisible.
     */
    public void onResume() {
        mStartShowingTime = System.currentTimeMillis();
    }

    public void onDestroy() {
        trackExposeEvent();
    }

    public void onVisible() {
        mVisible = true;
        mStartShowingTime = System.currentTimeMillis();
        Log.i("Launcher.widget", "onVisible " + getProviderName());
    }

    /**
     * Used only for log lines; gives an empty string when the tag is not a LauncherAppWidgetInfo
     * or has no provider.
     */
    private String getProviderName() {
        Object tag = getTag();
        if (tag instanceof LauncherAppWidgetInfo) {
            LauncherAppWidgetInfo widgetInfo = (LauncherAppWidgetInfo) tag;
            if (widgetInfo.getProvider() != null) {
                return widgetInfo.getProvider().getClassName();
            }
        }
        return "";
    }

    public void onPause() {
    }

    public void onInvisible() {
        mVisible = false;
        ItemInfo info = (ItemInfo) getTag();
        // A tag that is not a MIUIWidgetBasicInfo always goes through trackExposeEvent, but that
        // only resets the clock because the report needs that type; such infos are tracked only
        // when isNeedTrack is set.
        if (!(info instanceof MIUIWidgetBasicInfo)) {//default info track
            trackExposeEvent();
        } else if (((MIUIWidgetBasicInfo)info).isNeedTrack) {//need track
            trackExposeEvent();
        }
        Log.i("Launcher.widget", "onInvisible " + getProviderName());
    }

    private void trackExposeEvent() {
        long endShowingTime = System.currentTimeMillis();
        long duration = endShowingTime - mStartShowingTime;
        // Reports only when a start time exists, at least 1000 ms have passed, the tag is a
        // MIUIWidgetBasicInfo and edit mode is off. For example, a start at 5000 and an end at
        // 5800 give 800, so nothing is sent.
        if (mStartShowingTime > 0 && duration >= 1000 && getTag() instanceof MIUIWidgetBasicInfo && !mIsEditMode) {
            final Context applicationContext = getContext().getApplicationContext();
            final MIUIWidgetBasicInfo info = (MIUIWidgetBasicInfo)getTag();
            // The report runs on a parallel worker and uses the application context and the info
            // captured here, not the view.
            AsyncTaskExecutorHelper.execParallel(()-> {
                AnalyticalDataCollector.trackExposeMiuiWidget(applicationContext, info, duration);
            });
        }
        // The reset runs whether or not a report was sent, so an interval is never counted twice.
        mStartShowingTime = 0;
    }

    @Override
    public void setEditMode(boolean isEditMode, boolean isAnim) {
        // mIsEditMode still holds the old value here, so entering edit mode reports the time shown
        // so far, while a repeated enter does not. Leaving edit mode while visible opens a new
        // interval.
        if (isEditMode && mVisible) {
            trackExposeEvent();
        } else if (mVisible) {
            mStartShowingTime = System.currentTimeMillis();
        }
        mIsEditMode = isEditMode;
        if (mDisplayTitle) {
            mNoWordAdapter.onEditModeChange(isEditMode);
        }
    }

    @Override
    public void updateSizeOnIconSizeChanged() {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mWidgetContainer = findViewById(R.id.widget_container);
        if (mDisplayTitle) {
            mNoWordAdapter.onBindElementFinishInflate();
        }
        
        mMaskColor = getResources().getColor(R.color.widget_foreground_mask, null);
        // The animation setup runs in a posted task, so touches that come right after inflation
        // find mStateStyle still null and do not animate.
        initFolMe();
    }

    @Override
    public boolean performHapticFeedback(int feedbackConstant, int flags) {
        // Returning false suppresses the long-press haptic; all other feedback goes to the parent
        // class.
        if (feedbackConstant == HapticFeedbackConstants.LONG_PRESS) {
            return false;
        } else {
            return super.performHapticFeedback(feedbackConstant, flags);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Without a title the adapter may be null, so children draw normally.
        if (!mDisplayTitle) {
            return super.drawChild(canvas, child, drawingTime);
        }
        
        // In a preview or thumbnail, a widget container whose first child supports background blur
        // gets a blur drawable. Outside those modes, the same kind of child has its background
        // cleared again.
        if ((mIsDrawingInScreenPreview || mIsDrawingInThumbnailView)
                && BuildConfigUtils.isMiuiLauncher()
                && child instanceof LauncherWidgetContainerView
                && BlurUtilities.isWidgetBlurSupported()
                && isWidgetSupportBlur(child)) {
            child.setBackground(new WidgetIconBlurBackgroundDrawable(getContext(), true));
        }

        if (!mIsDrawingInThumbnailView && !mIsDrawingInScreenPreview && child instanceof LauncherWidgetContainerView
                && BlurUtilities.isWidgetBlurSupported()
                && isWidgetSupportBlur(child)) {
            child.setBackground(null);
        }

        // When the adapter skips the title container, the short-circuit means the child is not
        // drawn and false is returned.
        return !mNoWordAdapter.isSkipDraw(child, R.id.icon_title_container)
                && super.drawChild(canvas, child, drawingTime);

    }

    private boolean isWidgetSupportBlur(View child) {
        // Needs at least one child; only the first child is asked whether it supports blur.
        return (child instanceof LauncherWidgetContainerView) && ((LauncherWidgetContainerView) child).getChildCount() > 0
                && BlurUtilities.supportWidgetBackgroundBlur(((LauncherWidgetContainerView) child).getChildAt(0));
    }

    public void setIsDrawingInThumbnailView(boolean isDrawingInThumbnailView) {
        mIsDrawingInThumbnailView = isDrawingInThumbnailView;
    }

    protected void getBoundsOnScreenInternal(HostViewContainer hostViewContainer, Rect outRect) {
        hostViewContainer.getHostViewBoundsOnScreen(outRect);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The event is dispatched before animating, so the press scale only starts when some view
        // consumed ACTION_DOWN. UP or CANCEL always tries to release, and folmeUp ignores it
        // without an earlier press.
        final boolean dispatched = super.dispatchTouchEvent(event);
        if (FolmeUtils.isEnable()) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN && dispatched) {
                folmeDown();
            }
            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                folmeUp();
            }
        }
        return dispatched;

    }

    private void initFolMe() {
        UiThread.INSTANCE.useLauncherToRunOnUiThread(()-> {
            if (FolmeUtils.isEnable()) {
                mStateStyle = Folme.useAt(this).state();
                // Pressed state scales to 0.95 on both axes; released state returns to 1.
                mDownState = new AnimState("myDown").add(ViewProperty.SCALE_X, 0.95f).add(ViewProperty.SCALE_Y, 0.95f);
                mUpState = new AnimState("myUp").add(ViewProperty.SCALE_X, 1f).add(ViewProperty.SCALE_Y, 1f);
            }
        });
    }


    @Override
    protected void drawableStateChanged() {
        int[] state = getDrawableState();
        boolean clickedChanged = false;

        // mDrawTouchMask follows the pressed or selected state, and the view is only invalidated
        // when the flag actually flips.
        if (StateSet.stateSetMatches(PRESSED_STATE_SET, state)
                || StateSet.stateSetMatches(SELECTED_STATE_SET, state)) {
            if (!mDrawTouchMask) {
                mDrawTouchMask = true;
                clickedChanged = true;
            }
        } else {
            if (mDrawTouchMask) {
                mDrawTouchMask = false;
                clickedChanged = true;
            }
        }

        if (clickedChanged) {
            invalidate();
        }
        super.drawableStateChanged();
    }

    public void folmeDown() {
        // Skipped when the parent is a WidgetContainer, so that parent's widgets never scale on
        // touch.
        if (FolmeUtils.isEnable() && mStateStyle != null && notInServiceDelivery()) {
            MiuiHomeLog.log("Launcher.widget", "folmeDown");
            mStateStyle.to(mDownState);
            mIsFolmeDown = true;
        }
    }

    public void folmeUp() {
        if (FolmeUtils.isEnable() && mStateStyle != null && mIsFolmeDown && notInServiceDelivery()) {
            MiuiHomeLog.log("Launcher.widget", "folmeUp");
            // Cancels the running press animation before animating back to full size.
            mStateStyle.cancel();
            mStateStyle.to(mUpState);
            mIsFolmeDown = false;
        }
    }

    /**
     * Resets the scale directly even when Folme is disabled, and clears the flag so a later
     * folmeUp does not animate.
     */
    public void cancelFolmeTouchAnim() {
        if (mStateStyle != null) {
            mStateStyle.cancel();
        }
        setScaleX(1f);
        setScaleY(1f);
        mIsFolmeDown = false;
    }

    private boolean notInServiceDelivery() {
        return !(getParent() instanceof WidgetContainer);
    }

    public void setIsDrawingInScreenPreview(boolean isDrawingInScreenPreview) {
        mIsDrawingInScreenPreview = isDrawingInScreenPreview;
        final TitleTextView titleView = getTitleView();
        if (titleView != null) {
            titleView.setIsDrawingInScreenPreview(isDrawingInScreenPreview);
        }
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        final View titleView = getTitleView();
        if (titleView != null) {
            titleView.setTag(tag);
        }
    }

    private static class WidgetNoWordAdapter extends NoWordLauncherElementAdapter<LauncherAppWidgetHostViewContainer> {
        public WidgetNoWordAdapter(LauncherAppWidgetHostViewContainer view) {
            super(view);
        }

        @Override
        public boolean isNoWordModel() {
            // No-word mode counts as on when the base adapter says so or when the widget-only
            // no-word setting is on.
            return super.isNoWordModel() || Utilities.isOnlyWidgetNoWordModel();
        }
    }

}
