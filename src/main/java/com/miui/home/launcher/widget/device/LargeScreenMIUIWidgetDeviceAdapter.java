/*
 * Runs a widget edit mode on large screens. A touch that launches an intent or intent sender from
 * a widget is checked, and that widget becomes mTouchedView; its screen bounds and side are added
 * to the intent. While a widget is touched, a MIUIWidgetPreviewLayer can show a bitmap of it over
 * the launcher, redrawn on each draw pass of the widget's view tree. exitEditMode ends edit mode
 * when the window regains focus, on resume and on destroy, detaching the layer and clearing the
 * widget. Subclasses decide when the layer is attached by overriding enterEditModeIndeed and the
 * bound calculation.
 */
package com.miui.home.launcher.widget.device;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.BaseBundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.miui.home.common.utils.BlurUtilities;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DragController;
import com.miui.home.launcher.HostViewContainer;
import com.miui.home.launcher.servicedeliver.ServiceDeliveryWidgetView;
import com.miui.home.launcher.wallpaper.DesktopWallpaperManager;
import com.miui.home.launcher.widget.LauncherAppWidgetHostViewContainer;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.event.ForceStopTransitionEvent;
import com.miui.miuiwidget.LargeScreenTouchTarget;

public abstract class LargeScreenMIUIWidgetDeviceAdapter implements MIUIWidgetDeviceAdapter, ViewTreeObserver.OnWindowFocusChangeListener, ViewTreeObserver.OnDrawListener, WallpaperColorChangedListener {
    private static final String TAG = "MIUIWidgetDeviceAdapter.LargeScreenMIUIWidgetDeviceAdapter";
    /**
     * Host activity, set in init; every later call assumes init has run.
     */
    protected Activity mContext;
    /**
     * Created lazily by attachPreviewLayer or onWallpaperColorChanged and reused across edits.
     */
    protected MIUIWidgetPreviewLayer mPreviewLayer;
    /**
     * True between onStop and onStart; read by shouldDisableRecent.
     */
    protected boolean mStopped;
    /**
     * The widget in edit mode. A non-null value makes startIntentSender refuse further requests
     * until exitEditMode resets it.
     */
    protected View mTouchedView;
    /**
     * Orientation recorded when edit mode began; detachPreviewLayer compares it with the current
     * one.
     */
    private int mOrientation = Configuration.ORIENTATION_UNDEFINED;

    public void init(Activity context, DesktopWallpaperManager wallpaperManager) {
        this.mContext = context;
        // The focus listener on the decor view lets onWindowFocusChanged end edit mode.
        this.mContext.getWindow().getDecorView().getViewTreeObserver().addOnWindowFocusChangeListener(this);
        wallpaperManager.addOnWallpaperColorChangedListener(this);
    }

    public void startIntentSender(View widgetView, IntentSender intentSender, Intent intent, int side) {
        // Each rejection clears the widget's touch state, and a request made while another widget
        // is in edit mode is refused.
        if (intent == null || widgetView == null || this.mTouchedView != null) {
            Log.e(TAG, "startIntentSender return : " + widgetView + " , " + this.mTouchedView);
            clearTouchView(widgetView);
        } else if (!(widgetView instanceof LargeScreenTouchTarget)) {
            Log.e(TAG, "widgetView is not a instanceof LargeScreenTouchTarget");
            clearTouchView(widgetView);
        } else if (!((LargeScreenTouchTarget) widgetView).touchIn(intent.getSourceBounds())) {
            Log.i(TAG, "touch target mismatch");
            clearTouchView(widgetView);
        } else {
            this.mOrientation = Resources.getSystem().getConfiguration().orientation;
            enterEditMode(widgetView, intent, side);
        }
    }

    protected void enterEditMode(View widgetView, Intent intent, int side) {
        BaseBundle argument = ((LargeScreenTouchTarget) widgetView).getTouchViewOptions(intent.getSourceBounds());
        Log.i(TAG, "findTouchTarget " + argument);
        // Edit mode needs touch options carrying a positive miuiWidgetId; a missing bundle or the
        // default of -1 clears the touch instead.
        if (argument != null && argument.getInt("miuiWidgetId", -1) > 0) {
            enterEditModeIndeed(widgetView, intent, side);
        } else {
            clearTouchView(widgetView);
        }
    }

