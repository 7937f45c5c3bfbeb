/*
 * Defines a binder channel through which a client sends brightness-model events and prediction
 * requests to a service, hands over an IIndividualCallback, detaches it, and reports an interface
 * version. Stub is the receiving base class, and asInterface hands callers either the local object
 * or a Proxy over a remote binder. Proxy writes the descriptor token and the arguments into a
 * Parcel and sends one transaction per method. Every call uses FLAG_ONEWAY, so none waits for or
 * gets a reply. Stub.onTransact checks the token, reads the arguments back in the same order, and
 * calls the matching abstract method.
 */
package com.xiaomi.aiautobrt;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IIndividualBrightnessService extends IInterface {
    /**
     * Default implementation for IIndividualBrightnessService.
     */
    public static class Default implements IIndividualBrightnessService {
        @Override public void onEventChanged(IndividualModelEvent event) throws RemoteException {
        }
        @Override public void predictBrightness(IndividualModelEvent event) throws RemoteException {
        }
        @Override public void attach(IIndividualCallback cb) throws RemoteException {
        }
        @Override public void detach() throws RemoteException {
        }
        @Override public void provideInterfaceVersion(int version) throws RemoteException {
        }
        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }
    /**
     * Written as the interface token by Proxy, checked by enforceInterface in onTransact, and used
     * as the key for queryLocalInterface.
     */
    String DESCRIPTOR = "com.xiaomi.aiautobrt.IIndividualBrightnessService";

    void onEventChanged(IndividualModelEvent event) throws RemoteException;

    void predictBrightness(IndividualModelEvent event) throws RemoteException;

    void attach(IIndividualCallback cb) throws RemoteException;

    void detach() throws RemoteException;

    void provideInterfaceVersion(int version) throws RemoteException;

    abstract class Stub extends Binder implements IIndividualBrightnessService {
        /**
         * These codes are the wire contract: both sides must agree on 1 to 5, and renumbering
         * breaks peers built with the old values.
         */
        static final int TRANSACTION_onEventChanged = 1;
        static final int TRANSACTION_predictBrightness = 2;
        static final int TRANSACTION_attach = 3;
        static final int TRANSACTION_detach = 4;
        static final int TRANSACTION_provideInterfaceVersion = 5;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder living in the same process returns the Stub itself,
         * so calls skip parceling; any other binder is wrapped in a Proxy.
         */
        public static IIndividualBrightnessService asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IIndividualBrightnessService) {
                return (IIndividualBrightnessService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Unknown codes give null.
         */
        public static String getDefaultTransactionName(int transactionCode) {
            switch (transactionCode) {
                case TRANSACTION_onEventChanged:
                    return "onEventChanged";
                case TRANSACTION_predictBrightness:
                    return "predictBrightness";
                case TRANSACTION_attach:
                    return "attach";
                case TRANSACTION_detach:
                    return "detach";
                case TRANSACTION_provideInterfaceVersion:
                    return "provideInterfaceVersion";
                default:
                    return null;
            }
        }

        @Override
        public String getTransactionName(int transactionCode) {
            return getDefaultTransactionName(transactionCode);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The token is checked only for user-defined codes; system codes such as
            // INTERFACE_TRANSACTION carry no token.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onEventChanged: {
                    IndividualModelEvent _arg0;
                    // readTypedObject first reads a presence marker, so a null event written by
                    // Proxy arrives here as null.
                    _arg0 = data.readTypedObject(IndividualModelEvent.CREATOR);
                    // Throws if unread bytes remain, which rejects a caller that sent more
                    // arguments than this side reads.
                    data.enforceNoDataAvail();
                    this.onEventChanged(_arg0);
                    break;
                }
                case TRANSACTION_predictBrightness: {
                    IndividualModelEvent _arg0;
                    _arg0 = data.readTypedObject(IndividualModelEvent.CREATOR);
                    data.enforceNoDataAvail();
                    this.predictBrightness(_arg0);
                    break;
                }
                case TRANSACTION_attach: {
                    IIndividualCallback _arg0;
                    // The raw binder goes through the callback's asInterface, so a same-process
                    // callback is called directly. A null binder yields a null callback.
                    _arg0 = IIndividualCallback.Stub.asInterface(data.readStrongBinder());
                    data.enforceNoDataAvail();
                    this.attach(_arg0);
                    break;
                }
                case TRANSACTION_detach: {
                    // detach carries no arguments, so nothing is read and no leftover-data check
                    // is made.
                    this.detach();
                    break;
                }
                case TRANSACTION_provideInterfaceVersion: {
                    int _arg0;
                    _arg0 = data.readInt();
                    data.enforceNoDataAvail();
                    this.provideInterfaceVersion(_arg0);
                    break;
                }
                default: {
                    // Codes outside 1 to 5 fall to Binder.onTransact, which handles the standard
                    // system codes and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
                }
            }
            // The reply is left empty because every method is one-way.
            return true;
        }

        @Override
        public int getMaxTransactionId() {
            return 4;
        }

        private static class Proxy implements IIndividualBrightnessService {
            private android.os.IBinder mRemote;
            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onEventChanged(IndividualModelEvent event) throws RemoteException {
                // The parcel is recycled in finally so it returns to the pool even when transact
                // throws.
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 writes the event as plain data; a null event is written as an absence
                    // marker rather than failing.
                    _data.writeTypedObject(event, 0);
                    // One-way with a null reply: this returns once the call is queued. Exceptions
                    // thrown by the service never reach the caller; only binder transport failures
                    // can surface as RemoteException.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onEventChanged, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void predictBrightness(IndividualModelEvent event) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedObject(event, 0);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_predictBrightness, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void attach(IIndividualCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the callback's binder, or null, for readStrongBinder on the receiving
                    // side.
                    _data.writeStrongInterface(cb);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_attach, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void detach() throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent, matching the Stub case, which reads nothing.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_detach, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void provideInterfaceVersion(int version) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The single int must be the only payload; anything extra would trip
                    // enforceNoDataAvail on the receiving side.
                    _data.writeInt(version);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_provideInterfaceVersion, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }

    }

}
