/*
 * Defines a Binder interface for event callbacks (gesture progress, split-screen exit, status-bar
 * and dynamic-island animation starts and ends) plus one bounds query, along with a Stub that
 * turns an IBinder into an implementation. Stub.asInterface returns the in-process object when the
 * binder's queryLocalInterface yields one for DESCRIPTOR. Otherwise it wraps the binder in Proxy.
 * Every Proxy method ignores its arguments and throws a RemoteException naming itself, so for a
 * binder from another process each call ends in that exception and nothing is sent.
 */
package com.miui.systemui.shared.recents;

import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.android.systemui.shared.notification.dynamicisland.DynamicIslandAnimInterruptInfo;
import com.android.systemui.shared.recents.utilities.Utilities;

public interface IMiuiSystemUiProxy extends IInterface {
    /**
     * Chosen once, when the interface is initialized, from Utilities.atLeastAndroidW(): the
     * com.miui prefix where that returns true, and the com.android prefix otherwise. asInterface
     * matches on this exact string, so an in-process object attached under the other prefix is not
     * found and gets wrapped in Proxy instead.
     */
    static final String DESCRIPTOR = Utilities.atLeastAndroidW()
            ? "com.miui.systemui.shared.recents.IMiuiSystemUiProxy"
            : "com.android.systemui.shared.recents.IMiuiSystemUiProxy";

    /**
     * Every method declares RemoteException because a caller holding a Proxy gets that exception
     * from each call, while an in-process implementation may return normally.
     */
    void exitSplitScreen() throws RemoteException;

    void onGestureLineProgress(float progress) throws RemoteException;

    void onAssistantGestureCompletion() throws RemoteException;

    /**
     * The only method with a result. Through Proxy it throws instead of returning null or an empty
     * Rect, so a caller that wants to fall back to no bounds must catch the exception.
     */
    Rect getMiddleSplitScreenSecondaryBounds() throws RemoteException;

    void onFocusNotifyAnimStart() throws RemoteException;

    void onFocusNotifyAnimEnd() throws RemoteException;

    void onContinueStartActivityAnim() throws RemoteException;

    void onAnimBackToStatusBarStart() throws RemoteException;

    void onAnimBackToStatusBarEnd() throws RemoteException;

    void senDynamicIslandInterruptInfoToSystemUI(DynamicIslandAnimInterruptInfo info, int displayId) throws RemoteException;

    /**
     * The dynamic-island methods carry a cardId and displayId, but Proxy drops those values, so
     * only an in-process implementation ever sees them.
     */
    void onAnimBackToDynamicIslandStart(String cardId, int displayId) throws RemoteException;

    void onAnimBackToDynamicIslandEnd(String cardId, int displayId) throws RemoteException;

    void onDynamicIslandAnimFinish(boolean toDynamic, String cardId, int displayId) throws RemoteException;

    void onDynamicIslandContinueStartActivity(String cardId, int displayId) throws RemoteException;

    void onDynamicIslandNotifyFailed(int eventId, String reason, int displayId) throws RemoteException;

    void onDynamicOpenAnimStart(String cardId, int displayId) throws RemoteException;

    void onDynamicOpenAnimEnd(String cardId, int displayId) throws RemoteException;

    void onAppToRecent(String cardId, int displayId) throws RemoteException;

    static abstract class Stub extends Binder implements IMiuiSystemUiProxy {
        /**
         * A null binder yields null rather than a Proxy, so callers must null-check the result
         * too.
         */
        public static IMiuiSystemUiProxy asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IMiuiSystemUiProxy) {
                return (IMiuiSystemUiProxy) iin;
            }
            // A new Proxy is built on each call with no caching, so two calls with the same remote
            // binder return distinct objects whose asBinder() is that same binder.
            return new Proxy(obj);
        }

        private static class Proxy implements IMiuiSystemUiProxy {
            /**
             * Kept only so asBinder() can return the wrapped binder; no method here transacts on
             * it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * The host's transaction codes are not known here, so each call reports the remote
             * side unreachable; the callers catch the exception and log it.
             */
            private static RemoteException unreachable(String method) {
                // For example, unreachable("onAppToRecent") gives the message "onAppToRecent: no
                // transaction for the remote SystemUI proxy". The exception is returned, not
                // thrown, so it is the throw in each method that ends the call.
                return new RemoteException(method + ": no transaction for the remote SystemUI proxy");
            }

            @Override
            public void exitSplitScreen() throws RemoteException {
                throw unreachable("exitSplitScreen");
            }

            @Override
            public void onGestureLineProgress(float progress) throws RemoteException {
                throw unreachable("onGestureLineProgress");
            }

            @Override
            public void onAssistantGestureCompletion() throws RemoteException {
                throw unreachable("onAssistantGestureCompletion");
            }

            @Override
            public Rect getMiddleSplitScreenSecondaryBounds() throws RemoteException {
                throw unreachable("getMiddleSplitScreenSecondaryBounds");
            }

            @Override
            public void onFocusNotifyAnimStart() throws RemoteException {
                throw unreachable("onFocusNotifyAnimStart");
            }

            @Override
            public void onFocusNotifyAnimEnd() throws RemoteException {
                throw unreachable("onFocusNotifyAnimEnd");
            }

            @Override
            public void onContinueStartActivityAnim() throws RemoteException {
                throw unreachable("onContinueStartActivityAnim");
            }

            @Override
            public void onAnimBackToStatusBarStart() throws RemoteException {
                throw unreachable("onAnimBackToStatusBarStart");
            }

            @Override
            public void onAnimBackToStatusBarEnd() throws RemoteException {
                throw unreachable("onAnimBackToStatusBarEnd");
            }

            /**
             * Neither info nor displayId is read or checked, so a null info still ends in the same
             * RemoteException.
             */
            @Override
            public void senDynamicIslandInterruptInfoToSystemUI(DynamicIslandAnimInterruptInfo info, int displayId) throws RemoteException {
                throw unreachable("senDynamicIslandInterruptInfoToSystemUI");
            }

            @Override
            public void onAnimBackToDynamicIslandStart(String cardId, int displayId) throws RemoteException {
                throw unreachable("onAnimBackToDynamicIslandStart");
            }

            @Override
            public void onAnimBackToDynamicIslandEnd(String cardId, int displayId) throws RemoteException {
                throw unreachable("onAnimBackToDynamicIslandEnd");
            }

            @Override
            public void onDynamicIslandAnimFinish(boolean toDynamic, String cardId, int displayId) throws RemoteException {
                throw unreachable("onDynamicIslandAnimFinish");
            }

            @Override
            public void onDynamicIslandContinueStartActivity(String cardId, int displayId) throws RemoteException {
                throw unreachable("onDynamicIslandContinueStartActivity");
            }

            /**
             * eventId, reason and displayId are discarded; a failure report through Proxy
             * therefore throws in turn rather than reaching SystemUI.
             */
            @Override
            public void onDynamicIslandNotifyFailed(int eventId, String reason, int displayId) throws RemoteException {
                throw unreachable("onDynamicIslandNotifyFailed");
            }

            @Override
            public void onDynamicOpenAnimStart(String cardId, int displayId) throws RemoteException {
                throw unreachable("onDynamicOpenAnimStart");
            }

            @Override
            public void onDynamicOpenAnimEnd(String cardId, int displayId) throws RemoteException {
                throw unreachable("onDynamicOpenAnimEnd");
            }

            @Override
            public void onAppToRecent(String cardId, int displayId) throws RemoteException {
                throw unreachable("onAppToRecent");
            }
        }
    }
}
