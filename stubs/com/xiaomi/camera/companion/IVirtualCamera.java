/*
 * Binder interface for driving a virtual camera: parameters, output streams, repeating and single
 * captures, focus and commands. Its Stub only attaches itself and converts binders, while its
 * Proxy packs each call, sends it and reads back an int or string reply.
 */
package com.xiaomi.camera.companion;

import android.os.Binder;
import android.os.Bundle;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.Surface;

import java.util.List;

/** Stand-in for the virtual camera service's camera interface (not served). */
public interface IVirtualCamera extends IInterface {
    void disconnect() throws RemoteException;

    int setDisplayOrientation(int degrees) throws RemoteException;

    int setParameters(String params) throws RemoteException;

    String getParameters(String params) throws RemoteException;

    int configureOutputStreams(List<StreamConfiguration> streams) throws RemoteException;

    int startRepeating(List<Surface> outputSurfaces) throws RemoteException;

    int stopRepeating() throws RemoteException;

    int startCapture(List<Surface> outputSurfaces) throws RemoteException;

    int autoFocus() throws RemoteException;

    int cancelAutoFocus() throws RemoteException;

    int sendCommand(int cmd, int arg1, int arg2, Bundle metadata) throws RemoteException;

    /** Binder end: unpacks each call and hands it to the implementation. */
    abstract class Stub extends Binder implements IVirtualCamera {
        private static final String DESCRIPTOR = "com.xiaomi.camera.companion.IVirtualCamera";
        static final int TRANSACTION_disconnect = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_setDisplayOrientation = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_setParameters = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getParameters = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_configureOutputStreams = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_startRepeating = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_stopRepeating = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_startCapture = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_autoFocus = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_cancelAutoFocus = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_sendCommand = IBinder.FIRST_CALL_TRANSACTION + 10;

        /**
         * This Stub overrides no onTransact, so calls arriving at a local Stub get Binder's
         * default handling, which returns false for these codes, and none of these methods is
         * reached.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVirtualCamera asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IVirtualCamera) {
                return (IVirtualCamera) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IVirtualCamera {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void disconnect() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_disconnect, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setDisplayOrientation(int degrees) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(degrees);
                    mRemote.transact(TRANSACTION_setDisplayOrientation, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setParameters(String params) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(params);
                    mRemote.transact(TRANSACTION_setParameters, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getParameters(String params) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(params);
                    mRemote.transact(TRANSACTION_getParameters, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int configureOutputStreams(List<StreamConfiguration> streams) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(streams);
                    mRemote.transact(TRANSACTION_configureOutputStreams, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int startRepeating(List<Surface> outputSurfaces) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(outputSurfaces);
                    mRemote.transact(TRANSACTION_startRepeating, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int stopRepeating() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_stopRepeating, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int startCapture(List<Surface> outputSurfaces) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(outputSurfaces);
                    mRemote.transact(TRANSACTION_startCapture, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int autoFocus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_autoFocus, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int cancelAutoFocus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_cancelAutoFocus, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int sendCommand(int cmd, int arg1, int arg2, Bundle metadata) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(cmd);
                    _data.writeInt(arg1);
                    _data.writeInt(arg2);
                    _data.writeTypedObject(metadata, 0);
                    mRemote.transact(TRANSACTION_sendCommand, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
