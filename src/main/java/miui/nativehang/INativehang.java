/*
 * Defines a Binder interface for a service that reports binder transaction, thread and file
 * descriptor details for processes given by pid, together with both ends that carry calls between
 * processes. A client gets an INativehang from Stub.asInterface, which returns the local object
 * when it is in the same process and otherwise wraps the remote binder in a Proxy. Each Proxy
 * method writes the interface token and its inputs into a Parcel, sends them under a fixed
 * transaction code and reads the results back. On the service side Stub.onTransact matches that
 * code, reads the inputs in the same order, calls the subclass implementation with fresh lists,
 * and writes the result followed by each list. Both ends must agree on the field order for every
 * code, and Default is a do-nothing implementation.
 */
package miui.nativehang;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Methods with List<String> parameters use them only as outputs: nothing in them is sent, and on
 * return they hold what the service wrote.
 */
public interface INativehang extends IInterface {
    /**
     * Written first in every request and checked by Stub before dispatch, so both ends must use
     * the same string or the call is rejected.
     */
    public static final String DESCRIPTOR = "miui.nativehang.INativehang";

    void catchFdInfo(String filePath, int pid) throws RemoteException;

    boolean checkTransaction(int pid, int binderWaitTime, List<String> binderInfos, List<String> processPids) throws RemoteException;

    /**
     * Takes two pids rather than one and returns a flag plus three output lists, which Proxy reads
     * in the order declared here.
     */
    boolean getAsyncTransaction(int anrFromPid, int anrToPid, List<String> binderInfos, List<String> javaProcessPid, List<String> nativeProcessPid) throws RemoteException;

    int getFdSize(int pid) throws RemoteException;

    void getThreadFullInfo(int pid, List<String> binderInfos, List<String> javaProcessPid, List<String> nativeProcessPid) throws RemoteException;

    void getTransactProc(int pid, String tag, List<String> pids, List<String> cmdlines, List<String> binderInfos) throws RemoteException;

    /**
     * Returns a flag plus six output lists; Proxy reads them in this declaration order, which must
     * match the order Stub writes them.
     */
    boolean getTransaction(int pid, List<String> binderInfos, List<String> javaProcessPid, List<String> nativeProcessPid, List<String> fromProcessName, List<String> toProcessName, List<String> waitTime) throws RemoteException;

    void printfProcBinderInfo(int pid, String tag) throws RemoteException;

    /**
     * Service-side base class: a subclass implements the interface methods, and Stub turns
     * incoming transactions into calls on them.
     */
    public static abstract class Stub extends Binder implements INativehang {
        /**
         * Codes start at 1, the value of IBinder.FIRST_CALL_TRANSACTION. Proxy passes the same
         * numbers as literals, so renumbering one side without the other sends a call to the wrong
         * method.
         */
        static final int TRANSACTION_catchFdInfo = 8;
        static final int TRANSACTION_checkTransaction = 5;
        static final int TRANSACTION_getAsyncTransaction = 2;
        static final int TRANSACTION_getFdSize = 7;
        static final int TRANSACTION_getThreadFullInfo = 3;
        static final int TRANSACTION_getTransactProc = 6;
        static final int TRANSACTION_getTransaction = 1;
        static final int TRANSACTION_printfProcBinderInfo = 4;

