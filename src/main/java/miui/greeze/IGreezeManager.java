/*
 * Declares a Binder interface whose calls freeze and thaw processes and uids, report per-uid
 * events and query frozen state, together with the code that carries each call between processes.
 * Stub.asInterface returns the local object when the binder lives in the caller's process, and
 * otherwise a Proxy that writes the interface token and arguments into a Parcel and sends them
 * under a fixed numeric code. Stub.onTransact on the receiving side reads the same fields in the
 * same order and calls the abstract method a service implements. Report and notify calls are
 * one-way; every other call waits for a reply that carries any exception, then the result.
 */
package miui.greeze;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Every method may throw RemoteException because a Proxy forwards it across processes. Arguments
 * travel by position, so the parameter names here, in Default and in Proxy need not agree and
 * carry no meaning on the wire.
 */
public interface IGreezeManager extends IInterface {
    /**
     * Interface token: Proxy writes it first in every request, onTransact checks it with
     * enforceInterface, Stub registers itself under it, and it is the reply to
     * INTERFACE_TRANSACTION. Both ends must hold the same string, or every call fails the token
     * check.
     */
    String DESCRIPTOR = "miui.greeze.IGreezeManager";
    /**
     * Module ids 0 to 4 are the individual modules and COUNT equals how many there are; ALL uses
     * 9999, outside that range, so it cannot collide with a real module index.
     */
    int GREEZER_MODULE_ALL = 9999;
    int GREEZER_MODULE_COUNT = 5;
    int GREEZER_MODULE_GAME = 3;
    int GREEZER_MODULE_PERFORMANCE = 2;
    int GREEZER_MODULE_POWER = 1;
    int GREEZER_MODULE_PRELOAD = 4;
    int GREEZER_MODULE_UNKNOWN = 0;
    /**
     * Monitor type ids run from 1 to 3 with no zero entry. registerMonitor takes a plain int for
     * its type, so nothing in the marshalling checks the value against these.
     */
    int TYPE_MONITOR_BINDER = 1;
    int TYPE_MONITOR_NET = 3;
    int TYPE_MONITOR_SIGNAL = 2;

    boolean isAllowWakeUpList(int uid) throws RemoteException;

    void closeSocketForAurogon(int[] uids) throws RemoteException;

    /**
     * The List is untyped: the reply is rebuilt with Parcel.readArrayList, so its element types
     * are whatever the service wrote. The third argument is named fromWho here and uid in Default
     * and Proxy; only its position matters.
     */
    List freezePids(int[] pids, long timeout, int fromWho, String reason) throws RemoteException;

    /**
     * The trailing boolean is named checkAudioGps here and fastMode in Default and Proxy, and the
     * int before the reason string is fromWho here and module there; onTransact reads them by
     * position.
     */
    List freezeUids(int[] uids, long timeout, int fromWho, String reason, boolean checkAudioGps) throws RemoteException;

    /**
     * Returns a fresh int array read from the reply, or null when the service returns null.
     */
    int[] getFrozenPids(int module) throws RemoteException;

    int[] getFrozenUids(int module) throws RemoteException;

    int[] getImportantApps() throws RemoteException;

    /**
     * The second argument is named module here and reason in Default and Proxy; it is sent as a
     * plain int either way.
     */
    long getLastThawedTime(int uid, int module) throws RemoteException;

    boolean isNeedCachedAlarmForAurogon(int uid) throws RemoteException;

    boolean isUidActive(int uid) throws RemoteException;

    boolean isUidFrozen(int uid) throws RemoteException;

    void notifyGreezerMultiTaskActionEnd() throws RemoteException;

    void notifyGreezerMultiTaskActionStart() throws RemoteException;

    /**
     * The callback is sent as a strong binder, so the service receives a handle it can call back
     * through; a local callback object in the service's own process comes back as itself.
     */
    boolean registerCallback(IGreezeCallback callback, int module) throws RemoteException;

    boolean registerMonitor(IMonitorToken token, int type) throws RemoteException;

