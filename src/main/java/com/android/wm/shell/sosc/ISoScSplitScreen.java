/*
 * Declares the binder interface through which a caller drives split-screen on the shell side: it
 * can start tasks, shortcuts or intents into a split, exit or resize the split, report gestures,
 * query split info and register listeners. The nested Stub supplies asInterface and a private
 * Proxy that turns each method call into a Parcel and sends it with IBinder.transact under a fixed
 * transaction code. Most calls are sent one-way and return without waiting for the receiver.
 * onGoingToRecentsLegacy, onStartingSplitLegacy and getSoScSplitInfo wait for a reply and read
 * their result back from it. The code and the field order used for each call must match what the
 * receiving side reads.
 */
package com.android.wm.shell.sosc;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.UserHandle;
import android.view.RemoteAnimationTarget;
import android.window.RemoteTransition;

import com.android.systemui.shared.recents.utilities.Utilities;
import com.android.wm.shell.util.TransitionUtil;

public interface ISoScSplitScreen extends IInterface {
    void exitSplitScreen(int alignTop) throws RemoteException;
    void onGestureEnd(int type) throws RemoteException;
    void onGestureStart(int type) throws RemoteException;
    RemoteAnimationTarget[] onGoingToRecentsLegacy(RemoteAnimationTarget[] apps) throws RemoteException;
    RemoteAnimationTarget[] onStartingSplitLegacy(RemoteAnimationTarget[] apps) throws RemoteException;
    void registerSoScSplitScreenListener(ISoScSplitScreenListener listener) throws RemoteException;
    void removeTaskFromSplit(int taskId) throws RemoteException;
    void setSplitRatio(float ratio) throws RemoteException;
    void snapSplitToNextRatio(int step) throws RemoteException;
    void startIntent(PendingIntent intent, Intent fillInIntent, int position, Bundle opts) throws RemoteException;
    void startShortcut(String packageName, String shortcutId, int position, Bundle opts, UserHandle user) throws RemoteException;
    void startSplitWithIntentsForMiui(PendingIntent pendingIntent1, PendingIntent pendingIntent2, Bundle opts, RemoteTransition remoteTransition) throws RemoteException;
    void startTask(int taskId, int position, Bundle opts) throws RemoteException;
    void startTasks(int taskId0, Bundle opts0, int taskId1, Bundle opts1, int position, float ratio, Parcelable remoteTransition) throws RemoteException;
    void unregisterSoScSplitScreenListener(ISoScSplitScreenListener listener) throws RemoteException;
    void updateDividerFixedState(boolean state) throws RemoteException;

    /**
     * The only method whose result is a Bundle; the Proxy reads a presence flag from the reply, so
     * a null result can come back.
     */
    Bundle getSoScSplitInfo() throws RemoteException;

    abstract class Stub extends Binder implements ISoScSplitScreen {
        /**
         * Written as the interface token at the start of every proxied call and used as the key
         * for queryLocalInterface; the receiver checks the token against its own descriptor, so
         * both sides must use exactly this string.
         */
        private static final String DESCRIPTOR =
                "com.android.wm.shell.sosc.ISoScSplitScreen";

        /**
         * Each code is FIRST_CALL_TRANSACTION (1) plus an offset, so this one is 2 and
         * exitSplitScreen's is 6; the offsets are not contiguous and have to equal the receiver's
         * numbering, because changing one sends the call to a different method there.
         */
        static final int TRANSACTION_registerSoScSplitScreenListener =
                IBinder.FIRST_CALL_TRANSACTION + 1;

        static final int TRANSACTION_unregisterSoScSplitScreenListener =
                IBinder.FIRST_CALL_TRANSACTION + 2;

        static final int TRANSACTION_exitSplitScreen =
                IBinder.FIRST_CALL_TRANSACTION + 5;

        static final int TRANSACTION_startTask =
                IBinder.FIRST_CALL_TRANSACTION + 7;

        static final int TRANSACTION_startShortcut =
                IBinder.FIRST_CALL_TRANSACTION + 8;

        static final int TRANSACTION_startIntent =
                IBinder.FIRST_CALL_TRANSACTION + 9;

        static final int TRANSACTION_startTasks =
                IBinder.FIRST_CALL_TRANSACTION + 10;

        static final int TRANSACTION_onGoingToRecentsLegacy =
                IBinder.FIRST_CALL_TRANSACTION + 13;

