/*
 * Declares the callback interface through which the split-screen side reports state to a
 * registered listener: bounds and divider position before and after a change, task placement per
 * stage, and stage position changes. The nested Stub is the receiving end: its constructor
 * attaches it under DESCRIPTOR, and onTransact decodes each incoming Parcel and calls the matching
 * abstract method. The private Proxy is the sending end and writes fields in exactly the order
 * onTransact reads them. Every proxied callback is one-way, so a sender never waits for a listener
 * to finish.
 */
package com.android.wm.shell.sosc;

import android.app.ActivityManager;
import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISoScSplitScreenListener extends IInterface {
    void onPreSoScStateChanged(Rect primaryBounds,
                               Rect secondaryBounds,
                               Rect dividerBounds,
                               int dividerPos,
                               boolean leftTopDominant,
                               boolean vertical,
                               int windowingMode,
                               int orientation)
            throws RemoteException;

    void onSoScStateChanged(Rect primaryBounds,
                            Rect secondaryBounds,
                            Rect dividerBounds,
                            int dividerPos,
                            ActivityManager.RunningTaskInfo primaryTaskInfo,
                            ActivityManager.RunningTaskInfo secondaryTaskInfo,
                            boolean minimized,
                            int windowingMode,
                            int orientation)
            throws RemoteException;

    void onStagePositionChanged(int stage, int position)
            throws RemoteException;

    void onTaskStageChanged(int taskId, int stage, boolean visible)
            throws RemoteException;

    abstract class Stub extends Binder implements ISoScSplitScreenListener {
        /**
         * Each Proxy call writes this token and every dispatched case in onTransact enforces it,
         * so both ends must use exactly this string.
         */
        private static final String DESCRIPTOR =
                "com.android.wm.shell.sosc.ISoScSplitScreenListener";

        /**
         * Codes are FIRST_CALL_TRANSACTION plus 0 to 3; this one is 1 + 3 = 4, and
         * onStagePositionChanged is 1. They are declared out of order, but only the values matter
         * to dispatch.
         */
        static final int TRANSACTION_onPreSoScStateChanged =
                IBinder.FIRST_CALL_TRANSACTION + 3;

        static final int TRANSACTION_onSoScStateChanged =
                IBinder.FIRST_CALL_TRANSACTION + 2;

        static final int TRANSACTION_onStagePositionChanged =
                IBinder.FIRST_CALL_TRANSACTION + 0;

        static final int TRANSACTION_onTaskStageChanged =
                IBinder.FIRST_CALL_TRANSACTION + 1;

        /**
         * Attaching under DESCRIPTOR lets queryLocalInterface find this object, so a same-process
         * asInterface call returns it directly instead of a Proxy.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a local Stub attached under DESCRIPTOR is returned as is; any
         * other binder is wrapped in a Proxy.
         */
        public static ISoScSplitScreenListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof ISoScSplitScreenListener)) {
                return new Proxy(obj);
            }
            return (ISoScSplitScreenListener) iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query by writing DESCRIPTOR into the reply,
                // which is present for this synchronous query.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onStagePositionChanged: {
                    // Checks that the caller wrote the matching interface token before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    int stage = data.readInt();
                    int position = data.readInt();
                    onStagePositionChanged(stage, position);
                    return true;
                }
                case TRANSACTION_onTaskStageChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    int taskId = data.readInt();
                    int stage = data.readInt();
                    // Booleans travel as ints: a sender writing taskId 12, stage 1 and visible
                    // true sends 12, 1, 1, which decodes here to 12, 1 and true.
                    boolean visible = data.readInt() != 0;
                    onTaskStageChanged(taskId, stage, visible);
                    return true;
                }
                case TRANSACTION_onSoScStateChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    // Each Rect is preceded by a presence flag; on 0 nothing more is read and the
                    // value stays null, which keeps the following fields aligned.
                    Rect primaryBounds = (data.readInt() != 0
                            ? Rect.CREATOR.createFromParcel(data) : null);
                    Rect secondaryBounds = (data.readInt() != 0
                            ? Rect.CREATOR.createFromParcel(data) : null);
                    Rect dividerBounds = (data.readInt() != 0
                            ? Rect.CREATOR.createFromParcel(data) : null);
                    int dividerPos = data.readInt();
                    // Task infos use the same presence-flag scheme, so a missing primary or
                    // secondary task arrives as null rather than an empty object.
                    ActivityManager.RunningTaskInfo task1 = (data.readInt() != 0
                            ? ActivityManager.RunningTaskInfo.CREATOR.createFromParcel(data)
                            : null);
                    ActivityManager.RunningTaskInfo task2 = (data.readInt() != 0
                            ? ActivityManager.RunningTaskInfo.CREATOR.createFromParcel(data)
                            : null);
                    boolean minimized = data.readInt() != 0;
                    int windowingMode = data.readInt();
                    int orientation = data.readInt();
                    onSoScStateChanged(primaryBounds,
                            secondaryBounds,
                            dividerBounds,
                            dividerPos,
                            task1,
                            task2,
                            minimized,
                            windowingMode,
                            orientation);
                    return true;
                }
                case TRANSACTION_onPreSoScStateChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    Rect primaryBounds = (data.readInt() != 0
                            ? Rect.CREATOR.createFromParcel(data) : null);
                    Rect secondaryBounds = (data.readInt() != 0
                            ? Rect.CREATOR.createFromParcel(data) : null);
                    Rect dividerBounds = (data.readInt() != 0
                            ? Rect.CREATOR.createFromParcel(data) : null);
                    int dividerPos = data.readInt();
                    boolean leftTopDominant = data.readInt() != 0;
                    boolean vertical = data.readInt() != 0;
                    int windowingMode = data.readInt();
                    int orientation = data.readInt();
                    onPreSoScStateChanged(primaryBounds,
                                            secondaryBounds,
                                            dividerBounds,
                                            dividerPos,
                                            leftTopDominant,
                                            vertical,
                                            windowingMode,
                                            orientation);
                    return true;
                }
            }
            // Codes not listed above, including an unknown number, fall through to Binder's
            // default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Sender used when the listener lives in another process; it serialises each callback and
         * sends it one-way through mRemote.
         */
        private static class Proxy implements ISoScSplitScreenListener {
            private IBinder mRemote;
            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onPreSoScStateChanged(Rect primaryBounds, Rect secondaryBounds,
                    Rect dividerBounds, int dividerPos, boolean leftTopDominant, boolean vertical,
                    int windowingMode, int orientation) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes three flagged rects, dividerPos, the two booleans as ints,
                    // windowingMode and orientation, the exact sequence onTransact reads for this
                    // code.
                    writeRect(data, primaryBounds);
                    writeRect(data, secondaryBounds);
                    writeRect(data, dividerBounds);
                    data.writeInt(dividerPos);
                    data.writeInt(leftTopDominant ? 1 : 0);
                    data.writeInt(vertical ? 1 : 0);
                    data.writeInt(windowingMode);
                    data.writeInt(orientation);
                    mRemote.transact(TRANSACTION_onPreSoScStateChanged, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onSoScStateChanged(Rect primaryBounds, Rect secondaryBounds,
                    Rect dividerBounds, int dividerPos,
                    ActivityManager.RunningTaskInfo primaryTaskInfo,
                    ActivityManager.RunningTaskInfo secondaryTaskInfo, boolean minimized,
                    int windowingMode, int orientation) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeRect(data, primaryBounds);
                    writeRect(data, secondaryBounds);
                    writeRect(data, dividerBounds);
                    data.writeInt(dividerPos);
                    // The two task infos sit between dividerPos and minimized, matching the read
                    // order in onTransact.
                    writeTaskInfo(data, primaryTaskInfo);
                    writeTaskInfo(data, secondaryTaskInfo);
                    data.writeInt(minimized ? 1 : 0);
                    data.writeInt(windowingMode);
                    data.writeInt(orientation);
                    mRemote.transact(TRANSACTION_onSoScStateChanged, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onStagePositionChanged(int stage, int position) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(stage);
                    data.writeInt(position);
                    mRemote.transact(TRANSACTION_onStagePositionChanged, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onTaskStageChanged(int taskId, int stage, boolean visible)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(taskId);
                    data.writeInt(stage);
                    // true is sent as 1 and false as 0, which onTransact turns back into a boolean
                    // with != 0.
                    data.writeInt(visible ? 1 : 0);
                    mRemote.transact(TRANSACTION_onTaskStageChanged, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            // Nullable parcelables are prefixed with a presence flag, as onTransact expects.
            private static void writeRect(Parcel data, Rect rect) {
                // For a null rect only the 0 flag is written, one int in place of the rect's
                // fields.
                if (rect != null) {
                    data.writeInt(1);
                    rect.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
            }

            /**
             * Same flag-then-data layout as writeRect, used for the two task infos of
             * onSoScStateChanged so that a null task info takes one int on the wire.
             */
            private static void writeTaskInfo(Parcel data, ActivityManager.RunningTaskInfo info) {
                if (info != null) {
                    data.writeInt(1);
                    info.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
            }
        }
    }
}
