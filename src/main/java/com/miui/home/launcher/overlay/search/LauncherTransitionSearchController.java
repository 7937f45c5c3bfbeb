/*
 * Drives the search overlay's open/close transition and its fallback back to the home screen. A
 * connection flag, set and cleared by the overlay's service callbacks, decides two things. When
 * the overlay service is not connected, the cancel runnable sends the launcher from
 * SEARCH_OVERLAY_STATE back to NORMAL. The same flag is what getIsConnectionConnected reports to
 * the base controller. Gesture results are written to two system overlay-scene settings, and
 * recoveryHomeAnim forces the state machine back to NORMAL after the service detaches.
 */
package com.miui.home.launcher.overlay.search;

import android.util.Log;

import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.overlay.LauncherTransitionBaseController;
import com.miui.launcher.utils.MiuiSettingsUtils;

public class LauncherTransitionSearchController extends LauncherTransitionBaseController {
    /**
     * True only between onServiceConnected and onServiceDisConnected; the cancel runnable reads it
     * to decide whether to abandon the overlay.
     */
    private boolean mSearchConnectionConnected = false;

    public LauncherTransitionSearchController(BaseLauncher launcher) {
        super(launcher);
        mCancelOpenAppRunnable = () -> {
            Log.d("LauncherTransitionSearchController", "cancelOpenApp run mSearchConnectionConnected：" + mSearchConnectionConnected
                    + " state:" + mLauncher.getStateManager().getState()
                    + " mOverlayTransitionController:" + mOverlayTransitionController);
            // Backs out only if the service is still down and the launcher is still showing the
            // search overlay. If the service connected in the meantime, or the state already
            // changed, the runnable does nothing.
            if (!mSearchConnectionConnected && mLauncher.getStateManager().getState() == LauncherState.SEARCH_OVERLAY_STATE) {
                if (mOverlayTransitionController != null) {
                    mOverlayTransitionController.resetCurrentAnimation();
                }
                mLauncher.getStateManager().goToState(LauncherState.NORMAL, true);
            }
        };
    }

    @Override
    protected void setIsUserActionUp() {
        MiuiSettingsUtils.setOverlaySceneIsUserActionUp(mLauncher, 1);
    }

    @Override
    protected void setShouldOpenApp(float velocity, boolean logOpenApp) {
        // Clears the user-action-up setting before deciding, then publishes the decision as 1 or 0
        // in the open-window setting.
        MiuiSettingsUtils.setOverlaySceneIsUserActionUp(mLauncher, 0);
        mShouldOpenApp = shouldOpenApp(velocity, logOpenApp);
        MiuiSettingsUtils.setOverlaySceneIsOpenWindow(mLauncher, mShouldOpenApp ? 1 : 0);
    }

    @Override
    protected boolean getIsConnectionConnected() {
        Log.d("LauncherTransitionSearchController", "getIsConnectionConnected:" + mSearchConnectionConnected);
        return mSearchConnectionConnected;
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        mSearchConnectionConnected = true;
    }

    @Override
    public void onServiceDisConnected() {
        // Unlike onServiceConnected, the base class is not notified here; only the local flag
        // changes.
        mSearchConnectionConnected = false;
    }

    @Override
    public void recoveryHomeAnim() {
        super.recoveryHomeAnim();
        // An overview opened on top of the search overlay would otherwise keep
        // SEARCH_OVERLAY_STATE as the state to return to.
        if (mLauncher.getStateManager().getState() == LauncherState.OVERVIEW && mLauncher.getStateManager().getBelowState() == LauncherState.SEARCH_OVERLAY_STATE) {
            mLauncher.getStateManager().clearBelowState();
        }
        if (mLauncher.getStateManager().getState() == LauncherState.NORMAL || mLauncher.getStateManager().getState() == LauncherState.SEARCH_OVERLAY_STATE) {
            Log.d("LauncherTransitionSearchController", "search recoveryHomeAnim:");
            if (mOverlayTransitionController != null) {
                mOverlayTransitionController.resetCurrentAnimation();
            }
            // From NORMAL the launcher first passes through SEARCH_OVERLAY_STATE, so both starting
            // states end with a transition into NORMAL.
            if (mLauncher.getStateManager().getState() == LauncherState.NORMAL) {
                mLauncher.getStateManager().goToState(LauncherState.SEARCH_OVERLAY_STATE, true);
            }
            mLauncher.getStateManager().goToState(LauncherState.NORMAL, true);
        }
    }

    @Override
    protected long getCancelOpenAppTime() {
        return 1000;
    }

    @Override
    protected float getSuccessTransitionProgress() {
        return 0.125f;
    }
}
