/*
 * Defines the split-screen binder interface and its client-side Proxy, which packs each call's
 * arguments into a Parcel and sends it to a remote IBinder under a fixed transaction code.
 * Stub.asInterface wraps a binder: it returns the in-process implementation when the binder has
 * one and otherwise a new Proxy. Each sending call writes the interface token first, then the
 * arguments in a fixed order that the receiving side must read back in the same order. In every
 * sending call except startIntentsWithLegacyTransition, a false result from transact hands the
 * call to the static default implementation when one has been set. exitSplitScreen and
 * getMiddleSplitScreenSecondaryBounds send nothing and always throw RemoteException.
 */
package com.android.wm.shell.splitscreen;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.RemoteAnimationAdapter;
import android.view.RemoteAnimationTarget;

/**
 * Every method declares RemoteException because, through the Proxy, each call may cross a process
 * boundary.
 */
public interface ISplitScreenT extends IInterface {
    void startTasksWithLegacyTransition(int taskId1, Bundle options1, int taskId2, Bundle options2, int splitPosition, float splitRatio, RemoteAnimationAdapter adapter) throws RemoteException;

    void startIntentAndTaskWithLegacyTransition(PendingIntent pendingIntent, Intent fillInIntent, int taskId, Bundle options1, Bundle options2, int splitPosition, float splitRatio, RemoteAnimationAdapter adapter) throws RemoteException;

    RemoteAnimationTarget[] onGoingToRecentsLegacy(RemoteAnimationTarget[] apps) throws RemoteException;

    RemoteAnimationTarget[] onStartingSplitLegacy(RemoteAnimationTarget[] apps) throws RemoteException;

    void startIntentsWithLegacyTransition(PendingIntent pendingIntent1, PendingIntent pendingIntent2, Bundle options) throws RemoteException;

    void exitSplitScreen() throws RemoteException;

    Rect getMiddleSplitScreenSecondaryBounds() throws RemoteException;

    public static abstract class Stub extends Binder implements ISplitScreenT {
        /**
         * A null binder yields null; a binder in the same process yields its own implementation,
         * so calls skip parceling entirely.
         */
        public static ISplitScreenT asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // The lookup only succeeds when this descriptor equals the one the implementation
            // registered with; otherwise a Proxy is built even for a local object.
            IInterface queryLocalInterface = obj.queryLocalInterface("com.android.wm.shell.splitscreen.ISplitScreen");
            if (queryLocalInterface != null && (queryLocalInterface instanceof ISplitScreenT)) {
                return (ISplitScreenT) queryLocalInterface;
            }
            return new Proxy(obj);
        }