        static final int TRANSACTION_onStartingSplitLegacy =
                IBinder.FIRST_CALL_TRANSACTION + 14;

        static final int TRANSACTION_removeTaskFromSplit =
                IBinder.FIRST_CALL_TRANSACTION + 20;

        static final int TRANSACTION_snapSplitToNextRatio =
                IBinder.FIRST_CALL_TRANSACTION + 21;

        static final int TRANSACTION_setSplitRatio =
                IBinder.FIRST_CALL_TRANSACTION + 22;

        static final int TRANSACTION_getSoScSplitInfo =
                IBinder.FIRST_CALL_TRANSACTION + 23;

        static final int TRANSACTION_onGestureStart =
                IBinder.FIRST_CALL_TRANSACTION + 24;

        static final int TRANSACTION_onGestureEnd =
                IBinder.FIRST_CALL_TRANSACTION + 25;

        static final int TRANSACTION_updateDividerFixedState =
                IBinder.FIRST_CALL_TRANSACTION + 26;

        static final int TRANSACTION_startSplitWithIntentsForMiui =
                IBinder.FIRST_CALL_TRANSACTION + 27;

        /**
         * Turns a raw binder into an ISoScSplitScreen: a null binder gives null, and any binder
         * that does not report a local ISoScSplitScreen for DESCRIPTOR is wrapped in a new Proxy.
         */
        public static ISoScSplitScreen asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // queryLocalInterface returns an object only when the binder lives in this process and
            // was attached under DESCRIPTOR; the instanceof check also keeps a mismatched local
            // object from being cast.
            if (iin == null || !(iin instanceof ISoScSplitScreen)) {
                return new Proxy(obj);
            }
            return (ISoScSplitScreen) iin;
        }

