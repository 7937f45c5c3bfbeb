/*
 * Defines a Binder callback that carries one string from a remote caller to loadAppList. Stub
 * turns transaction code 1 into that call, answers the interface query with its descriptor, and
 * hands any other code to Binder.
 */
package com.miui.apppredict;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAppPredictCallBack extends IInterface {
    void loadAppList(String appListJson) throws RemoteException;

    public static abstract class Stub extends Binder implements IAppPredictCallBack {
        public Stub() {
            attachInterface(this, "com.miui.apppredict.IAppPredictCallBack");
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // User call codes must carry this interface token first, and enforceInterface throws
            // SecurityException when it does not match.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.miui.apppredict.IAppPredictCallBack");
            }
            if (code != IBinder.INTERFACE_TRANSACTION) {
                // Code 1 is the only method, so its single string argument is read and passed on.
                if (code != 1) {
                    return super.onTransact(code, data, reply, flags);
                }
                String _arg0 = data.readString();
                loadAppList(_arg0);
                reply.writeNoException();
                return true;
            }
            // INTERFACE_TRANSACTION asks which interface this binder implements, and the reply is
            // the descriptor string.
            reply.writeString("com.miui.apppredict.IAppPredictCallBack");
            return true;
        }
    }
}