    /**
     * Sent one-way by Proxy: the caller does not wait, and exceptions thrown by the service are
     * not returned to it.
     */
    void reportBinderState(int uid, int pid, int tid, int binderState, long now) throws RemoteException;

    /**
     * Nine values are sent in this order, and onTransact case 3 reads them in the same order;
     * inserting or moving a parameter means changing both sides together.
     */
    void reportBinderTrans(int dstUid, int dstPid, int callerUid, int callerPid, int callerTid, boolean isOneway, long now, int buffer, int code) throws RemoteException;

    /**
     * Carries no arguments and is sent one-way, so it returns as soon as the request is queued.
     */
    void reportLoopOnce() throws RemoteException;

    void reportNet(int uid, long now) throws RemoteException;

    void reportSignal(int uid, int pid, long now, int sig) throws RemoteException;

    List thawAll(int module, int fromWho, String reason) throws RemoteException;

    List thawPids(int[] pids, int fromWho, String reason) throws RemoteException;

    List thawUids(int[] uids, int fromWho, String reason) throws RemoteException;

    /**
     * Void, but sent as a blocking call with a reply, so the caller waits and sees any exception
     * the service raises.
     */
    void updateAurogonUidRule(int uid, boolean allow) throws RemoteException;

    /**
     * Do-nothing implementation: void methods ignore their arguments and the rest return null,
     * false or 0. Because asBinder returns null, an instance of it cannot itself be sent through a
     * Parcel as a binder.
     */
    public static class Default implements IGreezeManager {
        @Override // miui.greeze.IGreezeManager
        public void reportSignal(int uid, int pid, long now, int signal) throws RemoteException {
        }

        @Override // miui.greeze.IGreezeManager
        public void reportNet(int uid, long now) throws RemoteException {
        }

        @Override // miui.greeze.IGreezeManager
        public void reportBinderTrans(int dstUid, int dstPid, int callerUid, int callerPid, int callerTid, boolean rpc, long now, int dex, int code) throws RemoteException {
        }

        @Override // miui.greeze.IGreezeManager
        public void reportBinderState(int uid, int pid, int tid, int binderState, long now) throws RemoteException {
        }

        @Override // miui.greeze.IGreezeManager
        public List freezePids(int[] pids, long timeout, int uid, String tag) throws RemoteException {
            // Null rather than an empty list, so code that takes this result must handle null.
            return null;
        }

        @Override // miui.greeze.IGreezeManager
        public List freezeUids(int[] uids, long timeout, int module, String tag, boolean fastMode) throws RemoteException {
            return null;
        }

        @Override // miui.greeze.IGreezeManager
        public List thawPids(int[] pids, int uid, String tag) throws RemoteException {
            return null;
        }

        @Override // miui.greeze.IGreezeManager
        public List thawUids(int[] uids, int uid, String tag) throws RemoteException {
            return null;
        }

        @Override // miui.greeze.IGreezeManager
        public List thawAll(int module, int uid, String tag) throws RemoteException {
            return null;
        }

        @Override // miui.greeze.IGreezeManager
        public int[] getFrozenPids(int module) throws RemoteException {
            // Null, not an empty array; a caller iterating the result must check for null first.
            return null;
        }

        @Override // miui.greeze.IGreezeManager
        public boolean isUidActive(int uid) throws RemoteException {
            return false;
        }

        @Override // miui.greeze.IGreezeManager
        public boolean registerMonitor(IMonitorToken cb, int moniterType) throws RemoteException {
            return false;
        }

        @Override // miui.greeze.IGreezeManager
        public void reportLoopOnce() throws RemoteException {
        }

        @Override // miui.greeze.IGreezeManager
        public int[] getFrozenUids(int module) throws RemoteException {
            return null;
        }

        @Override // miui.greeze.IGreezeManager
        public boolean registerCallback(IGreezeCallback cb, int filter) throws RemoteException {
            return false;
        }

        @Override // miui.greeze.IGreezeManager
        public long getLastThawedTime(int uid, int reason) throws RemoteException {
            // A time of 0 is returned for every uid and module.
            return 0;
        }