    public void startActivity(View widgetView, Intent intent, int side) {
        // This path takes the widget id from the intent's data URI and, unlike startIntentSender,
        // does not check mTouchedView.
        if (intent.getData() == null || widgetView == null) {
            clearTouchView(widgetView);
            return;
        }
        String widgetId = intent.getData().getQueryParameter("miuiWidgetId");
        // The pattern admits only positive decimal ids without sign or leading zero: 42 passes,
        // but 042 and -1 do not. The id must also equal the container's own widget id.
        if (TextUtils.isEmpty(widgetId) || !widgetId.matches("[1-9][0-9]*")) {
            clearTouchView(widgetView);
        } else if (!(widgetView instanceof HostViewContainer)) {
            clearTouchView(widgetView);
        } else if (((HostViewContainer) widgetView).getWidgetId() != Integer.parseInt(widgetId)) {
            clearTouchView(widgetView);
        } else if (!(widgetView instanceof LargeScreenTouchTarget)) {
            clearTouchView(widgetView);
        } else {
            enterEditModeIndeed(widgetView, intent, side);
        }
    }

    protected void enterEditModeIndeed(View widgetView, Intent intent, int side) {
        // Assigned before getOffsetWidgetScreenBound is called, because subclass overrides of that
        // method read mTouchedView.
        this.mTouchedView = widgetView;
        intent.putExtra("miuiWidgetScreenBound", getOffsetWidgetScreenBound(widgetView, side));
        intent.putExtra("miuiWidgetScreenSide", side);
        // This draw listener drives the preview refresh in onDraw and is removed in exitEditMode.
        this.mTouchedView.getViewTreeObserver().addOnDrawListener(this);
        this.mOrientation = Resources.getSystem().getConfiguration().orientation;
    }

    protected Rect getOffsetWidgetScreenBound(View widgetView, int side) {
        return ((LargeScreenTouchTarget) widgetView).getBoundsOnScreen();
    }

    protected void attachPreviewLayer(boolean showAnim) {
        // The layer is created on demand and added to a parent only when it has none, so repeated
        // calls reuse the existing attachment.
        if (this.mPreviewLayer == null) {
            this.mPreviewLayer = new MIUIWidgetPreviewLayer(this.mContext);
        }
        try {
            if (this.mTouchedView instanceof HostViewContainer) {
                this.mPreviewLayer.setPreviewCorner(((HostViewContainer) this.mTouchedView).getCornerRadius());
            }
            if (this.mTouchedView instanceof ServiceDeliveryWidgetView) {
                ((ServiceDeliveryWidgetView) this.mTouchedView).onAttachPreviewLayer();
            }
            if (this.mTouchedView instanceof LauncherAppWidgetHostViewContainer) {
                ((LauncherAppWidgetHostViewContainer) this.mTouchedView).cancelFolmeTouchAnim();
            }
            if (this.mPreviewLayer.getParent() == null) {
                // With three-layer blur the layer goes into the launcher's shortcut menu layer and
                // a forced stop of running transitions is sent; otherwise it is added directly to
                // the decor view.
                if (BlurUtilities.isThreeLayerBlurSupported()) {
                    BaseLauncher launcher = Application.getLauncher();
                    // Without a launcher or menu layer the method returns early: nothing is drawn
                    // and changeMIUIWidgetEditMode is not called.
                    if (launcher == null || launcher.getShortcutMenuLayer() == null) {
                        Log.e(TAG, "attachPreviewLayer: launcher is null or shortcutMenuLayer is null");
                        return;
                    }
                    launcher.getShortcutMenuLayer().addView(this.mPreviewLayer);
                    StateManager.Companion.getInstance().sendEvent(new ForceStopTransitionEvent("foldShowWidgetPreviewLayer", false, true));
                } else {
                    ((ViewGroup) this.mContext.getWindow().getDecorView()).addView(this.mPreviewLayer);
                }
            }
            // Casts mTouchedView to LargeScreenTouchTarget; any exception in this block is handled
            // by the catch below.
            Rect boundsOnScreen = ((LargeScreenTouchTarget) this.mTouchedView).getBoundsOnScreen();
            this.mPreviewLayer.drawPreview(createPreviewBitmap(this.mTouchedView));
            this.mPreviewLayer.updatePreviewPosition(boundsOnScreen);
            this.mPreviewLayer.attach(showAnim);
            changeMIUIWidgetEditMode(true);
        } catch (Exception e) {
            // Any failure ends edit mode, which also detaches the layer and clears the widget.
            exitEditMode();
            Log.e(TAG, "attachPreviewLayer error", e);
        }
    }

