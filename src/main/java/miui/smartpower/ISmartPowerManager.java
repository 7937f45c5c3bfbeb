/*
 * Defines the Binder IPC contract between clients and the smart power service. Proxy turns each
 * call into a Parcel plus a transaction code and sends it with transact. On the service side,
 * Stub.onTransact decodes the same Parcel and dispatches to the implementing methods. The three
 * registration calls are synchronous and return a reply, while the four action and transition
 * notifications are one-way and return without waiting. Both sides must write and read arguments
 * in the same order under the same codes, or calls land on the wrong method or fail to unmarshal.
 */
package miui.smartpower;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.window.TransitionInfo;

public interface ISmartPowerManager extends IInterface {
    /**
     * Written first into every outgoing Parcel by Proxy and checked by enforceInterface in
     * onTransact, so client and service must use the identical string; it is also the reply to
     * INTERFACE_TRANSACTION.
     */
    public static final String DESCRIPTOR = "miui.smartpower.ISmartPowerManager";

    void onMultiTaskActionEnd(MultiTaskActionManager.ActionInfo actionInfo) throws RemoteException;

    void onMultiTaskActionStart(MultiTaskActionManager.ActionInfo actionInfo) throws RemoteException;

    void onTransitionAnimateEnd(int type) throws RemoteException;

    void onTransitionAnimateStart(int type, TransitionInfo info) throws RemoteException;

    void registThermalScenarioCallback(IScenarioCallback cb) throws RemoteException;

    boolean registerHyperTaskActionCallback(int flag, IMultiTaskActionListener listener) throws RemoteException;

    boolean unregisterHyperTaskActionCallback(int flag, IMultiTaskActionListener listener) throws RemoteException;

    public static abstract class Stub extends Binder implements ISmartPowerManager {
        /**
         * Proxy passes these same numbers as literals to transact and onTransact switches on them,
         * so a code must be changed on both sides together.
         */
        static final int TRANSACTION_onMultiTaskActionEnd = 5;
        static final int TRANSACTION_onMultiTaskActionStart = 4;
        static final int TRANSACTION_onTransitionAnimateEnd = 7;
        static final int TRANSACTION_onTransitionAnimateStart = 6;
        static final int TRANSACTION_registThermalScenarioCallback = 1;
        static final int TRANSACTION_registerHyperTaskActionCallback = 2;
        static final int TRANSACTION_unregisterHyperTaskActionCallback = 3;

        public int getMaxTransactionId() {
            return 6;
        }