        @Override // miui.greeze.IGreezeManager
        public boolean isUidFrozen(int uid) throws RemoteException {
            return false;
        }

        @Override // miui.greeze.IGreezeManager
        public void updateAurogonUidRule(int uid, boolean allowLaunch) throws RemoteException {
        }

        @Override // miui.greeze.IGreezeManager
        public void closeSocketForAurogon(int[] useen) throws RemoteException {
        }

        @Override // miui.greeze.IGreezeManager
        public boolean isNeedCachedAlarmForAurogon(int uid) throws RemoteException {
            return false;
        }

        @Override // miui.greeze.IGreezeManager
        public boolean isAllowWakeUpList(int uid) throws RemoteException {
            return false;
        }

        @Override // miui.greeze.IGreezeManager
        public int[] getImportantApps() throws RemoteException {
            return null;
        }

        @Override // miui.greeze.IGreezeManager
        public void notifyGreezerMultiTaskActionStart() throws RemoteException {
        }

        @Override // miui.greeze.IGreezeManager
        public void notifyGreezerMultiTaskActionEnd() throws RemoteException {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Service-side base class: a concrete service extends it, implements the abstract interface
     * methods, and Binder routes incoming transactions to onTransact.
     */
    public static abstract class Stub extends Binder implements IGreezeManager {
        /**
         * Transaction codes 1 to 24, one per method. onTransact, getDefaultTransactionName and
         * Proxy all use the literal numbers rather than these constants, so renumbering a method
         * means editing all of those places in step.
         */
        static final int TRANSACTION_closeSocketForAurogon = 19;
        static final int TRANSACTION_freezePids = 5;
        static final int TRANSACTION_freezeUids = 6;
        static final int TRANSACTION_getFrozenPids = 10;
        static final int TRANSACTION_getFrozenUids = 14;
        static final int TRANSACTION_getImportantApps = 22;
        static final int TRANSACTION_getLastThawedTime = 16;
        static final int TRANSACTION_isAllowWakeUpList = 21;
        static final int TRANSACTION_isNeedCachedAlarmForAurogon = 20;
        static final int TRANSACTION_isUidActive = 11;
        static final int TRANSACTION_isUidFrozen = 17;
        static final int TRANSACTION_notifyGreezerMultiTaskActionEnd = 24;
        static final int TRANSACTION_notifyGreezerMultiTaskActionStart = 23;
        static final int TRANSACTION_registerCallback = 15;
        static final int TRANSACTION_registerMonitor = 12;
        static final int TRANSACTION_reportBinderState = 4;
        static final int TRANSACTION_reportBinderTrans = 3;
        static final int TRANSACTION_reportLoopOnce = 13;
        static final int TRANSACTION_reportNet = 2;
        static final int TRANSACTION_reportSignal = 1;
        static final int TRANSACTION_thawAll = 9;
        static final int TRANSACTION_thawPids = 7;
        static final int TRANSACTION_thawUids = 8;
        static final int TRANSACTION_updateAurogonUidRule = 18;

        public Stub() {
            // Registers this object under DESCRIPTOR, which is what lets queryLocalInterface in
            // asInterface find it and skip parceling for same-process callers.
            attachInterface(this, IGreezeManager.DESCRIPTOR);
        }

        /**
         * Converts a raw binder into the interface. A null binder yields null, so callers must
         * check the result before use.
         */
        public static IGreezeManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Non-null only when the binder is a local object that attached itself under this
            // exact descriptor, as the Stub constructor does.
            IInterface iin = obj.queryLocalInterface(IGreezeManager.DESCRIPTOR);
            // A remote binder, or a local one registered under another interface, is wrapped in a
            // Proxy; every call on the result then becomes a transaction on that binder.
            if (iin == null || !(iin instanceof IGreezeManager)) {
                return new Proxy(obj);
            }
            return (IGreezeManager) iin;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        /**
         * Maps a transaction code to its method name, for example 5 to freezePids; codes outside 1
         * to 24, such as 0 or 25, give null.
         */
        public static String getDefaultTransactionName(int transactionCode) {
            switch (transactionCode) {
                case 1:
                    return "reportSignal";
                case 2:
                    return "reportNet";
                case 3:
                    return "reportBinderTrans";
                case 4:
                    return "reportBinderState";
                case 5:
                    return "freezePids";
                case 6:
                    return "freezeUids";
                case 7:
                    return "thawPids";
                case 8:
                    return "thawUids";
                case 9:
                    return "thawAll";
                case 10:
                    return "getFrozenPids";
                case 11:
                    return "isUidActive";
                case 12:
                    return "registerMonitor";
                case 13:
                    return "reportLoopOnce";
                case 14:
                    return "getFrozenUids";
                case 15:
                    return "registerCallback";
                case 16:
                    return "getLastThawedTime";
                case 17:
                    return "isUidFrozen";
                case 18:
                    return "updateAurogonUidRule";
                case 19:
                    return "closeSocketForAurogon";
                case 20:
                    return "isNeedCachedAlarmForAurogon";
                case 21:
                    return "isAllowWakeUpList";
                case 22:
                    return "getImportantApps";
                case 23:
                    return "notifyGreezerMultiTaskActionStart";
                case 24:
                    return "notifyGreezerMultiTaskActionEnd";
                default:
                    return null;
            }
        }

        @Override // android.os.Binder
        public String getTransactionName(int transactionCode) {
            // Per-instance hook that delegates to the static table, so a subclass inherits the
            // same names.
            return getDefaultTransactionName(transactionCode);
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes in the user call range carry an interface token; system codes such as
            // INTERFACE_TRANSACTION are sent without one, so checking those would fail.
            // enforceInterface throws SecurityException when the token written by the caller does
            // not match DESCRIPTOR.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(IGreezeManager.DESCRIPTOR);
            }
            // INTERFACE_TRANSACTION asks which interface this binder implements and is answered at
            // the end with the descriptor string.
            if (code != IBinder.INTERFACE_TRANSACTION) {
                switch (code) {
                    case 1:
                        // Fields are read in the exact order Proxy.reportSignal writes them: int,
                        // int, long, int. A one-way request has no reply parcel to fill, so
                        // nothing is written back.
                        int _arg0 = data.readInt();
                        int _arg13 = data.readInt();
                        long _arg2 = data.readLong();
                        int _arg3 = data.readInt();
                        // Fails when unread bytes remain, so a caller that sends more fields than
                        // this side expects is rejected instead of being partly read.
                        data.enforceNoDataAvail();
                        reportSignal(_arg0, _arg13, _arg2, _arg3);
                        break;
                    case 2:
                        int _arg02 = data.readInt();
                        long _arg14 = data.readLong();
                        data.enforceNoDataAvail();
                        reportNet(_arg02, _arg14);
                        break;
                    case 3:
                        int _arg03 = data.readInt();
                        int _arg15 = data.readInt();
                        int _arg22 = data.readInt();
                        int _arg32 = data.readInt();
                        int _arg4 = data.readInt();
                        // The boolean sits between the five ints and the long; reading it in any
                        // other position would shift every later value.
                        boolean _arg5 = data.readBoolean();
                        long _arg6 = data.readLong();
                        int _arg7 = data.readInt();
                        int _arg8 = data.readInt();
                        data.enforceNoDataAvail();
                        reportBinderTrans(_arg03, _arg15, _arg22, _arg32, _arg4, _arg5, _arg6, _arg7, _arg8);
                        break;
                    case 4:
                        int _arg04 = data.readInt();
                        int _arg16 = data.readInt();
                        int _arg23 = data.readInt();
                        int _arg33 = data.readInt();
                        long _arg42 = data.readLong();
                        data.enforceNoDataAvail();
                        reportBinderState(_arg04, _arg16, _arg23, _arg33, _arg42);
                        break;
                    case 5:
                        // createIntArray returns null when the caller wrote a null array, so an
                        // implementation of freezePids can receive null pids.
                        int[] _arg05 = data.createIntArray();
                        long _arg17 = data.readLong();
                        int _arg24 = data.readInt();
                        String _arg34 = data.readString();
                        data.enforceNoDataAvail();
                        List _result = freezePids(_arg05, _arg17, _arg24, _arg34);
                        // The reply must start with the exception header, because Proxy calls
                        // readException before reading the result; writing the result first would
                        // make that header read consume the list's bytes.
                        reply.writeNoException();
                        // writeList writes each element with writeValue, so every element the
                        // service returns must be a type Parcel can write, or the reply fails
                        // here.
                        reply.writeList(_result);
                        break;
                    case 6:
                        // Five values for freezeUids: int array, long, int, string, boolean,
                        // matching Proxy.freezeUids.
                        int[] _arg06 = data.createIntArray();
                        long _arg18 = data.readLong();
                        int _arg25 = data.readInt();
                        String _arg35 = data.readString();
                        boolean _arg43 = data.readBoolean();
                        data.enforceNoDataAvail();
                        List _result2 = freezeUids(_arg06, _arg18, _arg25, _arg35, _arg43);
                        reply.writeNoException();
                        reply.writeList(_result2);
                        break;
                    case 7:
                        // thawPids and thawUids share the same layout (int array, int, string) and
                        // differ only in code and target method.
                        int[] _arg07 = data.createIntArray();
                        int _arg19 = data.readInt();
                        String _arg26 = data.readString();
                        data.enforceNoDataAvail();
                        List _result3 = thawPids(_arg07, _arg19, _arg26);
                        reply.writeNoException();
                        reply.writeList(_result3);
                        break;
                    case 8:
                        int[] _arg08 = data.createIntArray();
                        int _arg110 = data.readInt();
                        String _arg27 = data.readString();
                        data.enforceNoDataAvail();
                        List _result4 = thawUids(_arg08, _arg110, _arg27);
                        reply.writeNoException();
                        reply.writeList(_result4);
                        break;
                    case 9:
                        // thawAll takes a module id rather than an array, then the int and reason
                        // string.
                        int _arg09 = data.readInt();
                        int _arg111 = data.readInt();
                        String _arg28 = data.readString();
                        data.enforceNoDataAvail();
                        List _result5 = thawAll(_arg09, _arg111, _arg28);
                        reply.writeNoException();
                        reply.writeList(_result5);
                        break;
                    case 10:
                        int _arg010 = data.readInt();
                        data.enforceNoDataAvail();
                        // An int array result goes out with writeIntArray; a null result is
                        // written as null and the Proxy's createIntArray turns it back into null.
                        int[] _result6 = getFrozenPids(_arg010);
                        reply.writeNoException();
                        reply.writeIntArray(_result6);
                        break;
                    case 11:
                        int _arg011 = data.readInt();
                        data.enforceNoDataAvail();
                        boolean _result7 = isUidActive(_arg011);
                        reply.writeNoException();
                        reply.writeBoolean(_result7);
                        break;
                    case 12:
                        // The binder is turned into an IMonitorToken through its own
                        // Stub.asInterface, so a null binder becomes a null token and a local one
                        // is used without a proxy.
                        IMonitorToken _arg012 = IMonitorToken.Stub.asInterface(data.readStrongBinder());
                        int _arg112 = data.readInt();
                        data.enforceNoDataAvail();
                        boolean _result8 = registerMonitor(_arg012, _arg112);
                        reply.writeNoException();
                        reply.writeBoolean(_result8);
                        break;
                    // No arguments are read and no reply is written, matching the one-way,
                    // argument-free request from Proxy.reportLoopOnce.
                    case 13:
                        reportLoopOnce();
                        break;
                    case 14:
                        int _arg013 = data.readInt();
                        data.enforceNoDataAvail();
                        int[] _result9 = getFrozenUids(_arg013);
                        reply.writeNoException();
                        reply.writeIntArray(_result9);
                        break;
                    case 15:
                        // Same pattern as registerMonitor: the callback binder is unwrapped
                        // through IGreezeCallback.Stub.asInterface before the module int is read.
                        IGreezeCallback _arg014 = IGreezeCallback.Stub.asInterface(data.readStrongBinder());
                        int _arg113 = data.readInt();
                        data.enforceNoDataAvail();
                        boolean _result10 = registerCallback(_arg014, _arg113);
                        reply.writeNoException();
                        reply.writeBoolean(_result10);
                        break;
                    case 16:
                        int _arg015 = data.readInt();
                        int _arg114 = data.readInt();
                        data.enforceNoDataAvail();
                        // The long result is written after the exception header, matching readLong
                        // in Proxy.getLastThawedTime.
                        long _result11 = getLastThawedTime(_arg015, _arg114);
                        reply.writeNoException();
                        reply.writeLong(_result11);
                        break;
                    case 17:
                        int _arg016 = data.readInt();
                        data.enforceNoDataAvail();
                        boolean _result12 = isUidFrozen(_arg016);
                        reply.writeNoException();
                        reply.writeBoolean(_result12);
                        break;
                    // updateAurogonUidRule returns nothing, yet the exception header is still
                    // written, because its Proxy sends a blocking call and reads an exception from
                    // the reply.
                    case 18:
                        int _arg017 = data.readInt();
                        boolean _arg115 = data.readBoolean();
                        data.enforceNoDataAvail();
                        updateAurogonUidRule(_arg017, _arg115);
                        reply.writeNoException();
                        break;
                    // The int array may arrive as null when the caller passed null; it is handed
                    // on unchanged.
                    case 19:
                        int[] _arg018 = data.createIntArray();
                        data.enforceNoDataAvail();
                        closeSocketForAurogon(_arg018);
                        reply.writeNoException();
                        break;
                    case 20:
                        int _arg019 = data.readInt();
                        data.enforceNoDataAvail();
                        boolean _result13 = isNeedCachedAlarmForAurogon(_arg019);
                        reply.writeNoException();
                        reply.writeBoolean(_result13);
                        break;
                    case 21:
                        int _arg020 = data.readInt();
                        data.enforceNoDataAvail();
                        boolean _result14 = isAllowWakeUpList(_arg020);
                        reply.writeNoException();
                        reply.writeBoolean(_result14);
                        break;
                    // No arguments to read; the int array result is written as with the frozen-id
                    // queries.
                    case 22:
                        int[] _result15 = getImportantApps();
                        reply.writeNoException();
                        reply.writeIntArray(_result15);
                        break;
                    // Both notify codes arrive one-way with no arguments and get no reply.
                    case 23:
                        notifyGreezerMultiTaskActionStart();
                        break;
                    case 24:
                        notifyGreezerMultiTaskActionEnd();
                        break;
                    // Codes not listed here go to Binder.onTransact, which handles the system
                    // transactions it knows and returns false for anything else, telling the
                    // caller the code was not handled.
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
                // Returning true marks the transaction handled so Binder sends the reply parcel
                // back for blocking calls.
                return true;
            }
            // Answers an interface query with DESCRIPTOR; no token check was done because this
            // code lies outside the user call range.
            reply.writeString(IGreezeManager.DESCRIPTOR);
            return true;
        }

        @Override // android.os.Binder
        public int getMaxTransactionId() {
            return 23;
        }

        private static class Proxy implements IGreezeManager {
            /**
             * The binder passed to asInterface; every request goes to it and asBinder returns it,
             * so this proxy can itself be written into another Parcel.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Not part of the interface; reports the same token the requests carry.
             */
            public String getInterfaceDescriptor() {
                return IGreezeManager.DESCRIPTOR;
            }

            @Override // miui.greeze.IGreezeManager
            public void reportSignal(int uid, int pid, long now, int signal) throws RemoteException {
                // The data parcel is obtained against the remote binder it will be sent to.
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    _data.writeInt(uid);
                    _data.writeInt(pid);
                    _data.writeLong(now);
                    _data.writeInt(signal);
                    // One-way with a null reply parcel: transact returns once the request is
                    // queued, and the service's result or exceptions never reach this caller.
                    this.mRemote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws, so a failing call does not leak it.
                    _data.recycle();
                }
            }

            @Override // miui.greeze.IGreezeManager
            public void reportNet(int uid, long now) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    _data.writeInt(uid);
                    _data.writeLong(now);
                    this.mRemote.transact(2, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override // miui.greeze.IGreezeManager
            public void reportBinderTrans(int dstUid, int dstPid, int callerUid, int callerPid, int callerTid, boolean rpc, long now, int dex, int code) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    _data.writeInt(dstUid);
                    _data.writeInt(dstPid);
                    _data.writeInt(callerUid);
                    _data.writeInt(callerPid);
                    _data.writeInt(callerTid);
                    _data.writeBoolean(rpc);
                    _data.writeLong(now);
                    _data.writeInt(dex);
                    _data.writeInt(code);
                    this.mRemote.transact(3, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override // miui.greeze.IGreezeManager
            public void reportBinderState(int uid, int pid, int tid, int binderState, long now) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    _data.writeInt(uid);
                    _data.writeInt(pid);
                    _data.writeInt(tid);
                    _data.writeInt(binderState);
                    _data.writeLong(now);
                    // Like the other report calls, this is one-way; one-way calls on the same
                    // binder object are delivered in the order they are sent.
                    this.mRemote.transact(4, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override // miui.greeze.IGreezeManager
            public List freezePids(int[] pids, long timeout, int uid, String tag) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                // Blocking calls need a second parcel for the reply; it comes from the plain pool
                // because nothing is sent from it.
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    _data.writeIntArray(pids);
                    _data.writeLong(timeout);
                    _data.writeInt(uid);
                    _data.writeString(tag);
                    // Flags 0 makes this a blocking call: the thread waits until the service's
                    // onTransact has filled _reply.
                    this.mRemote.transact(5, _data, _reply, 0);
                    // Rethrows any exception the service wrote with its reply; it has to come
                    // before reading the result, since the result follows the exception header.
                    _reply.readException();
                    // This class's own loader resolves any Parcelable or Serializable element
                    // classes found while rebuilding the list.
                    ClassLoader cl = getClass().getClassLoader();
                    return _reply.readArrayList(cl);
                } finally {
                    // Both parcels are recycled whether the call returns or throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // miui.greeze.IGreezeManager
            public List freezeUids(int[] uids, long timeout, int module, String tag, boolean fastMode) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    _data.writeIntArray(uids);
                    _data.writeLong(timeout);
                    _data.writeInt(module);
                    _data.writeString(tag);
                    _data.writeBoolean(fastMode);
                    // The boolean is written last, after the reason string, matching the read
                    // order in onTransact case 6.
                    this.mRemote.transact(6, _data, _reply, 0);
                    _reply.readException();
                    ClassLoader cl = getClass().getClassLoader();
                    return _reply.readArrayList(cl);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // miui.greeze.IGreezeManager
            public List thawPids(int[] pids, int uid, String tag) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    _data.writeIntArray(pids);
                    _data.writeInt(uid);
                    _data.writeString(tag);
                    this.mRemote.transact(7, _data, _reply, 0);
                    _reply.readException();
                    ClassLoader cl = getClass().getClassLoader();
                    return _reply.readArrayList(cl);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // miui.greeze.IGreezeManager
            public List thawUids(int[] uids, int uid, String tag) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    _data.writeIntArray(uids);
                    _data.writeInt(uid);
                    _data.writeString(tag);
                    this.mRemote.transact(8, _data, _reply, 0);
                    _reply.readException();
                    ClassLoader cl = getClass().getClassLoader();
                    return _reply.readArrayList(cl);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // miui.greeze.IGreezeManager
            public List thawAll(int module, int uid, String tag) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    _data.writeInt(module);
                    _data.writeInt(uid);
                    _data.writeString(tag);
                    // Module id, caller int and reason are written in the order onTransact case 9
                    // reads them.
                    this.mRemote.transact(9, _data, _reply, 0);
                    _reply.readException();
                    ClassLoader cl = getClass().getClassLoader();
                    return _reply.readArrayList(cl);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // miui.greeze.IGreezeManager
            public int[] getFrozenPids(int module) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    _data.writeInt(module);
                    this.mRemote.transact(10, _data, _reply, 0);
                    _reply.readException();
                    // Builds a new array from the reply, or null when the service returned null.
                    return _reply.createIntArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // miui.greeze.IGreezeManager
            public boolean isUidActive(int uid) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    _data.writeInt(uid);
                    this.mRemote.transact(11, _data, _reply, 0);
                    _reply.readException();
                    // The boolean follows the exception header written by onTransact.
                    return _reply.readBoolean();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // miui.greeze.IGreezeManager
            public boolean registerMonitor(IMonitorToken cb, int moniterType) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    // Writes the token's binder, or null when cb is null; onTransact reads it back
                    // with readStrongBinder.
                    _data.writeStrongInterface(cb);
                    _data.writeInt(moniterType);
                    this.mRemote.transact(12, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readBoolean();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // miui.greeze.IGreezeManager
            public void reportLoopOnce() throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    // Only the token is written; the service side reads nothing further for this
                    // code.
                    this.mRemote.transact(13, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override // miui.greeze.IGreezeManager
            public int[] getFrozenUids(int module) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    _data.writeInt(module);
                    this.mRemote.transact(14, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createIntArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // miui.greeze.IGreezeManager
            public boolean registerCallback(IGreezeCallback cb, int filter) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    // The callback goes across as its binder so the service can later call into
                    // this process through it.
                    _data.writeStrongInterface(cb);
                    _data.writeInt(filter);
                    this.mRemote.transact(15, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readBoolean();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // miui.greeze.IGreezeManager
            public long getLastThawedTime(int uid, int reason) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    _data.writeInt(uid);
                    _data.writeInt(reason);
                    this.mRemote.transact(16, _data, _reply, 0);
                    _reply.readException();
                    // The service's long result, read after any rethrown exception.
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // miui.greeze.IGreezeManager
            public boolean isUidFrozen(int uid) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    _data.writeInt(uid);
                    this.mRemote.transact(17, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readBoolean();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // miui.greeze.IGreezeManager
            public void updateAurogonUidRule(int uid, boolean allowLaunch) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    _data.writeInt(uid);
                    _data.writeBoolean(allowLaunch);
                    // Blocking even though nothing is returned, so the caller waits for the
                    // service and sees its exceptions, unlike the one-way report calls.
                    this.mRemote.transact(18, _data, _reply, 0);
                    // There is no result to read; this call only surfaces a failure from the
                    // service.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // miui.greeze.IGreezeManager
            public void closeSocketForAurogon(int[] useen) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    // A null array is written as null and arrives as null at the service.
                    _data.writeIntArray(useen);
                    this.mRemote.transact(19, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // miui.greeze.IGreezeManager
            public boolean isNeedCachedAlarmForAurogon(int uid) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    _data.writeInt(uid);
                    this.mRemote.transact(20, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readBoolean();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // miui.greeze.IGreezeManager
            public boolean isAllowWakeUpList(int uid) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    _data.writeInt(uid);
                    this.mRemote.transact(21, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readBoolean();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // miui.greeze.IGreezeManager
            public int[] getImportantApps() throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    // The request carries only the token; the reply holds the exception header and
                    // then the array.
                    this.mRemote.transact(22, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createIntArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // miui.greeze.IGreezeManager
            public void notifyGreezerMultiTaskActionStart() throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    // One-way notification without arguments. Since one-way calls on one binder
                    // arrive in the order sent, a start sent before an end through the same proxy
                    // reaches the service first.
                    this.mRemote.transact(23, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override // miui.greeze.IGreezeManager
            public void notifyGreezerMultiTaskActionEnd() throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    // Sent the same way as the start notification: one-way with only the token.
                    this.mRemote.transact(24, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
