/*
 * Keeps one process-wide binder proxy to the shell's IMiuiDesktopMode and wraps its calls for
 * hiding, showing and killing small windows and for hiding desktop tasks. setProxyByBundle swaps
 * the proxy and moves the death recipient onto the new binder; when that binder dies, the field is
 * cleared on the main executor. Each call first copies the field to a local, then returns a
 * fallback when it is null (nothing, false, or 4) and catches RemoteException, so remote failures
 * only show up in the log.
 */
package com.miui.home.launcher.laptop;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import com.android.wm.shell.multitasking.miuidesktopmode.IMiuiDesktopMode;
import com.miui.home.recents.util.Executors;

public class LaptopSmallWindowProxyWrapper {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile LaptopSmallWindowProxyWrapper sInstance;
    private IMiuiDesktopMode mLaptopMode;

    /**
     * One recipient instance is reused, so unlinkToDeath can detach it from the old binder before
     * it is linked to the new one.
     */
    private final IBinder.DeathRecipient mSystemUiProxyDeathRecipient =
            () -> Executors.MAIN_EXECUTOR.execute(() -> mLaptopMode = null);

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet, and the second
     * check stops two threads from both creating one.
     */
    public static LaptopSmallWindowProxyWrapper getInstance() {
        if (sInstance == null) {
            synchronized (LaptopSmallWindowProxyWrapper.class) {
                if (sInstance == null) {
                    sInstance = new LaptopSmallWindowProxyWrapper();
                }
            }
        }
        return sInstance;
    }

    /**
     * 绑定Sysui的IMiuiDesktopMode
     * @param data bundle数据
     */
    public void setProxyByBundle(Bundle data) {
        Log.w(TAG, "freeformToElude bundle=" + data);
        // A null bundle keeps the current proxy. A bundle without the binder gives
        // asInterface(null), which yields a null proxy, and linkToDeath then skips it.
        if (data != null) {
            unlinkToDeath(mLaptopMode, mSystemUiProxyDeathRecipient);
            mLaptopMode = IMiuiDesktopMode.Stub.asInterface(
                    data.getBinder(EXTRA_SHELL_MIUI_DESKTOP_MODE));
            Log.w(TAG, "freeformToElude mMiuiDesktopMode=" + mLaptopMode);
            linkToDeath(mLaptopMode, mSystemUiProxyDeathRecipient);
        }
    }

    protected void linkToDeath(IInterface service, IBinder.DeathRecipient deathR) {
        if (service != null) {
            try {
                // Flags 0. linkToDeath throws RemoteException when the remote binder is already
                // dead; this is only logged.
                service.asBinder().linkToDeath(deathR, 0);
            } catch (RemoteException e) {
                Log.e(TAG, "Failed to link sysui proxy death recipient");
            }
        }
    }

    protected void unlinkToDeath(IInterface service, IBinder.DeathRecipient deathR) {
        if (service != null) {
            service.asBinder().unlinkToDeath(deathR, 0);
        }
    }

    /**
     * 将所有的小窗口隐藏
     */
    public void eludeSmallWindow() {
        // Local copy, because the death recipient can set the field to null on the main executor
        // between the check and the call.
        IMiuiDesktopMode laptopMode = mLaptopMode;
        if (laptopMode == null) {
            Log.w(TAG, "eludeSmallWindow mLaptopMode null");
            return;
        }
        try {
            laptopMode.freeformToElude();
            Log.i(TAG, "freeformToElude");
        } catch (RemoteException e) {
            Log.w(TAG, "eludeSmallWindow err:" + e.getMessage());
        }
    }

    /**
     * 将隐藏的小窗口显示
     */
    public void showEludedSmallWindow(boolean isClearLastTask) {
        IMiuiDesktopMode laptopMode = mLaptopMode;
        if (laptopMode == null) {
            Log.w(TAG, "showEludedSmallWindow mLaptopMode null");
            return;
        }
        // Tries freeformEludeToShowIfNeed first. If it returns false or throws, result stays false
        // and freeformEludeToShow runs as a fallback, so for example a false reply still leads to
        // the plain show call.
        boolean result = false;
        try {
            result = laptopMode.freeformEludeToShowIfNeed(isClearLastTask);
            Log.i(TAG, "freeformEludeToShowIfNeed isClearLastTask=" + isClearLastTask + "  result=" + result);
        } catch (RemoteException e) {
            Log.w(TAG, "freeformEludeToShowIfNeed err:" + e.getMessage());
        }
        if (!result) {
            try {
                laptopMode.freeformEludeToShow();
                Log.i(TAG, "showEludedSmallWindow freeformEludeToShow");
            } catch (RemoteException e) {
                Log.w(TAG, "showEludedSmallWindow err:" + e.getMessage());
            }
        }
    }

    public void killAllSmallWindow() {
        IMiuiDesktopMode laptopMode = mLaptopMode;
        if (laptopMode == null) {
            Log.w(TAG, "killAllSmallWindow mLaptopMode null");
            return;
        }
        try {
            laptopMode.freeformKillAll();
        } catch (RemoteException e) {
            Log.w(TAG, "killAllSmallWindow err:" + e.getMessage());
        }
    }

    /**
     * Returns true only when the remote call finished without RemoteException; a missing proxy or
     * a remote error gives false.
     */
    public boolean hideDesktopApps(int[] taskIds) {
        IMiuiDesktopMode laptopMode = mLaptopMode;
        if (laptopMode == null) {
            Log.w(TAG, "killAllSmallWindow mLaptopMode null");
            return false;
        }
        try {
            laptopMode.hideDesktopApps(taskIds);
            return true;
        } catch (RemoteException e) {
            Log.w(TAG, "hideDesktopApps error:" + e.getMessage());
        }
        return false;
    }

    /**
     * Falls back to 4 both when no proxy is bound and when the remote call fails.
     */
    public int getMaxNumSmallWindowDesktopMode() {
        IMiuiDesktopMode laptopMode = mLaptopMode;
        if (laptopMode == null) {
            Log.w(TAG, "getMaxNumSmallWindowDesktopMode mLaptopMode null");
            return MAX_DESKTOP_MODE_SMALL_WINDOW_COUNT;
        }
        try {
            return laptopMode.getMaxNumFreeformDesktopMode();
        } catch (RemoteException e) {
            Log.w(TAG, "getMaxNumSmallWindowDesktopMode err:" + e.getMessage());
        }
        return MAX_DESKTOP_MODE_SMALL_WINDOW_COUNT;
    }

    private static final String TAG = "LaptopSmallWindowProxyWrapper";
    private static final String EXTRA_SHELL_MIUI_DESKTOP_MODE  = "extra_shell_miui_desktop_mode";
    private static final int MAX_DESKTOP_MODE_SMALL_WINDOW_COUNT = 4;
}
