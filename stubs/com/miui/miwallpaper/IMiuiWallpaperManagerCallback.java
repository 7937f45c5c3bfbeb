package com.miui.miwallpaper;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Stand-in for the wallpaper service's change callback interface (not served). */
public interface IMiuiWallpaperManagerCallback extends IInterface {
    /** Binder end: unpacks each call and hands it to the implementation. */
    abstract class Stub extends Binder implements IMiuiWallpaperManagerCallback {
        private static final String DESCRIPTOR = "com.miui.miwallpaper.IMiuiWallpaperManagerCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMiuiWallpaperManagerCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IMiuiWallpaperManagerCallback) {
                return (IMiuiWallpaperManagerCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IMiuiWallpaperManagerCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }
        }
    }
}
