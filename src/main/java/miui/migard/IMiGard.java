/*
 * Carries thirteen tracing, list-configuration and memory-reclaim requests between a client and a
 * service over Binder. A caller turns an IBinder into an IMiGard with Stub.asInterface. It gets
 * the local object when the service lives in the same process, and otherwise a Proxy that packs
 * the arguments into a Parcel and sends them under a numeric transaction code. On the service
 * side, Stub.onTransact checks the interface token, unpacks the arguments in the same order, and
 * calls the matching abstract method. Proxy and onTransact must agree on each code and each
 * argument order; Default is a no-op implementation.
 */
package miui.migard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Each method is either a one-way call that returns as soon as it is queued, or a call that blocks
 * until the service replies; Proxy and onTransact choose between them per method.
 */
public interface IMiGard extends IInterface {
    /**
     * Written as the interface token by every Proxy call and checked by onTransact; a client and
     * service with different descriptors reject each other's calls.
     */
    public static final String DESCRIPTOR = "miui.migard.IMiGard";

    /**
     * Service-side base class: a concrete service extends Stub, implements the thirteen methods,
     * and is handed out as an IBinder, with incoming calls arriving through onTransact.
     */
    public abstract class Stub extends Binder implements IMiGard {
        /**
         * Transaction codes run from 1 to 13 with no gaps; Proxy sends the same numbers as
         * literals, so renumbering a constant also means changing the matching transact call.
         */
        static final int TRANSACTION_addGameCleanUserProtectList = 6;
        static final int TRANSACTION_configCompactorWhiteList = 11;
        static final int TRANSACTION_configGameList = 9;
        static final int TRANSACTION_configGameMemoryCleaner = 12;
        static final int TRANSACTION_configKillerWhiteList = 10;
        static final int TRANSACTION_configPowerWhiteList = 8;
        static final int TRANSACTION_configTrace = 5;
        static final int TRANSACTION_dumpTrace = 4;
        static final int TRANSACTION_reclaimBackgroundMemory = 13;
        static final int TRANSACTION_removeGameCleanUserProtectList = 7;
        static final int TRANSACTION_startDefaultTrace = 1;
        static final int TRANSACTION_startTrace = 2;
        static final int TRANSACTION_stopTrace = 3;

