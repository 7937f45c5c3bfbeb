/*
 * Shows and hides an app snapshot preview while a pointer hovers over dock icons in laptop mode.
 * Each hover event goes through dispatchGenericMotionEvent. It maps the raw screen point to a
 * ShortcutIcon in the hotseat list with findTouchedChildView, shows a preview for a newly hovered
 * icon whose app supports multiple tasks, and hides it when the pointer leaves both the icons and
 * the preview area, or on hover exit. The last previewed icon and a showing flag persist between
 * events, and hideAppSnapshotPreview resets both. The preview child is looked up in
 * onFinishInflate and used by every show and hide.
 */
package com.miui.home.launcher.laptop.snapshot;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.android.systemui.shared.recents.system.ActivityManagerWrapper;
import com.miui.home.R;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MiuiHomeLog;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.launcher.hotseats.FlexboxItemContainer;
import com.miui.home.launcher.hotseats.HotSeats;
import com.miui.home.launcher.hotseats.HotSeatsListContent;

import java.util.Optional;

public class GenericHoverSnapshotLayout extends FrameLayout {
    private static final String TAG = GenericHoverSnapshotLayout.class.getSimpleName();
    private DockAppSnapshotLayout mAppSnapshotLayout;
    /**
     * Set true only after calcAndShow runs and false on every hide; read through
     * isSnapshotLayoutShowing.
     */
    private boolean mSnapshotLayoutShowing;
    /**
     * Icon whose preview was last requested, so repeated hover moves over the same icon do not
     * show it again; cleared on hide.
     */
    private ShortcutIcon mLastTouchedChildView;

