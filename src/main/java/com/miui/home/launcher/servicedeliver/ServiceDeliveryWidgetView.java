/*
 * Hosts one service-delivery widget on the launcher. It wraps a ServiceDeliveryLayout in a widget
 * container with a title and passes visibility, resize, delete and preview-layer events on to that
 * layout. It times each visible interval and reports the duration, decides whether a large-screen
 * touch frame hits this view, and gives drag code the host view's geometry. It also relays
 * blur-support messages from the event bus while attached to a window. initialize must run after
 * inflation and before visibility, resize or blur events, because those paths use mDeliveryLayout
 * without a null check.
 */
package com.miui.home.launcher.servicedeliver;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import com.miui.home.app.R;
import com.miui.home.common.animate.AutoLayoutAnimation;
import com.miui.home.common.autolayout.GhostView;
import com.miui.home.launcher.common.messages.AssistantBlurSupportChangeMessage;
import com.miui.home.common.utils.BlurUtilities;
import com.miui.home.common.utils.ViewUtils;
import com.miui.home.common.widget.RoundedCornerEnforcement;
import com.miui.home.dragdrop.IDragController;
import com.miui.home.icon.TitleTextView;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.HostViewContainer;
import com.miui.home.launcher.LauncherWidgetContainerView;
import com.miui.home.launcher.widget.LauncherAppWidgetHostViewContainer;
import com.miui.home.launcher.widget.device.WidgetTouchDetector;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.recents.GestureSoscController;
import com.miui.miuiwidget.LargeScreenSupporter;
import com.miui.miuiwidget.LargeScreenTouchTarget;
import com.miui.miuiwidget.servicedelivery.view.ServiceDeliveryLayout;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ServiceDeliveryWidgetView extends LauncherAppWidgetHostViewContainer implements LargeScreenTouchTarget, AutoLayoutAnimation.HostView, HostViewContainer, IDragController.VisualizeCalibration {
    private WidgetTouchDetector mWidgetTouchDetector;
    private ServiceDeliveryLayout mDeliveryLayout;
    private LauncherWidgetContainerView mWidgetContainer;
    private ServiceDeliveryInfo mServiceDeliveryInfo;
    private TitleTextView mTitleTextView;
    private BaseLauncher launcher;
    private boolean mIsAutoLayoutAnimating;
    private boolean mSkipNextAutoLayoutAnimation = false;
    private boolean mIsEnableAutoLayoutAnimation = true;
    /**
     * Uptime recorded by the last onVisible; 0 means no visible interval is open, so trackExposure
     * reports nothing.
     */
    private long startExposureTimestamp = 0;

    public ServiceDeliveryWidgetView(Context context, AttributeSet attr) {
        // Passes -1 as defStyle to the three-argument constructor.
        this(context, attr, -1);
    }

    public ServiceDeliveryWidgetView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must run before initialize, which adds the layout to this container without a null
        // check.
        mWidgetContainer = (LauncherWidgetContainerView) findViewById(R.id.widget_container);
        this.mTitleTextView = (TitleTextView) findViewById(R.id.icon_title);
        if (this.mTitleTextView != null) {
            // Hides the title from accessibility services.
            this.mTitleTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    /**
     * Stores the launcher, layout and info, and adds the layout to the container inflated in
     * onFinishInflate. The title is set only when info is non-null, and the title view must then
     * exist. The layout is clipped to the rounded outline from mRoundOutlineProvider so its
     * content follows the enforced corner radius.
     */
    public void initialize(ServiceDeliveryLayout layout, ServiceDeliveryInfo info, BaseLauncher launcher) {
        this.launcher = launcher;
        this.mDeliveryLayout = layout;
        this.mServiceDeliveryInfo = info;
        if (info != null) {
            this.mTitleTextView.setText(info.appName);
        }
        this.mWidgetContainer.addView(layout);
        this.mWidgetContainer.setIsMIUIWidget(true);
        layout.setClipToOutline(true);
        layout.setOutlineProvider(this.mRoundOutlineProvider);
    }

    public void onVisible() {
        super.onVisible();
        Log.i("ServiceDeliveryWidgetView", "onVisible");
        this.mDeliveryLayout.onVisible();
        // elapsedRealtime is monotonic, so wall-clock changes cannot skew the measured duration.
        this.startExposureTimestamp = SystemClock.elapsedRealtime();
    }

    public void onInvisible() {
        super.onInvisible();
        this.mDeliveryLayout.onInvisible();
        // Closes the interval opened by onVisible and reports its length.
        trackExposure();
    }

    /**
     * Example: onVisible at 10000 ms uptime and onInvisible at 13500 ms give expose_duration 3500.
     * A second onInvisible without an onVisible between them finds the timestamp at 0 and reports
     * nothing.
     */
    private void trackExposure() {
        if (this.startExposureTimestamp > 0) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("expose_duration", Long.valueOf(SystemClock.elapsedRealtime() - this.startExposureTimestamp));
            this.mDeliveryLayout.getLayoutHost().getExposureTracker().track(params);
        }
        // Resetting here means each visible interval is reported at most once.
        this.startExposureTimestamp = 0;
    }

    public View getHostView() {
        return this.mDeliveryLayout;
    }

    public int getWidgetId() {
        // Returns -1 before initialize, or while the layout has no host.
        if (this.mDeliveryLayout == null || this.mDeliveryLayout.getLayoutHost() == null) {
            return -1;
        }
        return this.mDeliveryLayout.getLayoutHost().widgetId();
    }

    public TitleTextView getTitleView() {
        return this.mTitleTextView;
    }

    public View getWidgetContainer() {
        return this.mWidgetContainer;
    }

    public boolean isAutoLayoutAnimating() {
        return this.mIsAutoLayoutAnimating;
    }

    public void setIsAutoLayoutAnimating(boolean isAutoLayoutAnimating) {
        this.mIsAutoLayoutAnimating = isAutoLayoutAnimating;
    }

    public void setEnableAutoLayoutAnimation(boolean enableAutoLayoutAnimation) {
        this.mIsEnableAutoLayoutAnimation = enableAutoLayoutAnimation;
    }

    public boolean isEnableAutoLayoutAnimation() {
        return this.mIsEnableAutoLayoutAnimation;
    }

    public void setSkipNextAutoLayoutAnimation(boolean skipNextAutoLayoutAnimation) {
        this.mSkipNextAutoLayoutAnimation = skipNextAutoLayoutAnimation;
    }

    public boolean getSkipNextAutoLayoutAnimation() {
        return this.mSkipNextAutoLayoutAnimation;
    }

    protected boolean setFrame(int l, int t, int r, int b) {
        // Frame changes are routed through AutoLayoutAnimation with this view as its HostView,
        // which can read the animation flags above.
        return AutoLayoutAnimation.setFrame(this, l, t, r, b);
    }

    public Rect getBoundsOnScreen() {
        Rect result = new Rect();
        getBoundsOnScreenInternal(this, result);
        return result;
    }

    /**
     * A hit needs non-empty screen bounds and either full containment of the touch frame or an
     * overlap covering more than half of it.
     */
    public boolean touchIn(Rect touchFrame) {
        Rect dragFrame = getBoundsOnScreen();
        boolean isHit = false;
        if (dragFrame.isEmpty()) {
            return false;
        }
        if (dragFrame.contains(touchFrame)) {
            return true;
        }
        // Intersection of the two rectangles; if they do not overlap, right is not greater than
        // left or bottom not greater than top.
        Rect rect = new Rect(Math.max(touchFrame.left, dragFrame.left), Math.max(touchFrame.top, dragFrame.top), Math.min(touchFrame.right, dragFrame.right), Math.min(touchFrame.bottom, dragFrame.bottom));
        // No overlap gives an empty rect: rejected.
        if (rect.isEmpty()) {
            return false;
        }
        // area of the overlap between the touch frame and this view
        float overlapArea = (float) (rect.width() * rect.height());
        // The touch area divided by the overlap must be below 2. Example: a 100x100 frame
        // overlapping 60x100 gives 10000/6000 ≈ 1.67, a hit. An overlap of 40x100 gives 2.5, a
        // miss. The products are computed as int before the cast.
        if (((float) (touchFrame.width() * touchFrame.height())) / overlapArea < 2.0f) {
            isHit = true;
        }
        return isHit;
    }

    public Bundle getTouchViewOptions(Rect touchFrame) {
        return getTouchViewOptions(touchFrame, this);
    }

    /**
     * Depth-first search: it checks the group itself, then each child in order, and recurses into
     * any child that is a ViewGroup. The first match wins. tempRect and position are scratch
     * buffers shared by the checks at one level; each recursive call makes its own.
     */
    private Bundle getTouchViewOptions(Rect touchFrame, ViewGroup layout) {
        Rect tempRect = new Rect();
        int[] position = new int[2];
        Bundle targetOptions = getTouchViewOptions(touchFrame, layout, tempRect, position);
        if (targetOptions != null) {
            return targetOptions;
        }
        int count = layout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = layout.getChildAt(i);
            Bundle childOptions = getTouchViewOptions(touchFrame, child, tempRect, position);
            if (childOptions != null) {
                return childOptions;
            }
            if (child instanceof ViewGroup) {
                Bundle descendantOptions = getTouchViewOptions(touchFrame, (ViewGroup) child);
                if (descendantOptions != null) {
                    return descendantOptions;
                }
            }
        }
        return null;
    }

    private Bundle getTouchViewOptions(Rect touchFrame, View child, Rect tempRect, int[] position) {
        // Screen position is taken before the type check, so the scratch buffers are filled even
        // for views that cannot match.
        child.getLocationOnScreen(position);
        tempRect.set(position[0], position[1], position[0] + child.getWidth(), position[1] + child.getHeight());
        if (!(child instanceof LargeScreenSupporter)) {
            return null;
        }
        LargeScreenSupporter supporter = (LargeScreenSupporter) child;
        // An exact rectangle match works for any supporter. Containment only counts for leaf
        // views, so a supporting ViewGroup that merely contains the frame does not stop the search
        // from reaching its children.
        if (touchFrame.equals(tempRect) || (!(child instanceof ViewGroup) && tempRect.contains(touchFrame))) {
            Log.i("ServiceDeliveryWidgetView", "find touch view");
            return supporter.getLargeScreenOptions();
        }
        return null;
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the launcher is in editing mode, every touch is intercepted so the widget's
        // children never receive it.
        if (this.launcher.isInEditing()) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean isForbidLaunchSplit = GestureSoscController.getInstance().isForbidLaunchSplit();
        // Consumes the event without notifying the touch detector or dispatching to children.
        if (isForbidLaunchSplit) {
            Log.d("ServiceDeliveryWidgetView", "dispatchTouchEvent: isForbidLaunchSplit = " + isForbidLaunchSplit);
            return true;
        }
        // The detector sees the event before normal dispatch, including events a child later
        // consumes.
        onServiceDeliveryTouche(ev);
        return super.dispatchTouchEvent(ev);
    }

    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        // Generic motion events, for example from a mouse or stylus, are reported to the detector
        // the same way.
        onServiceDeliveryTouche(ev);
        return super.dispatchGenericMotionEvent(ev);
    }

    @Override // com.miui.home.launcher.HostViewContainer
    public float getCornerRadius() {
        return RoundedCornerEnforcement.computeEnforcedRadius(getContext());
    }

    @Override // com.miui.home.launcher.HostViewContainer
    public void getHostViewBoundsOnScreen(Rect hostViewBounds) {
        // Calls the interface's default implementation explicitly.
        HostViewContainer.super.getHostViewBoundsOnScreen(hostViewBounds);
    }

    public void getVisionOffset(int[] offset) {
        // Writes the host view's offset relative to this view into offset.
        ViewUtils.getLocationInParent(getHostView(), this, offset, true);
    }

    public void getVisionCenter(int[] offset) {
        ViewUtils.getLocationInParent(getHostView(), this, offset, true);
        // Example: offset (20, 30) with a 200x100 host view gives center (120, 80).
        offset[0] = offset[0] + (getHostView().getWidth() / 2);
        offset[1] = offset[1] + (getHostView().getHeight() / 2);
    }

    public void getVisionRect(Rect rect) {
        int[] offset = {0, 0};
        ViewUtils.getLocationInParent(getHostView(), this, offset, true);
        // Same offset as getVisionOffset, extended by the host view's width and height.
        rect.set(offset[0], offset[1], offset[0] + getHostView().getWidth(), offset[1] + getHostView().getHeight());
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d("ServiceDeliveryWidgetView", "onAttachedToWindow: ");
        // The isRegistered guard keeps repeated attaches from registering this view twice;
        // detaching unregisters it, so messages arrive only while attached.
        if (!AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            Log.d("ServiceDeliveryWidgetView", "onAttachedToWindow: isRegistered");
            AsyncTaskExecutorHelper.getEventBus().register(this);
        }
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d("ServiceDeliveryWidgetView", "onDetachedFromWindow: ");
        if (AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            Log.d("ServiceDeliveryWidgetView", "onDetachedFromWindow: isRegistered");
            AsyncTaskExecutorHelper.getEventBus().unregister(this);
        }
    }

    public void onAttachPreviewLayer() {
        if (this.mDeliveryLayout != null) {
            // While a preview layer is attached, the layout is told to draw its snapshot;
            // detaching turns this off.
            this.mDeliveryLayout.setDrawSnapShot(true);
            Log.i("ServiceDeliveryWidgetView", "onAttachPreviewLayer");
        }
    }

    public void onDetachPreviewLayer() {
        if (this.mDeliveryLayout != null) {
            this.mDeliveryLayout.setDrawSnapShot(false);
            Log.i("ServiceDeliveryWidgetView", "onDetachPreviewLayer");
        }
    }

    private void onServiceDeliveryTouche(MotionEvent ev) {
        // Does nothing until setWidgetTouchDetector has supplied a detector.
        if (this.mWidgetTouchDetector != null) {
            this.mWidgetTouchDetector.onServiceDeliveryTouched(ev, this);
        }
    }

    public void updateWidgetSizeRanges() {
        if (this.mDeliveryLayout != null) {
            // Only requests a relayout of the delivery layout; it does nothing before initialize.
            this.mDeliveryLayout.requestLayout();
        }
    }

    public ServiceDeliveryLayout getDeliveryLayout() {
        return this.mDeliveryLayout;
    }

    public void setWidgetTouchDetector(WidgetTouchDetector widgetTouchDetector) {
        this.mWidgetTouchDetector = widgetTouchDetector;
    }

    public void onDelete() {
        if (this.mDeliveryLayout != null) {
            this.mDeliveryLayout.onDelete();
        }
    }

    public void updateSizeOnIconSizeChanged() {
        // Resizes the container, then the delivery layout, then the optional title. Both the
        // container and the layout must already exist.
        this.mWidgetContainer.updateSizeOnIconSizeChanged();
        this.mDeliveryLayout.onViewSizeChange();
        if (this.mTitleTextView != null) {
            this.mTitleTextView.updateSizeOnIconSizeChanged();
        }
    }

    /**
     * Delivered on the main thread. Blur is enabled only when the assistant supports it and
     * BlurUtilities reports that widget blur is supported.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AssistantBlurSupportChangeMessage message) {
        Log.d("ServiceDeliveryWidgetView", "onMessageEvent: message = " + (message != null ? message : "is null"));
        if (message != null) {
            Log.d("ServiceDeliveryWidgetView", "onMessageEvent: isAssistantSupportBlur = " + message.isAssistantSupportBlur);
            this.mDeliveryLayout.onBlurSupportChanged(message.isAssistantSupportBlur && BlurUtilities.isWidgetBlurSupported());
        }
    }

    public ItemInfo getItemInfo() {
        // Reads the item from the view tag rather than from mServiceDeliveryInfo, and returns null
        // if the tag is not a ServiceDeliveryInfo.
        Object localObject = getTag();
        if (localObject instanceof ServiceDeliveryInfo) {
            return (ServiceDeliveryInfo) localObject;
        }
        return null;
    }

    public GhostView getGhostView() {
        // This view has no ghost view: the getter returns null and the setter ignores its
        // argument.
        return null;
    }

    public void setGhostView(GhostView ghostView) {
    }

    public void clear() {
    }

    private final ViewOutlineProvider mRoundOutlineProvider = new ViewOutlineProvider() {

        @Override // android.view.ViewOutlineProvider
        public void getOutline(View view, Outline outline) {
            // Rounded rectangle covering the whole view, with the same radius getCornerRadius
            // returns. It is recomputed each time the outline is queried, so it follows size
            // changes.
            outline.setRoundRect(new Rect(0, 0, view.getWidth(), view.getHeight()), RoundedCornerEnforcement.computeEnforcedRadius(ServiceDeliveryWidgetView.this.getContext()));
        }
    };
}
