/*
 * Bridges a MIUI overlay client and the launcher in both directions. Scroll gestures from the
 * launcher go to the client. When a subclass supplies a transition controller, they also go to
 * that controller so the launcher animates the transition itself. Scroll events from the client go
 * to the registered overlay callbacks. The client can query the launcher state or ask for a
 * disconnect through onOverlayCall, and a version change that crosses 1 kills the process.
 */
package com.miui.home.launcher.overlay;

import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.LauncherState;
import com.miui.launcher.overlay.client.LauncherClient;
import com.miui.launcher.overlay.client.LauncherClientCallback;

public abstract class LauncherOverlayMIUI implements LauncherOverlay, LauncherClientCallback {

    protected final BaseLauncher mLauncher;
    protected LauncherOverlayCallbacks mLauncherOverlayCallbacks;
    protected LauncherClient mClient;
    protected boolean mWasOverlayAttached = false;
    /**
     * Set at construction from getLauncherTransitionController, which returns null here; null
     * means the launcher does not run its own transition.
     */
    public LauncherTransitionBaseController mLauncherTransitionBaseController;

    public LauncherOverlayMIUI(BaseLauncher launcher) {
        this.mLauncher = launcher;
        // This calls an overridable method from the constructor, so a subclass override runs
        // before that subclass's own field initializers.
        mLauncherTransitionBaseController = getLauncherTransitionController(launcher);
    }

    public void setClient(LauncherClient c) {
        this.mClient = c;
    }

    protected String getLogTag() {
        return "LauncherOverlay.Chinese";
    }

    @Override
    public boolean isGoogleOverlay() {
        return false;
    }

    @Override
    public void onOverlayScrollStart(float progress) {
        Log.d(getLogTag(), "onOverlayScrollStart " + progress + " mLauncherOverlayCallbacks:" + mLauncherOverlayCallbacks);
        if (mLauncherOverlayCallbacks != null) {
            mLauncherOverlayCallbacks.onScrollStart(progress);
        }
    }

    @Override
    public void onOverlayScrollChanged(float progress) {
        Log.d(getLogTag(), "onOverlayScrollChanged " + progress + " mLauncherOverlayCallbacks:" + mLauncherOverlayCallbacks);
        if (mLauncherOverlayCallbacks != null) {
            mLauncherOverlayCallbacks.onScrollChanged(progress);
        }
    }

    @Override
    public void onOverlayScrollEnd(float progress) {
        Log.d(getLogTag(), "onOverlayScrollEnd " + progress + " mLauncherOverlayCallbacks:" + mLauncherOverlayCallbacks);
        if (mLauncherOverlayCallbacks != null) {
            mLauncherOverlayCallbacks.onScrollEnd(progress);
        }
    }

    @Override
    public void onServiceStateChanged(boolean overlayAttached) {
        // Only changes pass through, so setLauncherOverlay receives this and null in alternation.
        if (overlayAttached != mWasOverlayAttached) {
            mWasOverlayAttached = overlayAttached;
            setLauncherOverlay(overlayAttached ? this : null);
        }
    }

    public boolean isDoAnimationBySelf() {
        return mLauncherTransitionBaseController != null;
    }

    public void onScrollInteractionBegin() {
        Log.d(getLogTag(), "onScrollInteractionBegin ");
        if (mClient != null) {
            mClient.startMove();
        }
        // On begin the client moves first, then the controller; on end the order is reversed so
        // the controller settles its animation before the client's endMove.
        if (isDoAnimationBySelf()) {
            mLauncherTransitionBaseController.onScrollInteractionBegin();
        }
    }

    public void onScrollInteractionEnd(float velocity, boolean fling) {
        Log.d(getLogTag(), "onScrollInteractionEnd  velocity:" + velocity + " fling:" + fling);
        if (isDoAnimationBySelf()) {
            mLauncherTransitionBaseController.onScrollInteractionEnd(velocity, fling);
        }
        if (mClient != null) {
            mClient.endMove();
        }
    }

    public void onScrollChange(float progress, boolean rtl) {
        Log.d(getLogTag(), "onScrollChange  progress:" + progress + " isDoAnimationBySelf:" + isDoAnimationBySelf());
        if (mClient != null) {
            mClient.updateMove(progress);
        }
        if (isDoAnimationBySelf()) {
            mLauncherTransitionBaseController.onScrollChange(progress);
        }
    }

    public void setOverlayCallbacks(LauncherOverlayCallbacks callbacks) {
        mLauncherOverlayCallbacks = callbacks;
        // The controller keeps the callbacks only when they are an OverlayTransitionController.
        if (isDoAnimationBySelf()) {
            mLauncherTransitionBaseController.setOverlayCallbacks(mLauncherOverlayCallbacks);
        }
    }

    public void setSwipeDirection(int direction) {
        if (isDoAnimationBySelf()) {
            mLauncherTransitionBaseController.setSwipeDirection(direction);
        }
    }

    public void onBindingDied() {
    }

    public Bundle onOverlayCall(String action, String msg, Bundle extras) {
        if (action == null) {
            return null;
        }
        // Unknown actions return null, as a null action does.
        switch (action) {
            case "method_get_launcher_state":
                LauncherState currentState = mLauncher.getStateManager().getState();
                Bundle stateBundle = new Bundle();
                // The state is reported by the simple name of its class.
                stateBundle.putString("result_launcher_state", currentState.getClass().getSimpleName());
                return stateBundle;
            case "method_disconected":
                // The disconnect is posted to the workspace's queue, so it runs after this call
                // has already returned its success bundle.
                mLauncher.getWorkspace().post(() -> {
                    if (mClient != null) {
                        mClient.disconnect();
                    }
                });
                Bundle bundle = new Bundle();
                bundle.putString("result_msg", "success");
                return bundle;
        }
        return null;
    }

    public void onOverlayInvoke(String action, String msg, Bundle extras) {

    }

    public void onServiceConnected() {
    }

    public void showOverlay(boolean showActive) {
        if (mClient != null) {
            // The client takes an int: 1 for an active show, 0 otherwise.
            mClient.showOverlay(showActive ? 1 : 0);
        }
    }

    public void hideOverlay(int direction) {
        if (mClient != null) {
            mClient.hideOverlay(direction);
        }
    }

    @Override
    public void setAlpha(float alpha) {
        if (mClient != null) {
            mClient.setAlpha(alpha);
        }
    }

    @Override
    public void setAlphaAndScale(float alpha, float scaleW) {
        if (mClient != null) {
            mClient.setAlphaAndScale(alpha, scaleW);
        }
    }

    @Override
    public void onOverlayUpdate(int oldVersion, int newVersion) {
        // An empty package name is used when no client is set, so the log line can still be built.
        String clientPkg = mClient != null ? mClient.getPackageName() : "";
        Log.e(getLogTag(), "onOverlayUpdate:" + oldVersion + "," + newVersion + "," + clientPkg);
        // The process is killed only when the version crosses 1 in either direction: 0 to 1 or 2
        // to 0 kills it, while 1 to 2 or 0 to 0 does not.
        if ((oldVersion < 1 && newVersion >= 1) || (oldVersion >= 1 && newVersion < 1)) {
            Log.e(getLogTag(), "killProcess for update:" + clientPkg);
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * Receives this when the overlay attaches and null when it detaches; subclasses decide how the
     * launcher records it.
     */
    public abstract void setLauncherOverlay(LauncherOverlay launcherOverlay);

    public LauncherTransitionBaseController getLauncherTransitionController(BaseLauncher launcher) {
        return null;
    }
}
