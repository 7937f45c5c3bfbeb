/*
 * Declares the multitasking state callbacks from the window shell. This Stub has no onTransact, so
 * remote calls reach only Binder's default handling, not these listener methods.
 */
package com.android.wm.shell.multitasking.common;

import android.app.ActivityManager;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Stand-in for the window-shell multitasking state listener interface. */
public interface IMultiTaskingStateChangeListener extends IInterface {

    void onMultiWindowStateChanged(int preState, Bundle info) throws RemoteException;

    void onPreSoScStateChanged(Rect rootBounds, Rect lotBounds, Rect robBounds, int state, boolean minimized, boolean isMoving, int currentWindowMode, int preState) throws RemoteException;

    void onSoScStateChanged(Rect rootBounds, Rect lotBounds, Rect robBounds, int state, ActivityManager.RunningTaskInfo lotTopTaskInfo, ActivityManager.RunningTaskInfo robTopTaskInfo, boolean isTransitionFinished, int currentWindowMode, int preState) throws RemoteException;

    void onSoScMinimizedChanging(float progress) throws RemoteException;

    void onPreMultiWindowChanged(int preEvent, Bundle info) throws RemoteException;

    void onSplitBoundsChanging(Rect rootBounds, Rect lotBounds, Rect robBounds) throws RemoteException;

    void onSplitBoundsChange(Rect rootBounds, Rect lotBounds, Rect robBounds) throws RemoteException;

    void onCaptionTouchDown() throws RemoteException;

    void onMultiTaskDragStart(int multiTaskDragType) throws RemoteException;

    void onMultiTaskDragEnd(int multiTaskDragType) throws RemoteException;

    void onCaptionClicked(int multiTaskDragType) throws RemoteException;

    void onRecentEnterMiniStart(int multiTaskDragType) throws RemoteException;

    void setSplitScreenResizing(boolean resizing) throws RemoteException;

    void onInfinityModeStateChanged(int multiTaskDragType, int taskId) throws RemoteException;

    /** Local binder base; asInterface answers the local object or null. */
    abstract class Stub extends Binder implements IMultiTaskingStateChangeListener {
        private static final String DESCRIPTOR = "com.android.wm.shell.multitasking.common.IMultiTaskingStateChangeListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Unlike AIDL-generated code, which wraps a remote binder in a Proxy, this returns null
         * unless the binder is a local implementation.
         */
        public static IMultiTaskingStateChangeListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMultiTaskingStateChangeListener ? (IMultiTaskingStateChangeListener) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
