/*
 * Wraps one app widget host view in the launcher's widget container and adds a title, auto-layout
 * animation hooks, geometry for drag placement, large-screen touch routing and corner radius
 * lookup. setWidget must run first: getAppWidgetInfo and the geometry methods read the host view
 * it stores without a null check. Its other main job is refreshing MIUI widgets. onVisible, and a
 * package-data-clear event received through EventBus while attached, both lead to
 * onMiuiWidgetUpdate, which sends an update broadcast. That broadcast is throttled by timestamps
 * and a retry counter it shares with onWidgetUpdate, which resets them whenever the widget
 * actually delivers new RemoteViews.
 */
package com.miui.home.launcher;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.miui.home.app.R;
import com.miui.home.common.animate.AutoLayoutAnimation;
import com.miui.home.common.autolayout.GhostView;
import com.miui.home.launcher.common.messages.PackageDataClearMessage;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.common.utils.ViewUtils;
import com.miui.home.common.widget.RoundedCornerEnforcement;
import com.miui.home.dragdrop.IDragController;
import com.miui.home.icon.TitleTextView;
import com.miui.home.launcher.anim.WidgetTypeAnimTarget;
import com.miui.home.launcher.widget.LauncherAppWidgetHostViewContainer;
import com.miui.home.launcher.widget.device.WidgetTouchDetector;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.recents.GestureSoscController;
import com.miui.miuiwidget.LargeScreenSupporter;
import com.miui.miuiwidget.LargeScreenTouchTarget;
import com.miui.miuiwidget.servicedelivery.appwidget.IAppWidgetView;
import com.miui.miuiwidget.servicedelivery.appwidget.IServiceDeliveryWidgetView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LauncherWidgetView extends LauncherAppWidgetHostViewContainer implements AutoLayoutAnimation.HostView, WidgetTypeAnimTarget, HostViewContainer, LauncherAppWidgetHostView.WidgetUpdateListener, LargeScreenTouchTarget, IDragController.VisualizeCalibration, IAppWidgetView {
    /**
     * Null until setWidget runs. getWidgetId and onSizeChanged check for null, but most other
     * accessors assume it is set.
     */
    private AppWidgetHostView mAppWidgetHostView;
    /**
     * Counts retry broadcasts sent since the widget last delivered RemoteViews. onWidgetUpdate
     * sets it back to zero, and retries stop once it reaches 3.
     */
    private int mBroadCastRetryCount;
    /**
     * Set by a data-clear event for this provider's package. While true, onMiuiWidgetUpdate skips
     * every throttle check; it is cleared after a broadcast is sent.
     */
    private boolean mIsAppDataCleared;
    private boolean mIsAutoLayoutAnimating;
    /**
     * Broadcast timestamps and the last-update timestamp all use SystemClock.elapsedRealtime, so
     * they can be subtracted from each other safely.
     */
    private long mLastBroadcastRetryTime;
    private long mLastBroadcastTime;
    private long mLastUpdateTime;
    private TitleTextView mTitleTextView;
    private WidgetTouchDetector mWidgetTouchDetector;
    private boolean mSkipNextAutoLayoutAnimation = false;
    private boolean mIsEnableAutoLayoutAnimation = true;
    private boolean isUseOpenWindowTransitionAnim = false;
    /**
     * The first exposure refresh waits 200 ms after becoming visible, and later ones wait 600 ms.
     * The flag only turns false after a broadcast is actually sent.
     */
    private boolean isFirstMiuiUpdate = true;

    public ItemInfo getItemInfoFromTag() {
        return getItemInfoFromTag_2();
    }

    @Override
    public ItemInfo getItemInfo() {
        return getItemInfoFromTag_2();
    }

    @Override
    public GhostView getGhostView() {
        return null;
    }

    @Override
    public void setGhostView(GhostView view) {
    }

    public LauncherWidgetView(Context launcher, AttributeSet attrs) {
        super(launcher, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.mTitleTextView = (TitleTextView) findViewById(R.id.icon_title);
        TitleTextView titleTextView = this.mTitleTextView;
        if (titleTextView != null) {
            // Accessibility does not read the title separately from the widget.
            titleTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attach can happen more than once for the same view, and registering a subscriber twice
        // makes EventBus throw. Registration lasts only while attached, so data-clear events are
        // missed while detached.
        if (!AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().unregister(this);
        }
    }

    @Override
    public void getVisionOffset(int[] loc) {
        // Reports the host view's position relative to this container, not this view's own origin,
        // so drag placement lines up with the visible widget rather than the title.
        ViewUtils.getLocationInParent(getHostView(), this, loc, true);
    }

    @Override
    public void getVisionCenter(int[] loc) {
        // Adds half the host size to its offset. For example, offset (10, 20) and a 200×100 host
        // give the center (110, 70).
        ViewUtils.getLocationInParent(getHostView(), this, loc, true);
        loc[0] = loc[0] + (getHostView().getWidth() / 2);
        loc[1] = loc[1] + (getHostView().getHeight() / 2);
    }

    @Override
    public void getVisionRect(Rect rect) {
        int[] location = {0, 0};
        ViewUtils.getLocationInParent(getHostView(), this, location, true);
        rect.set(location[0], location[1], location[0] + getHostView().getWidth(), location[1] + getHostView().getHeight());
    }

    /**
     * Stores the host before inspecting it, so getAppWidgetInfo works from this point on. Only
     * LauncherAppWidgetHostView instances get the MIUI flag, the transition-animation decision and
     * the update listener that drives onWidgetUpdate.
     */
    protected void setWidget(AppWidgetHostView hostView) {
        this.mAppWidgetHostView = hostView;
        this.mWidgetContainer.addView(hostView);
        AppWidgetHostView appWidgetHostView = this.mAppWidgetHostView;
        if (appWidgetHostView instanceof LauncherAppWidgetHostView) {
            LauncherAppWidgetHostView launcherAppWidgetHostView = (LauncherAppWidgetHostView) appWidgetHostView;
            AppWidgetProviderInfo appWidgetInfo = launcherAppWidgetHostView.getAppWidgetInfo();
            if (appWidgetInfo != null) {
                boolean isMIUIWidget = MIUIWidgetUtil.isMIUIWidget(getContext(), appWidgetInfo.provider);
                // The open-window transition is used only when the provider is a MIUI widget and
                // also supports the MIUI transition animation. If provider info is null, the flag
                // stays false.
                this.isUseOpenWindowTransitionAnim = isMIUIWidget && MIUIWidgetUtil.isMIUIWidgetTransitionAnimation(getContext(), appWidgetInfo.provider);
                this.mWidgetContainer.setIsMIUIWidget(isMIUIWidget);
            }
            launcherAppWidgetHostView.bindWidgetUpdateListener(this);
        }
    }

    @Override
    public boolean isAutoLayoutAnimating() {
        return this.mIsAutoLayoutAnimating;
    }

    @Override
    public void setIsAutoLayoutAnimating(boolean isAutoLayoutAnimating) {
        this.mIsAutoLayoutAnimating = isAutoLayoutAnimating;
    }

    @Override
    public void setEnableAutoLayoutAnimation(boolean enableAutoLayoutAnimation) {
        this.mIsEnableAutoLayoutAnimation = enableAutoLayoutAnimation;
    }

    @Override
    public void setSkipNextAutoLayoutAnimation(boolean skipNextAutoLayoutAnimation) {
        this.mSkipNextAutoLayoutAnimation = skipNextAutoLayoutAnimation;
    }

    @Override
    public boolean getSkipNextAutoLayoutAnimation() {
        return this.mSkipNextAutoLayoutAnimation;
    }

    @Override
    public boolean isEnableAutoLayoutAnimation() {
        return this.mIsEnableAutoLayoutAnimation;
    }

    @Override
    public boolean doSetFrame(int left, int top, int right, int bottom) {
        return AutoLayoutAnimation.setFrame(this, left, top, right, bottom);
    }

    @Override
    public TitleTextView getTitleView() {
        return this.mTitleTextView;
    }

    @Override
    public AppWidgetHostView getHostView() {
        return this.mAppWidgetHostView;
    }

    @Override
    protected boolean overrideSetFrame() {
        return true;
    }

    public AppWidgetProviderInfo getAppWidgetInfo() {
        // Dereferences the host directly, so this must not be called before setWidget.
        return this.mAppWidgetHostView.getAppWidgetInfo();
    }

    public boolean isMiuiWidget() {
        // Reads the flag stored on the tag rather than the one passed to the container in
        // setWidget. It assumes the tag is a LauncherAppWidgetInfo.
        return ((LauncherAppWidgetInfo) getTag()).isMIUIWidget;
    }

    public boolean supportSizeAdapt() {
        AppWidgetProviderInfo appWidgetInfo = getAppWidgetInfo();
        // True only for a non-MIUI widget whose provider info exists and declares a non-zero
        // resizeMode. For example, a regular widget with horizontal resize returns true, and any
        // MIUI widget returns false.
        return (isMiuiWidget() || appWidgetInfo == null || appWidgetInfo.resizeMode == 0) ? false : true;
    }

    @Override
    public String getBindAppPackage() {
        Object tag = getTag();
        // Returns an empty string instead of null when the tag has another type, the provider is
        // null or its package name is empty.
        return ((tag instanceof LauncherAppWidgetInfo) && ((LauncherAppWidgetInfo) tag).getProvider() != null && !TextUtils.isEmpty(((LauncherAppWidgetInfo) tag).getProvider().getPackageName())) ? ((LauncherAppWidgetInfo) tag).getProvider().getPackageName() : "";
    }

    @Override
    public void onVisible() {
        super.onVisible();
        long delayTime = this.isFirstMiuiUpdate ? 200L : 600L;
        if (getAppWidgetInfo() != null) {
            Log.d("Launcher:WidgetView", "onVisible: " + getAppWidgetInfo().provider);
        }
        // The view may have gone invisible during the delay, so visibility is checked again before
        // refreshing.
        postDelayed(() -> {
            if (this.mVisible) {
                onMiuiWidgetUpdate();
            }
        }, delayTime);
    }

    @Override
    public void onSizeChanged() {
        if (this.mAppWidgetHostView == null) {
            return;
        }
        AppWidgetHostView appWidgetHostView = this.mAppWidgetHostView;
        if (appWidgetHostView instanceof LauncherAppWidgetHostView) {
            ((LauncherAppWidgetHostView) appWidgetHostView).onScreenSizeChanged();
        }
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
    }

    @Override
    public void onWidgetUpdate(RemoteViews views) {
        if (this.mAppWidgetHostView == null) {
            return;
        }
        AppWidgetProviderInfo appWidgetProviderInfo = getAppWidgetInfo();
        if (appWidgetProviderInfo != null) {
            Log.i("Launcher:WidgetView", "onWidgetUpdate id = " + appWidgetProviderInfo.provider);
        } else {
            Log.w("Launcher:WidgetView", "onWidgetUpdate appWidgetInfo is null");
        }
        // Recording the update time lets onMiuiWidgetUpdate see that a reply arrived after the
        // last broadcast. Zeroing the counter makes the next retry wait start again at one minute.
        this.mLastUpdateTime = SystemClock.elapsedRealtime();
        this.mBroadCastRetryCount = 0;
    }

    /**
     * Runs a chain of early returns first: no host, no tag info, a non-positive widget id or a
     * non-MIUI widget all stop it. After a data clear, throttling is skipped. Otherwise the
     * provider must ask for exposure refresh and have a positive minimum interval. Within that
     * interval, only a retry can go out.
     */
    private void onMiuiWidgetUpdate() {
        if (getAppWidgetInfo() != null) {
            Log.d("Launcher:WidgetView", "onMiuiWidgetUpdate: " + getAppWidgetInfo().provider);
        }
        LauncherAppWidgetInfo itemInfoFromTag = getItemInfoFromTag_2();
        if (this.mAppWidgetHostView == null) {
            return;
        }
        if (itemInfoFromTag == null) {
            Log.w("Launcher:WidgetView", "onMiuiWidgetUpdate itemInfo from tag is null!");
            return;
        }
        int widgetId = this.mAppWidgetHostView.getAppWidgetId();
        if (widgetId <= 0) {
            Log.w("Launcher:WidgetView", "onMiuiWidgetUpdate appWidgetId is " + widgetId);
            return;
        }
        if (!itemInfoFromTag.isMIUIWidget) {
            Log.w("Launcher:WidgetView", "onMiuiWidgetUpdate widget is not miuiWidget!");
            return;
        }
        boolean needRetry = false;
        if (!this.mIsAppDataCleared) {
            if (!itemInfoFromTag.needRefreshWhenExposure()) {
                Log.w("Launcher:WidgetView", "onMiuiWidgetUpdate widget dont need refresh!");
                return;
            }
            long refreshMinInterval = itemInfoFromTag.getMIUIWidgetRefreshMinInterval();
            if (refreshMinInterval <= 0) {
                Log.w("Launcher:WidgetView", "onMiuiWidgetUpdate widget refreshMinInterval less than zero!");
                return;
            }
            long now = SystemClock.elapsedRealtime();
            // A normal broadcast is allowed once the minimum interval since the last normal
            // broadcast has passed. Inside the window, the code falls into the retry rules below.
            if (now - this.mLastBroadcastTime <= refreshMinInterval) {
                Log.w("Launcher:WidgetView", "onMiuiWidgetUpdate widget update less than minInterval!");
                // With retryCount 0 a retry needs 60 s since the last retry time, with 1 it needs
                // 120 s and with 2 it needs 180 s. At 3, retries stop until onWidgetUpdate resets
                // the counter.
                long lastRetryTime = this.mLastBroadcastRetryTime;
                int retryCount = this.mBroadCastRetryCount;
                // Retry wait grows by one minute with every retry already sent
                if (now - lastRetryTime < (retryCount + 1) * 60000) {
                    Log.w("Launcher:WidgetView", "onMiuiWidgetUpdate widget update less than minRetryInterval!");
                    return;
                } else if (this.mLastUpdateTime > lastRetryTime) {
                    Log.w("Launcher:WidgetView", "onMiuiWidgetUpdate widget update after broadcast!");
                    return;
                } else if (retryCount >= 3) {
                    Log.w("Launcher:WidgetView", "onMiuiWidgetUpdate retryCount more than 3");
                    return;
                } else {
                    Log.w("Launcher:WidgetView", "onMiuiWidgetUpdate no update received after 1 minutes of broadcast");
                    needRetry = true;
                    this.mBroadCastRetryCount++;
                }
            }
        }
        try {
            // If the tag info yields no intent, nothing is sent and no state changes, including
            // the data-cleared flag and the first-update flag. Any exception from building or
            // sending the broadcast is caught and logged, with state left as before.
            Intent intent = itemInfoFromTag.obtainMIUIWidgetUpdateIntent(new int[]{widgetId}, this.mAppWidgetHostView.getAppWidgetInfo().provider);
            if (intent != null) {
                String extraOptionString = IServiceDeliveryWidgetView.getIntentExtra(this);
                IServiceDeliveryWidgetView.Data deliveryWidgetData = IServiceDeliveryWidgetView.getDeliveryWidgetData(this);
                if (deliveryWidgetData != null) {
                    // Service-delivery widgets also carry their parent widget id, and an extra
                    // option string when it is non-empty.
                    intent.putExtra("parent_widget_id", deliveryWidgetData.parentWidgetId);
                    Log.i("Launcher:WidgetView", "miuiDeliveryWidgetId:" + deliveryWidgetData.parentWidgetId + "instanceId:" + deliveryWidgetData.instanceId);
                }
                if (!TextUtils.isEmpty(extraOptionString)) {
                    intent.putExtra("miuiDeliveryIntentExtraOption", extraOptionString);
                }
                getContext().sendBroadcast(intent);
                this.isFirstMiuiUpdate = false;
                // A retry moves only the retry time, so the minimum-interval window is still
                // measured from the original broadcast. A normal broadcast resets both times,
                // which makes the next retry wait count from now.
                if (needRetry) {
                    this.mLastBroadcastRetryTime = SystemClock.elapsedRealtime();
                } else {
                    this.mLastBroadcastTime = SystemClock.elapsedRealtime();
                    this.mLastBroadcastRetryTime = this.mLastBroadcastTime;
                }
                Log.i("Launcher:WidgetView", "onMiuiWidgetUpdate broadcasst success, mIsAppDataCleared = " + this.mIsAppDataCleared + " appWidgetId = " + widgetId);
                this.mIsAppDataCleared = false;
                // Refresh analytics are not recorded while the launcher is in edit mode.
                if (!this.mIsEditMode) {
                    AnalyticalDataCollector.trackRefreshMiuiWidget(getContext(), itemInfoFromTag);
                }
            }
        } catch (Exception e) {
            Log.e("Launcher:WidgetView", "onMiuiWidgetUpdate", e);
        }
    }

    /**
     * Returns null when there is no tag or the tag is another ItemInfo type, so callers must check
     * for null.
     */
    public LauncherAppWidgetInfo getItemInfoFromTag_2() {
        Object itemInfo = getTag();
        if (itemInfo instanceof LauncherAppWidgetInfo) {
            LauncherAppWidgetInfo touchedItemInfo = (LauncherAppWidgetInfo) itemInfo;
            return touchedItemInfo;
        }
        return null;
    }

    @Override
    public void clear() {
    }

    @Override
    public View getAnimTargetContainerView() {
        return this.mAppWidgetHostView;
    }

    @Override
    public float getIconRadius() {
        return getCornerRadius();
    }

    @Override
    public View getTargetRootView() {
        return getRootView();
    }

    @Override
    public boolean isUseTransitionAnimation() {
        return this.isUseOpenWindowTransitionAnim;
    }

    @Override
    public void setIsDrawPagToContent(boolean isDrawPagToContent) {
    }

    /**
     * Delivered on the main thread, so it touches view state safely alongside onVisible. Events
     * for other packages, or arriving when provider info or its component is missing, are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PackageDataClearMessage message) {
        AppWidgetProviderInfo appWidgetProviderInfo = getAppWidgetInfo();
        if (appWidgetProviderInfo == null || appWidgetProviderInfo.provider == null) {
            return;
        }
        String miuiWidgetPackage = appWidgetProviderInfo.provider.getPackageName();
        if (TextUtils.equals(miuiWidgetPackage, message.getPackageName())) {
            onAppDataCleared(miuiWidgetPackage);
        }
    }

    /**
     * When the view is invisible, the flag stays set. The next onVisible refresh then sends a
     * broadcast without throttling.
     */
    private void onAppDataCleared(String pkgName) {
        Log.d("Launcher:WidgetView", "onAppDataCleared " + pkgName + " isVisible = " + this.mVisible);
        this.mIsAppDataCleared = true;
        if (this.mVisible) {
            onMiuiWidgetUpdate();
        }
    }

    /**
     * Recomputes the MIUI attributes on a background thread, then posts back to the UI thread to
     * update the title. The title is changed only when this view displays titles at all.
     */
    public void onProviderChanged() {
        final LauncherAppWidgetInfo info = getItemInfoFromTag_2();
        if (info == null) {
            return;
        }
        BackgroundThread.post(() -> {
            info.initMiuiAttribute(info.getProvider());
            Log.i("Launcher:WidgetView", "initMiuiAttribute isMIUIWidget = " + info.isMIUIWidget);
            post(() -> {
                if (!this.mDisplayTitle) {
                    return;
                }
                // The title is shown only for MIUI widgets.
                getTitleView().setVisibility(info.isMIUIWidget ? View.VISIBLE : View.GONE);
            });
        });
    }

    @Override
    public int getWidgetId() {
        AppWidgetHostView appWidgetHostView = this.mAppWidgetHostView;
        // Returns -1 while no host view is set.
        return appWidgetHostView != null ? appWidgetHostView.getAppWidgetId() : -1;
    }

    @Override
    public boolean touchIn(Rect touchRect) {
        Rect itemRect = getBoundsOnScreen();
        if (itemRect.contains(touchRect)) {
            return true;
        }
        // The manual max/min intersection gives an inverted, empty rect when the two rects do not
        // overlap.
        Rect realRect = new Rect(Math.max(touchRect.left, itemRect.left), Math.max(touchRect.top, itemRect.top), Math.min(touchRect.right, itemRect.right), Math.min(touchRect.bottom, itemRect.bottom));
        // Accepts the touch when the touch area is less than twice its overlap with this view, so
        // more than half of the touch rect must lie over the widget. A touch with no overlap gives
        // an empty rect and is rejected.
        if (realRect.isEmpty()) {
            return false;
        }
        // Example: a 100×100 touch (area 10000) with a 60×100 overlap (6000) gives a ratio of
        // 1.67, which is accepted. A 50×100 overlap gives exactly 2.0, which is rejected.
        return (((float) (touchRect.width() * touchRect.height())) / ((float) (realRect.width() * realRect.height()))) - 2.0f < 0.0f;
    }

    @Override
    public Bundle getTouchViewOptions(Rect touchRect) {
        return getTouchViewOptions(touchRect, this);
    }

    /**
     * Searches depth-first: first the group itself, then each child in order, recursing into child
     * groups before moving to the next sibling. The first matching view's options win. One Rect
     * and location array are reused for the whole search.
     */
    private Bundle getTouchViewOptions(Rect touchRect, ViewGroup group) {
        Rect rect = new Rect();
        int[] location = new int[2];
        Bundle options = getTouchViewOptions(touchRect, group, rect, location);
        if (options != null) {
            return options;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            Bundle childOptions = getTouchViewOptions(touchRect, child, rect, location);
            if (childOptions != null) {
                return childOptions;
            }
            if (child instanceof ViewGroup) {
                Bundle subtreeOptions = getTouchViewOptions(touchRect, (ViewGroup) child);
                if (subtreeOptions != null) {
                    return subtreeOptions;
                }
            }
        }
        return null;
    }

    private Bundle getTouchViewOptions(Rect touchRect, View child, Rect rect, int[] location) {
        child.getLocationOnScreen(location);
        rect.set(location[0], location[1], location[0] + child.getWidth(), location[1] + child.getHeight());
        // Only LargeScreenSupporter views match. A ViewGroup must equal the touch rect exactly on
        // screen, while a leaf view matches when it fully contains the touch rect.
        if ((child instanceof LargeScreenSupporter) && (touchRect.equals(rect) || (!(child instanceof ViewGroup) && rect.contains(touchRect)))) {
            Log.i("Launcher:WidgetView", "find touch view");
            return ((LargeScreenSupporter) child).getLargeScreenOptions();
        }
        return null;
    }

    @Override
    public Rect getBoundsOnScreen() {
        Rect rect = new Rect();
        getBoundsOnScreenInternal(this, rect);
        return rect;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While split launch is forbidden, every touch is consumed here. Neither the touch
        // detector nor any child sees it.
        boolean isForbidLaunchSplit = GestureSoscController.getInstance().isForbidLaunchSplit();
        if (isForbidLaunchSplit) {
            Log.d("Launcher:WidgetView", "dispatchTouchEvent: isForbidLaunchSplit = " + isForbidLaunchSplit);
            return true;
        }
        onWidgetTouched(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // Generic motion events, such as mouse or hover input, also notify the touch detector
        // before normal dispatch.
        onWidgetTouched(event);
        return super.dispatchGenericMotionEvent(event);
    }

    private void onWidgetTouched(MotionEvent ev) {
        WidgetTouchDetector widgetTouchDetector = this.mWidgetTouchDetector;
        if (widgetTouchDetector != null) {
            widgetTouchDetector.onWidgetTouched(ev, this);
        }
    }

    public void setWidgetTouchDetector(WidgetTouchDetector widgetTouchDetector) {
        this.mWidgetTouchDetector = widgetTouchDetector;
    }

    public void onScreenSizeChanged() {
        AppWidgetHostView appWidgetHostView = this.mAppWidgetHostView;
        if (appWidgetHostView instanceof LauncherAppWidgetHostView) {
            ((LauncherAppWidgetHostView) appWidgetHostView).onScreenSizeChanged();
        }
    }

    @Override
    public float getCornerRadius() {
        // Uses the enforced radius from a launcher host when there is one. Otherwise it falls back
        // to the system-wide computation.
        AppWidgetHostView appWidgetHostView = this.mAppWidgetHostView;
        if (appWidgetHostView instanceof LauncherAppWidgetHostView) {
            return ((LauncherAppWidgetHostView) appWidgetHostView).getEnforcedCornerRadius();
        }
        return RoundedCornerEnforcement.computeEnforcedRadius(getContext());
    }

    @Override
    public void updateSizeOnIconSizeChanged() {
        // Resizes the container first, then lets the host recompute its size for the new screen,
        // then updates the title, which may be absent from the layout.
        this.mWidgetContainer.updateSizeOnIconSizeChanged();
        if (this.mAppWidgetHostView instanceof LauncherAppWidgetHostView) {
            ((LauncherAppWidgetHostView) this.mAppWidgetHostView).onScreenSizeChanged();
        }
        TitleTextView titleTextView = this.mTitleTextView;
        if (titleTextView != null) {
            titleTextView.updateSizeOnIconSizeChanged();
        }
    }

    @Override
    public View getWidgetContainer() {
        return this.mWidgetContainer;
    }
}