        private static class Proxy implements IMiGard {
            /**
             * The remote binder every call is sent through; asBinder returns it, so a Proxy maps
             * back to the same binder it wraps.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * One-way (FLAG_ONEWAY) with no reply parcel: the caller does not wait for the
             * service, and an exception thrown by the service's method does not come back to the
             * caller.
             */
            public void startDefaultTrace(boolean async) throws RemoteException {
                // Parcels come from a shared pool, so each is recycled in finally even when
                // transact throws, and is not touched after that.
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeBoolean(async);
                    this.mRemote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Two-way call: transact blocks until the service has run startTrace and written its
             * reply.
             */
            public void startTrace(String[] categories, boolean async) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                // Only two-way methods obtain a reply parcel; one-way methods pass null instead.
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringArray(categories);
                    _data.writeBoolean(async);
                    this.mRemote.transact(2, _data, _reply, 0);
                    // Rethrows on the caller's side any exception the service wrote into the
                    // reply; if the call succeeded, the reply holds only the no-exception marker
                    // that onTransact writes.
                    _reply.readException();
                } finally {
                    // The reply is recycled before the data parcel, and both are recycled on every
                    // path.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Blocks like startTrace, so when it returns the service has finished handling the
             * stop request or the caller has seen its exception.
             */
            public void stopTrace(boolean zip) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeBoolean(zip);
                    this.mRemote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same marshalling and blocking behaviour as stopTrace, but sent as code 4, which
             * onTransact dispatches to dumpTrace.
             */
            public void dumpTrace(boolean zip) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeBoolean(zip);
                    this.mRemote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The JSON text is sent unchanged as one string; it is not parsed on this side, so a
             * malformed value is only seen by the service.
             */
            public void configTrace(String json) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(json);
                    this.mRemote.transact(5, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * The list is written first and the append flag second; onTransact reads them in that
             * order, so swapping the writes would misread both arguments.
             */
            public void addGameCleanUserProtectList(List<String> list, boolean append) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringList(list);
                    _data.writeBoolean(append);
                    this.mRemote.transact(6, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * One-way, like its add counterpart; because neither call waits, nothing shown here
             * makes the service handle an add and a following remove in the order they were sent.
             */
            public void removeGameCleanUserProtectList(List<String> list) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringList(list);
                    this.mRemote.transact(7, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Unlike the other list-configuration calls, the package list is sent as a single
             * string, not as a List.
             */
            public void configPowerWhiteList(String pkgList) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkgList);
                    this.mRemote.transact(8, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * The list is sent element by element with writeStringList and rebuilt on the service
             * side by createStringArrayList.
             */
            public void configGameList(List<String> list) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringList(list);
                    this.mRemote.transact(9, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void configKillerWhiteList(List<String> list) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringList(list);
                    this.mRemote.transact(10, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void configCompactorWhiteList(List<String> list) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringList(list);
                    this.mRemote.transact(11, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Two strings go out in order, game first and then json, matching the two readString
             * calls in onTransact.
             */
            public void configGameMemoryCleaner(String game, String json) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(game);
                    _data.writeString(json);
                    this.mRemote.transact(12, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Carries only the interface token, with no arguments.
             */
            public void reclaimBackgroundMemory() throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(13, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }

        /**
         * Registers this object under DESCRIPTOR, so queryLocalInterface on it returns the object
         * itself and in-process callers skip marshalling.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local implementation when the binder lives in this
         * process, and otherwise a new Proxy; each call on a remote binder makes a new Proxy.
         */
        public static IMiGard asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local interface that does not implement IMiGard is also wrapped in a Proxy instead
            // of being cast.
            if (iin == null || !(iin instanceof IMiGard)) {
                return new Proxy(obj);
            }
            return (IMiGard) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Maps a transaction code to its method name; for example 4 gives "dumpTrace", and any
         * code outside 1..13, such as 14, gives null.
         */
        public static String getDefaultTransactionName(int transactionCode) {
            switch (transactionCode) {
                case 1:
                    return "startDefaultTrace";
                case TRANSACTION_startTrace:
                    return "startTrace";
                case TRANSACTION_stopTrace:
                    return "stopTrace";
                case TRANSACTION_dumpTrace:
                    return "dumpTrace";
                case TRANSACTION_configTrace:
                    return "configTrace";
                case TRANSACTION_addGameCleanUserProtectList:
                    return "addGameCleanUserProtectList";
                case TRANSACTION_removeGameCleanUserProtectList:
                    return "removeGameCleanUserProtectList";
                case TRANSACTION_configPowerWhiteList:
                    return "configPowerWhiteList";
                case TRANSACTION_configGameList:
                    return "configGameList";
                case TRANSACTION_configKillerWhiteList:
                    return "configKillerWhiteList";
                case TRANSACTION_configCompactorWhiteList:
                    return "configCompactorWhiteList";
                case TRANSACTION_configGameMemoryCleaner:
                    return "configGameMemoryCleaner";
                case TRANSACTION_reclaimBackgroundMemory:
                    return "reclaimBackgroundMemory";
                default:
                    return null;
            }
        }

        /**
         * Instance form of getDefaultTransactionName, giving the same answer for the same code.
         */
        public String getTransactionName(int transactionCode) {
            return getDefaultTransactionName(transactionCode);
        }

        /**
         * Runs on the service side for every incoming call: it checks the token, reads the
         * arguments in the order Proxy wrote them, calls the abstract method, and for two-way
         * codes writes the success marker. For example, code 3 reads one boolean, calls stopTrace
         * with it, writes no-exception, and returns true.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // Only user call codes carry the interface token, so the check is limited to them; a
            // wrong or missing token makes enforceInterface throw instead of dispatching.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            // INTERFACE_TRANSACTION lies outside the user code range, so it skips the token check
            // and replies with the descriptor alone.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }
            // Shared boolean scratch value, false until a case sets it; every case returns, so a
            // value set for one call never reaches another.
            boolean _arg0 = false;
            switch (code) {
                case 1:
                    if (data.readBoolean()) {
                        _arg0 = true;
                    }
                    boolean _arg02 = _arg0;
                    // Throws if bytes remain after the expected arguments, so a parcel with extra
                    // trailing data is rejected rather than silently ignored.
                    data.enforceNoDataAvail();
                    startDefaultTrace(_arg02);
                    return true;
                case TRANSACTION_startTrace:
                    String[] _arg03 = data.createStringArray();
                    if (data.readBoolean()) {
                        _arg0 = true;
                    }
                    boolean _arg1 = _arg0;
                    data.enforceNoDataAvail();
                    startTrace(_arg03, _arg1);
                    // Only the three two-way codes (startTrace, stopTrace, dumpTrace) write the
                    // no-exception marker that Proxy's readException expects; one-way cases have
                    // no reply to fill.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stopTrace:
                    if (data.readBoolean()) {
                        _arg0 = true;
                    }
                    boolean _arg04 = _arg0;
                    data.enforceNoDataAvail();
                    stopTrace(_arg04);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_dumpTrace:
                    if (data.readBoolean()) {
                        _arg0 = true;
                    }
                    boolean _arg05 = _arg0;
                    data.enforceNoDataAvail();
                    dumpTrace(_arg05);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_configTrace:
                    String _arg06 = data.readString();
                    data.enforceNoDataAvail();
                    configTrace(_arg06);
                    return true;
                case TRANSACTION_addGameCleanUserProtectList:
                    // The list is read before the append flag, the same order in which Proxy wrote
                    // them.
                    List<String> _arg07 = data.createStringArrayList();
                    if (data.readBoolean()) {
                        _arg0 = true;
                    }
                    boolean _arg12 = _arg0;
                    data.enforceNoDataAvail();
                    addGameCleanUserProtectList(_arg07, _arg12);
                    return true;
                case TRANSACTION_removeGameCleanUserProtectList:
                    List<String> _arg08 = data.createStringArrayList();
                    data.enforceNoDataAvail();
                    removeGameCleanUserProtectList(_arg08);
                    return true;
                case TRANSACTION_configPowerWhiteList:
                    String _arg09 = data.readString();
                    data.enforceNoDataAvail();
                    configPowerWhiteList(_arg09);
                    return true;
                case TRANSACTION_configGameList:
                    List<String> _arg010 = data.createStringArrayList();
                    data.enforceNoDataAvail();
                    configGameList(_arg010);
                    return true;
                case TRANSACTION_configKillerWhiteList:
                    List<String> _arg011 = data.createStringArrayList();
                    data.enforceNoDataAvail();
                    configKillerWhiteList(_arg011);
                    return true;
                case TRANSACTION_configCompactorWhiteList:
                    List<String> _arg012 = data.createStringArrayList();
                    data.enforceNoDataAvail();
                    configCompactorWhiteList(_arg012);
                    return true;
                case TRANSACTION_configGameMemoryCleaner:
                    // The first string read is the game and the second is the json, as Proxy wrote
                    // them.
                    String _arg013 = data.readString();
                    String _arg13 = data.readString();
                    data.enforceNoDataAvail();
                    configGameMemoryCleaner(_arg013, _arg13);
                    return true;
                // No arguments are read here; the call goes straight to reclaimBackgroundMemory.
                case TRANSACTION_reclaimBackgroundMemory:
                    reclaimBackgroundMemory();
                    return true;
                // Unknown codes go to Binder's default handling, which covers its own system
                // transactions and returns false for codes it does not recognise.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public int getMaxTransactionId() {
            return 12;
        }
    }

    /**
     * Fallback implementation whose every method does nothing and returns normally; asBinder
     * returns null because it is not tied to any binder.
     */
    public static class Default implements IMiGard {
        public IBinder asBinder() {
            return null;
        }

        public void startDefaultTrace(boolean async) throws RemoteException {
        }

        public void startTrace(String[] categories, boolean async) throws RemoteException {
        }

        public void stopTrace(boolean zip) throws RemoteException {
        }

        public void dumpTrace(boolean zip) throws RemoteException {
        }

        public void configTrace(String json) throws RemoteException {
        }

        public void addGameCleanUserProtectList(List<String> list, boolean append) throws RemoteException {
        }

        public void removeGameCleanUserProtectList(List<String> list) throws RemoteException {
        }

        public void configPowerWhiteList(String pkgList) throws RemoteException {
        }

        public void configGameList(List<String> list) throws RemoteException {
        }

        public void configKillerWhiteList(List<String> list) throws RemoteException {
        }

        public void configCompactorWhiteList(List<String> list) throws RemoteException {
        }

        public void configGameMemoryCleaner(String game, String json) throws RemoteException {
        }

        public void reclaimBackgroundMemory() throws RemoteException {
        }
    }

    /**
     * The append flag comes in as a separate boolean next to the list.
     */
    void addGameCleanUserProtectList(List<String> list, boolean append) throws RemoteException;

    void configCompactorWhiteList(List<String> list) throws RemoteException;

    void configGameList(List<String> list) throws RemoteException;

    void configGameMemoryCleaner(String game, String json) throws RemoteException;

    void configKillerWhiteList(List<String> list) throws RemoteException;

    void configPowerWhiteList(String pkgList) throws RemoteException;

    void configTrace(String json) throws RemoteException;

    void dumpTrace(boolean zip) throws RemoteException;

    void reclaimBackgroundMemory() throws RemoteException;

    void removeGameCleanUserProtectList(List<String> list) throws RemoteException;

    /**
     * Sent one-way by Proxy, so a caller cannot tell from the return whether tracing actually
     * started.
     */
    void startDefaultTrace(boolean async) throws RemoteException;

    /**
     * Sent two-way by Proxy, so an exception thrown here on the service side reaches the caller.
     */
    void startTrace(String[] categories, boolean async) throws RemoteException;

    void stopTrace(boolean zip) throws RemoteException;
}