    protected void exitEditMode() {
        // Does nothing when no widget is touched, so the several lifecycle callers can call it
        // repeatedly.
        if (this.mTouchedView != null) {
            // The listener is removed and the layer detached while mTouchedView is still set,
            // because detachPreviewLayer reads it; the field is set to null last.
            this.mTouchedView.getViewTreeObserver().removeOnDrawListener(this);
            detachPreviewLayer();
            clearTouchView(this.mTouchedView);
            this.mTouchedView = null;
        }
    }

    protected void detachPreviewLayer() {
        boolean isExitEditModeOnConfigChanged = false;
        // Edit mode is switched off even when there is no layer or the layer has no parent.
        changeMIUIWidgetEditMode(false);
        if (this.mTouchedView instanceof ServiceDeliveryWidgetView) {
            ((ServiceDeliveryWidgetView) this.mTouchedView).onDetachPreviewLayer();
        }
        if (this.mPreviewLayer != null) {
            if (this.mPreviewLayer.getParent() != null) {
                int newOrientation = Resources.getSystem().getConfiguration().orientation;
                Log.i(TAG, "detachPreviewLayer: compare orientation = (" + newOrientation + ", " + this.mOrientation + ")");
                MIUIWidgetPreviewLayer previewLayer = this.mPreviewLayer;
                // detach receives true only when the system orientation equals the one recorded on
                // entry, such as portrait to portrait; after a rotation it receives false.
                if (newOrientation == this.mOrientation) {
                    isExitEditModeOnConfigChanged = true;
                }
                previewLayer.detach(isExitEditModeOnConfigChanged);
            }
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        Log.i(TAG, "onWindowFocusChanged " + hasFocus);
        // Only gaining focus ends edit mode; losing focus is ignored.
        if (hasFocus) {
            exitEditMode();
        }
    }

    public void onStart() {
        Log.i(TAG, "onStart");
        this.mStopped = false;
        // After a stop, edit mode is switched back on if a widget is still touched.
        if (shouldDisableRecent()) {
            Log.i(TAG, "onStart disableRecent");
            changeMIUIWidgetEditMode(true);
        }
    }

    public void onResume() {
        Log.i(TAG, "onResume");
        exitEditMode();
    }

    public void onStop() {
        Log.i(TAG, "onStop reset");
        // Edit mode is switched off, but mTouchedView is kept so that onStart can restore it.
        changeMIUIWidgetEditMode(false);
        this.mStopped = true;
    }

    public void onDestroy() {
        exitEditMode();
    }

    protected Bitmap createPreviewBitmap(View view) {
        // Containers are captured through their inner host view at scale 1.0; for any other view
        // the bitmap is taken of mTouchedView rather than the argument.
        if (view instanceof HostViewContainer) {
            return DragController.createViewBitmap(((HostViewContainer) view).getHostView(), 1.0f);
        }
        return DragController.createViewBitmap(this.mTouchedView, 1.0f);
    }

    public void onDraw() {
        if (this.mTouchedView != null && this.mPreviewLayer != null) {
            // Runs on each draw pass of the touched widget's tree; a widget that has lost its
            // parent clears the preview bitmap.
            if (this.mTouchedView.getParent() != null) {
                this.mPreviewLayer.drawPreview(createPreviewBitmap(this.mTouchedView));
            } else {
                this.mPreviewLayer.drawPreview(null);
            }
        }
    }

    protected boolean shouldDisableRecent() {
        // True only while started and while a widget is touched.
        return !this.mStopped && this.mTouchedView != null;
    }

    public void onWallpaperColorChanged() {
        // A wallpaper color change creates the layer if needed and attaches it without animation,
        // even when no widget is touched.
        if (this.mPreviewLayer == null) {
            Log.i(TAG, "onWallpaperColorChanged: generate previewLayer .");
            this.mPreviewLayer = new MIUIWidgetPreviewLayer(this.mContext);
        }
        this.mPreviewLayer.attach(false);
    }

    private void clearTouchView(View widgetView) {
        // Only HostViewContainer widgets have touch state to clear; other views are left alone.
        if (widgetView instanceof HostViewContainer) {
            ((HostViewContainer) widgetView).clear();
        }
    }
}
