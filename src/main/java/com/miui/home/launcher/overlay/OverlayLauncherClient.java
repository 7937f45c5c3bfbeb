/*
 * Extends the MIUI overlay client with one automatic reconnect attempt. The attempt starts when
 * the service goes from attached to detached, the client is enabled and the launcher has been
 * resumed. A background task then checks free memory, and onPostExecute reconnects if more than a
 * tenth is free. The attempt flag resets on each onStart, so there is at most one retry per start.
 * Enabling the client through new options reconnects at once.
 */
package com.miui.home.launcher.overlay;

import com.miui.daemon.performance.PerfShielderManager;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.common.AsyncTaskRunnable;
import com.miui.launcher.overlay.client.LauncherClient;
import com.miui.launcher.overlay.client.LauncherClientCallback;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;

import miui.util.HardwareInfo;

public class OverlayLauncherClient extends LauncherClient {

    /**
     * Held weakly, so this client does not keep the launcher reachable.
     */
    protected WeakReference<BaseLauncher> mLauncher;
    protected boolean mWasOverlayAttached = false;
    protected boolean mHasTryReconnect;

    public OverlayLauncherClient(BaseLauncher launcher, ClientOptions clientOptions, LauncherClientCallback callbacks) {
        super(launcher, clientOptions, callbacks);
        mLauncher = new WeakReference<>(launcher);
    }

    public void onStart() {
        super.onStart();
        mHasTryReconnect = false;
    }

    @Override
    protected final void onServiceStateChanged(boolean overlayAttached) {
        if (overlayAttached != mWasOverlayAttached) {
            mWasOverlayAttached = overlayAttached;
            // Only the attached-to-detached change starts the reconnect path; attaching just
            // records the state.
            if (!overlayAttached) {
                onServiceDisconnected();
            }
        }
    }

    protected void onServiceDisconnected() {
        if (!mHasTryReconnect && isEnable() && mLauncher != null && mLauncher.get().hasBeenResumed()) {
            // The flag is set before posting, so a second disconnect within the same start does
            // not queue another task.
            mHasTryReconnect = true;
            BackgroundThread.post(new AsyncTaskRunnable<Boolean>() {
                @Override
                protected Boolean doInBackground() {
                    // reconnect only when more than 10% of physical memory is free
                    long totalMemory = HardwareInfo.getTotalPhysicalMemory();
                    float ratio = PerfShielderManager.getFreeMemory() * 1.0F / totalMemory;
                    return ratio > 0.1f;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    if (result) {
                        OverlayLauncherClient.this.reconnect();
                    }
                }
            });
        }
    }

    protected boolean isEnable() {
        // Bit 0 of the options is the enable flag: options 3 is enabled and options 2 is not.
        return (getOptions() & 1) != 0;
    }

    @Override
    public void setClientOptions(ClientOptions options) {
        super.setClientOptions(options);
        if (isEnable()) {
            reconnect();
        }
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter w, String[] args) {
    }
}
