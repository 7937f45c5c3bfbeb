/*
 * Serves as the search overlay's callback for connection events. It registers itself as the
 * launcher's search overlay when constructed and mirrors each connect or disconnect into
 * InternationalGlobalSearch's connected flag. On a disconnect or a dead binding, it tells the
 * transition controller and restores the home animation. Every use of
 * mLauncherTransitionBaseController is guarded because it may be null.
 */
package com.miui.home.launcher.overlay.internationalsearch;

import android.os.Bundle;

import com.mi.appfinder.launcher.globalsearch.FinderGlobalSearchUtil;
import com.miui.home.common.MiuiHomeLog;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.InternationalGlobalSearch;
import com.miui.home.launcher.overlay.LauncherOverlay;
import com.miui.home.launcher.overlay.LauncherOverlayMIUI;
import com.miui.home.launcher.overlay.LauncherTransitionBaseController;

public class InternationalSearchLauncherOverlay extends LauncherOverlayMIUI {

    public InternationalSearchLauncherOverlay(BaseLauncher layout) {
        super(layout);
        // setLauncherOverlay is overridden below to hand this overlay to the launcher as its
        // search overlay, so the launcher can reach it as soon as it is built.
        setLauncherOverlay(this);
    }

    @Override
    protected String getLogTag() {
        return "SearchLauncherOverlay";
    }

    @Override
    public void onServiceStateChanged(boolean connected) {
        MiuiHomeLog.debug("SearchLauncherOverlay", "onServiceStateChanged:"
                + connected + " isSupportKeepSearchAlive:" + FinderGlobalSearchUtil.isSupportKeepSearchAlive(mLauncher));
        // the base handling only applies when the search is kept alive
        if (FinderGlobalSearchUtil.isSupportKeepSearchAlive(mLauncher)) {
            super.onServiceStateChanged(connected);
        }
        // The connected flag is updated whether or not keep-alive is supported, unlike the base
        // handling above.
        InternationalGlobalSearch.getInstance().setServiceConnected(connected);
        if (!connected) {
            recoveryHomeAnim();
        }
    }

    @Override
    public void onServiceConnected() {
        if (mLauncherTransitionBaseController != null) {
            mLauncherTransitionBaseController.onServiceConnected();
        }
    }

    @Override
    public LauncherTransitionBaseController getLauncherTransitionController(BaseLauncher l) {
        // This class supplies no transition controller of its own.
        return null;
    }

    @Override
    public void onScrollInteractionBegin() {
        super.onScrollInteractionBegin();
    }

    @Override
    public void onScrollInteractionEnd(float finalProgress, boolean wasInterrupted) {
        super.onScrollInteractionEnd(finalProgress, wasInterrupted);
    }

    @Override
    public void onBindingDied() {
        // A dead binding is handled as a disconnect without the base-class handling: the flag
        // drops to false and the home animation is restored.
        InternationalGlobalSearch.getInstance().setServiceConnected(false);
        recoveryHomeAnim();
    }

    private void recoveryHomeAnim() {
        if (mLauncherTransitionBaseController != null) {
            // The controller is told of the disconnect before its home animation is restored.
            mLauncherTransitionBaseController.onServiceDisConnected();
            mLauncherTransitionBaseController.recoveryHomeAnim();
        }
    }

    @Override
    public boolean isDoAnimationBySelf() {
        return false;
    }

    @Override
    public void setLauncherOverlay(LauncherOverlay launcherOverlay) {
        mLauncher.setSearchOverlay(launcherOverlay);
    }

    @Override
    public Bundle onOverlayCall(String cmd, String param1, Bundle param2) {
        return super.onOverlayCall(cmd, param1, param2);
    }

}
