/*
 * Layout mode for the elderly launcher. It turns off the feed, assistant, shortcut menus,
 * double-tap lock, the integrated search bar and phone widget resize scaling, and fixes the
 * pull-down and slide-up gestures. It uses its own grid counts and a title scale of 1, and keeps
 * auto-fill of empty cells on. Its default screen and fixed-icon rules depend on the quick-call
 * screen and the views it holds.
 */
package com.miui.home.launcher.allapps;

import android.content.Context;
import android.view.View;

import com.miui.home.common.gridconfig.LauncherCellCount;
import com.miui.home.dragdrop.IDragObject;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.LauncherWidgetView;
import com.miui.home.launcher.compat.LauncherCellCountCompatElderlyManMode;
import com.miui.home.launcher.gadget.ClockGadgetDelegate;
import com.miui.home.launcher.oldman.AddContactShortcutInfo;
import com.miui.home.launcher.oldman.QuickCallTitleTextView;

/**
 * @noinspection unused
 */
public class ElderlyManLauncherMode extends LauncherMode {
    @Override
    public String getModeName() {
        return "elderlyMan";
    }

    @Override
    public boolean isAutoFillEmptyEnable() {
        return true;
    }

    @Override
    public boolean isDoubleTapLock() {
        return false;
    }

    @Override
    public int getSupportSearchBarType(int searchBarType) {
        //do not show integrated searchIconBar in ElderlyMan Mode
        return 0;
    }

    @Override
    public LauncherCellCount getLauncherCellCountInstance() {
        return LauncherCellCountCompatElderlyManMode.getInstance();
    }

    @Override
    public String getPullDownGesture(Context context) {
        return "notification_bar";
    }

    @Override
    public boolean defaultPullDownIsNotification() {
        return true;
    }

    @Override
    public String getSlideUpGesture(Context context) {
        return "no_action";
    }

    @Override
    public boolean canShowShortcutMenu(IDragObject cell) {
        return false;
    }

    @Override
    public boolean supportFeed() {
        return false;
    }

    @Override
    public boolean supportAssistant() {
        return false;
    }

    @Override
    public boolean isPersonalAssistantOn(Context context) {
        return false;
    }

    @Override
    public String getTransformationType(Context context) {
        // Always type "1", whatever the device or stored preference.
        return String.valueOf(1);
    }

    @Override
    public long getCurrentDefaultScreenId() {
        // Screen 2 is the default when the workspace has a quick-call layout, and screen 1
        // otherwise, including when no launcher or workspace exists.
        return isQuickCallCellLayoutExist() ? 2 : 1;
    }

    @Override
    public boolean isIconPositionFixed(View view) {
        // Clock gadgets, views tagged with an add-contact shortcut, quick-call titles and widget
        // views keep their positions; the null check guards getTag, while instanceof is already
        // false for null.
        return (view instanceof ClockGadgetDelegate)
                || (view != null && (view.getTag() != null && view.getTag() instanceof AddContactShortcutInfo))
                || view instanceof QuickCallTitleTextView
                || view instanceof LauncherWidgetView;
    }

    @Override
    public float getShortcutTitleScale() {
        return 1f;
    }

    @Override
    public boolean supportPhoneResizeWidgetScale() {
        return false;
    }

    private boolean isQuickCallCellLayoutExist() {
        BaseLauncher launcher = Application.getLauncher();
        if (launcher == null) {
            return false;
        }

        return launcher.getWorkspace() != null && launcher.getWorkspace().isQuickCallCellLayoutExist();
    }
}