    public GenericHoverSnapshotLayout(Context context, AttributeSet set) {
        super(context, set);
        mSnapshotLayoutShowing = false;
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updatePadding();
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        setFocusable(true);
        mAppSnapshotLayout = findViewById(R.id.snapshot_layout);
    }

    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        updatePadding();
    }

    private void updatePadding() {
        // Five percent of screen width on each side, e.g. 2560 px gives 128 px; recomputed on
        // attach and on configuration change because the width can change.
        int hPadding = (int) (DeviceConfig.getScreenWidth() * 0.05f);
        setPadding(hPadding, 0, hPadding, 0);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        MiuiHomeLog.log(TAG, "dispatchGenericMotionEvent action = " + ev.getAction());
        Launcher launcher = Application.getLauncher();
        // While the dock animation runs, the preview is hidden and the event passes on without any
        // hit testing.
        if (LauncherModeController.isLaptopMode() && launcher != null && launcher.getDockController().isDockFolmeAnimRunning()) {
            hideAppSnapshotPreview();
            return super.dispatchGenericMotionEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_HOVER_MOVE:
            case MotionEvent.ACTION_HOVER_ENTER: {
                // Raw coordinates are used because every hit test below compares against on-screen
                // positions.
                float x = ev.getRawX();
                float y = ev.getRawY();
                MiuiHomeLog.log(TAG, "dispatchGenericMotionEvent rawX = " + x + ", rawY = " + y);

                int[] location = new int[2];
                getLocationOnScreen(location);
                ShortcutIcon touchedChildView = findTouchedChildView(x, y);
                // Hovering an icon whose app lacks multi-task support hides any open preview
                // instead of showing one.
                if (touchedChildView != null && !isSupportMultipleTask(touchedChildView)) {
                    hideAppSnapshotPreview();
                    return super.dispatchGenericMotionEvent(ev);
                }
                // Showing only on a change of icon keeps a stream of hover moves over one icon
                // from re-running calcAndShow.
                if (touchedChildView != null && touchedChildView != mLastTouchedChildView) {
                    showAppSnapshotPreview(touchedChildView);
                    mLastTouchedChildView = touchedChildView;
                }
                boolean touchInSnapshotLayoutArea = isTouchInSnapshotLayoutArea(x, y);
                // With no icon under the pointer, a visible preview stays open while the pointer
                // is inside its extended rectangle, so moving onto the preview does not dismiss
                // it.
                if (touchedChildView == null && mAppSnapshotLayout.getVisibility() == View.VISIBLE && !touchInSnapshotLayoutArea) {
                    hideAppSnapshotPreview();
                }
                break;
            }
            case MotionEvent.ACTION_HOVER_EXIT:
                hideAppSnapshotPreview();
                break;
        }
        // Every path ends in the superclass dispatch, so children still receive the hover events.
        return super.dispatchGenericMotionEvent(ev);
    }

    private boolean isSupportMultipleTask(ShortcutIcon touchedChildView) {
        // Yields false when the icon, its shortcut info or its target component is null.
        return Optional.ofNullable(touchedChildView)
                .map(ShortcutIcon::getShortcutInfo)
                .map(ItemInfo::getTargetComponent)
                .map(componentName -> ActivityManagerWrapper.getInstance().isSupportMultipleTask(componentName))
                .orElse(false);
    }

    private boolean isTouchInSnapshotLayoutArea(float x, float y) {
        Rect snapshotPreviewLayoutRect = new Rect();
        getVisibleRectInScreen(snapshotPreviewLayoutRect, mAppSnapshotLayout);
        int hotseatsPaddingTop = getHotSeatsPaddingTop();
        // The bottom edge is pushed down by the gap between the hotseat view and its background,
        // so a pointer in that strip still counts as inside.
        snapshotPreviewLayoutRect.bottom += hotseatsPaddingTop;
        MiuiHomeLog.log(TAG, "dispatchGenericMotionEvent snapshotPreviewLayoutRect = " + snapshotPreviewLayoutRect + ", rawX = " + x + ", rawY = " + y);
        return snapshotPreviewLayoutRect.contains((int) x, (int) y);
    }

    /**
     * Vertical offset in pixels from the hotseat view's top to its background's top on screen,
     * e.g. 1400 and 1424 give 24; 0 when the launcher or hotseat is absent.
     */
    private int getHotSeatsPaddingTop() {
        return Optional.ofNullable(Application.getLauncher())
                .flatMap(launcher -> Optional.ofNullable(launcher.getHotSeats()))
                .map(hotSeats -> {
                    int[] hotSeatsLocation = new int[2];
                    hotSeats.getLocationOnScreen(hotSeatsLocation);
                    int[] hotSeatsBkgLocation = new int[2];
                    hotSeats.getHotSeatsBackground().getLocationOnScreen(hotSeatsBkgLocation);
                    int paddingTop = hotSeatsBkgLocation[1] - hotSeatsLocation[1];
                    return paddingTop;
                }).orElse(0);
    }

    private ShortcutIcon findTouchedChildView(float x, float y) {
        HotSeatsListContent listContent = Optional.ofNullable(Application.getLauncher())
                .map(Launcher::getHotSeats)
                .map(HotSeats::getListContent)
                .orElse(null);
        if (listContent == null) {
            return null;
        }
        int[] location = new int[2];
        listContent.getLocationOnScreen(location);
        // Converted to list-local coordinates for findChildViewUnder.
        float touchX = x - location[0];
        float touchY = y - location[1];
        FrameLayout hotseatsBkg = Optional.ofNullable(Application.getLauncher())
                .map(Launcher::getHotSeats)
                .map(HotSeats::getHotSeatsBackground)
                .orElse(null);
        // Points below the background height plus the hotseat padding are outside the dock, e.g.
        // height 120 and padding 24 reject touchY 150.
        if (hotseatsBkg != null && touchY > hotseatsBkg.getHeight() + getHotSeatsPaddingTop()) {
            return null;
        }
        View child = listContent.findChildViewUnder(touchX, touchY);
        if (child != null) {
            MiuiHomeLog.log(TAG, "findTouchedChildView by touchX touchY");
            // Only the horizontal extent of the icon image is checked here; the vertical extent
            // was bounded by the test above.
            ShortcutIcon shortcutIcon = child.findViewById(R.id.shortcut_icon);
            if (shortcutIcon != null) {
                Rect shortIconRect = new Rect();
                shortcutIcon.getIconGlobalVisibleRect(shortIconRect);
                // the icon rect is global, so compare against the raw screen x
                if (x < shortIconRect.left || x > shortIconRect.right) {
                    return null;
                }
                MiuiHomeLog.log(TAG, "findTouchedChildView by shortIconRect");
                return shortcutIcon;
            }
        }
        return null;
    }

    /**
     * Builds the rectangle from the view's on-screen position and its full width and height.
     */
    private void getVisibleRectInScreen(Rect shortcutIconPreviewRect, View shortcutIconPreview) {
        int[] screenLocation = new int[2];
        shortcutIconPreview.getLocationOnScreen(screenLocation);
        int left = screenLocation[0];
        int top = screenLocation[1];
        int right = left + shortcutIconPreview.getWidth();
        int bottom = top + shortcutIconPreview.getHeight();
        shortcutIconPreviewRect.set(left, top, right, bottom);
    }

    public boolean isSnapshotLayoutShowing() {
        return mSnapshotLayoutShowing;
    }

    public void showAppSnapshotPreview(ShortcutIcon shortcutIcon) {
        // The tag must be an ItemInfo; a null tag shows nothing and leaves the showing flag
        // unchanged.
        ItemInfo itemInfo = (ItemInfo) shortcutIcon.getTag();
        if (itemInfo == null) {
            return;
        }
        MiuiHomeLog.log(TAG, "showAppSnapshotPreview shortcutIcon = " + shortcutIcon);
        int[] location = new int[2];
        // Window coordinates, not screen coordinates, are what calcAndShow receives.
        shortcutIcon.getLocationInWindow(location);
        ViewParent iconParent = shortcutIcon.getParent();
        int shortcutIconWidth;
        // Inside a FlexboxItemContainer the visible width is the container width times its scaleX,
        // e.g. 100 px at scale 0.8 gives 80 px.
        if (iconParent instanceof FlexboxItemContainer) {
            FlexboxItemContainer iconContainer = (FlexboxItemContainer) iconParent;
            shortcutIconWidth = (int) (iconContainer.getWidth() * iconContainer.getScaleX());
        } else {
            shortcutIconWidth = shortcutIcon.getWidth();
        }
        Optional.ofNullable(Application.getLauncher())
                .map(Launcher::getLaptopAllAppsController)
                .ifPresent(allAppsController -> {
                    // The dock window size mode is switched before the preview is laid out and
                    // shown.
                    allAppsController.updateDockWindowSizeMode(true);
                });
        mAppSnapshotLayout.calcAndShow(itemInfo, location, shortcutIconWidth);
        mSnapshotLayoutShowing = true;
    }

    public void hideAppSnapshotPreview() {
        MiuiHomeLog.log(TAG, "hideAppSnapshotPreview");
        // Clearing the last icon lets the next hover over that same icon show the preview again.
        mLastTouchedChildView = null;
        mAppSnapshotLayout.dismiss();
        mSnapshotLayoutShowing = false;
    }

    public void onDarkModeChanged() {
        mAppSnapshotLayout.onDarkModeChanged();
    }
}