        /**
         * Client-side marshaller: every method writes the interface token, then its arguments in
         * declaration order, then transacts on mRemote.
         */
        private static class Proxy implements ISoScSplitScreen {
            /**
             * The remote binder, set once in the constructor and returned by asBinder so the proxy
             * can be passed on or linked to death.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void registerSoScSplitScreenListener(ISoScSplitScreenListener listener)
                    throws RemoteException {
                // Parcels come from a shared pool; recycling in finally returns this one even when
                // transact throws.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder rather than skipped, so the
                    // receiver still reads one binder slot.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // FLAG_ONEWAY with a null reply parcel: the call returns once the transaction
                    // is queued, and exceptions thrown by the receiver are not reported back here.
                    mRemote.transact(TRANSACTION_registerSoScSplitScreenListener, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void unregisterSoScSplitScreenListener(ISoScSplitScreenListener listener)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_unregisterSoScSplitScreenListener, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void exitSplitScreen(int toTopTask) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The int is sent unchanged; its meaning is decided by the receiver.
                    data.writeInt(toTopTask);
                    mRemote.transact(TRANSACTION_exitSplitScreen, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void startTask(int taskId, int stage, Bundle options)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(taskId);
                    data.writeInt(stage);
                    // Nullable parcelables are preceded by a flag: 1 followed by the Bundle's
                    // contents, or just 0 for null, so the receiver knows whether to read a Bundle
                    // next.
                    if (options != null) {
                        data.writeInt(1);
                        options.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_startTask, data, null,
                                        IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void startShortcut(String packageName, String shortcutId, int stage,
                    Bundle options, UserHandle user) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeString(shortcutId);
                    data.writeInt(stage);
                    if (options != null) {
                        data.writeInt(1);
                        options.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Same presence-flag scheme as options; the receiver reads packageName,
                    // shortcutId, stage, then the two flagged values in this order.
                    if (user != null) {
                        data.writeInt(1);
                        user.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_startShortcut, data,
                            null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void startIntent(PendingIntent intent, Intent fillInIntent,
                    int stage, Bundle options) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Wire order is intent flag and data, fillInIntent flag and data, stage, then
                    // options flag and data; reordering any write breaks the receiver's reads.
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (fillInIntent != null) {
                        data.writeInt(1);
                        fillInIntent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(stage);
                    if (options != null) {
                        data.writeInt(1);
                        options.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_startIntent, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Wire order is taskId1, flagged options1, taskId2, flagged options2, splitPosition,
             * the ratio field, then the flagged remoteTransition.
             */
            @Override
            public void startTasks(int taskId1, Bundle options1,
                    int taskId2, Bundle options2, int splitPosition,
                    float splitRatio, Parcelable remoteTransition) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(taskId1);
                    if (options1 != null) {
                        data.writeInt(1);
                        options1.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(taskId2);
                    if (options2 != null) {
                        data.writeInt(1);
                        options2.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(splitPosition);
                    // The ratio's wire type depends on the platform version: on Android V and
                    // later it goes through TransitionUtil.mapSplitRationToSnapPosition and is
                    // written as an int, otherwise as a float, and the receiver must read the same
                    // type or every later field shifts.
                    if (Utilities.atLeastAndroidV()) {
                        data.writeInt(TransitionUtil.mapSplitRationToSnapPosition(splitRatio));
                    } else {
                        data.writeFloat(splitRatio);
                    }
                    if (remoteTransition != null) {
                        data.writeInt(1);
                        remoteTransition.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_startTasks, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public RemoteAnimationTarget[] onGoingToRecentsLegacy(RemoteAnimationTarget[] apps)
                    throws RemoteException {
                // A synchronous call, so it needs a reply parcel; flags 0 makes transact block
                // until the receiver has written its answer.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeTypedArray records the length followed by each element, and a null
                    // array is encoded as length -1.
                    data.writeTypedArray(apps, 0);
                    mRemote.transact(TRANSACTION_onGoingToRecentsLegacy, data, reply, 0);
                    // Rethrows an exception the receiver wrote into the reply before any result is
                    // read; without it an error reply would be parsed as an array.
                    reply.readException();
                    // Rebuilds the returned targets with RemoteAnimationTarget.CREATOR; a length
                    // of -1 in the reply yields null.
                    return reply.createTypedArray(RemoteAnimationTarget.CREATOR);
                } finally {
                    // Both parcels go back to the pool, including when readException or
                    // createTypedArray throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public RemoteAnimationTarget[] onStartingSplitLegacy(RemoteAnimationTarget[] apps)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedArray(apps, 0);
                    mRemote.transact(TRANSACTION_onStartingSplitLegacy, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArray(RemoteAnimationTarget.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeTaskFromSplit(int taskId) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(taskId);
                    mRemote.transact(TRANSACTION_removeTaskFromSplit, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void snapSplitToNextRatio(int toRatio) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The int is sent as given, with no range check on this side.
                    data.writeInt(toRatio);
                    mRemote.transact(TRANSACTION_snapSplitToNextRatio, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void setSplitRatio(float ratio) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Uses the same version switch as startTasks: an int snap position on Android
                    // V and later, otherwise the raw float.
                    if (Utilities.atLeastAndroidV()) {
                        data.writeInt(TransitionUtil.mapSplitRationToSnapPosition(ratio));
                    } else {
                        data.writeFloat(ratio);
                    }
                    mRemote.transact(TRANSACTION_setSplitRatio, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public Bundle getSoScSplitInfo() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Sent without FLAG_ONEWAY and with a reply parcel so the call waits for the
                    // Bundle.
                    mRemote.transact(TRANSACTION_getSoScSplitInfo, data, reply, 0);
                    reply.readException();
                    // The receiver writes a presence flag before the Bundle; 0 means no info, and
                    // null is returned.
                    return reply.readInt() != 0
                            ? Bundle.CREATOR.createFromParcel(reply)
                            : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onGestureStart(int gestureType) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(gestureType);
                    mRemote.transact(TRANSACTION_onGestureStart, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onGestureEnd(int gestureType) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(gestureType);
                    mRemote.transact(TRANSACTION_onGestureEnd, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void updateDividerFixedState(boolean hide) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The boolean travels as an int, 1 for true and 0 for false.
                    data.writeInt(hide ? 1 : 0);
                    mRemote.transact(
                            TRANSACTION_updateDividerFixedState, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void startSplitWithIntentsForMiui(PendingIntent pendingIntent1,
                    PendingIntent pendingIntent2, Bundle options, RemoteTransition remoteTransition)
                            throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Each of the four nullable arguments is written as a presence flag followed
                    // by its data, in parameter order: pendingIntent1, pendingIntent2, options,
                    // remoteTransition.
                    if (pendingIntent1 != null) {
                        data.writeInt(1);
                        pendingIntent1.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (pendingIntent2 != null) {
                        data.writeInt(1);
                        pendingIntent2.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (options != null) {
                        data.writeInt(1);
                        options.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (remoteTransition != null) {
                        data.writeInt(1);
                        remoteTransition.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_startSplitWithIntentsForMiui, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