        /**
         * Returns the static fallback shared by all proxies, which stays null until something
         * assigns Proxy.sDefaultImpl.
         */
        public static ISplitScreenT getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements ISplitScreenT {
            /**
             * Static, so one fallback serves every Proxy instance; it is only consulted after
             * transact returns false.
             */
            public static ISplitScreenT sDefaultImpl;
            /**
             * The binder every call is sent through, and also what asBinder hands back.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override // com.android.wm.shell.splitscreen.ISplitScreenT
            public void startTasksWithLegacyTransition(int taskId1, Bundle options1, int taskId2, Bundle options2, int splitPosition, float splitRatio, RemoteAnimationAdapter adapter) throws RemoteException {
                // Parcels come from a pool, so the finally block must recycle this one on both the
                // normal and the exception path.
                Parcel _data = Parcel.obtain();
                try {
                    // The token goes first so the receiver can check the descriptor before it
                    // reads any argument.
                    _data.writeInterfaceToken("com.android.wm.shell.splitscreen.ISplitScreen");
                    _data.writeInt(taskId1);
                    // Each nullable argument is preceded by a presence flag: a null options1
                    // writes only 0, a non-null one writes 1 followed by the bundle, and the
                    // receiver reads the int to know whether a bundle follows.
                    if (options1 != null) {
                        _data.writeInt(1);
                        options1.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(taskId2);
                    if (options2 != null) {
                        _data.writeInt(1);
                        options2.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Position goes as an int and the ratio as a float, for example 0.5f, in this
                    // order right after the second options flag or bundle.
                    _data.writeInt(splitPosition);
                    _data.writeFloat(splitRatio);
                    if (adapter != null) {
                        _data.writeInt(1);
                        adapter.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Code 12 is sent one-way with no reply parcel, so this returns without
                    // waiting and exceptions thrown by the remote side never reach the caller.
                    boolean _status = this.mRemote.transact(12, _data, null, IBinder.FLAG_ONEWAY);
                    // Only a false transact result triggers the fallback; the same arguments are
                    // passed on unchanged.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().startTasksWithLegacyTransition(taskId1, options1, taskId2, options2, splitPosition, splitRatio, adapter);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override // com.android.wm.shell.splitscreen.ISplitScreenT
            public void startIntentAndTaskWithLegacyTransition(PendingIntent pendingIntent, Intent fillInIntent, int taskId, Bundle options1, Bundle options2, int splitPosition, float splitRatio, RemoteAnimationAdapter adapter) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.android.wm.shell.splitscreen.ISplitScreen");
                    if (pendingIntent != null) {
                        _data.writeInt(1);
                        pendingIntent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (fillInIntent != null) {
                        _data.writeInt(1);
                        fillInIntent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(taskId);
                    if (options1 != null) {
                        _data.writeInt(1);
                        options1.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (options2 != null) {
                        _data.writeInt(1);
                        options2.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(splitPosition);
                    _data.writeFloat(splitRatio);
                    if (adapter != null) {
                        _data.writeInt(1);
                        adapter.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Code 13 carries, in order: pending intent, fill-in intent, task id, both
                    // option bundles, position, ratio and adapter, each nullable one behind its
                    // presence flag.
                    boolean _status = this.mRemote.transact(13, _data, null, IBinder.FLAG_ONEWAY);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().startIntentAndTaskWithLegacyTransition(pendingIntent, fillInIntent, taskId, options1, options2, splitPosition, splitRatio, adapter);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override // com.android.wm.shell.splitscreen.ISplitScreenT
            public RemoteAnimationTarget[] onGoingToRecentsLegacy(RemoteAnimationTarget[] apps) throws RemoteException {
                Parcel _data = Parcel.obtain();
                // A reply parcel is needed here because this call waits for the remote side to
                // return an array.
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.android.wm.shell.splitscreen.ISplitScreen");
                    // writeTypedArray writes the length and then each element behind its own
                    // presence marker; a null array is written as length -1.
                    _data.writeTypedArray(apps, 0);
                    // Flags 0 make the call synchronous, so this thread blocks until the remote
                    // side has written its reply.
                    boolean _status = this.mRemote.transact(14, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().onGoingToRecentsLegacy(apps);
                    }
                    // readException must come before reading the result, since it rethrows any
                    // exception the remote side wrote at the front of the reply.
                    _reply.readException();
                    // Builds a new array from the reply; a length of -1 in the reply comes back as
                    // null.
                    return _reply.createTypedArray(RemoteAnimationTarget.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.android.wm.shell.splitscreen.ISplitScreenT
            public RemoteAnimationTarget[] onStartingSplitLegacy(RemoteAnimationTarget[] apps) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.android.wm.shell.splitscreen.ISplitScreen");
                    _data.writeTypedArray(apps, 0);
                    // Code 15 uses the same request and reply layout as code 14, differing only in
                    // which remote handler runs.
                    boolean _status = this.mRemote.transact(15, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().onStartingSplitLegacy(apps);
                    }
                    _reply.readException();
                    return _reply.createTypedArray(RemoteAnimationTarget.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.android.wm.shell.splitscreen.ISplitScreenT
            public void startIntentsWithLegacyTransition(PendingIntent pendingIntent1, PendingIntent pendingIntent2, Bundle options) throws RemoteException {
                // Three presence-flagged arguments are sent one-way under code 16.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.android.wm.shell.splitscreen.ISplitScreen");
                    if (pendingIntent1 != null) {
                        _data.writeInt(1);
                        pendingIntent1.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (pendingIntent2 != null) {
                        _data.writeInt(1);
                        pendingIntent2.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (options != null) {
                        _data.writeInt(1);
                        options.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The transact result is not checked here, so no fallback to the default
                    // implementation happens even when one is set.
                    this.mRemote.transact(16, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * The host's transaction codes for these two calls are not known here, so the remote
             * side is reported unreachable; callers catch the RemoteException.
             */
            @Override // com.android.wm.shell.splitscreen.ISplitScreenT
            public void exitSplitScreen() throws RemoteException {
                throw new RemoteException("exitSplitScreen: no transaction for the remote split screen");
            }

            @Override // com.android.wm.shell.splitscreen.ISplitScreenT
            public Rect getMiddleSplitScreenSecondaryBounds() throws RemoteException {
                throw new RemoteException("getMiddleSplitScreenSecondaryBounds: no transaction for the remote split screen");
            }
        }
    }
}
