/*
 * Switches the system-bar icons of one window between light and dark by editing the decor view's
 * system UI visibility bits. It remembers the last flags and state label only to log changes.
 */
package com.miui.home.launcher.util;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.miui.home.common.utils.AndroidVersionUtils;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;

public class SystemUiController {

    private final Window mWindow;
    private int mFlags;
    private String mState;

    public SystemUiController(Window window) {
        mWindow = window;
    }

    /**
     * In split-select state only the navigation bar changes (flag 1 or 2). Otherwise 5 sets both
     * light bits and 10 clears both, since 5 = 1 | 4 and 10 = 2 | 8.
     */
    public void updateUiState(boolean isDark, String state) {
        BaseLauncher launcher = Application.getLauncher();
        if (launcher != null && launcher.isInSplitSelectState()) {
            updateNavState(isDark, state);
        } else {
            updateUiState(isDark ? 5 : 10, state);
        }
    }

    public void updateNavState(boolean isDark, String state) {
        updateUiState(isDark ? 1 : 2, state);
    }

    // flag bits: 1/2 set/clear the light navigation bar, 4/8 set/clear the light status bar
    public void updateUiState(int flags, String state) {
        int ui = mWindow.getDecorView().getSystemUiVisibility();
        int newUi = ui;

        if (AndroidVersionUtils.ATLEAST_OREO) {
            if ((flags & 1) != 0) {
                newUi = newUi | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            } else if ((flags & 2) != 0) {
                newUi = newUi & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
        }
        if ((flags & 4) != 0) {
            newUi = newUi | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else if ((flags & 8) != 0) {
            newUi = newUi & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }

        if (newUi != ui) {
            mWindow.getDecorView().setSystemUiVisibility(newUi);
        }
        // mFlags and mState are updated on every call, so a log line marks a change from the
        // previous call only.
        if (mFlags != flags || !TextUtils.equals(mState, state)) {
            Log.e("SystemUiController", "updateUiState: " + flags + " state: " + state);
        }
        mState = state;
        mFlags = flags;
    }
}
