/*
 * Defines a binder interface with two one-way calls for showing gesture hints and notifications,
 * plus its local and remote sides. Stub receives transactions, checks the interface token, unpacks
 * arguments and calls the abstract methods a service implements. Proxy packs the same arguments in
 * the same order and sends them flagged one-way, so callers never wait for or read a reply.
 * Default is a no-op implementation with no binder behind it.
 */
package miui.tof;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITofClientService extends IInterface {
    public static final String DESCRIPTOR = "miui.tof.ITofClientService";

    void showGestureHint(int labelFeature, int supportFeature, String pkg) throws RemoteException;

    void showTofGestureNotification() throws RemoteException;

    public static class Default implements ITofClientService {
        @Override // miui.tof.ITofClientService
        public void showTofGestureNotification() throws RemoteException {
        }

        @Override // miui.tof.ITofClientService
        public void showGestureHint(int labelFeature, int supportFeature, String pkg) throws RemoteException {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            // With no binder, this object cannot be passed across processes.
            return null;
        }
    }

    public static abstract class Stub extends Binder implements ITofClientService {
        /**
         * These codes must match the literal codes Proxy sends and the cases in onTransact, or
         * calls reach the wrong method.
         */
        static final int TRANSACTION_showGestureHint = 2;
        static final int TRANSACTION_showTofGestureNotification = 1;

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            // Registering the descriptor lets queryLocalInterface in asInterface find this object
            // when caller and service share a process.
            attachInterface(this, ITofClientService.DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when it is local, and otherwise a
         * Proxy that forwards over the binder.
         */
        public static ITofClientService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(ITofClientService.DESCRIPTOR);
            if (iin != null && (iin instanceof ITofClientService)) {
                return (ITofClientService) iin;
            }
            return new Proxy(obj);
        }

        /**
         * Maps the two known codes to method names; any other code yields null.
         */
        public static String getDefaultTransactionName(int transactionCode) {
            switch (transactionCode) {
                case 1:
                    return "showTofGestureNotification";
                case 2:
                    return "showGestureHint";
                default:
                    return null;
            }
        }

        @Override // android.os.Binder
        public String getTransactionName(int transactionCode) {
            return getDefaultTransactionName(transactionCode);
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = ITofClientService.DESCRIPTOR;
            // Only codes in the user call range carry an interface token, so INTERFACE_TRANSACTION
            // is answered below without a token check.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                case IBinder.INTERFACE_TRANSACTION /* 1598968902 */:
                    reply.writeString(descriptor);
                    return true;
                default:
                    switch (code) {
                        case 1:
                            showTofGestureNotification();
                            return true;
                        case 2:
                            // Reads must follow the write order in Proxy.showGestureHint: two
                            // ints, then the package string.
                            int _arg0 = data.readInt();
                            int _arg1 = data.readInt();
                            String _arg2 = data.readString();
                            // Throws if unread bytes remain, so a parcel with extra data is
                            // rejected before the method runs.
                            data.enforceNoDataAvail();
                            showGestureHint(_arg0, _arg1, _arg2);
                            return true;
                        default:
                            // Unknown codes fall back to Binder's own handling.
                            return super.onTransact(code, data, reply, flags);
                    }
            }
        }

        @Override // android.os.IInterface
        public int getMaxTransactionId() {
            return 1;
        }

        private static class Proxy implements ITofClientService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return ITofClientService.DESCRIPTOR;
            }

            @Override // miui.tof.ITofClientService
            public void showTofGestureNotification() throws RemoteException {
                // No reply parcel is obtained, because one-way calls return none.
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(ITofClientService.DESCRIPTOR);
                    // FLAG_ONEWAY makes transact return without waiting for the remote method, so
                    // its errors are not reported here.
                    this.mRemote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws.
                    _data.recycle();
                }
            }

            @Override // miui.tof.ITofClientService
            public void showGestureHint(int labelFeature, int supportFeature, String pkg) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(ITofClientService.DESCRIPTOR);
                    _data.writeInt(labelFeature);
                    _data.writeInt(supportFeature);
                    _data.writeString(pkg);
                    this.mRemote.transact(2, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
