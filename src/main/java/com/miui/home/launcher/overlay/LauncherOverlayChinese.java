/*
 * Connects the launcher to an overlay through a LauncherClient. Scroll gestures, show/hide and
 * alpha/scale go to the client, and the overlay's scroll progress comes back through
 * LauncherOverlayCallbacks. It also answers two named overlay calls. The client and callbacks are
 * set after construction and may be null; each method that uses them skips the work while they
 * are. Attachment changes reported by the service register or unregister this object through the
 * abstract setLauncherOverlay, and an overlay update crossing version 1 kills the process.
 */
package com.miui.home.launcher.overlay;

import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.launcher.overlay.client.LauncherClient;
import com.miui.launcher.overlay.client.LauncherClientCallback;

public abstract class LauncherOverlayChinese implements LauncherOverlay, LauncherClientCallback {

    protected final Launcher mLauncher;
    /**
     * Null until setOverlayCallbacks; scroll reports are dropped until then.
     */
    protected LauncherOverlayCallbacks mLauncherOverlayCallbacks;
    protected LauncherClient mClient;
    /**
     * The last attachment state seen, so repeated reports of the same state do not register again.
     */
    protected boolean mWasOverlayAttached = false;

    public LauncherOverlayChinese(Launcher launcher) {
        mLauncher = launcher;
    }

    @Override
    public void hideOverlay(int direction) {
        if (mClient != null) {
            // Callers already pass the client's int flag, 1 for animated and 0 otherwise.
            mClient.hideOverlay(direction);
        }
    }

    @Override
    public Bundle onOverlayCall(String action, String payload, Bundle extra) {
        // A null action gets the same null reply as an unknown one.
        if (action == null) {
            return null;
        }
        switch (action) {
            case "method_get_launcher_state":
                // The reply carries only the simple class name of the current state.
                LauncherState state = mLauncher.getStateManager().getState();
                Bundle bundle = new Bundle();
                bundle.putString("result_launcher_state"
                        , state.getClass().getSimpleName());
                return bundle;
            case "method_disconected":
                // The disconnect runs later on a background thread, so "success" is returned
                // before it happens; the null check is inside because the client may have been
                // cleared by then.
                BackgroundThread.post(() -> {
                    if (mClient != null) {
                        mClient.disconnect();
                    }
                });

                Bundle result = new Bundle();
                result.putString("result_msg"
                        , "success");
                return result;
            default:
                return null;
        }
    }

    @Override
    public void onOverlayScrollChanged(float progress) {
        if (mLauncherOverlayCallbacks != null) {
            mLauncherOverlayCallbacks.onScrollChanged(progress);
        }
    }

    @Override
    public void onOverlayScrollEnd(float progress) {
        if (mLauncherOverlayCallbacks != null) {
            mLauncherOverlayCallbacks.onScrollEnd(progress);
        }
    }

    @Override
    public void onOverlayScrollStart(float progress) {
        if (mLauncherOverlayCallbacks != null) {
            mLauncherOverlayCallbacks.onScrollStart(progress);
        }
    }

    @Override
    public void onOverlayUpdate(int fromVersion, int toVersion) {
        // The empty name is only for logging when there is no client.
        String packageName = (mClient == null) ? "" : mClient.getPackageName();
        // Crossing this overlay version in either direction requires a restart
        int newVersion = 1;
        Log.e("LauncherOverlay.Chinese", "onOverlayUpdate:" + fromVersion + "," + toVersion
                + "," + packageName);
        // Going from 0 to 1 or from 2 to 0 crosses the boundary and kills; going from 1 to 2 or
        // from 0 to 0 does not.
        if (fromVersion < newVersion && toVersion >= newVersion || fromVersion >= newVersion && toVersion < newVersion) {
            Log.e("LauncherOverlay.Chinese", "killProcess for update:" + packageName);
            // Kills this launcher's own process.
            Process.killProcess(Process.myPid());
        }
    }

    @Override
    public void onScrollChange(float progress, boolean rtl) {
        if (mClient != null) {
            mClient.updateMove(progress);
        }
    }

    @Override
    public void onScrollInteractionBegin() {
        if (mClient != null) {
            mClient.startMove();
        }
    }

    @Override
    public void onScrollInteractionEnd(float velocity, boolean fling) {
        if (mClient != null) {
            mClient.endMove();
        }
    }

    @Override
    public void onServiceStateChanged(boolean overlayAttached) {
        // Only an actual change calls setLauncherOverlay, with this object when attached and null
        // when detached.
        if (overlayAttached != mWasOverlayAttached) {
            mWasOverlayAttached = overlayAttached;
            setLauncherOverlay(overlayAttached ? this : null);
        }
    }

    @Override
    public void setAlphaAndScale(float alpha, float scale) {
        if (mClient != null) {
            mClient.setAlphaAndScale(alpha, scale);
        }
    }

    @Override
    public void setOverlayCallbacks(LauncherOverlayCallbacks callbacks) {
        mLauncherOverlayCallbacks = callbacks;
    }

    @Override
    public void showOverlay(boolean animated) {
        if (mClient != null) {
            // The client takes an int flag, so true becomes 1 and false becomes 0.
            mClient.showOverlay(animated ? 1 : 0);
        }
    }

    /**
     * May be null; the forwarding methods check for that.
     */
    public void setClient(LauncherClient client) {
        mClient = client;
    }

    public abstract void setLauncherOverlay(LauncherOverlay callback);
}