        /**
         * Registering this object under DESCRIPTOR lets queryLocalInterface find it, so
         * asInterface returns it directly to callers in the same process instead of wrapping it in
         * a Proxy.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a binder owned by this process yields the local Stub itself;
         * any other binder is wrapped in a Proxy so calls go through transact.
         */
        public static ISmartPowerManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof ISmartPowerManager)) {
                return (ISmartPowerManager) iin;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Codes 1 through 7 map to their method names, and any other code gives null.
         */
        public static String getDefaultTransactionName(int transactionCode) {
            switch (transactionCode) {
                case 1:
                    return "registThermalScenarioCallback";
                case 2:
                    return "registerHyperTaskActionCallback";
                case 3:
                    return "unregisterHyperTaskActionCallback";
                case 4:
                    return "onMultiTaskActionStart";
                case 5:
                    return "onMultiTaskActionEnd";
                case 6:
                    return "onTransitionAnimateStart";
                case 7:
                    return "onTransitionAnimateEnd";
                default:
                    return null;
            }
        }

        public String getTransactionName(int transactionCode) {
            return getDefaultTransactionName(transactionCode);
        }

        /**
         * Each case reads its arguments in exactly the order the matching Proxy method wrote them,
         * then calls enforceNoDataAvail so leftover bytes are rejected rather than ignored.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // The interface token is checked only for codes in the user call range, so system
            // codes such as INTERFACE_TRANSACTION are answered without one.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(descriptor);
                    return true;
                default:
                    switch (code) {
                        case 1:
                            // readStrongBinder followed by asInterface gives a local callback
                            // object, a Proxy to the caller's binder, or null if the caller sent
                            // none.
                            IScenarioCallback _arg0 = IScenarioCallback.Stub.asInterface(data.readStrongBinder());
                            data.enforceNoDataAvail();
                            registThermalScenarioCallback(_arg0);
                            // The no-exception marker is what lets Proxy's readException return
                            // normally; without it the client would misread the reply.
                            reply.writeNoException();
                            return true;
                        case 2:
                            int _arg02 = data.readInt();
                            IMultiTaskActionListener _arg1 = IMultiTaskActionListener.Stub.asInterface(data.readStrongBinder());
                            data.enforceNoDataAvail();
                            boolean _result = registerHyperTaskActionCallback(_arg02, _arg1);
                            reply.writeNoException();
                            // Written after the exception marker because Proxy reads the marker
                            // first and then the boolean.
                            reply.writeBoolean(_result);
                            return true;
                        case 3:
                            int _arg03 = data.readInt();
                            IMultiTaskActionListener _arg12 = IMultiTaskActionListener.Stub.asInterface(data.readStrongBinder());
                            data.enforceNoDataAvail();
                            boolean _result2 = unregisterHyperTaskActionCallback(_arg03, _arg12);
                            reply.writeNoException();
                            reply.writeBoolean(_result2);
                            return true;
                        case 4:
                            // readTypedObject reads a presence flag and then builds the object
                            // with CREATOR, so a null sent by the client arrives as null.
                            MultiTaskActionManager.ActionInfo _arg04 = data.readTypedObject(MultiTaskActionManager.ActionInfo.CREATOR);
                            data.enforceNoDataAvail();
                            onMultiTaskActionStart(_arg04);
                            // No reply is written for codes 4 to 7 because Proxy sends them with
                            // FLAG_ONEWAY and a null reply Parcel.
                            return true;
                        case 5:
                            MultiTaskActionManager.ActionInfo _arg05 = data.readTypedObject(MultiTaskActionManager.ActionInfo.CREATOR);
                            data.enforceNoDataAvail();
                            onMultiTaskActionEnd(_arg05);
                            return true;
                        case 6:
                            int _arg06 = data.readInt();
                            TransitionInfo _arg13 = data.readTypedObject(TransitionInfo.CREATOR);
                            data.enforceNoDataAvail();
                            onTransitionAnimateStart(_arg06, _arg13);
                            return true;
                        case 7:
                            int _arg07 = data.readInt();
                            data.enforceNoDataAvail();
                            onTransitionAnimateEnd(_arg07);
                            return true;
                        default:
                            // Codes not handled here fall through to Binder's own handling.
                            return super.onTransact(code, data, reply, flags);
                    }
            }
        }

        /**
         * Client-side implementation holding the remote binder; each method fills a pooled Parcel
         * and recycles every Parcel it obtained in a finally block, so nothing leaks when transact
         * throws.
         */
        private static class Proxy implements ISmartPowerManager {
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

            public void registThermalScenarioCallback(IScenarioCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeStrongInterface(cb);
                    this.mRemote.transact(1, _data, _reply, 0);
                    // Rethrows, on the client, an exception the service wrote into the reply;
                    // otherwise it consumes the success marker.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean registerHyperTaskActionCallback(int flag, IMultiTaskActionListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(flag);
                    _data.writeStrongInterface(listener);
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    // The boolean is read only after readException, matching the order the service
                    // wrote them.
                    return _reply.readBoolean();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean unregisterHyperTaskActionCallback(int flag, IMultiTaskActionListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(flag);
                    _data.writeStrongInterface(listener);
                    this.mRemote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readBoolean();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onMultiTaskActionStart(MultiTaskActionManager.ActionInfo info) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeTypedObject(info, 0);
                    // With FLAG_ONEWAY, transact returns without waiting for the service, no reply
                    // Parcel is needed, and failures inside the service are not reported back to
                    // the caller.
                    this.mRemote.transact(4, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onMultiTaskActionEnd(MultiTaskActionManager.ActionInfo info) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeTypedObject(info, 0);
                    this.mRemote.transact(5, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onTransitionAnimateStart(int type, TransitionInfo info) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeTypedObject(info, 0);
                    this.mRemote.transact(6, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onTransitionAnimateEnd(int type) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(type);
                    this.mRemote.transact(7, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation: the registration calls return false, notifications do nothing, and
     * asBinder returns null.
     */
    public static class Default implements ISmartPowerManager {
        public void registThermalScenarioCallback(IScenarioCallback cb) throws RemoteException {
        }

        public boolean registerHyperTaskActionCallback(int flag, IMultiTaskActionListener listener) throws RemoteException {
            return false;
        }

        public boolean unregisterHyperTaskActionCallback(int flag, IMultiTaskActionListener listener) throws RemoteException {
            return false;
        }

        public void onMultiTaskActionStart(MultiTaskActionManager.ActionInfo info) throws RemoteException {
        }

        public void onMultiTaskActionEnd(MultiTaskActionManager.ActionInfo info) throws RemoteException {
        }

        public void onTransitionAnimateStart(int type, TransitionInfo info) throws RemoteException {
        }

        public void onTransitionAnimateEnd(int type) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
