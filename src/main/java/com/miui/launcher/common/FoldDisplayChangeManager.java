/*
 * Relays display fold changes from the window manager to one listener. addAndStartMonitor stores
 * the listener and registers an inner binder stub, and stopMonitor unregisters that same stub.
 */
package com.miui.launcher.common;

import android.os.RemoteException;
import android.view.IDisplayFoldListener;

public class FoldDisplayChangeManager {

    private final DisplayFoldListener mDisplayFoldListener = new DisplayFoldListener();
    private FoldDisplayChangeListener mFoldDisplayChangeListener;

    public void addAndStartMonitor(FoldDisplayChangeListener listener) {
        // A second call replaces the stored listener and registers the same stub again.
        mFoldDisplayChangeListener = listener;
        FoldDisplayChangeUtils.registerDisplayFoldListener(mDisplayFoldListener);
    }

    public void stopMonitor() {
        FoldDisplayChangeUtils.unRegisterDisplayFoldListener(mDisplayFoldListener);
    }

    private class DisplayFoldListener extends IDisplayFoldListener.Stub {
        @Override
        public void onDisplayFoldChanged(int displayId, boolean folded) throws RemoteException {
            if (mFoldDisplayChangeListener != null) {
                mFoldDisplayChangeListener.onDisplayFoldChanged(displayId, folded);
            }
        }
    }
}
