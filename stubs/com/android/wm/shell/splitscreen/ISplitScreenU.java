package com.android.wm.shell.splitscreen;

import android.app.PendingIntent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.RemoteAnimationTarget;
import android.window.RemoteTransition;
import com.android.internal.logging.InstanceId;

/** Stand-in for the window-shell split-screen binder interface. */
public interface ISplitScreenU extends IInterface {

    void startTasks(int taskId1, Bundle options1, int taskId2, Bundle options2, int splitPosition, float splitRatio, RemoteTransition remoteTransition, InstanceId instanceId) throws RemoteException;

    void startIntentAndTask(PendingIntent pendingIntent, int userId, Bundle fillInIntent, int taskId, Bundle mainOptions, int sidePosition, float splitRatio, RemoteTransition remoteTransition, InstanceId instanceId) throws RemoteException;

    RemoteAnimationTarget[] onGoingToRecentsLegacy(RemoteAnimationTarget[] apps) throws RemoteException;

    RemoteAnimationTarget[] onStartingSplitLegacy(RemoteAnimationTarget[] apps) throws RemoteException;

    /** Local binder base; asInterface answers the local object or null. */
    abstract class Stub extends Binder implements ISplitScreenU {
        private static final String DESCRIPTOR = "com.android.wm.shell.splitscreen.ISplitScreenU";

        /**
         * No onTransact is overridden, so calls from another process are never dispatched to these
         * methods, unlike a generated AIDL stub.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A remote binder gives null here, unlike generated AIDL code, which returns a proxy for
         * it.
         */
        public static ISplitScreenU asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof ISplitScreenU ? (ISplitScreenU) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
