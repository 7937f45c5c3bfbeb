/*
 * Declares a Binder interface through which a process asks a resource-monitor service three
 * things: whether a resource type is monitored, what its Java heap leak threshold is, and what the
 * per-package switch states are. Stub.asInterface hands callers either the local implementation or
 * a Proxy. The Proxy writes the interface token and arguments into a Parcel and transacts with
 * code 1, 2 or 3. Stub.onTransact on the serving side reads them in the same order, calls the
 * implementation and writes back a boolean, plus the filled int array for codes 2 and 3. Default
 * answers every query with false.
 */
package miui.stability;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IResMonitorService extends IInterface {
    String DESCRIPTOR = "miui.stability.IResMonitorService";

    boolean getJavaHeapLeakThreshold(String procName, int[] threshold) throws RemoteException;

    boolean getResMonitorSwitchState(int[] resTypes, String pkgName, boolean isSystemApp, int[] state) throws RemoteException;

    boolean isResMonitorEnabled(int resType) throws RemoteException;

    /**
     * No-op implementation: every query returns false and asBinder is null, so callers that test
     * the boolean keep their own defaults.
     */
    public static class Default implements IResMonitorService {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // miui.stability.IResMonitorService
        public boolean isResMonitorEnabled(int resType) throws RemoteException {
            return false;
        }

        @Override // miui.stability.IResMonitorService
        public boolean getJavaHeapLeakThreshold(String procName, int[] threshold) throws RemoteException {
            return false;
        }

        @Override // miui.stability.IResMonitorService
        public boolean getResMonitorSwitchState(int[] resTypes, String pkgName, boolean isSystemApp, int[] state) throws RemoteException {
            return false;
        }
    }

    public static abstract class Stub extends Binder implements IResMonitorService {
        /**
         * Codes start at 1, which equals IBinder.FIRST_CALL_TRANSACTION, and must match the
         * literals used in Proxy and in onTransact.
         */
        static final int TRANSACTION_getJavaHeapLeakThreshold = 2;
        static final int TRANSACTION_getResMonitorSwitchState = 3;
        static final int TRANSACTION_isResMonitorEnabled = 1;

        /**
         * Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface finds
         * it when caller and service share a process.
         */
        public Stub() {
            attachInterface(this, IResMonitorService.DESCRIPTOR);
        }

        public static IResMonitorService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the caller's own process the registered Stub is returned directly, so calls skip
            // parceling; otherwise a Proxy forwards them over the binder.
            IInterface localInterface = obj.queryLocalInterface(IResMonitorService.DESCRIPTOR);
            if (localInterface != null && (localInterface instanceof IResMonitorService)) {
                return (IResMonitorService) localInterface;
            }
            return new Proxy(obj);
        }

        @Override // android.os.Binder, android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        public static String getDefaultTransactionName(int transactionCode) {
            if (transactionCode == 1) {
                return "isResMonitorEnabled";
            }
            if (transactionCode == 2) {
                return "getJavaHeapLeakThreshold";
            }
            if (transactionCode != 3) {
                return null;
            }
            return "getResMonitorSwitchState";
        }

        @Override // android.os.Binder
        public String getTransactionName(int transactionCode) {
            return getDefaultTransactionName(transactionCode);
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = IResMonitorService.DESCRIPTOR;
            // Every call code from 1 to 3 falls in this range, so a parcel without the matching
            // interface token is rejected before any argument is read.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            // The interface meta transaction answers with the descriptor string instead of
            // dispatching to a method.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }
            switch (code) {
                case 1:
                    int resType = data.readInt();
                    // Leftover unread bytes make enforceNoDataAvail throw, so the argument layout
                    // here must match what Proxy writes exactly.
                    data.enforceNoDataAvail();
                    boolean isResMonitorEnabled = isResMonitorEnabled(resType);
                    reply.writeNoException();
                    reply.writeBoolean(isResMonitorEnabled);
                    return true;
                case 2:
                    String procName = data.readString();
                    // Only the length of the out array travels. The server allocates a fresh
                    // zeroed array of that size, or null for a negative length, and lets the
                    // implementation fill it. It then writes the array after the boolean. With the
                    // length of 1 that JavaheapMonitor.init sends, the reply carries the boolean
                    // and then a one-element array.
                    int thresholdLength = data.readInt();
                    int[] threshold = thresholdLength < 0 ? null : new int[thresholdLength];
                    data.enforceNoDataAvail();
                    boolean javaHeapLeakThreshold = getJavaHeapLeakThreshold(procName, threshold);
                    reply.writeNoException();
                    reply.writeBoolean(javaHeapLeakThreshold);
                    reply.writeIntArray(threshold);
                    return true;
                case 3:
                    // Arguments arrive as resTypes, pkgName, isSystemApp, then the out array
                    // length, mirroring the write order in Proxy.getResMonitorSwitchState.
                    int[] resTypes = data.createIntArray();
                    String pkgName = data.readString();
                    boolean isSystemApp = data.readBoolean();
                    int stateLength = data.readInt();
                    int[] state = stateLength < 0 ? null : new int[stateLength];
                    data.enforceNoDataAvail();
                    boolean resMonitorSwitchState = getResMonitorSwitchState(resTypes, pkgName, isSystemApp, state);
                    reply.writeNoException();
                    reply.writeBoolean(resMonitorSwitchState);
                    reply.writeIntArray(state);
                    return true;
                // Codes outside 1 to 3 fall through to Binder's own handling of standard and
                // unknown transactions.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override // android.os.Binder
        public int getMaxTransactionId() {
            return 2;
        }

        private static class Proxy implements IResMonitorService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return IResMonitorService.DESCRIPTOR;
            }

            @Override // miui.stability.IResMonitorService
            public boolean isResMonitorEnabled(int resType) throws RemoteException {
                // Each proxy call obtains two parcels and recycles both in finally, so they go
                // back even when transact or readException throws.
                Parcel data = Parcel.obtain(asBinder());
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IResMonitorService.DESCRIPTOR);
                    data.writeInt(resType);
                    this.mRemote.transact(1, data, reply, 0);
                    // readException rethrows an exception the server recorded in place of
                    // writeNoException, before any result is read.
                    reply.readException();
                    return reply.readBoolean();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // miui.stability.IResMonitorService
            public boolean getJavaHeapLeakThreshold(String procName, int[] threshold) throws RemoteException {
                Parcel data = Parcel.obtain(asBinder());
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IResMonitorService.DESCRIPTOR);
                    data.writeString(procName);
                    // Only threshold.length is sent. The reply's array is then read back into the
                    // caller's own array, so the caller must pass an array of the size it expects
                    // to have filled.
                    data.writeInt(threshold.length);
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    boolean result = reply.readBoolean();
                    reply.readIntArray(threshold);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // miui.stability.IResMonitorService
            public boolean getResMonitorSwitchState(int[] resTypes, String pkgName, boolean isSystemApp, int[] state) throws RemoteException {
                Parcel data = Parcel.obtain(asBinder());
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IResMonitorService.DESCRIPTOR);
                    data.writeIntArray(resTypes);
                    data.writeString(pkgName);
                    data.writeBoolean(isSystemApp);
                    data.writeInt(state.length);
                    this.mRemote.transact(3, data, reply, 0);
                    reply.readException();
                    boolean result = reply.readBoolean();
                    reply.readIntArray(state);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
