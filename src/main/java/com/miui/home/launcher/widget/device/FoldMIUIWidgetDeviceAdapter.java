/*
 * Specializes the large-screen widget adapter for a foldable device, where the preview layer is
 * used only while the app reports fold large-screen mode. init registers for configuration
 * callbacks and snapshots the screen size bits. onConfigurationChanged compares those bits so
 * that, when the size class changes during edit mode, it swaps between attaching and detaching the
 * preview. Outside large-screen mode, edit mode instead keeps a global layout listener that moves
 * an existing preview to follow the widget. The widget bounds sent with the intent are rescaled
 * and shifted per screen side.
 */
package com.miui.home.launcher.widget.device;

import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.content.res.ResourcesCompat;

import com.miui.home.app.R;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.HostViewContainer;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.wallpaper.DesktopWallpaperManager;
import com.miui.miuiwidget.LargeScreenTouchTarget;

class FoldMIUIWidgetDeviceAdapter extends LargeScreenMIUIWidgetDeviceAdapter implements ComponentCallbacks, ViewTreeObserver.OnDrawListener, ViewTreeObserver.OnWindowFocusChangeListener, ViewTreeObserver.OnGlobalLayoutListener {
    private static final String TAG = "MIUIWidgetDeviceAdapter.FoldMIUIWidgetDeviceAdapter";
    /**
     * A private copy of the configuration, updated in place on each change, so the size bits can
     * be compared with the previous value held in mScreenSize.
     */
    private Configuration mConfiguration;
    private int mScreenSize;

    public FoldMIUIWidgetDeviceAdapter() {
    }

    public void onConfigurationChanged(Configuration configuration) {
        // Copied in init, so updateFrom changes only this adapter's Configuration and not the one
        // owned by the resources.
        this.mConfiguration.updateFrom(configuration);
        // Masking with 15 keeps only the SCREENLAYOUT_SIZE_MASK bits, the
        // small/normal/large/xlarge size class.
        int configScreenSize = this.mConfiguration.screenLayout & 15;
        Log.i(TAG, "FoldMIUIWidgetDeviceAdapter onConfigurationChanged " + (configScreenSize != this.mScreenSize) + "," + Application.getInstance().isInFoldLargeScreenMode());
        // The preview is switched only when the size class changes while a widget is in edit mode;
        // attaching passes false so no enter animation runs.
        if (configScreenSize != this.mScreenSize && this.mTouchedView != null) {
            if (Application.getInstance().isInFoldLargeScreenMode()) {
                attachPreviewLayer(false);
            } else {
                detachPreviewLayer();
            }
        }
        // Stored even when no widget is touched, so the next comparison starts from the current
        // size.
        this.mScreenSize = configScreenSize;
    }

    public void onLowMemory() {
    }

    public void init(Activity activity, DesktopWallpaperManager wallpaperManager) {
        super.init(activity, wallpaperManager);
        // Unregistered again in onDestroy.
        this.mContext.registerComponentCallbacks(this);
        this.mConfiguration = new Configuration(this.mContext.getResources().getConfiguration());
        this.mScreenSize = this.mConfiguration.screenLayout & 15;
    }

