/*
 * Declares the calls the launcher makes to SystemUI. Unlike an AIDL-generated Stub, this Stub has
 * no onTransact, so transactions from another process fall to Binder's default handling and never
 * reach these methods.
 */
package com.android.systemui.shared.recents;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.MotionEvent;

import com.android.systemui.shared.notification.dynamicisland.DynamicIslandAnimInterruptInfo;
import com.miui.home.recents.event.DynamicIslandNotifyEvent;

/** Stand-in for the host SystemUI's binder interface (not served): the calls the launcher makes to SystemUI. */
public interface ISystemUiProxy extends IInterface {

    void startAssistant(Bundle bundle) throws RemoteException;

    void onAssistantProgress(float progress) throws RemoteException;

    void onStatusBarMotionEvent(MotionEvent event) throws RemoteException;

    void stopScreenPinning() throws RemoteException;

    void startScreenPinning(int taskId) throws RemoteException;

    void notifyAccessibilityButtonClicked(int displayId) throws RemoteException;

    void notifyAccessibilityButtonLongClicked() throws RemoteException;

    void notifySwipeToHomeFinished() throws RemoteException;

    void setAssistantOverridesRequested(int[] invocationTypes) throws RemoteException;

    void senDynamicIslandInterruptInfoToSystemUI(DynamicIslandAnimInterruptInfo info, int displayId) throws RemoteException;

    void onDynamicIslandAnimFinish(boolean toDynamic, String cardId, int displayId) throws RemoteException;

    void onDynamicIslandNotifyFailed(DynamicIslandNotifyEvent event, String reason, int displayId) throws RemoteException;

    boolean onFocusNotifyAnimStart() throws RemoteException;

    boolean onFocusNotifyAnimEnd() throws RemoteException;

    void onAppToRecent(String cardId, int displayId) throws RemoteException;

    void onDynamicIslandContinueStartActivity(String cardId, int displayId) throws RemoteException;

    void onContinueStartActivityAnim() throws RemoteException;

    void onGestureLineProgress(float progress) throws RemoteException;

    void onAssistantGestureCompletion() throws RemoteException;

    void onAnimBackToDynamicIslandStart(String cardId, int displayId) throws RemoteException;

    void onAnimBackToDynamicIslandEnd(String cardId, int displayId) throws RemoteException;

    void onAnimBackToStatusBarStart() throws RemoteException;

    void onAnimBackToStatusBarEnd() throws RemoteException;

    void onDynamicOpenAnimStart(String cardId, int displayId) throws RemoteException;

    void onDynamicOpenAnimEnd(String cardId, int displayId) throws RemoteException;

    /** Local binder base; asInterface answers the local object or null. */
    abstract class Stub extends Binder implements ISystemUiProxy {
        private static final String DESCRIPTOR = "com.android.systemui.shared.recents.ISystemUiProxy";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A generated Stub would return a Proxy here that forwards each call across processes.
         * This one gives null for any remote binder, so callers get null in that case.
         */
        public static ISystemUiProxy asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof ISystemUiProxy ? (ISystemUiProxy) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
