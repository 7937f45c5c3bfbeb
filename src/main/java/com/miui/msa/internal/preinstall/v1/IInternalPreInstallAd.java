package com.miui.msa.internal.preinstall.v1;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder contract for the preinstall ad service. Stub and Proxy must agree on the transaction
 * codes, the descriptor and the exact order of every read and write, or the remote side will
 * misread the parcel.
 */
public interface IInternalPreInstallAd extends IInterface {
    public static abstract class Stub extends Binder implements IInternalPreInstallAd{
        private static final String DESCRIPTOR = "com.miui.msa.internal.preinstall.v1.IInternalPreInstallAd";
        public Stub(){
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. In the same process it returns the local Stub directly,
         * so calls skip parceling; otherwise it wraps the binder in a Proxy.
         */
        public static IInternalPreInstallAd asInterface(IBinder binder) {
            if(binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if(iInterface != null && iInterface instanceof IInternalPreInstallAd) {
                return (IInternalPreInstallAd) iInterface;
            }
            return new Proxy(binder);
        }

        /**
         * Each case reads its arguments in the same order the matching Proxy method wrote them.
         * Every case except INTERFACE_TRANSACTION first checks the interface token.
         */
        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            FolderInfo createFromParcel;
            FolderRecommendAdInfo createFromParcel2;
            FolderRecommendAdInfo createFromParcel3;
            switch (i){
                case TRANSACTION_loadDesktopRecommendAdInfo /* 1 */:
                    parcel.enforceInterface(DESCRIPTOR);
                    // A leading int flags whether a parcelable follows: 0 means null, anything
                    // else means a FolderInfo body comes next.
                    if (parcel.readInt() != 0) {
                        createFromParcel = FolderInfo.CREATOR.createFromParcel(parcel);
                    } else {
                        createFromParcel = null;
                    }
                    List<FolderRecommendAdInfo> loadDesktopRecommendAdInfo = loadDesktopRecommendAdInfo(createFromParcel);
                    // The no-exception header has to come before the result, because the Proxy
                    // calls readException before reading the payload.
                    parcel2.writeNoException();
                    parcel2.writeTypedList(loadDesktopRecommendAdInfo);
                    return true;

                case TRANSACTION_loadImage /* 2 */:
                    parcel.enforceInterface(DESCRIPTOR);
                    loadImage(parcel.readString(), IImageCallback.Stub.asInterface(parcel.readStrongBinder()));
                    parcel2.writeNoException();
                    return true;

                case TRANSACTION_handleView /* 3 */:
                    parcel.enforceInterface(DESCRIPTOR);
                    if (parcel.readInt() != 0) {
                        createFromParcel3 = FolderRecommendAdInfo.CREATOR.createFromParcel(parcel);
                    } else {
                        createFromParcel3 = null;
                    }
                    handleView(createFromParcel3, parcel.readInt());
                    parcel2.writeNoException();
                    return true;

                case TRANSACTION_handleClick /* 4 */:
                    parcel.enforceInterface(DESCRIPTOR);
                    // The list is not preceded by a presence flag; writeTypedList and
                    // createTypedArrayList carry their own length, which also covers a null list.
                    handleClick(parcel.createTypedArrayList(FolderRecommendAdInfo.CREATOR), parcel.readInt(), parcel.readLong());
                    parcel2.writeNoException();
                    return true;

                case TRANSACTION_handleDislike /* 5 */:
                    parcel.enforceInterface(DESCRIPTOR);
                    if (parcel.readInt() != 0) {
                        createFromParcel2 = FolderRecommendAdInfo.CREATOR.createFromParcel(parcel);
                    } else {
                        createFromParcel2 = null;
                    }
                    handleDislike(createFromParcel2, parcel.readInt());
                    parcel2.writeNoException();
                    return true;

                case TRANSACTION_getCNColudControl /* 6 */:
                    parcel.enforceInterface(DESCRIPTOR);
                    CNColudControlInfo cNColudControl = getCNColudControl();
                    parcel2.writeNoException();
                    // Mirrors the presence flag the Proxy reads: 1 followed by the body, or just 0
                    // for null. The flag value 1 passed to writeToParcel marks the object as a
                    // return value.
                    if (cNColudControl != null) {
                        parcel2.writeInt(1);
                        cNColudControl.writeToParcel(parcel2, 1);
                    } else {
                        parcel2.writeInt(0);
                    }
                    return true;

                // Answers the framework's descriptor query without an interface-token check.
                case INTERFACE_TRANSACTION /* 1598968902 */:
                    parcel2.writeString(DESCRIPTOR);
                    return true;

                default:
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * These codes form the wire protocol shared with the remote service. Renumbering or
         * reordering them breaks compatibility with a service built from the other side.
         */
        final static int TRANSACTION_loadDesktopRecommendAdInfo = 1;
        final static int TRANSACTION_loadImage = 2;
        final static int TRANSACTION_handleView = 3;
        final static int TRANSACTION_handleClick = 4;
        final static int TRANSACTION_handleDislike = 5;
        final static int TRANSACTION_getCNColudControl = 6;

        /**
         * Client-side stub that turns each interface call into a synchronous transact on mRemote.
         */
        private static class Proxy implements IInternalPreInstallAd{

            Proxy(IBinder mRemote) {
                this.mRemote = mRemote;
            }

            private IBinder mRemote;

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public List<FolderRecommendAdInfo> loadDesktopRecommendAdInfo(FolderInfo folderInfo) throws RemoteException {
                // Both parcels are recycled in finally, so they go back to the pool even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (folderInfo != null) {
                        _data.writeInt(1);
                        folderInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_loadDesktopRecommendAdInfo, _data, _reply, 0);
                    // Rethrows any exception that the remote method reported through
                    // writeNoException's counterpart, before the result is read.
                    _reply.readException();
                    return _reply.createTypedArrayList(FolderRecommendAdInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void loadImage(String str, IImageCallback iImageCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(str);
                    // A null callback is sent as a null binder; the Stub side then gets null back
                    // from asInterface.
                    _data.writeStrongBinder(iImageCallback != null ? iImageCallback.asBinder() : null);
                    mRemote.transact(TRANSACTION_loadImage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void handleView(FolderRecommendAdInfo FolderRecommendAdInfo, int i) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (FolderRecommendAdInfo != null) {
                        _data.writeInt(1);
                        FolderRecommendAdInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(i);
                    mRemote.transact(TRANSACTION_handleView, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void handleClick(List<FolderRecommendAdInfo> list, int i, long j) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(list);
                    _data.writeInt(i);
                    _data.writeLong(j);
                    mRemote.transact(TRANSACTION_handleClick, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void handleDislike(FolderRecommendAdInfo FolderRecommendAdInfo, int i) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (FolderRecommendAdInfo != null) {
                        _data.writeInt(1);
                        FolderRecommendAdInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(i);
                    mRemote.transact(TRANSACTION_handleDislike, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public CNColudControlInfo getCNColudControl() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getCNColudControl, _data, _reply, 0);
                    _reply.readException();
                    // The 0 or 1 flag written by the Stub decides between null and a parsed
                    // CNColudControlInfo.
                    return _reply.readInt() != 0 ? CNColudControlInfo.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    void loadImage(String str, IImageCallback iImageCallback) throws RemoteException;

    void handleView(FolderRecommendAdInfo FolderRecommendAdInfo, int i) throws RemoteException;

    void handleClick(List<FolderRecommendAdInfo> list, int i, long j) throws RemoteException;

    void handleDislike(FolderRecommendAdInfo FolderRecommendAdInfo, int i) throws RemoteException;

    List<FolderRecommendAdInfo> loadDesktopRecommendAdInfo(FolderInfo folderInfo) throws RemoteException;

    CNColudControlInfo getCNColudControl() throws RemoteException;

}
