package com.miui.msa.global.guessyoulike.v1;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hand-written binder interface. The stub and proxy must agree on the descriptor, the transaction
 * codes and the argument order for every call.
 */
public interface IGlobalGuessYouLikeAd extends IInterface {
    abstract class Stub extends Binder implements IGlobalGuessYouLikeAd {

        /**
         * The descriptor is checked by enforceInterface and written as the interface token, so
         * changing it breaks callers built against the old value.
         */
        private static final String DESCRIPTOR = "com.miui.msa.global.guessyoulike.v1.IGlobalGuessYouLikeAd";
        /**
         * Codes 1 to 7 are part of the wire contract; renumbering them sends calls to the wrong
         * handler.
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
         * Returns the local object when caller and service share a process, so no parcelling
         * happens. Otherwise it wraps the remote binder in a Proxy.
         */
        public static IGlobalGuessYouLikeAd asInterface(IBinder iBinder) {
            if (iBinder == null) return null;
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IGlobalGuessYouLikeAd){
                return (IGlobalGuessYouLikeAd)iInterface;
            }
            return new Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_loadDesktopRecommendAdInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    GlobalFolderInfo globalFolderInfo = null;
                    // A leading int flags whether a value follows. Zero means a null argument, and
                    // nothing else is read for it.
                    if (data.readInt() != 0){
                        globalFolderInfo = GlobalFolderInfo.CREATOR.createFromParcel(data);
                    }
                    List<GlobalFolderRecommendAdInfo> result = this.loadDesktopRecommendAdInfo(globalFolderInfo);
                    reply.writeNoException();
                    // The list is written after writeNoException because the proxy calls
                    // readException before reading the result.
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_loadImage: {
                    data.enforceInterface(DESCRIPTOR);
                    String url = data.readString();
                    // The callback arrives as a binder and is wrapped for calling back into the
                    // client.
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
                    // positionId follows the optional ad in the same order the proxy writes them.
                    int positionId = data.readInt();
                    this.handleView(adInfo, positionId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_handleClick:
                    data.enforceInterface(DESCRIPTOR);
                    // The list has no presence flag; writeTypedList encodes null itself.
                    List<GlobalFolderRecommendAdInfo> mGlobalFolderRecommendAdInfoList = data.createTypedArrayList(GlobalFolderRecommendAdInfo.CREATOR);
                    int position = data.readInt();
                    long longClickTime = data.readLong();
                    this.handleClick(mGlobalFolderRecommendAdInfoList, position, longClickTime);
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
                    if (result != null){
                        reply.writeInt(1);
                        // The nonzero flag ahead of the value lets the proxy tell a null result
                        // apart from an object.
                        result.writeToParcel(reply, 1);
                    }else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getGameFolders: {
                    data.enforceInterface(DESCRIPTOR);
                    // The map is read with this class's loader so its values can be unmarshalled.
                    HashMap keyMap = data.readHashMap(this.getClass().getClassLoader());
                    // The boolean is sent as an int, and any nonzero value means true.
                    boolean result = data.readInt() != 0;
                    List<String> gameFolderRelatedPkgNameList = this.getGameFolders(keyMap,result);
                    reply.writeNoException();
                    reply.writeStringList(gameFolderRelatedPkgNameList);
                    return true;
                }
                default:
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IGlobalGuessYouLikeAd {
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                mRemote = iBinder;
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
                // The request and reply parcels are recycled in finally, so they are returned to
                // the pool even when transact or readException throws.
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                List<GlobalFolderRecommendAdInfo> globalFolderRecommendAdInfoList;
                try {
                    parcel1.writeInterfaceToken(DESCRIPTOR);
                    if (globalFolderInfo != null){
                        parcel1.writeInt(1);
                        globalFolderInfo.writeToParcel(parcel1,0);
                    }else{
                        parcel1.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_loadDesktopRecommendAdInfo, parcel1, parcel2, 0);
                    // Rethrows any exception the service wrote back before the result is read.
                    parcel2.readException();
                    globalFolderRecommendAdInfoList = parcel2.createTypedArrayList(GlobalFolderRecommendAdInfo.CREATOR);
                } finally {
                    parcel2.recycle();
                    parcel1.recycle();
                }
                return  globalFolderRecommendAdInfoList;
            }

            @Override
            public void loadImage(String url, IGlobalImageCallback callback) throws RemoteException {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();

                try {
                    parcel1.writeInterfaceToken(DESCRIPTOR);
                    parcel1.writeString(url);
                    // A null callback is sent as a null binder.
                    parcel1.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_loadImage, parcel1, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel1.recycle();
                }
            }

            @Override
            public void handleView(GlobalFolderRecommendAdInfo globalFolderRecommendAdInfo, int position) throws RemoteException {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();

                try {
                    parcel1.writeInterfaceToken(DESCRIPTOR);
                    if (globalFolderRecommendAdInfo != null){
                        parcel1.writeInt(1);
                        globalFolderRecommendAdInfo.writeToParcel(parcel1,0);
                    }else{
                        parcel1.writeInt(0);
                    }

                    parcel1.writeInt(position);

                    mRemote.transact(Stub.TRANSACTION_handleView, parcel1, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel1.recycle();
                }
            }

            @Override
            public void handleClick(List<GlobalFolderRecommendAdInfo> globalFolderRecommendAdInfo, int position, long clickTime) throws RemoteException {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();

                try {
                    parcel1.writeInterfaceToken(DESCRIPTOR);
                    // A null list is allowed; writeTypedList records it, and the stub reads it
                    // back as null.
                    parcel1.writeTypedList(globalFolderRecommendAdInfo);
                    parcel1.writeInt(position);
                    parcel1.writeLong(clickTime);
                    mRemote.transact(Stub.TRANSACTION_handleClick, parcel1, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel1.recycle();
                }
            }

            @Override
            public void handleDislike(GlobalFolderRecommendAdInfo globalFolderRecommendAdInfo, int position) throws RemoteException {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();

                try {
                    parcel1.writeInterfaceToken(DESCRIPTOR);
                    if (globalFolderRecommendAdInfo != null){
                        parcel1.writeInt(1);
                        globalFolderRecommendAdInfo.writeToParcel(parcel1,0);
                    }else{
                        parcel1.writeInt(0);
                    }

                    parcel1.writeInt(position);
                    mRemote.transact(Stub.TRANSACTION_handleDislike, parcel1, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel1.recycle();
                }
            }

            @Override
            public GlobalColudControlInfo getGlobalColudControl() throws RemoteException {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                GlobalColudControlInfo globalColudControlInfo = null;
                try {
                    parcel1.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getGlobalColudControl, parcel1, parcel2, 0);
                    parcel2.readException();
                    // Mirrors the stub's presence flag; zero leaves the result null.
                    if (parcel2.readInt() != 0){
                        globalColudControlInfo = GlobalColudControlInfo.CREATOR.createFromParcel(parcel2);
                    }
                } finally {
                    parcel2.recycle();
                    parcel1.recycle();
                }
                return globalColudControlInfo;
            }

            @Override
            public List<String> getGameFolders(Map keyMap, boolean result) throws RemoteException {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                List<String> string;
                try {
                    parcel1.writeInterfaceToken(DESCRIPTOR);
                    // The map travels untyped, so its values must be types that Parcel.writeMap
                    // supports.
                    parcel1.writeMap(keyMap);
                    parcel1.writeInt(result ? 1 : 0);

                    mRemote.transact(Stub.TRANSACTION_getGameFolders, parcel1, parcel2, 0);
                    parcel2.readException();
                    // A null list written by the stub comes back as null.
                    string = parcel2.createStringArrayList();
                } finally {
                    parcel2.recycle();
                    parcel1.recycle();
                }
                return string;
            }
        }
    }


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
