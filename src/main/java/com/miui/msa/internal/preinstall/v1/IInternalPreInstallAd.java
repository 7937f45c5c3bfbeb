/*
 * Defines a Binder IPC contract for folder recommendation ads: Stub is the service-side receiver
 * and Proxy is the caller-side sender. A caller gets an instance through Stub.asInterface, which
 * returns the local object when the binder lives in the same process and otherwise wraps it in a
 * Proxy. Each Proxy method writes the interface token and its arguments into a Parcel in a fixed
 * order, sends them under one transaction code, and reads back the exception header and any
 * result. Stub.onTransact reads the same fields in the same order and calls the matching abstract
 * method, so both sides must change together.
 */
package com.miui.msa.internal.preinstall.v1;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

/**
 * The methods declared at the end are what Stub subclasses implement and what Proxy forwards; each
 * may throw RemoteException when the transaction fails.
 */
public interface IInternalPreInstallAd extends IInterface {
    /**
     * Subclass this on the service side and implement the six methods; the constructor registers
     * the object under DESCRIPTOR so queryLocalInterface can find it later in the same process.
     */
    public static abstract class Stub extends Binder implements IInternalPreInstallAd{
        /**
         * Interface token that every Proxy call writes first and onTransact checks with
         * enforceInterface; a mismatch makes enforceInterface throw instead of letting the parcel
         * be misread.
         */
        private static final String DESCRIPTOR = "com.miui.msa.internal.preinstall.v1.IInternalPreInstallAd";
        public Stub(){
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A local implementation registered under this descriptor is
         * returned directly, so in-process calls skip parceling. Any other binder is wrapped in a
         * new Proxy on every call.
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

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            FolderInfo folderInfo;
            FolderRecommendAdInfo dislikedAdInfo;
            FolderRecommendAdInfo viewedAdInfo;
            switch (code){
                case TRANSACTION_loadDesktopRecommendAdInfo /* 1 */:
                    data.enforceInterface(DESCRIPTOR);
                    // Presence flag: 0 means the caller passed null; any other value means a
                    // FolderInfo body follows.
                    if (data.readInt() != 0) {
                        folderInfo = FolderInfo.CREATOR.createFromParcel(data);
                    } else {
                        folderInfo = null;
                    }
                    List<FolderRecommendAdInfo> loadDesktopRecommendAdInfo = loadDesktopRecommendAdInfo(folderInfo);
                    reply.writeNoException();
                    // The list is written with a length prefix and Proxy rebuilds it with
                    // createTypedArrayList, so a null list from the implementation arrives as
                    // null.
                    reply.writeTypedList(loadDesktopRecommendAdInfo);
                    return true;

                case TRANSACTION_loadImage /* 2 */:
                    data.enforceInterface(DESCRIPTOR);
                    // The callback binder becomes an IImageCallback again, a Proxy when the
                    // callback lives in another process, so the implementation can report the
                    // image later rather than in this reply.
                    loadImage(data.readString(), IImageCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;

                case TRANSACTION_handleView /* 3 */:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        viewedAdInfo = FolderRecommendAdInfo.CREATOR.createFromParcel(data);
                    } else {
                        viewedAdInfo = null;
                    }
                    // appIndex is read after the optional ad body because Proxy writes it in that
                    // order.
                    handleView(viewedAdInfo, data.readInt());
                    reply.writeNoException();
                    return true;

                case TRANSACTION_handleClick /* 4 */:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, which matches the Proxy write order
                    // of list, int, long; reordering these reads would misread the parcel.
                    handleClick(data.createTypedArrayList(FolderRecommendAdInfo.CREATOR), data.readInt(), data.readLong());
                    reply.writeNoException();
                    return true;

                case TRANSACTION_handleDislike /* 5 */:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        dislikedAdInfo = FolderRecommendAdInfo.CREATOR.createFromParcel(data);
                    } else {
                        dislikedAdInfo = null;
                    }
                    handleDislike(dislikedAdInfo, data.readInt());
                    reply.writeNoException();
                    return true;

                case TRANSACTION_getCNColudControl /* 6 */:
                    data.enforceInterface(DESCRIPTOR);
                    CNColudControlInfo cNColudControl = getCNColudControl();
                    reply.writeNoException();
                    // Mirrors the presence flag the Proxy reads: 1 followed by the body, or just 0
                    // for null. PARCELABLE_WRITE_RETURN_VALUE passed to writeToParcel marks the
                    // object as a return value.
                    if (cNColudControl != null) {
                        reply.writeInt(1);
                        cNColudControl.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;

                // Answers the framework's descriptor query with the token instead of running an
                // implementation method.
                case INTERFACE_TRANSACTION /* 1598968902 */:
                    reply.writeString(DESCRIPTOR);
                    return true;

                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Transaction codes shared by onTransact and Proxy; renumbering only one side would route
         * calls to the wrong method.
         */
        final static int TRANSACTION_loadDesktopRecommendAdInfo = 1;
        final static int TRANSACTION_loadImage = 2;
        final static int TRANSACTION_handleView = 3;
        final static int TRANSACTION_handleClick = 4;
        final static int TRANSACTION_handleDislike = 5;
        final static int TRANSACTION_getCNColudControl = 6;

        /**
         * Caller-side implementation that sends each call through mRemote. Because the flags are
         * 0, transact is not one-way and blocks until the remote side replies.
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
                // Both parcels come from the pool and are recycled in finally, so they go back
                // even when transact or readException throws.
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
                    // Rethrows an exception recorded by the remote side before any result is read.
                    _reply.readException();
                    return _reply.createTypedArrayList(FolderRecommendAdInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void loadImage(String url, IImageCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    // A null callback is sent as a null binder, and Stub.asInterface turns that
                    // back into a null callback on the other side.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_loadImage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void handleView(FolderRecommendAdInfo adInfo, int appIndex) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (adInfo != null) {
                        _data.writeInt(1);
                        adInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(appIndex);
                    mRemote.transact(TRANSACTION_handleView, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void handleClick(List<FolderRecommendAdInfo> adInfos, int appIndex, long folderId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written as list, then appIndex, then folderId, the order onTransact reads
                    // them.
                    _data.writeTypedList(adInfos);
                    _data.writeInt(appIndex);
                    _data.writeLong(folderId);
                    mRemote.transact(TRANSACTION_handleClick, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void handleDislike(FolderRecommendAdInfo adInfo, int dislikeType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (adInfo != null) {
                        _data.writeInt(1);
                        adInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(dislikeType);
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
                    // Reads the presence flag written by Stub: 0 gives null, otherwise the body is
                    // built with CNColudControlInfo.CREATOR.
                    return _reply.readInt() != 0 ? CNColudControlInfo.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * loadImage returns void, so its outcome arrives only through the callback and not from this
     * call.
     */
    void loadImage(String url, IImageCallback callback) throws RemoteException;

    void handleView(FolderRecommendAdInfo adInfo, int appIndex) throws RemoteException;

    void handleClick(List<FolderRecommendAdInfo> adInfos, int appIndex, long folderId) throws RemoteException;

    void handleDislike(FolderRecommendAdInfo adInfo, int dislikeType) throws RemoteException;

    List<FolderRecommendAdInfo> loadDesktopRecommendAdInfo(FolderInfo folderInfo) throws RemoteException;

    CNColudControlInfo getCNColudControl() throws RemoteException;

}
