/*
 * Declares the calls SystemUI makes to the launcher. Unlike an AIDL-generated Stub, asInterface
 * returns null for a remote binder, and there is no onTransact to dispatch incoming calls.
 */
package com.android.systemui.shared.recents;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Stand-in for the host SystemUI's overview binder interface (not served): the calls SystemUI makes to the launcher. */
public interface IOverviewProxy extends IInterface {

    void onInitialize(Bundle params) throws RemoteException;

    void onOverviewShown(boolean triggeredFromAltTab) throws RemoteException;

    void onSystemUiStateChanged(long stateFlags) throws RemoteException;

    void onAssistantOverrideInvoked(int invocationType) throws RemoteException;

    void onDisplayAddSystemDecorations(int displayId) throws RemoteException;

    void onDisplayRemoved(int displayId) throws RemoteException;

    void onDisplayRemoveSystemDecorations(int displayId) throws RemoteException;

    /** Local binder base; asInterface answers the local object or null. */
    abstract class Stub extends Binder implements IOverviewProxy {
        private static final String DESCRIPTOR = "com.android.systemui.shared.recents.IOverviewProxy";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOverviewProxy asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IOverviewProxy ? (IOverviewProxy) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
