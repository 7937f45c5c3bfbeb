/*
 * Sends tracking calls through a binder proxy; this Stub overrides no onTransact, so unlike an
 * AIDL-generated Stub, incoming transactions get Binder's default handling and never reach the
 * implementation.
 */
package com.miui.analytics;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.List;

/** Stand-in for the analytics tracking service interface (not served). */
public interface ITrackBinder extends IInterface {
    void trackEvent(String appId, String packageName, String data, int flags) throws RemoteException;

    void trackEvents(String appId, String packageName, List<String> dataList, int flags) throws RemoteException;

    /** Binder end: unpacks each call and hands it to the implementation. */
    abstract class Stub extends Binder implements ITrackBinder {
        private static final String DESCRIPTOR = "com.miui.analytics.ITrackBinder";
        static final int TRANSACTION_trackEvent = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_trackEvents = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITrackBinder asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ITrackBinder) {
                return (ITrackBinder) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ITrackBinder {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void trackEvent(String appId, String packageName, String data, int flags) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appId);
                    _data.writeString(packageName);
                    _data.writeString(data);
                    _data.writeInt(flags);
                    mRemote.transact(TRANSACTION_trackEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void trackEvents(String appId, String packageName, List<String> dataList, int flags) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appId);
                    _data.writeString(packageName);
                    _data.writeStringList(dataList);
                    _data.writeInt(flags);
                    mRemote.transact(TRANSACTION_trackEvents, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
