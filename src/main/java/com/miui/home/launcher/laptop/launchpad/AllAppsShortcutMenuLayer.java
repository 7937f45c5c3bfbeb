/*
 * Shortcut menu layer for the all-apps screen that passes the release of BACK to the laptop
 * all-apps controller and drops touches when the launcher is unavailable, locked,
 * auto-reorganizing or paused.
 */
package com.miui.home.launcher.laptop.launchpad;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.miui.home.launcher.Application;
import com.miui.home.common.utils.IconReorganizeMonitorUtils;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.ShortcutMenuLayer;

public class AllAppsShortcutMenuLayer extends ShortcutMenuLayer {
    public AllAppsShortcutMenuLayer(Context context, AttributeSet attributeSet) {
        // Delegates with a default style attribute of 0.
        this(context, attributeSet, 0);
    }

    public AllAppsShortcutMenuLayer(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /**
     * A BACK key's ACTION_UP is forwarded to the all-apps controller, and the event still goes to
     * the superclass.
     */
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        Launcher launcher;
        if (keyEvent.getKeyCode() != KeyEvent.KEYCODE_BACK || keyEvent.getAction() != KeyEvent.ACTION_UP || (launcher = Application.getLauncher()) == null) {
            return super.dispatchKeyEvent(keyEvent);
        }
        launcher.getLaptopAllAppsController().onBackPressed();
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        Launcher launcher = Application.getLauncher();
        if (launcher == null) {
            // With no launcher the touch is neither dispatched nor handled; a false return on
            // ACTION_DOWN also means the rest of that gesture is not delivered here.
            return false;
        }
        boolean isActivityLocked = launcher.isActivityLocked();
        boolean isAutoReorganizing = IconReorganizeMonitorUtils.isAutoReorganizing();
        if (isActivityLocked || isAutoReorganizing || launcher.isPause()) {
            // The log shows the lock and reorganize flags but not the pause state, which can also
            // cause the drop.
            Log.e("AllAppsShortcutMenuLayer", "ignore touch event,isActivityLocked:" + isActivityLocked + ",isAutoReorganizing:" + isAutoReorganizing);
            return false;
        }
        return super.dispatchTouchEvent(motionEvent);
    }
}
