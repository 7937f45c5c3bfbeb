package com.miui.launcher.common;

import android.content.pm.IPackageDeleteObserver;

/** Receives the package manager's answer to a package delete. */
public abstract class PackageDeleteObserverDelegate {
    private final IPackageDeleteObserver.Stub mDeleteObserver = new IPackageDeleteObserver.Stub() {
        @Override
        public void packageDeleted(String packageName, int returnCode) {
            onPackageDeleted(packageName, returnCode);
        }
    };

    public IPackageDeleteObserver getDeleteObserver() {
        return mDeleteObserver;
    }

    /** Called on a binder thread with the delete's return code (1 on success). */
    public abstract void onPackageDeleted(String packageName, int returnCode);
}
