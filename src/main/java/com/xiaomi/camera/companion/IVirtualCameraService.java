/*
 * Binder interface for listing virtual camera ids, fetching the characteristics of one id as a
 * string, and connecting a client to a camera, which returns a camera object for later calls.
 * Every call is synchronous: Proxy writes the arguments after the interface token, blocks in
 * transact until the receiver replies, then reads an exception marker and the result from the
 * reply parcel. Stub.onTransact reads the arguments in the same order, calls the implementation,
 * and writes the no-exception marker followed by the result. The client passed to connect and the
 * camera it returns both cross as binders, so each side reaches the other's object through
 * asInterface.
 */
package com.xiaomi.camera.companion;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVirtualCameraService extends IInterface {
    String DESCRIPTOR = "com.xiaomi.camera.companion.IVirtualCameraService";

    int API_VERSION_1 = 1;
    int API_VERSION_2 = 2;

    String[] getVirtualCameraIdList() throws RemoteException;

    String getVirtualCameraCharacteristics(String cameraId) throws RemoteException;

    IVirtualCamera connect(
            IVirtualCameraClient client,
            String cameraId,
            int facing,
            int sensorOrientation,
            int callingUid,
            int clientPid,
            AppEntityInfo appEntityInfo) throws RemoteException;

    /**
     * Base for the receiving side; its constructor registers the implementation so that a
     * same-process caller gets it without a Proxy.
     */
    abstract class Stub extends Binder implements IVirtualCameraService {
        /**
         * The codes start at FIRST_CALL_TRANSACTION in the order connect, id list,
         * characteristics; Proxy and onTransact both use these constants, so both ends must be
         * built with the same values.
         */
        static final int TRANSACTION_connect = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getVirtualCameraIdList = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getVirtualCameraCharacteristics = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null. A local object of this type is returned directly, and any other binder
         * is wrapped in a new Proxy.
         */
        public static IVirtualCameraService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IVirtualCameraService) {
                return (IVirtualCameraService) iin;
            }
            return new IVirtualCameraService.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * For example, FIRST_CALL_TRANSACTION + 2 gives getVirtualCameraCharacteristics; an
         * unknown code falls out of the switch and gives null.
         */
        public static String getDefaultTransactionName(int transactionCode) {
            switch (transactionCode) {
                case TRANSACTION_connect:
                    return "connect";
                case TRANSACTION_getVirtualCameraIdList:
                    return "getVirtualCameraIdList";
                case TRANSACTION_getVirtualCameraCharacteristics:
                    return "getVirtualCameraCharacteristics";
            }
            return null;
        }

        public String getTransactionName(int transactionCode) {
            return getDefaultTransactionName(transactionCode);
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = IVirtualCameraService.DESCRIPTOR;
            // The token check covers the whole call range starting at connect's code, so every
            // defined call must be sent with the descriptor first.
            if (code >= TRANSACTION_connect && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }
            switch (code) {
                case TRANSACTION_connect: {
                    IVirtualCameraClient _arg0;
                    // Reads the client binder, the camera id, four ints in the order facing,
                    // sensor orientation, calling uid, client pid, and finally the typed
                    // AppEntityInfo. This order must match Proxy.connect exactly.
                    _arg0 = IVirtualCameraClient.Stub.asInterface(data.readStrongBinder());
                    String _arg1 = data.readString();
                    int _arg2 = data.readInt();
                    int _arg3 = data.readInt();
                    int _arg4 = data.readInt();
                    int _arg5 = data.readInt();
                    // readTypedObject returns null when the sender wrote a null object, so connect
                    // can receive a null AppEntityInfo.
                    AppEntityInfo _arg6 = data.readTypedObject(AppEntityInfo.CREATOR);
                    data.enforceNoDataAvail();
                    IVirtualCamera _result = this.connect(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6);
                    // The no-exception marker is written before the result, so Proxy's
                    // readException passes and the result is read next. If the implementation
                    // throws, these writes are skipped.
                    reply.writeNoException();
                    // The returned camera goes back as a binder. A null result arrives as null on
                    // the caller's side because asInterface maps a null binder to null.
                    reply.writeStrongInterface(_result);
                    break;
                }
                case TRANSACTION_getVirtualCameraIdList: {
                    String[] _result = this.getVirtualCameraIdList();
                    reply.writeNoException();
                    // A null array is written with length -1, and createStringArray on the Proxy
                    // side turns that back into null.
                    reply.writeStringArray(_result);
                    break;
                }
                case TRANSACTION_getVirtualCameraCharacteristics: {
                    String _arg0 = data.readString();
                    data.enforceNoDataAvail();
                    String _result = this.getVirtualCameraCharacteristics(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    break;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            return true;
        }

        public int getMaxTransactionId() {
            return TRANSACTION_getVirtualCameraIdList;
        }

        private static class Proxy implements IVirtualCameraService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public IVirtualCamera connect(
                    IVirtualCameraClient client,
                    String cameraId,
                    int facing,
                    int sensorOrientation,
                    int callingUid,
                    int clientPid,
                    AppEntityInfo appEntityInfo) throws RemoteException {
                // _data carries the request and _reply receives the answer. Both are recycled in
                // finally, reply first, whether or not transact or readException throws.
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();

                IVirtualCamera _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(client);
                    _data.writeString(cameraId);
                    _data.writeInt(facing);
                    _data.writeInt(sensorOrientation);
                    _data.writeInt(callingUid);
                    _data.writeInt(clientPid);
                    _data.writeTypedObject(appEntityInfo, 0);
                    // Flag 0 makes transact block until the receiver's onTransact has written the
                    // reply.
                    this.mRemote.transact(TRANSACTION_connect, _data, _reply, 0);
                    // Rethrows an exception the receiver reported; otherwise it consumes the
                    // no-exception marker so that the next read gets the result.
                    _reply.readException();
                    // The camera binder is wrapped through IVirtualCamera.Stub.asInterface, so the
                    // caller gets either the local object or a proxy, and null stays null.
                    _result = IVirtualCamera.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public String[] getVirtualCameraIdList() throws RemoteException {
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();

                String[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getVirtualCameraIdList, _data, _reply, 0);
                    _reply.readException();
                    // Produces the array written by writeStringArray, or null if the receiver
                    // returned null.
                    _result = _reply.createStringArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public String getVirtualCameraCharacteristics(String cameraId) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(cameraId);
                    this.mRemote.transact(TRANSACTION_getVirtualCameraCharacteristics, _data, _reply, 0);
                    _reply.readException();
                    // Reads the characteristics string, which is null if the implementation
                    // returned null.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }
        }
    }

    /**
     * No-op implementation: each call returns null, connect included, and asBinder returns null,
     * so it has no binder to pass across processes.
     */
    class Default implements IVirtualCameraService {
        @Override
        public IVirtualCamera connect(
                IVirtualCameraClient client,
                String cameraId,
                int facing,
                int sensorOrientation,
                int callingUid,
                int clientPid,
                AppEntityInfo appEntityInfo) throws RemoteException {
            return null;
        }

        @Override
        public String[] getVirtualCameraIdList() throws RemoteException {
            return null;
        }

        @Override
        public String getVirtualCameraCharacteristics(String cameraId) throws RemoteException {
            return null;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
