/*
 * Search overlay callback. It relays overlay service state to OpenSearchUtil and to a
 * LauncherTransitionSearchController, and restores the home animation when the service detaches or
 * the binding dies. mIsDoAnimationBySelf starts true and is cleared at the end of the first scroll
 * interaction after an attach. A recovery sets it true again, and the next interaction start keeps
 * it true. When keep-alive is supported, isDoAnimationBySelf reports false regardless of the flag.
 * A special overlay call lets the remote side request a disconnect.
 */
package com.miui.home.launcher.overlay.search;

import android.os.Bundle;
import android.os.Handler;

import com.miui.home.common.MiuiHomeLog;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.GlobalSearchUtil;
import com.miui.home.launcher.overlay.LauncherOverlay;
import com.miui.home.launcher.overlay.LauncherOverlayMIUI;
import com.miui.home.launcher.overlay.LauncherTransitionBaseController;

public class SearchLauncherOverlay extends LauncherOverlayMIUI {
    /**
     * Created with no looper argument, so posts run on the thread that constructed this overlay.
     */
    private Handler mHandler = new Handler();
    private boolean mIsDoAnimationBySelf = true;
    private boolean mNeedCloseDoAnimationBySelf = false;
    private boolean mIsRecovered = false;

    public SearchLauncherOverlay(BaseLauncher launcher) {
        super(launcher);
        setLauncherOverlay(this);
    }

    @Override
    public void onServiceStateChanged(boolean overlayAttached) {
        MiuiHomeLog.log("SearchLauncherOverlay", "onServiceStateChanged:" + overlayAttached);
        OpenSearchUtil.setServiceConnected(overlayAttached);
        if (overlayAttached) {
            // The switch is deferred: mIsDoAnimationBySelf is cleared only at the end of the next
            // scroll interaction.
            mNeedCloseDoAnimationBySelf = true;
        } else {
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
    public void onScrollInteractionBegin() {
        // mIsRecovered is true only between a recovery and the next interaction start, and
        // consumes that recovery once.
        if (mIsRecovered) {
            mIsDoAnimationBySelf = true;
        }
        mIsRecovered = false;
        super.onScrollInteractionBegin();
    }

    @Override
    public void onScrollInteractionEnd(float progress, boolean isGestureEnd) {
        super.onScrollInteractionEnd(progress, isGestureEnd);
        if (mNeedCloseDoAnimationBySelf) {
            mIsDoAnimationBySelf = false;
            mNeedCloseDoAnimationBySelf = false;
        }
    }

    @Override
    public void onBindingDied() {
        OpenSearchUtil.setServiceConnected(false);
        recoveryHomeAnim();
    }

    private void recoveryHomeAnim() {
        MiuiHomeLog.log("SearchLauncherOverlay", "recoveryHomeAnim");
        if (mLauncherTransitionBaseController != null) {
            mIsDoAnimationBySelf = true;
            // The controller's connection flag is cleared before its recovery runs, so its cancel
            // logic sees the service as down.
            mLauncherTransitionBaseController.onServiceDisConnected();
            mLauncherTransitionBaseController.recoveryHomeAnim();
            mIsRecovered = true;
        }
    }

    @Override
    public void setLauncherOverlay(LauncherOverlay callback) {
        // Called from the constructor, so the launcher holds this overlay as its search overlay
        // from creation.
        mLauncher.setSearchOverlay(callback);
    }

    @Override
    public boolean isDoAnimationBySelf() {
        if (GlobalSearchUtil.isSupportKeepSearchAlive()) {
            return false;
        }
        return mIsDoAnimationBySelf;
    }

    @Override
    protected String getLogTag() {
        return "SearchLauncherOverlay";
    }

    @Override
    public LauncherTransitionBaseController getLauncherTransitionController(BaseLauncher launcher) {
        return new LauncherTransitionSearchController(launcher);
    }

    @Override
    public Bundle onOverlayCall(String requestType, String msgType, Bundle bundle) {
        if (requestType == null) {
            return null;
        } else {
            if (requestType.equals("method_disconected_only")) {
                // The disconnect is posted rather than run inline, so success is returned before
                // the client actually disconnects.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mClient != null) {
                            mClient.disconnect();
                        }
                    }
                });
                Bundle result = new Bundle();
                result.putString("result_msg", "success");
                return result;
            }
            return super.onOverlayCall(requestType, msgType, bundle);
        }
    }
}
