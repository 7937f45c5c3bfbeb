/*
 * Defines a Binder contract for fetching folder recommendation ad entries, loading images through
 * a callback binder, reporting views, clicks and dislikes, and reading CNColudControlInfo. On the
 * service side, Stub receives each transaction, reads the arguments from the Parcel in the order
 * Proxy wrote them, calls the local implementation and writes the reply. Proxy does the reverse on
 * the client side. asInterface chooses between the in-process object and a Proxy. A process-wide
 * default implementation, set once through setDefaultImpl, takes over in Proxy when transact
 * returns false.
 */
package com.miui.msa.internal.preinstall.v2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IInternalPreInstallAdV2 extends IInterface {
    CNColudControlInfo getCNColudControl() throws RemoteException;

    List<FolderRecommendAdInfo> loadDesktopRecommendAdInfo(FolderInfo folderInfo) throws RemoteException;

    void loadImage(String url, IImageCallback callback) throws RemoteException;

    void handleClick(List<FolderRecommendAdInfo> list, int position, long clickTime) throws RemoteException;

    void handleDislike(FolderRecommendAdInfo recInfo, int dislikeResultOption) throws RemoteException;

    void handleView(FolderRecommendAdInfo recInfo, int position) throws RemoteException;

    abstract class Stub extends Binder implements IInternalPreInstallAdV2 {
        /**
         * Proxy writes this string as the interface token and onTransact checks it with
         * enforceInterface, so both sides must use the same value or the call is rejected.
         */
        private static final String DESCRIPTOR = "com.miui.msa.internal.preinstall.v2.IInternalPreInstallAdV2";
        /**
         * onTransact switches on the literal values 1 to 6 and Proxy passes literals to transact,
         * so editing a constant here does not change the codes actually sent or handled.
         */
        static final int TRANSACTION_getCNColudControl = 6;
        static final int TRANSACTION_handleClick = 4;
        static final int TRANSACTION_handleDislike = 5;
        static final int TRANSACTION_handleView = 3;
        static final int TRANSACTION_loadDesktopRecommendAdInfo = 1;
        static final int TRANSACTION_loadImage = 2;

        /**
         * attachInterface registers this object under DESCRIPTOR, so queryLocalInterface in the
         * same process returns it directly instead of a Proxy.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder whose local interface is an IInternalPreInstallAdV2
         * is returned as is, so in-process calls skip marshalling. Any other binder is wrapped in
         * a Proxy.
         */
        public static IInternalPreInstallAdV2 asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IInternalPreInstallAdV2)) {
                return new Proxy(obj);
            }
            return (IInternalPreInstallAdV2) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Every case first checks the interface token, then reads arguments in the order Proxy
         * wrote them. Parcel reads are positional, so reordering on one side garbles the other.
         * writeNoException goes before any result because the client calls readException first.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int flag says whether a FolderInfo follows: 0 means null, and any
                    // other value means the object is rebuilt through its CREATOR.
                    FolderInfo folderInfo = data.readInt() != 0 ? com.miui.msa.internal.preinstall.v2.FolderInfo.CREATOR.createFromParcel(data) : null;
                    List<FolderRecommendAdInfo> result = loadDesktopRecommendAdInfo(folderInfo);
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    loadImage(data.readString(), com.miui.msa.internal.preinstall.v2.IImageCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    FolderRecommendAdInfo recInfo = data.readInt() != 0 ? com.miui.msa.internal.preinstall.v2.FolderRecommendAdInfo.CREATOR.createFromParcel(data) : null;
                    // position is read after recInfo, matching the order in which Proxy.handleView
                    // writes them.
                    handleView(recInfo, data.readInt());
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the list, position and clickTime
                    // are read in the order Proxy.handleClick wrote them.
                    handleClick(data.createTypedArrayList(FolderRecommendAdInfo.CREATOR), data.readInt(), data.readLong());
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    // Left-to-right evaluation reads the null flag and the FolderRecommendAdInfo
                    // before dislikeResultOption, matching the write order.
                    handleDislike(data.readInt() != 0 ? FolderRecommendAdInfo.CREATOR.createFromParcel(data) : null, data.readInt());
                    reply.writeNoException();
                    return true;
                case 6:
                    data.enforceInterface(DESCRIPTOR);
                    CNColudControlInfo _result = getCNColudControl();
                    reply.writeNoException();
                    // The result is null-flagged: 1 followed by the object, written with flag 1
                    // (PARCELABLE_WRITE_RETURN_VALUE), or 0 alone for null.
                    // Proxy.getCNColudControl reads this same flag.
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                // INTERFACE_TRANSACTION: answer with the interface descriptor
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Codes not handled here, including any code outside 1 to 6, fall through to
                    // Binder.onTransact.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IInternalPreInstallAdV2 {
            /**
             * Fallback used only when transact returns false; it is assigned only through
             * Stub.setDefaultImpl.
             */
            public static IInternalPreInstallAdV2 sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public List<FolderRecommendAdInfo> loadDesktopRecommendAdInfo(FolderInfo folderInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (folderInfo != null) {
                        _data.writeInt(1);
                        folderInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // transact returns false when the remote did not handle the code. In that case
                    // a set default implementation serves the call; with no default, the reply is
                    // read as usual.
                    if (!this.mRemote.transact(1, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().loadDesktopRecommendAdInfo(folderInfo);
                    }
                    _reply.readException();
                    // This reads the list written by writeTypedList in onTransact, so a null list
                    // on the service side comes back as null.
                    return _reply.createTypedArrayList(FolderRecommendAdInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void loadImage(String url, IImageCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(url);
                    // The callback travels as its binder so the service can call back into this
                    // process; a null callback sends a null binder.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.mRemote.transact(2, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().loadImage(url, callback);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void handleView(FolderRecommendAdInfo recInfo, int position) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (recInfo != null) {
                        _data.writeInt(1);
                        recInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(position);
                    // This is the same fallback rule with the condition inverted: readException
                    // runs when the call was handled or when no default implementation exists.
                    if (this.mRemote.transact(3, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().handleView(recInfo, position);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void handleClick(List<FolderRecommendAdInfo> recInfo, int position, long clickTime) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The list is written as a typed list so that createTypedArrayList in
                    // onTransact can rebuild it.
                    _data.writeTypedList(recInfo);
                    _data.writeInt(position);
                    _data.writeLong(clickTime);
                    if (this.mRemote.transact(4, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().handleClick(recInfo, position, clickTime);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void handleDislike(FolderRecommendAdInfo recInfo, int dislikeResultOption) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (recInfo != null) {
                        _data.writeInt(1);
                        recInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(dislikeResultOption);
                    if (this.mRemote.transact(5, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().handleDislike(recInfo, dislikeResultOption);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public CNColudControlInfo getCNColudControl() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (!this.mRemote.transact(6, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getCNColudControl();
                    }
                    _reply.readException();
                    // A flag of 0 yields null; any other value is followed by the object.
                    return _reply.readInt() != 0 ? CNColudControlInfo.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Only the first non-null implementation is stored. Passing null returns false and leaves
         * the field unset. Any call after a successful one throws IllegalStateException, even with
         * null.
         */
        public static boolean setDefaultImpl(IInternalPreInstallAdV2 impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        public static IInternalPreInstallAdV2 getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * No-op implementation: the void methods do nothing, the query methods return null, and
     * asBinder returns null, so it is not backed by any binder.
     */
    class Default implements IInternalPreInstallAdV2 {
        public IBinder asBinder() {
            return null;
        }

        public CNColudControlInfo getCNColudControl() throws RemoteException {
            return null;
        }

        public List<FolderRecommendAdInfo> loadDesktopRecommendAdInfo(FolderInfo folderInfo) throws RemoteException {
            return null;
        }

        public void loadImage(String url, IImageCallback callback) throws RemoteException {
        }

        public void handleClick(List<FolderRecommendAdInfo> list, int position, long clickTime) throws RemoteException {
        }

        public void handleDislike(FolderRecommendAdInfo recInfo, int dislikeResultOption) throws RemoteException {
        }

        public void handleView(FolderRecommendAdInfo recInfo, int position) throws RemoteException {
        }
    }
}
