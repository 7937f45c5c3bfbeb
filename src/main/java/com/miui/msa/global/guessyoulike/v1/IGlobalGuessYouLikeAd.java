/*
 * Defines a binder interface for fetching recommended app ads for a folder, loading an image with
 * a callback, and reporting views, clicks and dislikes. It also reads cloud control settings and
 * lists game folder packages. Stub is the service side: onTransact checks the interface token,
 * unmarshals the arguments of the numbered transaction, calls the abstract method and writes the
 * reply. Proxy is the client side: each method packs its arguments in the same order, calls
 * transact and unmarshals the reply. asInterface picks between them, returning the local Stub when
 * caller and service share a process and a Proxy otherwise.
 */
package com.miui.msa.global.guessyoulike.v1;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface IGlobalGuessYouLikeAd extends IInterface {
    /**
     * Subclass Stub and implement the methods to publish the service; the constructor registers
     * this object under DESCRIPTOR so queryLocalInterface can find it within the same process.
     */
    abstract class Stub extends Binder implements IGlobalGuessYouLikeAd {

        /**
         * Interface token written by each Proxy method and checked by each numbered case in
         * onTransact; both sides must use the same string or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.miui.msa.global.guessyoulike.v1.IGlobalGuessYouLikeAd";
        /**
         * Transaction codes shared by Stub and Proxy. They start at 1, which equals
         * IBinder.FIRST_CALL_TRANSACTION, and renumbering one side alone routes calls to the wrong
         * method.
         */
        static final int TRANSACTION_loadDesktopRecommendAdInfo = 1;
        static final int TRANSACTION_loadImage = 2;
        static final int TRANSACTION_handleView = 3;
        static final int TRANSACTION_handleClick = 4;
        static final int TRANSACTION_handleDislike = 5;
        static final int TRANSACTION_getGlobalColudControl = 6;
        static final int TRANSACTION_getGameFolders = 7;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }


        /**
         * Returns null for a null binder, and the local object when queryLocalInterface finds one
         * registered under DESCRIPTOR. Otherwise it returns a Proxy that marshals the interface
         * methods through transact.
         */
        public static IGlobalGuessYouLikeAd asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IGlobalGuessYouLikeAd){
                return (IGlobalGuessYouLikeAd)iInterface;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION lets a caller ask which interface this binder implements;
                // the reply is just the descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_loadDesktopRecommendAdInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    GlobalFolderInfo globalFolderInfo = null;
                    // A leading int marks whether a parcelable follows: 0 means the caller passed
                    // null, any other value means the fields come next. The Proxy writes this
                    // marker before the same argument.
                    if (data.readInt() != 0){
                        globalFolderInfo = GlobalFolderInfo.CREATOR.createFromParcel(data);
                    }
                    List<GlobalFolderRecommendAdInfo> result = this.loadDesktopRecommendAdInfo(globalFolderInfo);
                    // writeNoException must come before the result because the Proxy calls
                    // readException first and only then reads the list.
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_loadImage: {
                    data.enforceInterface(DESCRIPTOR);
                    String url = data.readString();
                    // The callback arrives as a binder; asInterface turns it into a local object
                    // or a proxy back to the caller's process, or null if none was sent.
                    IGlobalImageCallback callback = IGlobalImageCallback.Stub.asInterface(data.readStrongBinder());
                    this.loadImage(url, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_handleView: {
                    data.enforceInterface(DESCRIPTOR);
                    GlobalFolderRecommendAdInfo adInfo = null;
                    if (data.readInt() != 0){
                        adInfo = GlobalFolderRecommendAdInfo.CREATOR.createFromParcel(data);
                    }
                    int positionId = data.readInt();
                    this.handleView(adInfo, positionId);
                    reply.writeNoException();
                    return true;
                }
                // Reads a typed list with no presence marker, then the position, then the click
                // time, in the order Proxy.handleClick writes them.
                case TRANSACTION_handleClick:
                    data.enforceInterface(DESCRIPTOR);
                    List<GlobalFolderRecommendAdInfo> adInfoList = data.createTypedArrayList(GlobalFolderRecommendAdInfo.CREATOR);
                    int position = data.readInt();
                    long clickTime = data.readLong();
                    this.handleClick(adInfoList, position, clickTime);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_handleDislike: {
                    data.enforceInterface(DESCRIPTOR);
                    GlobalFolderRecommendAdInfo adInfo = null;
                    if (data.readInt() != 0){
                        adInfo = GlobalFolderRecommendAdInfo.CREATOR.createFromParcel(data);
                    }
                    int adPositionId = data.readInt();
                    this.handleDislike(adInfo, adPositionId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getGlobalColudControl: {
                    data.enforceInterface(DESCRIPTOR);
                    GlobalColudControlInfo result = this.getGlobalColudControl();
                    reply.writeNoException();
                    // Uses the same presence marker as the arguments, 1 followed by the fields or
                    // 0 for a null result, which Proxy.getGlobalColudControl turns back into null.
                    if (result != null){
                        reply.writeInt(1);
                        result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getGameFolders: {
                    data.enforceInterface(DESCRIPTOR);
                    // readHashMap needs a class loader to rebuild values whose types are not built
                    // into Parcel; here it uses the loader that loaded the Stub subclass.
                    HashMap keyMap = data.readHashMap(this.getClass().getClassLoader());
                    // The boolean argument travels as an int after the map, 1 for true and 0 for
                    // false.
                    boolean result = data.readInt() != 0;
                    List<String> gameFolderRelatedPkgNameList = this.getGameFolders(keyMap,result);
                    reply.writeNoException();
                    reply.writeStringList(gameFolderRelatedPkgNameList);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side object that holds the remote binder and turns each interface method into one
         * transact call. Flags 0 makes the call synchronous, so the caller blocks until the reply
         * arrives.
         */
        private static class Proxy implements IGlobalGuessYouLikeAd {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }


            @Override
            public List<GlobalFolderRecommendAdInfo> loadDesktopRecommendAdInfo(GlobalFolderInfo globalFolderInfo) throws RemoteException {
                // Like the other Proxy methods, this takes one Parcel for arguments and one for
                // the reply from the pool. It returns both in finally, so they are recycled even
                // when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<GlobalFolderRecommendAdInfo> globalFolderRecommendAdInfoList;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (globalFolderInfo != null){
                        data.writeInt(1);
                        globalFolderInfo.writeToParcel(data,0);
                    }else{
                        data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_loadDesktopRecommendAdInfo, data, reply, 0);
                    // readException rethrows an exception the service wrote into the reply, so the
                    // result is parsed only after a successful call.
                    reply.readException();
                    // The result is read before the reply is recycled; reading it after finally
                    // would use a released Parcel.
                    globalFolderRecommendAdInfoList = reply.createTypedArrayList(GlobalFolderRecommendAdInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return  globalFolderRecommendAdInfoList;
            }

            @Override
            public void loadImage(String url, IGlobalImageCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(url);
                    // A null callback is sent as a null binder, which the Stub turns back into
                    // null.
                    data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_loadImage, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void handleView(GlobalFolderRecommendAdInfo globalFolderRecommendAdInfo, int position) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (globalFolderRecommendAdInfo != null){
                        data.writeInt(1);
                        globalFolderRecommendAdInfo.writeToParcel(data,0);
                    }else{
                        data.writeInt(0);
                    }

                    data.writeInt(position);

                    mRemote.transact(Stub.TRANSACTION_handleView, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void handleClick(List<GlobalFolderRecommendAdInfo> globalFolderRecommendAdInfo, int position, long clickTime) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The list is written without the 1/0 marker the single-object methods use;
                    // writeTypedList itself encodes a null list as length -1.
                    data.writeTypedList(globalFolderRecommendAdInfo);
                    data.writeInt(position);
                    data.writeLong(clickTime);
                    mRemote.transact(Stub.TRANSACTION_handleClick, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void handleDislike(GlobalFolderRecommendAdInfo globalFolderRecommendAdInfo, int position) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (globalFolderRecommendAdInfo != null){
                        data.writeInt(1);
                        globalFolderRecommendAdInfo.writeToParcel(data,0);
                    }else{
                        data.writeInt(0);
                    }

                    data.writeInt(position);
                    mRemote.transact(Stub.TRANSACTION_handleDislike, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public GlobalColudControlInfo getGlobalColudControl() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // Starts as null so the method returns null when the service replies with the 0
                // marker.
                GlobalColudControlInfo globalColudControlInfo = null;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getGlobalColudControl, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0){
                        globalColudControlInfo = GlobalColudControlInfo.CREATOR.createFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return globalColudControlInfo;
            }

            @Override
            public List<String> getGameFolders(Map keyMap, boolean result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<String> gameFolders;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeMap writes each key and value with writeValue, so they must be types
                    // Parcel can write; the Stub reads them back as a HashMap.
                    data.writeMap(keyMap);
                    data.writeInt(result ? 1 : 0);

                    mRemote.transact(Stub.TRANSACTION_getGameFolders, data, reply, 0);
                    reply.readException();
                    // createStringArrayList pairs with the Stub's writeStringList; a null list
                    // from the service comes back as null.
                    gameFolders = reply.createStringArrayList();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return gameFolders;
            }
        }
    }


     /**
      * Transaction 1 fetches recommended ads for a folder. The folder may be null and is sent
      * behind a presence marker, and the service's list comes back whole or as null.
      */
     List<GlobalFolderRecommendAdInfo> loadDesktopRecommendAdInfo(GlobalFolderInfo globalFolderInfo) throws RemoteException;

    /**
     * transaction = Stub.Method id=2;
     * description: 加载图片
     * return value type: Void
     */
    void loadImage(String url, IGlobalImageCallback callback) throws RemoteException;

    /**
     * transaction = Stub.Method id=3;
     * description: view手动上报
     * return value type: Void
     */
    void handleView(GlobalFolderRecommendAdInfo globalFolderRecommendAdInfo, int position) throws RemoteException;
    /**
     * transaction = Stub.Method id=4;
     * description: 点击手动上报
     * return value type: Void
     */
    void handleClick(List<GlobalFolderRecommendAdInfo> globalFolderRecommendAdInfo, int position, long clickTime) throws RemoteException;

    /**
     * transaction = Stub.Method id=5;
     * description: 不喜欢上报
     * return value type: Void
     */
    void handleDislike(GlobalFolderRecommendAdInfo globalFolderRecommendAdInfo, int position) throws RemoteException;

    /**
     * transaction = Stub.Method id=6;
     * description: 广告相关的云控配置
     * return value type: GlobalColudControlInfo
     */
     GlobalColudControlInfo getGlobalColudControl()  throws RemoteException;

    /**
     * transaction = Stub.Method id=7;
     * description: 获取文件夹中的游戏应用包名
     * return value type: List<String>
     */
     List<String> getGameFolders(Map keyMap, boolean result) throws RemoteException;


}