    protected void enterEditModeIndeed(View widgetView, Intent intent, int side) {
        // super must run first: it assigns mTouchedView, which attachPreviewLayer and the listener
        // registration below read, and it adds the screen bound extra.
        super.enterEditModeIndeed(widgetView, intent, side);
        // In large-screen mode the preview layer is attached at once with animation; otherwise no
        // layer is attached here and only a global layout listener is added.
        if (Application.getInstance().isInFoldLargeScreenMode()) {
            Log.i(TAG, "enterEditModeIndeed isInFoldLargeScreenMode");
            intent.putExtra("isLargeScreenMode", true);
            attachPreviewLayer(true);
            return;
        }
        intent.putExtra("isLargeScreenMode", false);
        // Removed again in exitEditMode.
        this.mTouchedView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    protected Rect getOffsetWidgetScreenBound(View widgetView, int side) {
        Rect bounds = super.getOffsetWidgetScreenBound(widgetView, side);
        boolean isInFoldLargeScreenMode = Application.getInstance().isInFoldLargeScreenMode();
        // Large-screen single-window mode keeps the base bounds unchanged; the two other cases
        // adjust them.
        if (!isInFoldLargeScreenMode || this.mContext.isInMultiWindowMode()) {
            // Split screen on the large screen with side 0: bounds lying past the parent's width
            // are moved back by one parent width. For example, with a parent 1000 wide, bounds
            // 1200..1600 become 200..600.
            if (isInFoldLargeScreenMode && this.mContext.isInMultiWindowMode() && side == 0) {
                int parentWidth = ((View) this.mTouchedView.getParent()).getWidth();
                if (bounds.left >= parentWidth) {
                    bounds.left -= parentWidth;
                    bounds.right -= parentWidth;
                }
                return bounds;
            }
            // In every other case only the horizontal edges are scaled by a resource factor, and
            // top and bottom stay. With a factor of 0.5, left 400 and right 800 become 200 and
            // 400.
            float scaleFactor = ResourcesCompat.getFloat(this.mTouchedView.getResources(), R.dimen.miui_widget_bounds_offset_scale_factor);
            Rect cropBounds = new Rect((int) (((float) bounds.left) * scaleFactor), bounds.top, (int) (((float) bounds.right) * scaleFactor), bounds.bottom);
            // side is mirrored in RTL layouts
            int screenSide = Utilities.isRtl(this.mTouchedView.getResources()) ? side ^ 1 : side;
            // side ^ 1 swaps 0 and 1. For screen side 1 the crop is shifted right by the scaled
            // parent width; a parent 1000 wide at factor 0.5 adds 500, turning 200..400 into
            // 700..900.
            if (screenSide == 1) {
                float widthOffset = ((float) ((View) this.mTouchedView.getParent()).getWidth()) * scaleFactor;
                cropBounds.left = (int) (((float) cropBounds.left) + widthOffset);
                cropBounds.right = (int) (((float) cropBounds.right) + widthOffset);
            }
            Log.d(TAG, "getOffsetWidgetScreenBound " + cropBounds);
            return cropBounds;
        }
        return bounds;
    }

    protected void exitEditMode() {
        if (this.mTouchedView != null) {
            // The layout listener has to be removed before super sets mTouchedView to null,
            // because afterwards this observer can no longer be reached.
            this.mTouchedView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        super.exitEditMode();
    }

    public void onDestroy() {
        super.onDestroy();
        this.mContext.unregisterComponentCallbacks(this);
    }

    public void onGlobalLayout() {
        // Keeps the preview aligned with the widget after each layout pass. Touch targets report
        // their own screen bounds; other views are measured from their on-screen location, using
        // the inner host view of a container.
        if (this.mTouchedView != null && this.mPreviewLayer != null) {
            int[] position = new int[2];
            if (this.mTouchedView instanceof LargeScreenTouchTarget) {
                this.mPreviewLayer.updatePreviewPosition(((LargeScreenTouchTarget) this.mTouchedView).getBoundsOnScreen());
                return;
            }
            View view = this.mTouchedView;
            if (this.mTouchedView instanceof HostViewContainer) {
                view = ((HostViewContainer) this.mTouchedView).getHostView();
            }
            view.getLocationOnScreen(position);
            this.mPreviewLayer.updatePreviewPosition(new Rect(position[0], position[1], view.getWidth() + position[0], position[1] + view.getHeight()));
        }
    }

    protected boolean shouldDisableRecent() {
        // Adds the fold large-screen condition to the base rule, so outside that mode onStart does
        // not switch widget edit mode back on.
        return !this.mStopped && this.mTouchedView != null && Application.getInstance().isInFoldLargeScreenMode();
    }

    public void onWallpaperColorChanged() {
        // Unlike the base class, the layer is prepared with the wallpaper and re-attached only in
        // fold large-screen mode.
        if (this.mPreviewLayer == null) {
            this.mPreviewLayer = new MIUIWidgetPreviewLayer(this.mContext);
        }
        if (Application.getInstance().isInFoldLargeScreenMode()) {
            this.mPreviewLayer.prepareWallpaper(Boolean.TRUE);
            this.mPreviewLayer.attach(false);
        }
    }
}
