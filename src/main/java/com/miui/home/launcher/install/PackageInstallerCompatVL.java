package com.miui.home.launcher.install;

import android.content.Context;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import com.miui.home.isolate.PackageInstallerCompat;

import java.util.HashMap;
import java.util.HashSet;

/**
 * PackageInstallerCompat on the platform PackageInstaller: follows the install sessions through a
 * session callback, remembers the packages that a device restore installs, and reports label,
 * progress and icon of the sessions that the launcher tracks.
 */
public class PackageInstallerCompatVL extends PackageInstallerCompat {
    private final Context mContext;
    private final PackageInstaller mInstaller;
    private final HashSet<String> mActivePackages = new HashSet<>();
    private final HashSet<String> mRestoringPackages = new HashSet<>();

    /** Builds the VL implementation for PackageInstallerCompat.getInstance. */
    public static class Generator implements PackageInstallerCompat.Generator {
        @Override
        public PackageInstallerCompat generate(Context context) {
            return new PackageInstallerCompatVL(context);
        }
    }

    /**
     * Only new sessions matter: a restored package stays marked until the launcher places its icon
     * and calls removeRestoringApps, so the other session events change nothing here.
     */
    private final PackageInstaller.SessionCallback mCallback = new PackageInstaller.SessionCallback() {
        @Override
        public void onCreated(int sessionId) {
            recordRestoring(mInstaller.getSessionInfo(sessionId));
        }

        @Override
        public void onBadgingChanged(int sessionId) {
        }

        @Override
        public void onActiveChanged(int sessionId, boolean active) {
        }

        @Override
        public void onProgressChanged(int sessionId, float progress) {
        }

        @Override
        public void onFinished(int sessionId, boolean success) {
        }
    };

    PackageInstallerCompatVL(Context context) {
        mContext = context.getApplicationContext();
        mInstaller = mContext.getPackageManager().getPackageInstaller();
        for (PackageInstaller.SessionInfo info : mInstaller.getAllSessions()) {
            recordRestoring(info);
        }
        mInstaller.registerSessionCallback(mCallback, new Handler(Looper.getMainLooper()));
    }

    private synchronized void recordRestoring(PackageInstaller.SessionInfo info) {
        if (info != null && info.getAppPackageName() != null
                && info.getInstallReason() == PackageManager.INSTALL_REASON_DEVICE_RESTORE) {
            mRestoringPackages.add(info.getAppPackageName());
        }
    }

    @Override
    public synchronized void addActiveSession(String packageName) {
        mActivePackages.add(packageName);
    }

    @Override
    public synchronized void removeActiveSession(String packageName) {
        mActivePackages.remove(packageName);
    }

    @Override
    public synchronized boolean isRestoringApp(String packageName) {
        return mRestoringPackages.contains(packageName);
    }

    @Override
    public synchronized void removeRestoringApps(String packageName) {
        mRestoringPackages.remove(packageName);
    }

    /** Label, progress (0 to 100) and icon of the live sessions of the tracked packages. */
    @Override
    public synchronized HashMap<String, Info> getActiveSessions() {
        HashMap<String, Info> sessions = new HashMap<>();
        for (PackageInstaller.SessionInfo info : mInstaller.getAllSessions()) {
            String packageName = info.getAppPackageName();
            if (packageName != null && mActivePackages.contains(packageName)) {
                sessions.put(packageName, new Info(info.getAppLabel(), (int) (info.getProgress() * 100),
                        info.getAppIcon() == null ? null
                                : new BitmapDrawable(mContext.getResources(), info.getAppIcon())));
            }
        }
        return sessions;
    }
}