        /**
         * Registers this object under DESCRIPTOR so queryLocalInterface returns the object itself,
         * letting in-process callers skip parceling.
         */
        public Stub() {
            attachInterface(this, INativehang.DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. A same-process binder is cast and used directly, and any
         * other binder is wrapped in a new Proxy on each call.
         */
        public static INativehang asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(INativehang.DESCRIPTOR);
            if (iin != null && (iin instanceof INativehang)) {
                return (INativehang) iin;
            }
            return new Proxy(obj);
        }

        @Override // android.os.IInterface, android.os.Binder
        public IBinder asBinder() {
            return this;
        }

        /**
         * Maps codes 1 to 8 to method names and returns null for any other code, including the
         * system codes that Binder handles.
         */
        public static String getDefaultTransactionName(int transactionCode) {
            switch (transactionCode) {
                case 1:
                    return "getTransaction";
                case 2:
                    return "getAsyncTransaction";
                case 3:
                    return "getThreadFullInfo";
                case 4:
                    return "printfProcBinderInfo";
                case 5:
                    return "checkTransaction";
                case 6:
                    return "getTransactProc";
                case 7:
                    return "getFdSize";
                case 8:
                    return "catchFdInfo";
                default:
                    return null;
            }
        }

        /**
         * Instance form of getDefaultTransactionName, so a subclass can override the naming.
         */
        public String getTransactionName(int transactionCode) {
            return getDefaultTransactionName(transactionCode);
        }

        public int getMaxTransactionId() {
            return 7;
        }

        /**
         * Each case reads arguments in exactly the order the matching Proxy method wrote them,
         * invokes the implementation, then writes a no-exception marker followed by the results.
         * Returning true tells Binder the code was handled.
         */
        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Shared holder reused by cases 1, 2 and 3. Each case assigns a new list before use,
            // so no data carries over between calls.
            List<String> _arg3;
            String descriptor = INativehang.DESCRIPTOR;
            // Only application call codes are checked against the token, because system codes such
            // as INTERFACE_TRANSACTION carry no token and would fail the check.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            // INTERFACE_TRANSACTION
            if (code == IBinder.INTERFACE_TRANSACTION) {
                // Answers a descriptor query with the interface name so a client can confirm which
                // interface this binder serves.
                reply.writeString(descriptor);
                return true;
            }
            switch (code) {
                case 1:
                    int _arg0 = data.readInt();
                    // Output lists start empty here and are handed to the implementation to fill;
                    // the request for this code holds only the pid.
                    List<String> _arg1 = new ArrayList<>();
                    List<String> _arg2 = new ArrayList<>();
                    _arg3 = new ArrayList<>();
                    List<String> _arg4 = new ArrayList<>();
                    List<String> _arg5 = new ArrayList<>();
                    List<String> _arg6 = new ArrayList<>();
                    // Rejects a request that still has unread bytes after the expected arguments,
                    // which catches a client that sent a different layout.
                    data.enforceNoDataAvail();
                    boolean _result = getTransaction(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6);
                    // Proxy reads this marker with readException. If the implementation throws,
                    // this line is not reached and the exception leaves onTransact instead.
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    // The six lists go back in parameter order, and Proxy.getTransaction reads
                    // them in that same order. An empty list is still written, which keeps the
                    // later lists aligned.
                    reply.writeStringList(_arg1);
                    reply.writeStringList(_arg2);
                    reply.writeStringList(_arg3);
                    reply.writeStringList(_arg4);
                    reply.writeStringList(_arg5);
                    reply.writeStringList(_arg6);
                    return true;
                case 2:
                    int _arg02 = data.readInt();
                    int _arg12 = data.readInt();
                    List<String> _arg22 = new ArrayList<>();
                    List<String> _arg32 = new ArrayList<>();
                    _arg3 = new ArrayList<>();
                    data.enforceNoDataAvail();
                    boolean _result2 = getAsyncTransaction(_arg02, _arg12, _arg22, _arg32, _arg3);
                    reply.writeNoException();
                    reply.writeBoolean(_result2);
                    reply.writeStringList(_arg22);
                    reply.writeStringList(_arg32);
                    reply.writeStringList(_arg3);
                    return true;
                case 3:
                    int _arg03 = data.readInt();
                    List<String> _arg13 = new ArrayList<>();
                    List<String> _arg23 = new ArrayList<>();
                    _arg3 = new ArrayList<>();
                    data.enforceNoDataAvail();
                    getThreadFullInfo(_arg03, _arg13, _arg23, _arg3);
                    reply.writeNoException();
                    reply.writeStringList(_arg13);
                    reply.writeStringList(_arg23);
                    reply.writeStringList(_arg3);
                    return true;
                case 4:
                    int _arg04 = data.readInt();
                    // The tag is read after the pid, matching Proxy.printfProcBinderInfo; a null
                    // tag written by the client arrives here as null.
                    String _arg14 = data.readString();
                    data.enforceNoDataAvail();
                    printfProcBinderInfo(_arg04, _arg14);
                    reply.writeNoException();
                    return true;
                case 5:
                    int _arg05 = data.readInt();
                    int _arg15 = data.readInt();
                    List<String> _arg24 = new ArrayList<>();
                    List<String> _arg33 = new ArrayList<>();
                    data.enforceNoDataAvail();
                    boolean _result3 = checkTransaction(_arg05, _arg15, _arg24, _arg33);
                    reply.writeNoException();
                    reply.writeBoolean(_result3);
                    reply.writeStringList(_arg24);
                    reply.writeStringList(_arg33);
                    return true;
                case 6:
                    int _arg06 = data.readInt();
                    String _arg16 = data.readString();
                    List<String> _arg25 = new ArrayList<>();
                    List<String> _arg34 = new ArrayList<>();
                    List<String> _arg42 = new ArrayList<>();
                    data.enforceNoDataAvail();
                    getTransactProc(_arg06, _arg16, _arg25, _arg34, _arg42);
                    reply.writeNoException();
                    reply.writeStringList(_arg25);
                    reply.writeStringList(_arg34);
                    reply.writeStringList(_arg42);
                    return true;
                case 7:
                    int _arg07 = data.readInt();
                    data.enforceNoDataAvail();
                    int _result4 = getFdSize(_arg07);
                    reply.writeNoException();
                    reply.writeInt(_result4);
                    return true;
                case 8:
                    // Unlike the other codes, the string comes before the int because catchFdInfo
                    // declares filePath first, and Proxy writes them in that order too.
                    String _arg08 = data.readString();
                    int _arg17 = data.readInt();
                    data.enforceNoDataAvail();
                    catchFdInfo(_arg08, _arg17);
                    reply.writeNoException();
                    return true;
                default:
                    // Codes not listed here, including other system codes, go to Binder's default
                    // handling, which returns false for any code it does not recognise.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side implementation that marshals each call into a Parcel and sends it through
         * mRemote; it keeps no state besides that binder.
         */
        private static class Proxy implements INativehang {
            /**
             * Every call is sent through this binder, and asBinder returns it, so the Proxy can be
             * handed back across processes.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return INativehang.DESCRIPTOR;
            }

            @Override // miui.nativehang.INativehang
            public boolean getTransaction(int pid, List<String> binderInfos, List<String> javaProcessPid, List<String> nativeProcessPid, List<String> fromProcessName, List<String> toProcessName, List<String> waitTime) throws RemoteException {
                boolean _result;
                // Both parcels come from Parcel's pool, with the request tied to the target
                // binder. The finally block returns them to the pool even when transact or a read
                // throws.
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INativehang.DESCRIPTOR);
                    _data.writeInt(pid);
                    // Flags 0 makes this a two-way call: the thread waits until the service
                    // replies or the transaction fails with a RemoteException.
                    this.mRemote.transact(1, _data, _reply, 0);
                    // Rethrows any exception the service reported before a result is read, so the
                    // output lists are left as they were when the call fails.
                    _reply.readException();
                    _result = _reply.readBoolean();
                    // Each readStringList fills the caller's list with the strings the service
                    // wrote, so the lists passed in must be non-null and modifiable. Their earlier
                    // content is never sent.
                    _reply.readStringList(binderInfos);
                    _reply.readStringList(javaProcessPid);
                    _reply.readStringList(nativeProcessPid);
                    _reply.readStringList(fromProcessName);
                    _reply.readStringList(toProcessName);
                    _reply.readStringList(waitTime);
                    return _result;
                } finally {
                    // The parcels must not be used after recycling; results are copied into locals
                    // or the caller's lists before this runs.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // miui.nativehang.INativehang
            public boolean getAsyncTransaction(int anrFromPid, int anrToPid, List<String> binderInfos, List<String> javaProcessPid, List<String> nativeProcessPid) throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INativehang.DESCRIPTOR);
                    // For anrFromPid 100 and anrToPid 200, the request after the token holds 100
                    // then 200, and Stub reads them into _arg02 and _arg12 in that order.
                    _data.writeInt(anrFromPid);
                    _data.writeInt(anrToPid);
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readBoolean();
                    _reply.readStringList(binderInfos);
                    _reply.readStringList(javaProcessPid);
                    _reply.readStringList(nativeProcessPid);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // miui.nativehang.INativehang
            public void getThreadFullInfo(int pid, List<String> binderInfos, List<String> javaProcessPid, List<String> nativeProcessPid) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INativehang.DESCRIPTOR);
                    _data.writeInt(pid);
                    this.mRemote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    _reply.readStringList(binderInfos);
                    _reply.readStringList(javaProcessPid);
                    _reply.readStringList(nativeProcessPid);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // miui.nativehang.INativehang
            public void printfProcBinderInfo(int pid, String tag) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INativehang.DESCRIPTOR);
                    _data.writeInt(pid);
                    _data.writeString(tag);
                    this.mRemote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // miui.nativehang.INativehang
            public boolean checkTransaction(int pid, int binderWaitTime, List<String> binderInfos, List<String> processPids) throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INativehang.DESCRIPTOR);
                    _data.writeInt(pid);
                    // binderWaitTime is sent as a plain int after the pid; the interface sets no
                    // unit or range for it.
                    _data.writeInt(binderWaitTime);
                    this.mRemote.transact(5, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readBoolean();
                    _reply.readStringList(binderInfos);
                    _reply.readStringList(processPids);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // miui.nativehang.INativehang
            public void getTransactProc(int pid, String tag, List<String> pids, List<String> cmdlines, List<String> binderInfos) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INativehang.DESCRIPTOR);
                    _data.writeInt(pid);
                    _data.writeString(tag);
                    this.mRemote.transact(6, _data, _reply, 0);
                    _reply.readException();
                    _reply.readStringList(pids);
                    _reply.readStringList(cmdlines);
                    _reply.readStringList(binderInfos);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // miui.nativehang.INativehang
            public int getFdSize(int pid) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INativehang.DESCRIPTOR);
                    _data.writeInt(pid);
                    // The int result is read right after the exception marker, because Stub writes
                    // nothing else for this code.
                    this.mRemote.transact(7, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // miui.nativehang.INativehang
            public void catchFdInfo(String filePath, int pid) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INativehang.DESCRIPTOR);
                    _data.writeString(filePath);
                    _data.writeInt(pid);
                    this.mRemote.transact(8, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Fallback implementation that does nothing. Boolean methods return false, getFdSize returns
     * 0, void methods leave the output lists untouched, and asBinder returns null because no
     * binder backs it.
     */
    public static class Default implements INativehang {
        @Override // miui.nativehang.INativehang
        public boolean getTransaction(int pid, List<String> binderInfos, List<String> javaProcessPid, List<String> nativeProcessPid, List<String> fromProcessName, List<String> toProcessName, List<String> waitTime) throws RemoteException {
            return false;
        }

        @Override // miui.nativehang.INativehang
        public boolean getAsyncTransaction(int anrFromPid, int anrToPid, List<String> binderInfos, List<String> javaProcessPid, List<String> nativeProcessPid) throws RemoteException {
            return false;
        }

        @Override // miui.nativehang.INativehang
        public void getThreadFullInfo(int pid, List<String> binderInfos, List<String> javaProcessPid, List<String> nativeProcessPid) throws RemoteException {
        }

        @Override // miui.nativehang.INativehang
        public void printfProcBinderInfo(int pid, String tag) throws RemoteException {
        }

        @Override // miui.nativehang.INativehang
        public boolean checkTransaction(int pid, int binderWaitTime, List<String> binderInfos, List<String> processPids) throws RemoteException {
            return false;
        }

        @Override // miui.nativehang.INativehang
        public void getTransactProc(int pid, String tag, List<String> pids, List<String> cmdlines, List<String> binderInfos) throws RemoteException {
        }

        @Override // miui.nativehang.INativehang
        public int getFdSize(int pid) throws RemoteException {
            return 0;
        }

        @Override // miui.nativehang.INativehang
        public void catchFdInfo(String filePath, int pid) throws RemoteException {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
