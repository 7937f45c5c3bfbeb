/*
 * Defines a Binder callback with three one-way notifications about audio use, each carrying uid,
 * pid and session ints plus either port and type or a status. A caller turns an IBinder into this
 * interface with Stub.asInterface, which returns the local object in the same process or a Proxy
 * otherwise. The Proxy writes the interface token and arguments into a Parcel and sends it
 * one-way. On the receiving side, Stub.onTransact checks the token, reads the arguments in the
 * same order and calls the matching method of the concrete subclass; Default offers no-op
 * implementations.
 */
package com.miui.whetstone;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAudioResourceCallBack extends IInterface {
    String DESCRIPTOR = "com.miui.whetstone.IAudioResourceCallBack";

    public abstract void noteStartAudioInNeed(int uid, int pid, int session, int port, int type)
            throws RemoteException;

    public abstract void noteStopAudioInNeed(int uid, int pid, int session, int port, int type)
            throws RemoteException;

    public abstract void noteMuteAudioInNeed(int uid, int pid, int session, int status) throws RemoteException;

    abstract class Stub extends Binder implements IAudioResourceCallBack {
        /**
         * These are codes 1, 2 and 3, since FIRST_CALL_TRANSACTION is 1; they must match the case
         * labels in onTransact and getDefaultTransactionName.
         */
        static final int TRANSACTION_noteStartAudioInNeed = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_noteStopAudioInNeed = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_noteMuteAudioInNeed = IBinder.FIRST_CALL_TRANSACTION + 2;

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it when caller and callee share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.miui.whetstone.IAudioResourceCallBack interface,
         * generating a proxy if needed.
         */
        public static IAudioResourceCallBack asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // A non-null result means the binder lives in this process, so its methods are called
            // directly with no parceling.
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IAudioResourceCallBack) {
                return (IAudioResourceCallBack) iInterface;
            }
            // Otherwise the binder belongs to another process, and each call goes through a Proxy
            // that parcels the arguments.
            return new Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Maps a transaction code to its method name; codes outside 1 to 3 give null.
         */
        public static String getDefaultTransactionName(int transactionId) {
            switch (transactionId) {
                case 1:
                    return "noteStartAudioInNeed";
                case 2:
                    return "noteStopAudioInNeed";
                case 3:
                    return "noteMuteAudioInNeed";
                default:
                    return null;
            }
        }

        @Override
        public String getTransactionName(int transactionId) {
            return getDefaultTransactionName(transactionId);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION
                    && code <= IBinder.LAST_CALL_TRANSACTION) {
                // Rejects a call whose Parcel does not start with this interface's token, the
                // token each Proxy method writes first; codes outside the user range, such as
                // INTERFACE_TRANSACTION, skip this check.
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case 1: {
                    int uid = data.readInt();
                    int pid = data.readInt();
                    int session = data.readInt();
                    int port = data.readInt();
                    int type = data.readInt();
                    // Throws if bytes remain after the five ints, so a sender that writes extra or
                    // mismatched arguments fails instead of being accepted.
                    data.enforceNoDataAvail();
                    // No reply is written, because the Proxy sends with FLAG_ONEWAY and a null
                    // reply Parcel.
                    this.noteStartAudioInNeed(uid, pid, session, port, type);
                    return true;
                }
                case 2: {
                    int uid = data.readInt();
                    int pid = data.readInt();
                    int session = data.readInt();
                    int port = data.readInt();
                    int type = data.readInt();
                    data.enforceNoDataAvail();
                    this.noteStopAudioInNeed(uid, pid, session, port, type);
                    return true;
                }
                case 3: {
                    int uid = data.readInt();
                    int pid = data.readInt();
                    int session = data.readInt();
                    int status = data.readInt();
                    data.enforceNoDataAvail();
                    this.noteMuteAudioInNeed(uid, pid, session, status);
                    return true;
                }
            }
            // Unknown codes fall through to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public int getMaxTransactionId() {
            // With the last code at 3, this returns 2.
            return TRANSACTION_noteMuteAudioInNeed - 1;
        }

        private static class Proxy implements IAudioResourceCallBack {
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void noteStartAudioInNeed(int uid, int pid, int session, int port, int type)
                    throws RemoteException {
                // Obtains a Parcel tied to the remote binder; the finally block recycles it
                // whether or not transact throws.
                Parcel parcelObtain = Parcel.obtain(asBinder());
                try {
                    parcelObtain.writeInterfaceToken(DESCRIPTOR);
                    parcelObtain.writeInt(uid);
                    parcelObtain.writeInt(pid);
                    parcelObtain.writeInt(session);
                    parcelObtain.writeInt(port);
                    parcelObtain.writeInt(type);
                    // FLAG_ONEWAY makes transact return without waiting for the remote method to
                    // run, and nothing comes back from it.
                    this.mRemote.transact(TRANSACTION_noteStartAudioInNeed, parcelObtain, null, IBinder.FLAG_ONEWAY);
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public void noteStopAudioInNeed(int uid, int pid, int session, int port, int type)
                    throws RemoteException {
                Parcel parcelObtain = Parcel.obtain(asBinder());
                try {
                    parcelObtain.writeInterfaceToken(DESCRIPTOR);
                    parcelObtain.writeInt(uid);
                    parcelObtain.writeInt(pid);
                    parcelObtain.writeInt(session);
                    parcelObtain.writeInt(port);
                    parcelObtain.writeInt(type);
                    this.mRemote.transact(TRANSACTION_noteStopAudioInNeed, parcelObtain, null, IBinder.FLAG_ONEWAY);
                } finally {
                    parcelObtain.recycle();
                }
            }

            @Override
            public void noteMuteAudioInNeed(int uid, int pid, int session, int status)
                    throws RemoteException {
                Parcel parcelObtain = Parcel.obtain(asBinder());
                try {
                    parcelObtain.writeInterfaceToken(DESCRIPTOR);
                    parcelObtain.writeInt(uid);
                    parcelObtain.writeInt(pid);
                    parcelObtain.writeInt(session);
                    parcelObtain.writeInt(status);
                    // Sends four ints only, with no port or type, matching the four reads in case
                    // 3 of onTransact.
                    this.mRemote.transact(TRANSACTION_noteMuteAudioInNeed, parcelObtain, null, IBinder.FLAG_ONEWAY);
                } finally {
                    parcelObtain.recycle();
                }
            }
        }
    }

    /**
     * A no-op implementation whose asBinder returns null, so it has no Binder to send across
     * processes.
     */
    class Default implements IAudioResourceCallBack {
        @Override
        public void noteMuteAudioInNeed(int uid, int pid, int session, int status) throws RemoteException {
        }

        @Override
        public void noteStartAudioInNeed(int uid, int pid, int session, int port, int type) throws RemoteException {
        }

        @Override
        public void noteStopAudioInNeed(int uid, int pid, int session, int port, int type) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
