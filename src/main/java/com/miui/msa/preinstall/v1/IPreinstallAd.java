/*
 * Defines a Binder contract for fetching preinstall ad records and reporting view, click and
 * dislike events on them. Stub runs on the serving side: onTransact reads arguments from the
 * incoming Parcel in a fixed order, calls the matching abstract method, and writes a no-exception
 * header plus any result into the reply. Proxy runs on the calling side and mirrors that work: it
 * writes the interface token and arguments in the same order, makes a blocking transact call,
 * rethrows any remote exception, then reads the result. asInterface chooses between a same-process
 * object and a Proxy. Both sides depend on the shared transaction codes and on matching field
 * order, so a change to one side must be made on the other.
 */
package com.miui.msa.preinstall.v1;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public interface IPreinstallAd extends IInterface {
    /**
     * The count is passed to the implementation unchanged, and the returned list may be null,
     * because the reply encodes a null list and Proxy decodes it back to null.
     */
    List<PreinstallAdInfo> getPreinstallAdInfos(int count) throws RemoteException;

    void handleView(List<PreinstallAdInfo> preinstallAdInfos) throws RemoteException;

    boolean handleClick(PreinstallAdInfo preinstallAdInfo) throws RemoteException;

    void handleDislike(PreinstallAdInfo preinstallAdInfo) throws RemoteException;

    List<PreinstallAdInfo> getPreinstallAdInfosByTagId(int count, String tagId) throws RemoteException;

    void handleDislikeByTagId(PreinstallAdInfo preinstallAdInfo, String tagId) throws RemoteException;

    /**
     * A subclass supplies the six methods. The constructor registers the object under DESCRIPTOR
     * so that asInterface in the same process gets it back directly instead of a Proxy.
     */
    public static abstract class Stub extends Binder implements IPreinstallAd {
        private static final String DESCRIPTOR = "com.miui.msa.preinstall.v1.IPreinstallAd";
        /**
         * Codes start at FIRST_CALL_TRANSACTION and rise by one per method. Stub and Proxy share
         * these constants, so a peer that numbers them differently would dispatch calls to the
         * wrong method.
         */
        static final int TRANSACTION_getPreinstallAdInfos = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_handleView = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_handleClick = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_handleDislike = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getPreinstallAdInfosByTagId = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_handleDislikeByTagId = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. If the binder belongs to this process, the local object
         * is returned and calls skip marshalling. Otherwise the binder is wrapped in a new Proxy.
         */
        public static IPreinstallAd asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return (iin != null && iin instanceof IPreinstallAd) ? (IPreinstallAd) iin : new IPreinstallAd.Stub.Proxy(obj);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query, so no interface token is enforced for
                // this code.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getPreinstallAdInfos:
                    // Checks the token that Proxy wrote with writeInterfaceToken. A mismatch
                    // throws SecurityException before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    List _result = getPreinstallAdInfos(_arg0);
                    // The no-exception header must come before the result, because Proxy calls
                    // readException before it reads the list.
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                case TRANSACTION_handleView:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the list in the layout that writeTypedList produced. A list the caller
                    // sent as null arrives here as null.
                    List _arg00 = data.createTypedArrayList(PreinstallAdInfo.CREATOR);
                    handleView(_arg00);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_handleClick:
                    data.enforceInterface(DESCRIPTOR);
                    PreinstallAdInfo _arg01;
                    // A leading int flags whether an object follows: 0 means null, any other value
                    // means a PreinstallAdInfo comes next. This matches Proxy, which writes 1 or
                    // 0.
                    if (0 != data.readInt()) {
                        _arg01 = PreinstallAdInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg01 = null;
                    }

                    boolean _result1 = this.handleClick(_arg01);
                    reply.writeNoException();
                    // The boolean goes out as the int 1 or 0, and Proxy treats any nonzero value
                    // as true.
                    reply.writeInt(_result1 ? 1 : 0);
                    return true;
                case TRANSACTION_handleDislike:
                    data.enforceInterface(DESCRIPTOR);
                    PreinstallAdInfo _arg02;
                    if (0 != data.readInt()) {
                        _arg02 = PreinstallAdInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg02 = null;
                    }

                    handleDislike(_arg02);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getPreinstallAdInfosByTagId:
                    data.enforceInterface(DESCRIPTOR);
                    int _arg03 = data.readInt();
                    // The read order, count then tagId, must match the order in which Proxy writes
                    // them.
                    String _arg1 = data.readString();
                    List _result2 = getPreinstallAdInfosByTagId(_arg03, _arg1);
                    reply.writeNoException();
                    reply.writeTypedList(_result2);
                    return true;
                case TRANSACTION_handleDislikeByTagId:
                    data.enforceInterface(DESCRIPTOR);
                    PreinstallAdInfo _arg04;
                    if (0 != data.readInt()) {
                        _arg04 = PreinstallAdInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg04 = null;
                    }

                    // tagId is read after the optional object because Proxy writes it after the
                    // object.
                    String _arg11 = data.readString();
                    handleDislikeByTagId(_arg04, _arg11);
                    reply.writeNoException();
                    return true;
                default:
                    // Codes not listed above are passed to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Calling-side implementation. Each method obtains two Parcels, writes the token and
         * arguments, and blocks on transact with flags 0, meaning not one-way. It then reads the
         * reply and recycles both Parcels in finally, even when transact or readException throws.
         */
        private static class Proxy implements IPreinstallAd {
            /**
             * The remote binder that every call is sent through. asBinder also returns it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public List<PreinstallAdInfo> getPreinstallAdInfos(int count) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                ArrayList _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(count);
                    // Blocks until the serving side replies. If the remote process has died,
                    // transact throws a RemoteException, and the finally block still recycles both
                    // Parcels.
                    this.mRemote.transact(Stub.TRANSACTION_getPreinstallAdInfos, _data, _reply, 0);
                    // Rethrows any exception the Stub side wrote into the reply, so a result is
                    // read only after a successful call.
                    _reply.readException();
                    _result = _reply.createTypedArrayList(PreinstallAdInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public void handleView(List<PreinstallAdInfo> preinstallAdInfos) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null list is written as a length of -1, which Stub decodes back to null.
                    _data.writeTypedList(preinstallAdInfos);
                    this.mRemote.transact(Stub.TRANSACTION_handleView, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public boolean handleClick(PreinstallAdInfo preinstallAdInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the presence flag first, so Stub can tell a null argument from a real
                    // object.
                    if (null != preinstallAdInfo) {
                        _data.writeInt(1);
                        preinstallAdInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    this.mRemote.transact(Stub.TRANSACTION_handleClick, _data, _reply, 0);
                    _reply.readException();
                    // For example, a reply int of 1 gives true and 0 gives false.
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public void handleDislike(PreinstallAdInfo preinstallAdInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (null != preinstallAdInfo) {
                        _data.writeInt(1);
                        preinstallAdInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    this.mRemote.transact(Stub.TRANSACTION_handleDislike, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public List<PreinstallAdInfo> getPreinstallAdInfosByTagId(int count, String tagId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                ArrayList _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(count);
                    // count is written before tagId, which is the order Stub reads them in.
                    _data.writeString(tagId);
                    this.mRemote.transact(Stub.TRANSACTION_getPreinstallAdInfosByTagId, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArrayList(PreinstallAdInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public void handleDislikeByTagId(PreinstallAdInfo preinstallAdInfo, String tagId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (null != preinstallAdInfo) {
                        _data.writeInt(1);
                        preinstallAdInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // tagId follows the flag and the object, in the order Stub reads them.
                    _data.writeString(tagId);
                    this.mRemote.transact(Stub.TRANSACTION_handleDislikeByTagId, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }
}
